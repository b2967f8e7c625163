/*
 * Lists the channels of one favorite group and lets the user remove one of them or replace the
 * whole set. The group ID comes from the arguments; the group supplies the title, and
 * FavoriteManager supplies the channel list, which the inner ChannelAdapter shows by resolving
 * each channel ID to a device name and a channel name. A long press deletes one entry after
 * confirmation. The title's add button opens FavTreeDialogFragment preloaded with the current
 * channel IDs, and a confirm there rewrites the group and reloads. The selecting flag blocks a
 * second dialog until the first one is dismissed.
 */
package com.mm.android.direct.gdmsspad.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.data.FavoriteStore;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ChannelGroup;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupChannelFragment extends BaseFragment
        implements BaseFragment.onKeyDownLister {
    private ListView channelList;
    private ChannelAdapter adapter = null;
    private int groupId; // Current Favorite group ID
    private ChannelGroup group; // Current Favorite group

    private List<FavoriteChannel> channels = new ArrayList<FavoriteChannel>();
    private FavTreeDialogFragment treeDialog;

    private FragmentActivity activity;
    /**
     * True from the add tap until the tree dialog's onCancel, which runs on every dismissal.
     */
    private boolean selecting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.favorite_channel_fragment_layout, container, false);
        // Must run before initViews, because the title reads group and the adapter is built from
        // channels.
        this.loadArguments();
        this.initViews(layout);
        this.setOnBackKeyLister(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.setOnBackKeyLister(null);
    }

    @Override
    public boolean onBackPressed() {
        // Back always leaves this screen by popping the back stack and reports the key as handled.
        this.getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadArguments() {
        this.activity = this.getActivity();
        this.groupId = this.getArguments().getInt("groupId");
        this.group = FavoriteStore.getInstance().getGroup(this.groupId);
        this.channels.clear();
        // The field now points to the manager's list, and the adapter created later wraps this
        // object.
        this.channels = FavoriteManager.getInstance().getChannels(this.groupId);
    }

    private void initViews(View layout) {
        this.initTitle(layout);

        this.channelList = (ListView) layout.findViewById(R.id.fav_list);
        this.adapter = new ChannelAdapter(this.activity, channels);
        this.channelList.setAdapter(this.adapter);
        // Plain taps do nothing; only long presses act on an item.
        this.channelList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                    }
                });
        this.channelList.setOnItemLongClickListener(new ChannelLongClickListener());
    }

    // Returns the device name and the channel name
    private String[] resolveNames(int channelId) {
        // Index 0 holds the device name and index 1 the channel name; either stays null when its
        // lookup finds nothing.
        String[] result = new String[2];
        ChannelInfo channel = ChannelManager.getInstance().getChannel(channelId);
        DeviceInfo device = DeviceManager.getInstance().getDeviceByChannel(channelId);
        if (device != null) {
            result[0] = device.getDeviceName();
        }
        if (channel != null) {
            result[1] = channel.getName();
        }

        return result;
    }

    private class ChannelAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FavoriteChannel> channels;

        public ChannelAdapter(Context context, List<FavoriteChannel> channels) {
            this.inflater = LayoutInflater.from(context);
            this.channels = channels;
        }

        public FavoriteChannel getChannel(int index) {
            return this.channels.get(index);
        }

        /**
         * Swaps in a new list object; code that replaces the fragment's list must pass it here, or
         * the adapter keeps showing the old one.
         */
        public void setChannels(List<FavoriteChannel> channels) {
            this.channels = channels;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getChannel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cacheView, ViewGroup parent) {
            ChannelViewHolder holder = null;
            if (cacheView == null) {
                cacheView = this.inflater.inflate(R.layout.favorite_channel_item, null);
                holder = new ChannelViewHolder();
                holder.channelNameText = (TextView) cacheView.findViewById(R.id.channel_name);
                holder.deviceNameText = (TextView) cacheView.findViewById(R.id.dev_name);
                cacheView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) cacheView.getTag();
            }

            // Names are looked up on every bind, so renames made elsewhere show on the next
            // redraw.
            String[] names = resolveNames(channels.get(position).getChannelId());
            holder.deviceNameText.setText(names[0]);
            holder.channelNameText.setText(names[1]);
            return cacheView;
        }

        class ChannelViewHolder {
            TextView channelNameText;
            TextView deviceNameText;
        }

    }

    private class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Deletion uses the favorite entry's own getId, while the names shown in each row come
            // from getChannelId.
            final int channelId = adapter.getChannel(position).getId();
            FavoriteGroupChannelFragment.this.showConfirmAndCancelDialog(
                    FavoriteGroupChannelFragment.this.getActivity(),
                    R.string.common_msg_del_confirm,
                    new CommonAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            FavoriteManager.getInstance().deleteChannel(channelId);
                            // After the delete, the list is fetched again from the manager and
                            // handed to the adapter, and then the dialog is closed.
                            channels.clear();
                            channels = FavoriteManager.getInstance().getChannels(groupId);
                            adapter.setChannels(channels);
                            dialog.cancel();
                        }
                    });
            return false;
        }
    }

    private void showTreeDialog() {
        // Builds the starting selection from channel IDs, so the tree opens with the group's
        // current channels as its selection.
        ArrayList<Integer> previousSelecting = new ArrayList<Integer>();
        for (FavoriteChannel selected : this.channels) {
            previousSelecting.add(selected.getChannelId());
        }
        this.treeDialog = new FavTreeDialogFragment(this.activity, previousSelecting);
        this.treeDialog.setCallback(new FavTreeDialogFragment.SelectionCallback() {
            @Override
            public void onConfirm(ArrayList<Integer> selectedIds) {
                // A confirm replaces rather than merges: for example, a group holding channels 3
                // and 5 that is confirmed with 5 and 7 is emptied and ends with 5 and 7.
                FavoriteManager.getInstance().deleteGroupChannels(groupId);
                ArrayList<FavoriteChannel> favChannels = new ArrayList<FavoriteChannel>();
                for (Integer chnId : selectedIds) {
                    // Each new entry takes its device ID and channel number from the channel
                    // record, and uses groupId as its group.
                    ChannelInfo channel = ChannelManager.getInstance().getChannel(chnId.intValue());
                    favChannels.add(new FavoriteChannel(chnId.intValue(), channel.getDeviceId(),
                            0, channel.getNum(), groupId));
                }
                FavoriteManager.getInstance().addChannels(groupId, favChannels);

                reloadChannels();
            }

            @Override
            public void onCancel() {
                selecting = false;
            }
        });
        this.treeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Shown without a title through this fragment's own manager, under the tag dialog.
        this.treeDialog.show(this.getFragmentManager(), "dialog");
    }

    private void initTitle(View layout) {
        CommonTitle title = (CommonTitle) layout.findViewById(R.id.title_layout);
        title.setTheme(1);
        title.setLeftVisibility(View.VISIBLE);
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                // The back icon does the same as the back key.
                FavoriteGroupChannelFragment.this.getFragmentManager().popBackStack();
            }
        });
        title.setRightVisibility(View.VISIBLE);
        title.setRightIcon(R.drawable.common_title_add);
        title.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                // Ignores taps while a dialog is already open.
                if (!selecting) {
                    selecting = true;
                    showTreeDialog();
                }
            }
        });
        // INVISIBLE hides the extra slot while keeping its space in the title layout.
        title.setRightExVisibility(View.INVISIBLE);
        title.setTitleText(this.group.getName());
    }

    private void reloadChannels() {
        // Empties the list object the adapter still holds, then hands over the freshly loaded one.
        this.channels.clear();
        this.channels = FavoriteManager.getInstance().getChannels(this.groupId);
        this.adapter.setChannels(this.channels);
    }
}
