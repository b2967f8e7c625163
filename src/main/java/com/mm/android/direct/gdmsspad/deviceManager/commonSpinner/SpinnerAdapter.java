/*
 * Adapts a list of SpinnerItem objects to list rows that show each item's title. In multi-select
 * mode each row has a checkbox; in single-select mode only the selected row has a radio mark. The
 * items' selected and enabled flags are read on every draw, so the fragment toggles those flags
 * and calls notifyDataSetChanged to refresh the list.
 */
package com.mm.android.direct.gdmsspad.deviceManager.commonSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
	private List<SpinnerItem> items;
	private Context context;
	private boolean isMultiSelect;
	
	private LayoutInflater inflater;
	
	public SpinnerAdapter(List<SpinnerItem> items, boolean isMultiSelect, Context context) {
		this.context = context;
		this.items = items;
		this.isMultiSelect = isMultiSelect;
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own stored position, which can differ from its index in the list.
		return items.get(position).position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SpinnerItem item = items.get(position);
		// A disabled item gets a fresh blank View with no ViewHolder tag. The tag check below
		// therefore re-inflates the row when such a view comes back for reuse.
		if (!item.enabled) {
			return new View(context);
		}
		
		else if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(R.layout.device_spinner_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon     = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.descText = (TextView)  convertView.findViewById(R.id.device_item_desc);
			holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
			holder.divider  = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// Both icons start hidden on each draw, because a recycled row keeps the state of the item
		// it last showed.
		holder.arrow.setVisibility(View.GONE);
		holder.icon.setVisibility(View.GONE);
		
		// The divider is hidden on the final row only.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		}
		else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		int dimOffsetTop = context.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
		int dimOffsetLeft = context.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);

		if (isMultiSelect) {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.arrow.setBackgroundResource(R.drawable.common_checkbox);
			 if (item.selected) {
				 holder.arrow.setSelected(true);
			 }
			 else
				holder.arrow.setSelected(false);
			
		} 
		else if (item.selected) {
			 // In single-select mode only the selected row shows the radio mark; the other rows
			 // keep the arrow hidden from above.
			 holder.arrow.setVisibility(View.VISIBLE);
			 holder.arrow.setBackgroundResource(R.drawable.common_body_radiobutton_n);
		}
		holder.descText.setText(item.title.toString());
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView  descText;
		ImageView arrow;
		
		View divider;
	}
}
