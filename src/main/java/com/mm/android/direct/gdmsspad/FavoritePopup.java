/*
 * Shows a focusable popup that lists the channel groups returned by FavoriteStore for argument 0,
 * and lets the user add this popup's channel to a tapped group or create a new group. show
 * inflates the layout, and loadGroups fetches the groups and wires the views through initViews
 * before the window appears. The two title buttons switch between list mode and name-entry mode;
 * the current mode is read from the list view's visibility, not from a flag. The groups field is
 * shared by the click handler and GroupAdapter, so it is reassigned before the adapter is
 * notified. On dismiss the keyboard is hidden, the listener runs, and release clears state, so a
 * dismissed instance cannot be shown again.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.gdmsspad.widget.emptyLayout.CommonEmptyLayout;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritePopup {

    private Context context;
    /**
     * Channel looked up through ChannelManager each time a group is tapped, so a channel removed
     * meanwhile is detected at tap time.
     */
    private int channelId;
    private PopupWindow popup;
    /**
     * Replaced rather than refilled by loadGroups and after a group is added; GroupAdapter reads
     * this field on every call, so it sees the new list.
     */
    private List<ChannelGroup> groups = new ArrayList<ChannelGroup>();
    private GroupAdapter adapter;
    private ChannelGroup selectedGroup;
    private EditText newCollectionEdit;
    /**
     * Called from the popup's dismiss callback, just before release sets it to null.
     */
    private FavoriteDismissListener listener = null;
    private InputMethodManager inputMethodManager;

    /**
     * Toasts cast context to Activity, so a non-Activity context would throw ClassCastException
     * the first time a toast is shown.
     */
    public FavoritePopup(Context context, int channelId) {
        super();
        this.context = context;
        this.channelId = channelId;
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * show always passes the freshly inflated view, so the groups are fetched and the views are
     * bound in the same step.
     */
    private void loadGroups(View contentView) {
        groups.clear();
        groups = FavoriteStore.getInstance().getGroups(0);
        if (contentView != null) {
            initViews(contentView);
        }
    }

    /**
     * The placeholder is visible only while there are no groups; callers run this again after the
     * list changes or the list is shown again.
     */
    private void updateEmptyState(CommonEmptyLayout emptyLayout) {
        if (groups.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs last in the dismiss callback; because context becomes null, any later call to show
     * returns false.
     */
    private void release() {
        groups.clear();
        groups = null;
        context = null;
        adapter = null;
        listener = null;
    }

    /**
     * The click and title listeners capture listView, emptyLayout and title as final locals, and
     * they all share the adapter and groups fields.
     */
    private void initViews(View view) {
        newCollectionEdit = (EditText) view.findViewById(R.id.livepreview_newcollection_edittext);
        final CommonEmptyLayout emptyLayout = (CommonEmptyLayout) view.findViewById(R.id.livepreview_empty_layout);
        final ListView listView = (ListView) view.findViewById(R.id.favorite_list);
        adapter = new GroupAdapter(context);
        listView.setAdapter(adapter);
        updateEmptyState(emptyLayout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows map one-to-one to groups, so the row position indexes groups
                // directly.
                selectedGroup = groups.get(position);
                ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(channelId);
                // The channel may no longer exist; a toast is shown and the popup stays open.
                if (channelInfo == null) {
                    UIUtility.showToast((Activity) context, R.string.push_chn_not_exist);
                } else {
                    int channelNum = channelInfo.getNum();
                    // The channel is added only if it is not already in the group; a duplicate
                    // still reports success and closes the popup.
                    if (!FavoriteManager.getInstance().getChannelIds(selectedGroup.getId()).contains(channelInfo.getId())) {
                        FavoriteChannel favoriteChn = new FavoriteChannel(channelInfo.getId(), channelInfo.getDeviceId(), 0, channelNum,
                                selectedGroup.getId());
                        FavoriteManager.getInstance().addChannel(selectedGroup.getId(), favoriteChn);
                    }
                    UIUtility.showToast((Activity) context, R.string.fav_channel_success);
                    popup.dismiss();
                }
            }
        });

        // Initial list mode: a close icon on the left and an add icon on the right.
        final CommonTitle title = (CommonTitle) view.findViewById(R.id.title_layout);
        title.setTheme(3);
        title.setLeftVisibility(View.VISIBLE);
        title.setLeftIcon(R.drawable.common_title_close);
        title.setLeftListener(new TitleListener() {

            @Override
            public void onTitleClick(View v) {
                // A visible list means list mode, where the left button closes the popup;
                // otherwise it is the back button of entry mode and restores list mode, discarding
                // the typed name.
                if (listView.getVisibility() == View.VISIBLE) {
                    popup.dismiss();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    title.setLeftIcon(R.drawable.common_title_close);
                    title.setRightIcon(R.drawable.common_title_add);
                    title.setTitleText(context.getResources().getString(R.string.group_title));
                    listView.setVisibility(View.VISIBLE);
                    updateEmptyState(emptyLayout);
                    newCollectionEdit.setText("");
                    newCollectionEdit.setVisibility(View.GONE);
                }
            }
        });
        title.setTitleText(context.getResources().getString(R.string.group_title));
        title.setRightVisibility(View.VISIBLE);
        title.setRightIcon(R.drawable.common_title_add);
        title.setRightListener(new TitleListener() {

            @Override
            public void onTitleClick(View v) {
                // In list mode the right button opens entry mode: back and save icons, with the
                // list and placeholder hidden; in entry mode the same button saves.
                if (listView.getVisibility() == View.VISIBLE) {
                    title.setLeftIcon(R.drawable.common_title_back);
                    title.setRightIcon(R.drawable.common_title_save);
                    title.setTitleText(context.getResources().getString(R.string.add_group));
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    newCollectionEdit.setVisibility(View.VISIBLE);
                } else {
                    // Trimming makes a whitespace-only name count as empty. The name is then
                    // checked in order: empty, then isNameValid, then uniqueness through
                    // isNameAvailable.
                    String name = newCollectionEdit.getText().toString().trim();
                    if (name == null || name.length() == 0) {
                        UIUtility.showToast((Activity) context, R.string.common_name_null);
                    } else if (!UIUtility.isNameValid(name)) {
                        UIUtility.showToast((Activity) context, R.string.common_name_invalid);
                    } else {
                        if (!FavoriteStore.getInstance().isNameAvailable(name, 0)) {
                            UIUtility.showToast((Activity) context, R.string.common_name_exist);
                        } else {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            ChannelGroup curGroup = new ChannelGroup(name, 0);
                            FavoriteStore.getInstance().addGroup(curGroup);
                            // Re-fetched so that the new group is in groups before the placeholder
                            // is updated and the adapter is notified; once the first group exists,
                            // the placeholder hides.
                            groups = FavoriteStore.getInstance().getGroups(0);

                            updateEmptyState(emptyLayout);
                            adapter.notifyDataSetChanged();
                            title.setLeftIcon(R.drawable.common_title_close);
                            title.setRightIcon(R.drawable.common_title_add);
                            title.setTitleText(context.getResources().getString(R.string.group_title));
                            listView.setVisibility(View.VISIBLE);
                            newCollectionEdit.setText("");
                            newCollectionEdit.setVisibility(View.GONE);

                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the popup is showing; dismiss fires the OnDismissListener, which
     * releases state, and then the reference is dropped.
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void dismiss() {
        dismissPopup();
    }

    public void setListener(FavoriteDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false once release has cleared the context. x and y offset the popup from the centre
     * of the parent's window.
     */
    public boolean show(View parent, int width, int height, int x, int y) {
        if (context == null) {
            return false;
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.livepreview_favorite_list_layout, null);
        loadGroups(contentView);
        popup = new PopupWindow(contentView, width, height);
        // A non-null background together with focusability lets the back key and touches outside
        // close the popup, through the same dismiss callback.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.update();
        popup.showAtLocation(parent, Gravity.CENTER, x, y);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The soft keyboard may still be open from entry mode, so it is hidden using the
                // edit text's window token.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(newCollectionEdit.getWindowToken(), 0);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
                release();
            }
        });
        return true;
    }

    /**
     * Reads the outer groups field on each call, so reassigning groups and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private class GroupAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GroupAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the holder stored in its tag; the right icon is hidden on every
         * bind because this list does not use it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_list_item, null);
                holder = new GroupViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.item_text);
                holder.rightIcon = (ImageView) convertView.findViewById(R.id.item_right_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.rightIcon.setVisibility(View.GONE);
            holder.nameText.setText(groups.get(position).getName());
            return convertView;
        }

        class GroupViewHolder {
            TextView nameText;
            ImageView rightIcon;
        }
    }

    /**
     * Notified once, from the popup's dismiss callback, before the popup releases its references.
     */
    public interface FavoriteDismissListener {
        void onDismiss();
    }
}
