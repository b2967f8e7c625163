/*
 * Device or saved-view list. loadData reads mode to choose its data source, so setMode must be
 * called before the view is created. It then rebuilds the display list as each group row, followed
 * by its children when that group is expanded.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

import com.mm.android.direct.gdmsspad.ListElement;

public class DeviceChannelListFragment extends BaseListFragment {
    @Override
    protected void loadData() {
        this.activity = getActivity();
        this.displayedChannels.clear();
        this.flatChannels.clear();
        this.topChannels.clear();
        // Mode 3 lists the saved views instead of the devices.
        ChannelListData channelListData = this.mode == 3 ? ChannelDataProvider.getInstance(this.activity).getViewChannelData()
                : ChannelDataProvider.getInstance(this.activity).getDeviceChannelData();
        this.topChannels = channelListData.parents;
        this.displayedChannels = channelListData.displayList;
        this.flatChannels = channelListData.allChannels;
        this.channelGroups = channelListData.childGroups;
        this.displayedChannels.clear();
        // Children come from channelGroups at the group's position in topChannels, the same index
        // the base class reads through getSortOrder.
        for (int i = 0; i < this.topChannels.size(); i++) {
            ListElement p = this.topChannels.get(i);
            this.displayedChannels.add(p);
            if (p.isExpanded()) {
                this.displayedChannels.addAll(this.channelGroups.get(i));
            }
        }
    }

    @Override
    public void handleMessege(Message msg) {
    }
}
