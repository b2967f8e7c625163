/*
 * Shows a vertical list of groups, each made of one header ListElement and a list of child
 * channels, with one ExpendItemView built per group inside the inflated container. setData stores
 * the headers and groups and rebuilds every item view. The item views call back here to count
 * selections, to expand headers and to handle select-all clicks. The same channel id may appear in
 * several groups; findSameChannels and refreshChannel copy the shown flag across those copies and
 * refresh the views that hold them. Outside listeners hear of header, header-check and grid
 * clicks, and of selections that would pass maxSelect.
 */
package com.mm.android.direct.gdmsspad.widget.ExpendListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;

public class ExpendListView extends LinearLayout {

    private Context context;

    /**
     * When true, getSelectedChannels keeps only the first shown channel of each id, so a channel
     * listed in several groups is returned and counted once.
     */
    private boolean filterItem;

    /**
     * Read only in buildItems, so it must be set before setData to reach the item views; the same
     * holds for numColumns.
     */
    private boolean viewMode;

    private ArrayList<ListElement> headers;

    /**
     * Group i pairs with header i and with itemViews entry i. The callbacks also use a header's or
     * channel's sortOrder as that index, so sortOrder must equal the group position.
     */
    private ArrayList<ArrayList<ListElement>> channelGroups;

    private LinearLayout listContainer;

    private ArrayList<ExpendItemView> itemViews = new ArrayList<>();

    private int numColumns = 3;

    private int maxSelect = 256;

    /**
     * Running count of selected channels, checked against maxSelect before a new selection is
     * accepted.
     */
    private int selectCount = 0;

    private OnItemHeaderClickListener headerClickListener = null;

    private OnItemHeaderCheckClickListener headerCheckClickListener = null;

    private OnGridItemClickListener gridItemClickListener = null;

    private OnMaxSelectListener maxSelectListener;

    /**
     * 头部项目被选中回调
     */
    public interface OnItemHeaderClickListener {
        void onItemHeaderClick(ListElement item);
    }

    /**
     * 头部复选框项目被选中回调
     */
    public interface OnItemHeaderCheckClickListener {
        void onItemHeaderCheckClick(ListElement item);
    }

    /**
     * 网格项目被选中回调
     */
    public interface OnGridItemClickListener {
        void onGridItemClick(ListElement headerItem, ListElement gridItem);
    }

    public interface OnMaxSelectListener {
        void onMaxSelectExceeded();
    }


