/*
 * Shows the channels of one device in a list. Tapping a channel loads its encode configuration
 * through EncodeConfigManager, and on success opens ChannelConfigFragment in the right-hand pane.
 * The device comes from the "deviceId" argument. The fragment registers itself with the manager
 * through setListener in onResume and when unhidden, and clears that listener in onDestroy, so the
 * result callback follows the click. selectedChannel carries the tapped channel from the click to
 * that callback.
 */
package com.mm.android.direct.gdmsspad.channelConfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.encode.EncodeConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;

import java.util.ArrayList;
import java.util.List;

public class ChannelConfigChannelListFragment extends BaseFragment implements AdapterView.OnItemClickListener, EncodeConfigManager.ConfigListener {

    private ListView listView;
    private ChannelListAdapter adapter;
    private DeviceInfo device;
    private List<ChannelInfo> channelList;
    private ChannelInfo selectedChannel;

    /**
     * Must run after initListView, because it notifies the adapter. If the argument is missing, or
     * the id (default -1) matches no device, device stays null and the list stays empty.
     */
    private void loadChannels() {
        Bundle args = getArguments();
        if (args != null) {
            int deviceId = args.getInt("deviceId", -1);
            device = DeviceManager.getInstance().getDeviceById(deviceId);
            if (device != null) {
                channelList = ChannelManager.getInstance().getChannelsByDeviceId(device.getId());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initListView(View view) {
        initTitleBar(view);
        listView = (ListView) view.findViewById(R.id.common_list);
        // The empty header shifts every list position by one, which onItemClick compensates for.
        View head = new View(getActivity());
        listView.addHeaderView(head);

        adapter = new ChannelListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initTitleBar(View view) {
        CommonTitle commonTitle = (CommonTitle) view.findViewById(R.id.common_title);
        commonTitle.setLeftVisibility(View.VISIBLE);
        commonTitle.setLeftIcon(R.drawable.common_title_back);
        commonTitle.setLeftListener(new TitleListener() {

            @Override
            public void onTitleClick(View v) {
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().remove(ChannelConfigChannelListFragment.this);
            }
        });
        commonTitle.setRightVisibility(View.INVISIBLE);
        commonTitle.setTitleText(UIUtility.formatTitle(getString(R.string.remote_chn_cfg)));
    }

    /**
     * Returns null because this fragment builds its view in its own onCreateView override instead.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);
        initListView(view);
        loadChannels();
        return view;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared only when a device was loaded.
        if (device != null) {
            EncodeConfigManager.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-registers and reloads the channels when the fragment is shown again after the config
        // fragment is popped, so renamed channels appear.
        if (!hidden) {
            EncodeConfigManager.getInstance().setListener(this);
            if (listView != null && adapter != null) {
                channelList = ChannelManager.getInstance().getChannelsByDeviceId(device.getId());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog stays up until onEncodeConfigResult hides it on every path.
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // 列表带一个头部视图，位置需减一
        selectedChannel = (ChannelInfo) adapter.getItem(position - 1);
        int channel = selectedChannel.getNum();
        // The load answers asynchronously through onEncodeConfigResult.
        EncodeConfigManager.getInstance().loadConfig(device, channel);
    }

    @Override
    public void onEncodeConfigResult(int channel, CFG_ENCODE_INFO cfgEncodeInfo, EncodeConfig cfgInfo, ImageEncodeConfig picConfigInfo) {
        // If the fragment is no longer visible, the result is dropped after dismissing the dialog.
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }

        // A nonzero channel value signals failure. One specific code is shown with its own
        // message, and every other code gets the generic message for 20003.
        if (channel != 0) {
            hindProgressDialog();
            if (channel == -2147483623) {
                showToast(ErrorMessages.getErrorMessage(channel, getActivity()));
            } else {
                showToast(ErrorMessages.getErrorMessage(20003, getActivity()));
            }

            return;
        }
        hindProgressDialog();
        final ChannelConfigFragment channelConfigFragment = new ChannelConfigFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", device.getId());
        bundle.putInt("channelNum", selectedChannel.getNum());
        bundle.putString("channelName", selectedChannel.getName());
        channelConfigFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides whatever fragment now sits in right_fragment and stacks the config fragment on
        // top. Back then pops it and unhides the list, which triggers the refresh in
        // onHiddenChanged.
        transaction.hide(fragmentManager.findFragmentById(R.id.right_fragment));
        transaction.add(R.id.right_fragment, channelConfigFragment);
        transaction.addToBackStack(null);
        // Allowing state loss avoids an IllegalStateException if the callback arrives after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onEncodeConfigListResult(int channel, CFG_ENCODE_INFO cfgEncodeInfos, EncodeConfig cfgInfo, ImageEncodeConfig picConfigInfo,
            ArrayList<String> osdList) {
    }

    @Override
    public void onResume() {
        EncodeConfigManager.getInstance().setListener(this);
        super.onResume();
    }

    public void onProgress(int channel) {

    }

    public void onError(int channel) {

    }


    /**
     * Reads the outer channelList directly, so callers must call notifyDataSetChanged after
     * replacing it. Item ids are always 0.
     */
    class ChannelListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ChannelListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return channelList == null ? 0 : channelList.size();
        }

        @Override
        public Object getItem(int position) {
            return channelList == null ? null : channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, caching its child views in a
            // ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows reuse the device item layout with the icon hidden, so only the channel name
            // shows.
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.descText.setText(channelList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView descText;
            ImageView iconView;
        }
    }
}
