/*
 * List adapter for PushItem groups. Each row shows the group name, a next arrow, and the names of
 * its checked children joined by two spaces. Items come either from a list given directly or from
 * the "data" entry of a Bundle.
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

import com.mm.android.direct.gdmsspad.push.PushItem;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;

public class ChannelGroupAdapter extends BaseAdapter{
	
	private ArrayList<PushItem> items;
	private LayoutInflater inflater;
	
	/**
	 * The list is kept by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	public ChannelGroupAdapter (Context context, ArrayList<PushItem> items){
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	/**
	 * The Bundle must hold an ArrayList of PushItem under "data"; if the key is missing, items is
	 * null and getCount reports 0.
	 */
	@SuppressWarnings("unchecked")
	public ChannelGroupAdapter (Bundle bundle, Context context) {
		this.items = (ArrayList<PushItem>) bundle.getSerializable("data");
		inflater = LayoutInflater.from(context);
	}
	
	public PushItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.device_item_desc);
			holder.stateText = (TextView) convertView.findViewById(R.id.device_state);
			holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is hidden and the state text cleared on every bind, so a recycled row never
		// keeps the previous group's summary.
		PushItem item = items.get(position);		
		holder.icon.setVisibility(View.GONE);
		holder.stateText.setVisibility(View.VISIBLE);
		holder.stateText.setText("");
		
		holder.arrow.setVisibility(View.VISIBLE);
		holder.arrow.setImageResource(R.drawable.common_body_next);
		
		holder.nameText.setText(item.getName());
		
		// Example: children A checked, B unchecked and C checked give the state text "A  C".
		ArrayList<String> checkedItems = new ArrayList<String>();
		for (PushItem childItem : item.getChildren()) {
			if (childItem.isChecked()) {
				checkedItems.add(childItem.getName());
			}
		}
		// With no checked children, the state text stays empty from the reset above.
		if (checkedItems.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < checkedItems.size(); ++i) {
				sb.append(checkedItems.get(i));
				if (i != checkedItems.size() - 1) {
					sb.append("  ");
				}
			}
			holder.stateText.setText(sb.toString());
		}
		return convertView;
	}
	
	class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView stateText;
        ImageView arrow;
	}

}
