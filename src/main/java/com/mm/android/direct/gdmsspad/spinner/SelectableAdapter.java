/*
 * Adapter over CheckableItem rows, in multi-select or single-select display. The list and the mode
 * can be saved with saveState and restored by the Bundle constructor through the keys "data" and
 * "isMutSelect". Checked flags live in the items, so the caller changes them and then notifies the
 * adapter.
 */
package com.mm.android.direct.gdmsspad.spinner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectableAdapter extends BaseAdapter {
private List<CheckableItem> items;
private boolean multiSelect = false;
private LayoutInflater inflater;

    /**
     * Expects a Bundle written by saveState; multiSelect falls back to false when its key is
     * absent.
     */
    public SelectableAdapter(Bundle savedData, Context context) {
    	items = (List<CheckableItem>) savedData.getSerializable("data");
    	multiSelect = savedData.getBoolean("isMutSelect", false);
    	inflater = LayoutInflater.from(context);
    }
    
    public SelectableAdapter(List<CheckableItem> items, boolean multiSelect, Context context) {
    	this.items = items;
    	this.multiSelect = multiSelect;
    	inflater = LayoutInflater.from(context);
    }
    
    public CheckableItem getEntry(int pos) {
    	return items.get(pos);
    }

    /**
     * Indexes of checked items in list order; the result is empty when none are checked.
     */
    public ArrayList<Integer> getCheckedPositions() {
    	ArrayList<Integer> ret = new ArrayList<Integer>();
    	for (int i = 0; i < items.size(); ++i) {
    		if (items.get(i).checked) {
    			ret.add(i);
    		}
    	}
    	return ret;
    }

    

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public void saveState(Bundle savedData) {
    	savedData.putSerializable("data", (Serializable) items);
    	savedData.putBoolean("isMutSelect", multiSelect);
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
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
			holder.nameText = (TextView) convertView.findViewById(R.id.device_item_desc);
			holder.check = (ImageView) convertView.findViewById(R.id.device_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckableItem item = items.get(position);
		// Arrow, check and icon are collapsed on every bind, so recycled rows start blank.
		convertView.findViewById(R.id.device_arrow).setVisibility(View.GONE);
		holder.check.setVisibility(View.GONE);
		holder.icon.setVisibility(View.GONE);
		// Multi-select shows a checkbox on every row, with its selected state following
		// item.checked; single-select shows the radio image only on checked items.
		if (multiSelect) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setImageResource(R.drawable.localfile_check);
			if (item.checked) {
				holder.check.setSelected(true);
			} else {
				holder.check.setSelected(false);
			}
		}else if(item.checked){
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setImageResource(R.drawable.common_body_radiobutton_n);
		}
		holder.nameText.setText(item.title.toString());
		return convertView;
	}
	
	class ViewHolder {
        ImageView icon;
        TextView nameText;
        ImageView check;
	}
}
