/*
 * Themed dialog that shows a title, a message and confirm or cancel buttons, or instead a list of
 * items, configured through chained setters that each return the dialog. The views are inflated
 * once in the constructor, and each setter makes its part visible and fills it. Every button or
 * item click first calls its optional listener and then dismisses the dialog.
 */
package com.mm.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.logic.R;
import com.mm.common.util.DensityUtils;

public class CommonAlertDialog extends Dialog {

    /**
     * For buttons, which is the clicked button's view id; for list items, it is the item position.
     */
    public interface OnDialogClickListener {

        /**
         * This method will be invoked when a button in the dialog is clicked.
         *  @param dialog the dialog that received the click
         * @param which one of the item is clicked
         */
        public void onClick(CommonAlertDialog dialog, int which);
    }

    /**
     * Kept in a field so the click handler reads the listener given by the latest setItems call.
     */
    private OnDialogClickListener itemListener;

    private TextView cancelButton;
    private TextView confirmButton;
    private TextView messageView;
    private TextView titleView;
    private ListView listView;

    private View contentLayout;

    private OnDialogClickListener cancelListener;

    private OnDialogClickListener confirmListener;

    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);

        // Views are built here so setters can be chained right after construction.
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.common_alert_dialog_layout, null);
        contentLayout = view.findViewById(R.id.content_layout);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_msg);
        confirmButton = (TextView) view.findViewById(R.id.confirm_btn);
        cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        listView = (ListView) view.findViewById(R.id.dialog_list);
        // Content view is set after the child views are looked up; the setters only change those
        // views.
        setContentView(view);
    }

    public CommonAlertDialog setTitleResId(int resId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getContext().getString(resId));
        return this;
    }

    public CommonAlertDialog setCancelButton(int resId, OnDialogClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getContext().getString(resId));
        // Calling setCancelButton again replaces both the label and the listener.
        cancelListener = listener;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    // The cancel button's view id is passed as which, so a shared listener can
                    // tell which button was pressed.
                    cancelListener.onClick(CommonAlertDialog.this, cancelButton.getId());
                }
                // Dismisses even when no listener was given.
                dismiss();
            }
        });

        return this;
    }

    public CommonAlertDialog setMessage(CharSequence msg) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        return this;
    }

    public CommonAlertDialog setDismissible(boolean flag) {
        // Delegates to Dialog.setCancelable; false keeps the back key from cancelling the dialog.
        super.setCancelable(flag);
        return this;
    }

    public CommonAlertDialog setItems(String[] items, OnDialogClickListener listener) {
        // The list replaces the title, message and buttons area rather than appearing beside it.
        contentLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        itemListener = listener;
        ItemAdapter adapter = new ItemAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                if (itemListener != null) {
                    // which is the row position, e.g. tapping the third item passes 2.
                    itemListener.onClick(CommonAlertDialog.this, i);
                }
                dismiss();
            }
        });
        return this;
    }

    public CommonAlertDialog setMessageResId(int resId) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getContext().getString(resId));
        return this;
    }

    public CommonAlertDialog setConfirmButton(int resId, OnDialogClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getContext().getString(resId));
        confirmListener = listener;
        // Same pattern as the cancel button: the listener gets the confirm button's view id, then
        // the dialog closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(CommonAlertDialog.this, confirmButton.getId());
                }
                dismiss();
            }
        });

        return this;
    }

    /**
     * Supplies the item rows from a string array; clicks are handled by position, not by item or
     * id.
     */
    private class ItemAdapter extends BaseAdapter {

        String[] items;
        private LayoutInflater inflater;

        public ItemAdapter(Context context, String[] stringArray) {
            inflater = LayoutInflater.from(context);
            items = stringArray;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int i) {
            // No item object or id is exposed; the click listener only uses the position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated only when none is recycled, with its views cached in a holder
            // set as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                viewHolder.itemLayout = convertView.findViewById(R.id.device_item_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The last row gets the bottom background; with 3 items, position 2 does, and
            // positions 0 and 1 get the normal background and 16dp left padding.
            if (position == items.length - 1) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.cameralist_list_bottom_bg_selector);
            } else {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                viewHolder.itemLayout.setPadding(DensityUtils.dip2px(getContext(), 16.0F), 0, 0, 0);
            }
            viewHolder.descText.setText(items[position]);
            // The row layout's icon and arrow are hidden, leaving only the text.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.arrowIcon.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            TextView descText;
            ImageView icon, arrowIcon;
            View itemLayout;
        }
    }
}
