/*
 * Base for tree-style channel lists, with mode set through setMode before the view is created.
 * Subclasses fill four lists: topChannels holds group rows, flatChannels every row, channelGroups
 * each group's children, and displayedChannels the rows now shown, which ChannelAdapter draws.
 * Tapping a group row expands or collapses it by splicing rows into displayedChannels. Tapping a
 * checkbox or a leaf row toggles the isShow flag, which is the selection, and group flags are kept
 * in step with their children. Groups are looked up in channelGroups by getSortOrder but by
 * position when loading, so the two must agree.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseListFragment extends BaseFragment implements ItemClickCallback {
    protected FragmentActivity activity;
    private ChannelAdapter adapter;
    private LinearLayout bottomLayout;
    private ListElement clickedChannel;
    protected ArrayList<ListElement> displayedChannels = new ArrayList<>();
    protected ArrayList<ListElement> flatChannels = new ArrayList<>();
    private ListView listView;
    /**
     * Used only in mode 4; when it is null, tapping confirm does nothing.
     */
    private OnChannelsSelectedListener listener;
    public ArrayList<ArrayList<ListElement>> channelGroups = new ArrayList<>();
    /**
     * 1 is the default. 2 is collections, where a channel can sit in several groups and its copies
     * are kept in sync. 3 is saved views, limited to 16 selections. 4 is a picker that reports to
     * the listener with no limit. Every other mode allows up to 256.
     */
    protected int mode = 1;
    private TextView previewText;
    protected ArrayList<ListElement> topChannels = new ArrayList<>();

    public interface OnChannelsSelectedListener {
        void onChannelsSelected(ArrayList<Integer> arrayList);
    }

    /**
     * Returns the elements that mirror parent. Outside mode 2 that is parent itself when
     * addToResult is set, or nothing. In mode 2 every group is scanned. Other elements with
     * parent's id get parent's isShow copied onto them and are returned, and parent itself is
     * added only when addToResult is set. For example, unchecking channel 5 in group A also
     * unchecks its copy in group B and returns that copy.
     */
    private ArrayList<ListElement> collectChildren(ListElement parent, boolean addToResult) {
        ArrayList<ListElement> children = new ArrayList<>();
        if (this.mode != 2) {
            if (addToResult) {
                children.add(parent);
            }
        } else {
            for (int i = 0; i < this.channelGroups.size(); i++) {
                Iterator<ListElement> it = this.channelGroups.get(i).iterator();
                while (it.hasNext()) {
                    ListElement c = it.next();
                    if (parent == c) {
                        if (addToResult) {
                            children.add(c);
                        }
                    } else if (c.getId() == parent.getId()) {
                        c.setShow(parent.isShow());
                        children.add(c);
                    }
                }
            }
        }
        return children;
    }

    private void initView(View view) {
        this.listView = (ListView) view.findViewById(R.id.list_tree);
        // The adapter's third argument is true only in mode 3; mode 2 also turns on item
        // filtering.
        this.adapter = new ChannelAdapter(this.activity, this.displayedChannels, this.mode == 3);
        if (this.mode == 2) {
            this.adapter.setFilterItem(true);
        }
        this.adapter.setItemClickCallback(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ChannelItemClickListener());
        this.bottomLayout = (LinearLayout) view.findViewById(R.id.start_parent);
        this.previewText = (TextView) view.findViewById(R.id.start_preview);
        if (getActivity() instanceof DoorActivity) {
            this.bottomLayout.setVisibility(8);
        } else {
            this.bottomLayout.setVisibility(0);
        }
        int count = getSelectedChannels().size();
        String countStr = count == 0 ? "" : "(" + count + ")";
        // Mode 4 shows the title and leaves the confirm button enabled even with nothing selected.
        // Other modes disable the button when the count is zero.
        if (this.mode == 4) {
            view.findViewById(R.id.title).setVisibility(0);
            this.previewText.setText(getString(R.string.common_confirm) + countStr);
        } else {
            this.previewText.setText(getString(R.string.dev_start_preview) + countStr);
            if (count == 0) {
                UIUtility.setViewEnabled(this.bottomLayout, false);
            }
        }
        this.bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mode 3 sends the ids even when the list is empty. Other modes except 4 do nothing
                // when nothing is selected. Mode 4 passes the ids to the listener, if one is set,
                // instead of the activity.
                if (BaseListFragment.this.mode == 3) {
                    ArrayList<ListElement> list = BaseListFragment.this.getSelectedChannels();
                    ArrayList<Integer> ids = new ArrayList<>();
                    int count2 = list.size();
                    for (int i = 0; i < count2; i++) {
                        ids.add(Integer.valueOf(list.get(i).getId()));
                    }
                    Bundle b = new Bundle();
                    b.putIntegerArrayList("playviews", ids);
                    BaseListFragment.this.sendToActivity(1, b, R.id.main_fragment);
                    return;
                }
                ArrayList<ListElement> list2 = BaseListFragment.this.getSelectedChannels();
                ArrayList<Integer> ids2 = new ArrayList<>();
                int count3 = list2.size();
                if (count3 > 0 || BaseListFragment.this.mode == 4) {
                    for (int j = 0; j < count3; j++) {
                        ids2.add(Integer.valueOf(list2.get(j).getId()));
                    }
                    if (BaseListFragment.this.mode == 4) {
                        if (BaseListFragment.this.listener != null) {
                            BaseListFragment.this.listener.onChannelsSelected(ids2);
                        }
                    } else {
                        Bundle b2 = new Bundle();
                        b2.putIntegerArrayList("playchannels", ids2);
                        BaseListFragment.this.sendToActivity(0, b2, R.id.main_fragment);
                    }
                }
            }
        });
    }

    /**
     * Flips one row's selection within the mode's limit. Unchecking a group row clears all its
     * children. Checking a group row is allowed only if the current selection plus its unchecked
     * children stays within the limit. For example, in mode 3 with 14 selected and 3 unchecked
     * children, the total is 17, which is over 16, so nothing changes. A child row is checked only
     * if one more fits; then its group's flag is recomputed, and in mode 2 so are its copies'
     * groups. The button and the list refresh even when nothing changed.
     */
    private void toggleChannel(ListElement channel) {
        if (!channel.isHasParent()) {
            if (channel.isShow()) {
                channel.setShow(false);
                toggleGroupChildren(channel);
            } else {
                int unselectedChildrenCount = countUnselectedChildren(channel.getSortOrder());
                if (!canSelectMore(unselectedChildrenCount + getSelectedChannels().size())) {
                    channel.setShow(true);
                    toggleGroupChildren(channel);
                }
            }
        } else {
            if (channel.isShow()) {
                channel.setShow(false);
            } else if (!canSelectMore(getSelectedChannels().size() + 1)) {
                channel.setShow(true);
            }
            syncChildStates(collectChildren(channel, true));
        }
        updatePreviewButton();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * For each element, sets its parent group's flag to true when every counted leaf under that
     * parent is checked, and to false otherwise. Each element's parent id is expected to match a
     * row in topChannels.
     */
    private void syncChildStates(ArrayList<ListElement> arrayList) {
        Iterator<ListElement> it = arrayList.iterator();
        while (it.hasNext()) {
            ListElement e = it.next();
            ListElement parent = findChannelById(e.getParentId());
            if (isFullyChecked(e.getParentId())) {
                parent.setShow(true);
            } else {
                parent.setShow(false);
            }
        }
    }

    /**
     * Walks every group in order and collects the checked elements. In mode 2 the duplicate check
     * scans the result linearly, so the first occurrence in group order is kept and the cost grows
     * with the square of the selection size.
     */
    private ArrayList<ListElement> getSelectedChannels() {
        ArrayList<ListElement> result = new ArrayList<>();
        for (int i = 0; i < this.channelGroups.size(); i++) {
            Iterator<ListElement> it = this.channelGroups.get(i).iterator();
            while (it.hasNext()) {
                ListElement c = it.next();
                if (c.isShow()) {
                    if (this.mode != 2) {
                        result.add(c);
                    } else {
                        // in collection mode the same channel may appear in several groups; count it once
                        boolean sameId = false;
                        Iterator<ListElement> it2 = result.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            } else if (c.getId() == it2.next().getId()) {
                                sameId = true;
                                break;
                            }
                        }
                        if (!sameId) {
                            result.add(c);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the group's flag onto each of its children. In mode 2 each child's copies in other
     * groups get the flag too, and those groups' flags are then recomputed.
     */
    private void toggleGroupChildren(ListElement parent) {
        Iterator<ListElement> it = this.channelGroups.get(parent.getSortOrder()).iterator();
        while (it.hasNext()) {
            ListElement child = it.next();
            child.setShow(parent.isShow());
            if (this.mode == 2) {
                syncChildStates(collectChildren(child, false));
            }
        }
    }

    /**
     * Unlike the grid version, this counts from this fragment's own groups. In mode 4 the button
     * stays enabled even at zero.
     */
    private void updatePreviewButton() {
        int selectedCount = getSelectedChannels().size();
        if (selectedCount != 0 || this.mode == 4) {
            UIUtility.setViewEnabled(this.bottomLayout, true);
        } else {
            UIUtility.setViewEnabled(this.bottomLayout, false);
        }
        String countStr = selectedCount == 0 ? "" : "(" + selectedCount + ")";
        String previewStr = this.mode == 4 ? getString(R.string.common_confirm) + countStr : getString(R.string.dev_start_preview) + countStr;
        this.previewText.setText(previewStr);
    }

    /**
     * Counts the unchecked children of the group at this index in channelGroups; callers pass the
     * group's sort order.
     */
    private int countUnselectedChildren(int parentIndex) {
        int count = 0;
        Iterator<ListElement> it = this.channelGroups.get(parentIndex).iterator();
        while (it.hasNext()) {
            if (!it.next().isShow()) {
                count++;
            }
        }
        return count;
    }

    private void refreshView() {
        updatePreviewButton();
        this.adapter.notifyDataSetChanged();
    }

    // Returns true when the count goes beyond the selection limit of the current mode.
    private boolean canSelectMore(int count) {
        if (this.mode == 3) {
            return count > 16;
        }
        if (this.mode == 4) {
            return false;
        }
        return count > 256;
    }

    /**
     * Searches only the group rows and returns null when no group has the id.
     */
    private ListElement findChannelById(int id) {
        Iterator<ListElement> it = this.topChannels.iterator();
        while (it.hasNext()) {
            ListElement p = it.next();
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    protected abstract void loadData();

    public void setOnChannelsSelectedListener(OnChannelsSelectedListener listener2) {
        this.listener = listener2;
    }

    /**
     * Returns false at the first leaf under parentId that is unchecked and has previewNum -1.
     * Leaves with any other previewNum, and rows that have children, are ignored. A parent with no
     * such leaves counts as fully checked.
     */
    protected boolean isFullyChecked(int parentId) {
        Iterator<ListElement> it = this.flatChannels.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ListElement sub = it.next();
            if (sub.getParentId() == parentId && !sub.isHasChild() && sub.previewNum == -1 && !sub.isShow()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCheckClick(int position) {
        if (this.displayedChannels == null) {
            return;
        }
        // Positions outside displayedChannels are ignored.
        if (position < this.displayedChannels.size()) {
            toggleChannel(this.displayedChannels.get(position));
        }
    }

    public void setMode(int mode2) {
        this.mode = mode2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_channel_simple_list, container, false);
        loadData();
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, the button and list are recomputed from the
        // current flags.
        LogHelper.d("onHiddenChanged", hidden ? "hidden" : "show", null);
        if (!hidden) {
            refreshView();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class ChannelItemClickListener implements AdapterView.OnItemClickListener {
        ChannelItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            // The first expanded group is found before the tap is handled, so that if a different
            // group is opened the earlier one can be collapsed afterwards.
            BaseListFragment.this.clickedChannel = BaseListFragment.this.adapter.getElement(position);
            ListElement expandedChannel = null;
            Iterator<ListElement> it = BaseListFragment.this.topChannels.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ListElement channel = it.next();
                if (channel.isExpanded()) {
                    expandedChannel = channel;
                    break;
                }
            }
            // A leaf row opens its channel by id in R.id.content when inside DoorActivity;
            // elsewhere the tap toggles its selection.
            if (!BaseListFragment.this.clickedChannel.isHasChild()) {
                if (BaseListFragment.this.getActivity() instanceof DoorActivity) {
                    Bundle b = new Bundle();
                    b.putInt("channelId", BaseListFragment.this.clickedChannel.getId());
                    BaseListFragment.this.sendToActivity(0, b, R.id.content);
                } else {
                    BaseListFragment.this.toggleChannel(BaseListFragment.this.clickedChannel);
                }
            } else if (BaseListFragment.this.clickedChannel.isExpanded()) {
                // collapse: drop every following row that is deeper than the clicked one
                BaseListFragment.this.clickedChannel.setExpanded(false);
                ArrayList<ListElement> removeList = new ArrayList<>();
                int i = position + 1;
                // A row's deeper rows follow it without a gap, so the scan stops at the first row
                // at the same level or higher.
                while (i < BaseListFragment.this.displayedChannels.size() && BaseListFragment.this.clickedChannel.getLevel() < BaseListFragment.this.displayedChannels.get(i).getLevel()) {
                    removeList.add(BaseListFragment.this.displayedChannels.get(i));
                    i++;
                }
                BaseListFragment.this.displayedChannels.removeAll(removeList);
                BaseListFragment.this.adapter.notifyDataSetChanged();
            } else {
                // expand: insert the children right after the clicked row
                BaseListFragment.this.clickedChannel.setExpanded(true);
                int childrenLevel = BaseListFragment.this.clickedChannel.getLevel() + 1;
                // Scans flatChannels backwards and inserts each match at position + 1, so the
                // children end up in flatChannels order right under the clicked row. The loop
                // stops before index 0.
                for (int i2 = BaseListFragment.this.flatChannels.size() - 1; i2 > 0; i2--) {
                    if (BaseListFragment.this.clickedChannel.getId() == BaseListFragment.this.flatChannels.get(i2).getParentId()) {
                        BaseListFragment.this.flatChannels.get(i2).setLevel(childrenLevel);
                        BaseListFragment.this.flatChannels.get(i2).setExpanded(false);
                        BaseListFragment.this.displayedChannels.add(position + 1, BaseListFragment.this.flatChannels.get(i2));
                    }
                }
            }
            // only one top-level group stays expanded at a time
            if (expandedChannel != null && expandedChannel.isExpanded() && !expandedChannel.isHasParent() && !BaseListFragment.this.clickedChannel.isHasParent() && expandedChannel != BaseListFragment.this.clickedChannel) {
                expandedChannel.setExpanded(false);
                // The earlier group's index is looked up after the clicked group's rows were
                // spliced in, so it matches the current list. Its deeper rows are then removed the
                // same way as in a collapse.
                int index = BaseListFragment.this.displayedChannels.indexOf(expandedChannel);
                ArrayList<ListElement> removeList2 = new ArrayList<>();
                int position2 = index + 1;
                while (position2 < BaseListFragment.this.displayedChannels.size() && expandedChannel.getLevel() < BaseListFragment.this.displayedChannels.get(position2).getLevel()) {
                    removeList2.add(BaseListFragment.this.displayedChannels.get(position2));
                    position2++;
                }
                BaseListFragment.this.displayedChannels.removeAll(removeList2);
            }
            BaseListFragment.this.adapter.notifyDataSetChanged();
        }
    }
}
