/*
 * Builds a popup ListView of alarm-type names, with a check mark on the selected one.
 */
package com.mm.android.direct.gdmsspad.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.List;

/**
 * Drop-down list of the alarm types that filter the push message list. Choosing a type marks it,
 * closes the popup and reports it; the listener also hears when the popup closes.
 */
public class AlarmTypePopup extends PopupWindow {

    public interface AlarmTypeListener {
        void onDismiss();

        void onSelected(AlarmType alarmType);
    }

    private final List<AlarmType> types;
    private AlarmTypeListener listener;
    /**
     * The first type is shown as checked until the user picks another.
     */
    private int selected = 0;

    public AlarmTypePopup(Context context, List<AlarmType> alarmTypes, int width, int height) {
        // The popup is focusable, so it takes key and touch input while open.
        super(new ListView(context), width, height, true);
        // The caller's list is used directly, so later changes to it show once the list redraws.
        this.types = alarmTypes;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final ListView list = (ListView) getContentView();
        list.setBackgroundResource(R.drawable.common_popup_list_bg);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return types.size();
            }

            @Override
            public Object getItem(int position) {
                return types.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The icon, arrow and state views are hidden only when a row is inflated; recycled
                // rows stay that way.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_item, parent, false);
                    convertView.findViewById(R.id.device_icon).setVisibility(View.GONE);
                    convertView.findViewById(R.id.device_arrow).setVisibility(View.GONE);
                    convertView.findViewById(R.id.device_state).setVisibility(View.GONE);
                }
                ((TextView) convertView.findViewById(R.id.device_item_desc)).setText(types.get(position).getName());
                // INVISIBLE rather than GONE keeps every row's text aligned whether or not it is
                // checked.
                convertView.findViewById(R.id.device_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                // Dismissing here fires the dismiss listener, so the listener hears onDismiss
                // before onSelected.
                dismiss();
                if (listener != null) {
                    listener.onSelected(types.get(position));
                }
            }
        });
        // A touch outside the popup closes it and also reaches onDismiss.
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(AlarmTypeListener listener) {
        this.listener = listener;
    }
}
