package com.mm.android.direct.gdmsspad.list;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;

/**
 * Rows of a channel tree: a parent row shows its fold state, a child row is indented with a camera
 * icon, and each row has a check box (hidden in view mode) whose taps go to the ItemClickCallback.
 * With filterItem set, a channel listed under several parents shows checked when any copy is.
 */
public class ChannelAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<ListElement> elements;
    private final boolean viewMode;
    private boolean filterItem;
    private ItemClickCallback callback;

    public ChannelAdapter(FragmentActivity activity, ArrayList<ListElement> elements, boolean viewMode) {
        this.inflater = LayoutInflater.from(activity);
        this.elements = elements;
        this.viewMode = viewMode;
    }

    public void setFilterItem(boolean filterItem) {
        this.filterItem = filterItem;
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public ListElement getElement(int position) {
        return elements.get(position);
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return getElement(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isChecked(ListElement element) {
        if (element.isShow() || !filterItem || !element.isHasParent()) {
            return element.isShow();
        }
        for (ListElement other : elements) {
            if (other.isHasParent() && other.getId() == element.getId() && other.isShow()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_item, parent, false);
        }
        ListElement element = elements.get(position);
        ImageView margin = (ImageView) convertView.findViewById(R.id.device_magin);
        ImageView icon = (ImageView) convertView.findViewById(R.id.device_icon);
        ImageView check = (ImageView) convertView.findViewById(R.id.device_check);
        ((TextView) convertView.findViewById(R.id.device_item_desc)).setText(element.getName());
        convertView.findViewById(R.id.device_arrow).setVisibility(View.GONE);
        convertView.findViewById(R.id.device_state).setVisibility(View.GONE);
        if (element.isHasChild()) {
            margin.setVisibility(View.GONE);
            icon.setImageResource(element.isExpanded() ? R.drawable.cameralist_downopen_select : R.drawable.cameralist_rightopen_select);
        } else {
            margin.setVisibility(View.INVISIBLE);
            icon.setImageResource(R.drawable.cameralist_camera1_select);
        }
        check.setVisibility(viewMode ? View.GONE : View.VISIBLE);
        check.setImageResource(isChecked(element) ? R.drawable.cameralist_body_check_h : R.drawable.cameralist_body_check_n);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCheckClick(position);
                }
            }
        });
        return convertView;
    }
}
