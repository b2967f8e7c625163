/*
 * Base for channel grid screens. A subclass's loadData fills the element lists, then initView
 * binds them to an ExpendListView with three columns and registers this fragment for header
 * checks, item taps and the max-select event. Selection is the isShow flag of elements in
 * channelGroups. A bottom button shows the selected count, and a tap sends the selected ids to the
 * activity: as saved views in viewMode 3, as channels otherwise. In viewMode 2, the collection
 * screen, a channel id found in several groups is counted once.
 */
package com.mm.android.direct.gdmsspad.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.ExpendListView.ExpendListView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseGridFragment extends BaseFragment implements ExpendListView.OnItemHeaderCheckClickListener, ExpendListView.OnGridItemClickListener, ExpendListView.OnMaxSelectListener {
    protected FragmentActivity activity;
    private LinearLayout bottomLayout;
    protected ExpendListView gridView;
    private TextView previewText;
    protected ArrayList<ListElement> topChannels = new ArrayList<>();
    protected ArrayList<ListElement> displayedChannels = new ArrayList<>();
    protected ArrayList<ListElement> selectedChannels = new ArrayList<>();
    protected ArrayList<ArrayList<ListElement>> channelGroups = new ArrayList<>();
    /**
     * 1 is the default. 2 turns on item filtering for collections. 3 lists saved views with at
     * most 16 selections. 4 only changes the button label to confirm.
     */
    protected int viewMode = 1;

    private void initView(View view) {
        this.gridView = (ExpendListView) view.findViewById(R.id.gridview);
        if (this.viewMode == 2) {
            this.gridView.setIsFilterItem(true);
        } else if (this.viewMode == 3) {
            this.gridView.setIsViewMode(true);
            this.gridView.setMaxSelect(16);
        }
        this.gridView.setData(this.displayedChannels, this.channelGroups);
        this.gridView.setNumColumns(3);
        this.gridView.setOnItemHeaderCheckClickListener(this);
        this.gridView.setOnGridItemClickListener(this);
        this.gridView.setOnExpendItemClick(this);
        this.bottomLayout = (LinearLayout) view.findViewById(R.id.start_parent);
        this.previewText = (TextView) view.findViewById(R.id.start_preview);
        // The bottom button is hidden (8, GONE) inside DoorActivity, where a tap on an item opens
        // that channel directly; elsewhere it is visible (0).
        if (getActivity() instanceof DoorActivity) {
            this.bottomLayout.setVisibility(8);
        } else {
            this.bottomLayout.setVisibility(0);
        }
        // For example, 3 selected gives the preview text followed by "(3)". With none selected the
        // suffix is empty and the button starts disabled.
        int count = getSelectedChannels().size();
        String countStr = count == 0 ? "" : "(" + count + ")";
        String previewStr = getString(R.string.dev_start_preview) + countStr;
        this.previewText.setText(previewStr);
        if (count == 0) {
            UIUtility.setViewEnabled(this.bottomLayout, false);
        }
        this.bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // viewMode 3 sends ids under playviews with what 1; every other mode sends them
                // under playchannels with what 0. Both go to R.id.main_fragment.
                if (BaseGridFragment.this.viewMode == 3) {
                    ArrayList<ListElement> list = BaseGridFragment.this.getSelectedChannels();
                    ArrayList<Integer> ids = new ArrayList<>();
                    int count2 = list.size();
                    for (int i = 0; i < count2; i++) {
                        ids.add(Integer.valueOf(list.get(i).getId()));
                    }
                    Bundle b = new Bundle();
                    b.putIntegerArrayList("playviews", ids);
                    BaseGridFragment.this.sendToActivity(1, b, R.id.main_fragment);
                    return;
                }
                ArrayList<ListElement> list2 = BaseGridFragment.this.getSelectedChannels();
                ArrayList<Integer> ids2 = new ArrayList<>();
                int count3 = list2.size();
                for (int j = 0; j < count3; j++) {
                    ids2.add(Integer.valueOf(list2.get(j).getId()));
                }
                Bundle b2 = new Bundle();
                b2.putIntegerArrayList("playchannels", ids2);
                BaseGridFragment.this.sendToActivity(0, b2, R.id.main_fragment);
            }
        });
    }

    /**
     * Walks every group in order and collects the elements whose isShow flag is set. The viewMode
     * 2 duplicate check scans the result linearly, so the cost grows with the square of the
     * selection size; the first occurrence in group order is the one kept.
     */
    private ArrayList<ListElement> getSelectedChannels() {
        ArrayList<ListElement> result = new ArrayList<>();
        for (int i = 0; i < this.channelGroups.size(); i++) {
            Iterator<ListElement> it = this.channelGroups.get(i).iterator();
            while (it.hasNext()) {
                ListElement c = it.next();
                if (c.isShow()) {
                    if (this.viewMode != 2) {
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
     * Takes the count from the grid view's own getSelectedChannels, not the local method, so it
     * follows the view's state. Zero disables the button, and viewMode 4 labels it confirm.
     */
    private void updatePreviewButton() {
        int selectedCount = this.gridView.getSelectedChannels().size();
        if (selectedCount == 0) {
            UIUtility.setViewEnabled(this.bottomLayout, false);
        } else {
            UIUtility.setViewEnabled(this.bottomLayout, true);
        }
        String countStr = selectedCount == 0 ? "" : "(" + selectedCount + ")";
        String labelStr = this.viewMode == 4 ? getString(R.string.common_confirm) + countStr : getString(R.string.dev_start_preview) + countStr;
        this.previewText.setText(labelStr);
    }

    /**
     * Makes the grid re-read item state before the count is redone. onHiddenChanged calls it each
     * time the fragment is shown again.
     */
    private void refreshView() {
        this.gridView.refreshItems();
        updatePreviewButton();
    }

    protected abstract void loadData();

    @Override
    public void onItemHeaderCheckClick(ListElement item) {
        updatePreviewButton();
    }

    @Override
    public void onGridItemClick(ListElement parent, ListElement child) {
        // In DoorActivity a tap opens the tapped child channel by id in R.id.content (what 0) and
        // skips the count update.
        if (this.activity instanceof DoorActivity) {
            Bundle b = new Bundle();
            b.putInt("channelId", child.getId());
            sendToActivity(0, b, R.id.content);
            return;
        }
        updatePreviewButton();
    }

    @Override
    public void onMaxSelectExceeded() {
        if (this.viewMode == 3) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * loadData must run before initView, because initView binds the grid to displayedChannels and
     * channelGroups and counts selections from them.
     */
    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_channel_grid, container, false);
        loadData();
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refreshView();
        }
        super.onHiddenChanged(hidden);
    }
}
