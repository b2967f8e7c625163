/*
 * Collection screen as a grid. loadData sets viewMode 2 and fills the base lists from the
 * provider's collection data: parents into displayedChannels, displayList into topChannels,
 * allChannels into selectedChannels and childGroups into channelGroups.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Message;

public class ChannelCollectionGridFragment extends BaseGridFragment {
    @Override
    protected void loadData() {
        this.viewMode = 2;
        this.activity = getActivity();
        this.topChannels.clear();
        this.selectedChannels.clear();
        this.displayedChannels.clear();
        ChannelListData channelListData = ChannelDataProvider.getInstance(this.activity).getCollectionChannelData();
        this.displayedChannels = channelListData.parents;
        this.topChannels = channelListData.displayList;
        this.selectedChannels = channelListData.allChannels;
        this.channelGroups = channelListData.childGroups;
    }

    @Override
    public void handleMessege(Message msg) {
    }
}
