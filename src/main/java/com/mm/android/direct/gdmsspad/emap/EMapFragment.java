/*
 * Shows the stored e-map entries as a grid and handles adding, opening and deleting them. Items
 * are loaded from DeviceNameManager into mapItems, which the EMapAdapter holds by reference, so
 * every reload refills that same list and then calls notifyDataSetChanged. The adapter answers
 * each notify with onEmptyChanged, which shows or hides the grid and the edit button. Edit mode
 * lives in the adapter and is switched by toggleEditMode from the title button, a long press or
 * the back key. The add and edit buttons belong to the activity's shared title bar, and a return
 * from the editor activity triggers a reload.
 */
package com.mm.android.direct.gdmsspad.emap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.data.MapItem;
import com.mm.data.DeviceNameManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.emap.adapter.EMapAdapter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.ExpendListView.BaseGridView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.util.PageTracker;

import java.util.ArrayList;

/**
 * E-Map home.
 */
public class EMapFragment extends BaseFragment implements View.OnClickListener, EMapAdapter.ItemActionListener {

    /**
     * Static handle to the live fragment: set in init, set in onResume only when empty, and
     * cleared in onDestroy.
     */
    public static EMapFragment instance = null;

    private ImageView addButton; // Add button in title
    private ImageView editButton; // Edit button in title
    private BaseGridView mapGrid; // Place GridView
    private View listLayout; // The layout contains List or not

    /**
     * Checked in onActivityResult, where any result for this code reloads the list whatever the
     * result code.
     */
    private int requestCode = 101; // Request code for the map editor
    /**
     * Filled in place by loadMapItems and shared with the adapter, so it must never be reassigned.
     */
    private ArrayList<MapItem> mapItems = new ArrayList<MapItem>();

    private EMapAdapter adapter;