    public ExpendListView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public ExpendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public ExpendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    /**
     * Walks every group and returns each channel whose id equals the item's id; the item itself is
     * matched by identity and added only when hasSelf is true. Each other match gets the item's
     * shown flag copied onto it, e.g. setting id 5 in group 0 to shown also marks id 5 in group 2
     * as shown.
     */
    private ArrayList<ListElement> findSameChannels(ListElement item, boolean hasSelf) {
        ArrayList<ListElement> itemList = new ArrayList<>();
        for (int i = 0; i < this.channelGroups.size(); i++) {
            ArrayList<ListElement> channels = this.channelGroups.get(i);
            for (ListElement channel : channels) {
                if (item == channel) {
                    if (hasSelf) {
                        itemList.add(channel);
                    }
                } else if (channel.getId() == item.getId()) {
                    channel.setShow(item.isShow());
                    itemList.add(channel);
                }
            }
        }
        return itemList;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.expend_listview, this);
        this.listContainer = (LinearLayout) this.findViewById(R.id.list);
    }

    private void buildItems() {
        for (int i = 0; i < this.channelGroups.size(); i++) {
            // Header and group come from the same index, so headers must be at least as long as
            // channelGroups.
            ExpendItemView itemView = new ExpendItemView(this.context, this.headers.get(i), this.channelGroups.get(i));
            itemView.setIsViewMode(this.viewMode);
            itemView.setNumColumns(this.numColumns);
            itemView.setOnGridItemClickListener(new ExpendItemView.OnGridItemClickListener() {
                @Override
                public boolean onItemsSelected(int selectItemsCount) {
                    boolean flag = true;
                    // A selection is accepted only if the new total stays at or below maxSelect.
                    // With 250 selected and a max of 256, adding 6 gives 256 and is accepted.
                    // Adding 10 gives 260, so the listener is told and false is returned with the
                    // count left unchanged.
                    int temp = ExpendListView.this.selectCount + selectItemsCount;
                    if (temp > ExpendListView.this.maxSelect) {
                        if (ExpendListView.this.maxSelectListener != null) {
                            ExpendListView.this.maxSelectListener.onMaxSelectExceeded();
                        }
                        flag = false;
                    } else {
                        ExpendListView.this.selectCount = temp;
                    }
                    return flag;
                }

                @Override
                public void onItemsUnselected(int selectItemsCount) {
                    ExpendListView.this.selectCount = ExpendListView.this.selectCount - selectItemsCount;
                }


                @Override
                public void onGridItemClick(ListElement header, ListElement child) {
                    // Copies the clicked child's shown flag onto its copies in other groups and
                    // refreshes their views before telling the outside listener.
                    ExpendListView.this.refreshChannel(child, false);
                    if (ExpendListView.this.gridItemClickListener != null) {
                        ExpendListView.this.gridItemClickListener.onGridItemClick(header, child);
                    }
                }
            });

            itemView.setOnItemHeaderClickListener(new ExpendItemView.OnItemHeaderClickListener() {
                @Override
                public void onItemHeaderClick(int sortOrder) {
                    // Finds the first expanded header; if it belongs to another group, that group
                    // is collapsed. The clicked group is then toggled from its header's current
                    // expanded flag.
                    ListElement header = null;
                    for (ListElement item : headers) {
                        if ((item.isExpanded())) {
                            header = item;
                            break;
                        }
                    }

                    if ((header != null) && (header.isExpanded())
                            && (header.getSortOrder() != sortOrder)) {
                        ((ExpendItemView) ExpendListView.this.itemViews.get(header.getSortOrder())).setExpended(false);
                    }

                    ((ExpendItemView) ExpendListView.this.itemViews.get(sortOrder))
                            .setExpended(!((ListElement) ExpendListView.this.headers.get(sortOrder)).isExpanded());
                    if (ExpendListView.this.headerClickListener != null) {
                        ExpendListView.this.headerClickListener.onItemHeaderClick((ListElement) ExpendListView.this.headers
                                .get(sortOrder));
                    }
                }
            });

            itemView.setOnItemCheckClickListener(new ExpendItemView.OnItemHeaderCheckClickListener() {
                @Override
                public void onItemHeaderCheckClick(int sortOrder) {
                    ListElement header = (ListElement) ExpendListView.this.headers.get(sortOrder);
                    ((ExpendItemView) ExpendListView.this.itemViews.get(sortOrder)).setAllSelected(!header.isFavorite());
                    ArrayList<ListElement> channels = ExpendListView.this.channelGroups.get(sortOrder);
                    for (ListElement item : channels) {
                        ExpendListView.this.refreshChannel(item, false);
                    }
                    if (ExpendListView.this.headerCheckClickListener != null) {
                        ExpendListView.this.headerCheckClickListener.onItemHeaderCheckClick((ListElement) ExpendListView.this.headers.get(sortOrder));
                    }
                }
            });

            this.itemViews.add(itemView);
            this.listContainer.addView(itemView);
            itemView.refresh();
            // Recounted from all groups, not only the built ones, so after the loop it equals the
            // number of shown channels; with filterItem on, an id shown in several groups counts
            // once.
            this.selectCount = this.getSelectedChannels().size();
        }
    }

    public void refreshItems() {
        for (ExpendItemView itemView : this.itemViews) {
            itemView.refresh();
        }
    }

    protected void refreshChannel(ListElement item, boolean hasSelf) {
        ArrayList<ListElement> itemList = this.findSameChannels(item, hasSelf);
        for (ListElement tmpItem : itemList) {
            // Uses the channel's sortOrder as the index of the view that shows its group.
            this.itemViews.get(tmpItem.getSortOrder()).refresh();
        }
    }


    public void setData(ArrayList<ListElement> headerList, ArrayList<ArrayList<ListElement>> childList) {
        this.headers = headerList;
        this.channelGroups = childList;
        // Old views are dropped from both the list and the container before rebuilding, so
        // repeated calls do not stack groups.
        this.itemViews.clear();
        this.listContainer.removeAllViews();
        this.buildItems();
    }


    public int getCount() {
        return this.channelGroups.size();
    }

    public int getSelectCount() {
        return this.selectCount;
    }


    /**
     * Collects shown channels in group order. With filterItem on, a later channel whose id is
     * already collected is skipped, so two shown channels with id 3 in groups 0 and 1 yield one
     * entry.
     */
    public ArrayList<ListElement> getSelectedChannels() {
        ArrayList<ListElement> gridItems = new ArrayList<>();
        for (int i = 0; i < this.channelGroups.size(); i++) {
            ArrayList<ListElement> tmpChannels = this.channelGroups.get(i);
            for (ListElement tmpItem : tmpChannels) {
                if (tmpItem.isShow()) {
                    if (this.filterItem) {
                        boolean isHas = false;
                        for (ListElement gridItem : gridItems) {
                            if(tmpItem.getId() == gridItem.getId()) {
                                isHas = true;
                                break;
                            }
                        }
                        if (!isHas) {
                            gridItems.add(tmpItem);
                        }
                    } else {
                        gridItems.add(tmpItem);
                    }
                }
            }
        }
        return gridItems;
    }

    public void setIsFilterItem(boolean isFilterItem) {
        this.filterItem = isFilterItem;
    }

    public void setIsViewMode(boolean isViewMode) {
        this.viewMode = isViewMode;
    }


    public void setMaxSelect(int maxSelect) {
        // Checked only when a new selection arrives, so lowering it does not unselect anything
        // already selected.
        this.maxSelect = maxSelect;
    }


    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    /**
     * Registers the listener called when a selection would push the count above maxSelect.
     */
    public void setOnExpendItemClick(OnMaxSelectListener listener) {
        this.maxSelectListener = listener;
    }


    public void setOnGridItemClickListener(OnGridItemClickListener itemClickListener) {
        this.gridItemClickListener = itemClickListener;
    }


    public void setOnItemHeaderCheckClickListener(OnItemHeaderCheckClickListener itemCheckClickListener) {
        this.headerCheckClickListener = itemCheckClickListener;
    }


    public void setOnItemHeaderClickListener(OnItemHeaderClickListener itemClickListener) {
        this.headerClickListener = itemClickListener;
    }
}
