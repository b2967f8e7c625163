/*
 * Adapter over SelectableItem devices. Rows can show an icon and either multi-select checkboxes or
 * a single-select radio mark. Selection lives in the items themselves, so toggleChecked and
 * setAllChecked change the caller's list and then refresh the view.
 */
package com.mm.android.direct.gdmsspad.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.SelectableItem;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<SelectableItem> devices;
	private boolean multiSelect = false;
	private boolean showIcon = false;
	
	public DeviceAdapter(List<SelectableItem> devices, boolean multiSelect, boolean showIcon, Context context) {
		this.devices = devices;
		this.multiSelect = multiSelect;
		this.showIcon = showIcon;
		inflater = LayoutInflater.from(context);
	}
	
	public SelectableItem getDevice(int index) {
		return devices.get(index);
	}
	
	/**
	 * Positions are returned in list order; the result is empty if nothing is selected.
	 */
	public ArrayList<Integer> getCheckedPositions() {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < devices.size();++i) {
			if (devices.get(i).isSelected()) {
				ret.add(i);
			}
		}
		return ret;
	}

	public void setAllChecked(boolean isChecked) {
		for (SelectableItem device : devices) {
			device.setSelected(isChecked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips one item and redraws; in single-select mode, other selected items are left as they
	 * are.
	 */
	public void toggleChecked(int position) {
		SelectableItem device = devices.get(position);
		device.setSelected(!device.isSelected());
		notifyDataSetChanged();
	}

	/**
	 * Stops at the first unselected item; an empty list returns true.
	 */
	public boolean isAllChecked() {
		boolean ret = true;
		for (SelectableItem device : devices) {
			if (!device.isSelected()) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.desc = (TextView) convertView.findViewById(R.id.device_item_desc);
			holder.check = (ImageView) convertView.findViewById(R.id.device_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectableItem device = devices.get(position);
		// The arrow is not kept in the holder, so it is looked up on each bind; INVISIBLE keeps
		// the space it takes in the row.
		ImageView arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
		arrow.setVisibility(View.INVISIBLE);
		// The check is reset to hidden first, so a recycled row does not keep a mark from another
		// device.
		holder.check.setVisibility(View.GONE);
		if (showIcon) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		// In multi-select mode every row shows a checkbox whose selected state tracks the device;
		// in single-select mode only selected devices show the radio image.
		if (multiSelect) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setImageResource(R.drawable.localfile_check);
			holder.check.setSelected(device.isSelected());
		}else if(device.isSelected()){
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setImageResource(R.drawable.common_body_radiobutton_n);
		}
		holder.desc.setText(device.getName());
		return convertView;
	}
	
	class ViewHolder {
        ImageView icon;
        TextView desc;
        ImageView check;
	}

}
