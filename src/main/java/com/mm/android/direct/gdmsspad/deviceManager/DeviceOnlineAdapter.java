/*
 * Backs a list view of discovered devices, one row per OnlineDevice showing its serial number,
 * with a check mark on at most one row. The caller owns the list and reads or toggles the
 * selection through getSelectedPosition and setSelectedPosition. Each toggle refreshes the rows,
 * so getView can draw the mark only on the stored position.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.List;

public class DeviceOnlineAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<OnlineDevice> items;

    /**
     * -1 means no row is selected; any other value is a list index that getView compares against
     * the row position.
     */
    private int selectedPosition = -1;

    private Context context;

    public DeviceOnlineAdapter(Context context, List<OnlineDevice> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    // Selecting the already selected position clears the selection
    public void setSelectedPosition(int position) {
        // Only one index is stored: with row 3 selected, a call with 5 moves the mark straight to
        // row 5.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        // Redraws the visible rows so the old mark disappears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int which) {
        return items.get(which);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id, so ids follow positions rather than devices.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated, and its two child views cached in a ViewHolder tag, only when no
        // view is offered for reuse; reused rows get their holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_online_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.device_name);
            holder.selectView = (ImageView) convertView
                    .findViewById(R.id.device_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineDevice item = items.get(position);
        holder.nameView.setText(item.getSerialNumber());
        // A reused row may still carry a visible mark from another position, so visibility is set
        // on both branches.
        if (position == selectedPosition) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView selectView;
    }

}