    /**
     * Set by updateOrientation from the display size, and used by updateColumns to choose 2 or 4
     * grid columns.
     */
    private boolean portrait; // If not portrait regard as landscape

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment inflates its layout in onCreateView instead.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.emap_fragment_layout, container, false);
        // init must run before initViews, because the adapter created there wraps mapItems, which
        // init fills, and updateColumns reads the orientation that init sets.
        this.init();
        this.initViews(rootView);
        setOnBackKeyLister(new onKeyDownLister() {
            @Override
            public boolean onBackPressed() {
                // Returns true only when the press left edit mode; otherwise it returns false and
                // the back press is not handled here.
                boolean isToggle = false;
                if (adapter.isEditMode()) {
                    // Exit edit mode
                    toggleEditMode();
                    isToggle = true;
                }
                return isToggle;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setOnBackKeyLister(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes orientation and column count before passing the change on; for example,
        // rotating from 800x1280 to 1280x800 switches the grid from 2 to 4 columns.
        this.updateOrientation();
        this.updateColumns();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (instance == null) {
            instance = this;
        }
    }

    private void init() {
        this.updateOrientation();
        // Assigned unconditionally here, unlike onResume, which only fills an empty slot.
        instance = this;
        this.loadMapItems();
    }

    private void initViews(View layout) {
        this.initTitleBar();

        // Place grid
        this.mapGrid = (BaseGridView) layout.findViewById(R.id.emap_list);
        this.listLayout = layout.findViewById(R.id.emap_list_ly);
        this.adapter = new EMapAdapter(this.getActivity(), this.mapItems);
        this.adapter.setListener(this);
        this.mapGrid.setAdapter(this.adapter);
        // Applies the column count for the orientation found in init.
        this.updateColumns();

        mapGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps open the viewer only outside edit mode, so in edit mode the delete button
                // is the only item action.
                if (!EMapFragment.this.adapter.isEditMode()) {
                    EMapFragment.this.openEditor(mapItems.get(position));
                }
            }
        });

        mapGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles edit mode whichever mode is active, and returning true
                // consumes the press so no click follows it.
                EMapFragment.this.toggleEditMode();
                return true;
            }
        });

        // Initial visibility is set directly because onEmptyChanged only runs after a notify, and
        // none has happened yet.
        if (this.mapItems.isEmpty()) {
            this.listLayout.setVisibility(View.GONE);
            this.editButton.setVisibility(View.GONE);
        } else {
            this.listLayout.setVisibility(View.VISIBLE);
            this.editButton.setVisibility(View.VISIBLE);
        }

        this.addButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
    }

    private void loadMapItems() {
        // Clearing and refilling keeps the same list object the adapter reads, so a later
        // notifyDataSetChanged shows the new content.
        if (!this.mapItems.isEmpty()) {
            this.mapItems.clear();
        }
        ArrayList<MapItem> local = (ArrayList<MapItem>) (DeviceNameManager.getInstance()
                .getMaps());
        this.mapItems.addAll(local);
    }

    private void openEditor(MapItem item) {
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), EMapManagerActivity.class);
        // The add extra is true in both modes; an existing item opens in view mode with its id,
        // name, path and description, while a null item opens an empty editor in new mode.
        intent.putExtra("add", true);
        if (item != null) {
            intent.putExtra("id", item.getId());
            intent.putExtra("name", item.getName());
            intent.putExtra("path", item.getPath());
            intent.putExtra("desc", item.getDesc());
            intent.putExtra("type", EMapManagerActivity.MODE_VIEW);
        } else {
            intent.putExtra("type", EMapManagerActivity.MODE_NEW);
        }
        this.startActivityForResult(intent, this.requestCode);
        // Replaces the activity transition with the zoom animations while the editor opens.
        this.getActivity().overridePendingTransition(R.anim.zoomin,
                R.anim.zoomout);
    }

    private void updateOrientation() {
        Display d = this.getActivity().getWindowManager().getDefaultDisplay();
        // A width not greater than the height counts as portrait, so a square display is treated
        // as portrait.
        this.portrait = d.getWidth() <= d.getHeight();
    }

    private void initTitleBar() {
        // The title bar is looked up in the activity, not in this fragment's layout, so its
        // buttons are shared and are reconfigured here each time the view is created.
        View titleView = this.getActivity().findViewById(R.id.title_layout);

        this.addButton = (ImageView) titleView.findViewById(R.id.title_right);
        this.addButton.setVisibility(View.VISIBLE);
        this.addButton.setImageResource(R.drawable.emap_title_add);

        this.editButton = (ImageView) titleView.findViewById(R.id.title_right_ex);
        this.editButton.setVisibility(View.VISIBLE);
        this.editButton.setImageResource(R.drawable.common_title_edit);

        TextView titleName = (TextView) titleView.findViewById(R.id.title_center);
        titleName.setText(R.string.fun_E_MAP);
    }

    private void updateColumns() {
        if (this.portrait) {
            this.mapGrid.setNumColumns(2);
        } else {
            this.mapGrid.setNumColumns(4);
        }
    }

    private void toggleEditMode() {
        // Icons are set for the mode being entered: leaving edit mode shows the add button and the
        // edit icon, and entering it hides add and shows the OK icon.
        boolean edit = this.adapter.isEditMode();
        if (edit) {
            this.addButton.setVisibility(View.VISIBLE);
            this.editButton.setImageResource(R.drawable.common_title_edit);
        } else {
            this.addButton.setVisibility(View.GONE);
            this.editButton.setImageResource(R.drawable.emap_title_ok);
        }
        // Flipping the adapter's flag redraws the grid through its notifyDataSetChanged, which
        // also calls onEmptyChanged.
        this.adapter.setEditMode(!edit);
    }

    @Override
    public void onItemDelete(final MapItem item) {
        // Confirmation
        this.showConfirmAndCancelDialog(this.getActivity(),
                R.string.common_msg_del_confirm,
                new CommonAlertDialog.OnDialogClickListener() {
                    public void onClick(CommonAlertDialog dialog, int which) {
                        // Runs only on confirm: it removes the stored record, then deletes the
                        // image file by path, then reloads; the notify makes onEmptyChanged hide
                        // the grid if this was the last item.
                        DeviceNameManager.getInstance().deleteMap(
                                item.getId());
                        UIUtility.deletePath(item.getPath()); // Delete file
                        EMapFragment.this.loadMapItems();
                        EMapFragment.this.adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
        if (isEmpty) {
            this.listLayout.setVisibility(View.GONE);
            this.editButton.setVisibility(View.GONE);
            // Exit edit mode
            if (this.adapter != null && this.adapter.isEditMode()) {
                this.addButton.setVisibility(View.VISIBLE);
                this.editButton.setImageResource(R.drawable.common_title_edit);
                this.adapter.setEditMode(false);
            }

        } else {
            this.listLayout.setVisibility(View.VISIBLE);
            this.editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any return from the editor, since the editor may have added, changed or
        // removed a map.
        if (requestCode == this.requestCode) {
            this.loadMapItems();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_ex: {
                // Both buttons first ask the main activity to hide its menu, then act, then log a
                // PageTracker event.
                MainActivity.getInstance().hideMenu(); // Tell main to reset menu
                this.toggleEditMode();
                PageTracker.onEvent(this.getActivity(), "map_softkey_edit_n");
            }
            break;
            case R.id.title_right: {
                MainActivity.getInstance().hideMenu(); // Tell main to reset menu
                this.openEditor(null);
                PageTracker.onEvent(this.getActivity(), "map_nav_add_n");
            }
            break;
        }
    }
}
