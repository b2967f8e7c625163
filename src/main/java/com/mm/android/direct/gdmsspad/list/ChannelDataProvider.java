package com.mm.android.direct.gdmsspad.list;

import android.content.Context;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Source of the channel trees that the channel panel's list and grid pages show: the devices of the
 * current module with their channels, the favourite groups with their channels, and the saved views
 * (mode 3). A tree is built from the data layer on first use and then kept, so the selection
 * (isShow) and the expanded rows stay when the panel switches between list and grid.
 * setSelectedChannels and clear drop the trees, so the next use builds them again with the devices
 * as they are stored now.
 */
public class ChannelDataProvider {
    private static ChannelDataProvider instance;

    /** Device category of the module: 1 for door stations, 0 for cameras and recorders. */
    private int category;
    private final ArrayList<Integer> selectedIds = new ArrayList<>();
    private ChannelListData deviceData;
    private ChannelListData collectionData;
    private ChannelListData viewData;
    private String viewTitle;

    public static synchronized ChannelDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDataProvider();
        }
        return instance;
    }

    /**
     * Called by the module's activity. The door module lists door devices; favourites belong to
     * the camera module.
     */
    public synchronized void init(Context context) {
        category = context instanceof DoorActivity ? 1 : 0;
        viewTitle = context.getString(R.string.view_favorite_title);
        selectedIds.clear();
        clear();
    }

    public synchronized ChannelListData getDeviceChannelData() {
        if (deviceData == null) {
            deviceData = new ChannelListData();
            for (DeviceInfo device : DeviceManager.getInstance().getDeviceList(category)) {
                ListElement parent = new ListElement(device.getId(), -1, device.getName(), false, true, -2, null, 0, false, 1, 0, -1);
                ArrayList<ListElement> children = new ArrayList<>();
                for (ChannelInfo channel : ChannelManager.getInstance().getChannels(device.getId())) {
                    children.add(new ListElement(channel.getId(), channel.getNum(), channel.getName(), true, false,
                            device.getId(), device.getName(), 1, false, 1, 0, channel.getGroupId()));
                }
                addGroup(deviceData, parent, children);
            }
        }
        return deviceData;
    }

    /** Favourite groups (type 0) with the channels that still exist; empty in the door module. */
    public synchronized ChannelListData getCollectionChannelData() {
        if (collectionData == null) {
            collectionData = new ChannelListData();
            List<ChannelGroup> groups = category == 1 ? new ArrayList<ChannelGroup>() : FavoriteStore.getInstance().getGroups(0);
            for (ChannelGroup group : groups) {
                ListElement parent = new ListElement(group.getId(), -1, group.getName(), false, true, -2, null, 0, false, 1, 0, group.getId());
                ArrayList<ListElement> children = new ArrayList<>();
                for (FavoriteChannel favorite : FavoriteManager.getInstance().getChannels(group.getId())) {
                    ChannelInfo channel = ChannelManager.getInstance().getChannel(favorite.getChannelId());
                    if (channel != null) {
                        children.add(new ListElement(channel.getId(), channel.getNum(), channel.getName(), true, false,
                                group.getId(), group.getName(), 1, false, 1, 0, group.getId()));
                    }
                }
                addGroup(collectionData, parent, children);
            }
        }
        return collectionData;
    }

    /**
     * The saved views (type 1) as the children of one parent, for mode 3, which opens the chosen
     * views. Their ids are view ids, so the checked channel ids don't apply.
     */
    public synchronized ChannelListData getViewChannelData() {
        if (viewData == null) {
            viewData = new ChannelListData();
            ListElement parent = new ListElement(-1, -1, viewTitle, false, true, -2, null, 0, false, 1, 0, -1);
            ArrayList<ListElement> children = new ArrayList<>();
            for (ChannelGroup view : FavoriteStore.getInstance().getGroups(1)) {
                children.add(new ListElement(view.getId(), -1, view.getName(), true, false, -1, viewTitle, 1, false, 1, 0, view.getId()));
            }
            viewData.parents.add(parent);
            viewData.displayList.add(parent);
            viewData.childGroups.add(children);
            viewData.allChannels.add(parent);
            viewData.allChannels.addAll(children);
        }
        return viewData;
    }

    /** The channel ids to show checked; the trees are built again with them on next use. */
    public synchronized void setSelectedChannels(List<Integer> channelIds) {
        selectedIds.clear();
        if (channelIds != null) {
            selectedIds.addAll(channelIds);
        }
        clear();
    }

    public synchronized void clear() {
        deviceData = null;
        collectionData = null;
        viewData = null;
    }

    /** A parent is checked when it has channels and all of them are selected. */
    private void addGroup(ChannelListData data, ListElement parent, ArrayList<ListElement> children) {
        boolean all = !children.isEmpty();
        for (ListElement child : children) {
            // A row's sortOrder is the index of its group: the list finds the group's view and
            // children by it.
            child.setSortOrder(data.parents.size());
            child.setShow(selectedIds.contains(child.getId()));
            all &= child.isShow();
        }
        parent.setShow(all);
        parent.setSortOrder(data.parents.size());
        data.parents.add(parent);
        data.displayList.add(parent);
        data.childGroups.add(children);
        data.allChannels.add(parent);
        data.allChannels.addAll(children);
    }
}
