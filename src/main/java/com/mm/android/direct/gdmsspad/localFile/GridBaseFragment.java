/*
 * Shows local files in a grid, with a date header pinned above it and an action bar below it for
 * files picked in edit mode. Subclasses supply the adapter, the plain tap handling and the
 * selection test. The grid and action bar are built in onCreateView, and the title button and
 * export popup are attached later in onActivityCreated. Taps go either to adapter.toggleSelection
 * or to onGridItemClick, depending on the adapter's edit flag. The title button does not change
 * the mode itself: it asks onEditModeListener, which decides and may call setEditMode.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmsspad.localFile.adapter.BaseFileAdapter;
import com.mm.android.direct.gdmsspad.localFile.ui.ExportProgressPopup;
import com.mm.android.direct.gdmsspad.localFile.ui.FileActionBar;
import com.mm.android.direct.gdmsspad.widget.emptyLayout.CommonEmptyLayout;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseTabFragment;

import java.util.ArrayList;

/**
 * A grid of local files under the date of its first visible row, with an edit mode: the title's
 * right button (on the LocalFileFragment above) switches it, taps then select files and the action
 * bar shares, deletes or exports them.
 */
public abstract class GridBaseFragment extends BaseFragment implements FileActionBar.OnActionBarClickListener {

    /** Told when the title's edit button asks for edit mode on or off. */
    public interface OnEditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }

    /**
     * May be set before or after the view exists; setAdapter and onCreateView both attach it to
     * gridView.
     */
    protected BaseFileAdapter adapter;
    protected GridView gridView;
    protected FileActionBar actionBar;
    /**
     * Kept here for subclasses; this class never reads it.
     */
    protected ArrayList<String> fileList;
    protected ArrayList<String> selectedList;
    /** Export progress; closing it cancels selectionHelper. */
    protected ExportProgressPopup editDialog;
    /** An export is running. */
    protected boolean isEditing;
    /**
     * The running export task, held so that closing editDialog can cancel it with interrupt.
     */
    protected AsyncTask<Integer, ?, ?> selectionHelper;

    private FrameLayout headerLayout;
    private ImageView titleRight;
    private OnEditModeListener onEditModeListener;

    /**
     * Called for taps outside edit mode, with the adapter position of the tapped cell.
     */
    protected abstract void onGridItemClick(int position);

    /**
     * Decides both whether the action bar buttons are enabled and whether canDelete allows a
     * delete.
     */
    public abstract boolean hasSelectedItems();

    public void setAdapter(BaseFileAdapter adapter) {
        this.adapter = adapter;
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
    }

    public void setOnEditModeListener(OnEditModeListener listener) {
        this.onEditModeListener = listener;
    }

    /**
     * False while there is no adapter, so the title button then asks for edit mode on.
     */
    public boolean isInEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    /** Entering starts with nothing selected; leaving keeps the selection for the action that ends it. */
    public void setEditMode(boolean editMode) {
        // Without an adapter there is no mode to switch, and actionBar may not exist yet either.
        if (adapter == null) {
            return;
        }
        adapter.setEditMode(editMode);
        actionBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Buttons start disabled in both directions and are enabled only by the next tap that
        // leaves something selected.
        actionBar.setBtnState(false);
        if (titleRight != null) {
            titleRight.setImageResource(editMode ? R.drawable.common_title_close : R.drawable.common_title_edit);
        }
    }

    /** Takes over the edit button of the LocalFileFragment title; its own handling still runs. */
    protected void initTitleViews() {
        // Only works once the parent's view exists, which is why it runs from onActivityCreated
        // and not earlier.
        final Fragment parent = getParentFragment();
        if (parent == null || parent.getView() == null) {
            return;
        }
        titleRight = (ImageView) parent.getView().findViewById(R.id.title_right);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent's own click handling runs first, so whatever the tab page does with
                // its right button still happens.
                if (parent instanceof BaseTabFragment) {
                    ((BaseTabFragment) parent).onClick(v);
                }
                // Requests are dropped while an export runs, so edit mode can't be left in the
                // middle of one.
                if (onEditModeListener != null && !isEditing) {
                    onEditModeListener.onEditModeChanged(!isInEditMode());
                }
            }
        });
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView below is overridden and builds the whole layout
        // itself.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new FrameLayout(context);
        root.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(context);
        // With height 0 and weight 1, the body takes whatever the header and action bar leave
        // over.
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        gridView = new GridView(context);
        body.addView(gridView);
        CommonEmptyLayout emptyLayout = new CommonEmptyLayout(context, null);
        body.addView(emptyLayout);
        // The empty layout sits in the same frame as the grid and is shown by GridView only while
        // the adapter has no items.
        gridView.setEmptyView(emptyLayout);

        actionBar = new FileActionBar(context, null);
        actionBar.setActivity(getActivity());
        actionBar.setOnActionBarClickListener(this);
        // Hidden until setEditMode(true).
        actionBar.setVisibility(View.GONE);
        root.addView(actionBar);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isInEditMode()) {
                    adapter.toggleSelection(position);
                    // Re-evaluated after every toggle, so unpicking the last file disables the
                    // buttons again.
                    actionBar.setBtnState(hasSelectedItems());
                } else {
                    onGridItemClick(position);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires on every scroll and after layout, so the header follows the first visible
                // item.
                showHeader(first);
            }
        });
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
        return root;
    }

    /** The date header of the first visible row stays on top of the grid. */
    private void showHeader(int position) {
        // Covers a scroll report arriving while there is no adapter, or with no items, when first
        // is outside 0..count-1.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            headerLayout.setVisibility(View.GONE);
            return;
        }
        // The current header is passed back so that the adapter can reuse it; it is replaced only
        // when a different view comes back.
        View old = headerLayout.getChildCount() == 0 ? null : headerLayout.getChildAt(0);
        View header = adapter.getHeaderView(position, old, headerLayout);
        if (header != old) {
            headerLayout.removeAllViews();
            headerLayout.addView(header);
        }
        headerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleViews();
        // Created once per activity; its cancel only touches selectionHelper and never clears
        // isEditing itself.
        editDialog = new ExportProgressPopup(getActivity());
        editDialog.setCancelListener(new ExportProgressPopup.CancelListener() {
            @Override
            public void onCancel() {
                if (selectionHelper != null) {
                    selectionHelper.cancel(true);
                }
            }
        });
    }

    /** Sharing ends edit mode; the selection stays readable for the share itself. */
    @Override
    public void onShare() {
        setEditMode(false);
    }

    /** Photos have no export (their export button is hidden); the video grid overrides this. */
    @Override
    public void onExport() {
    }

    @Override
    public boolean canDelete() {
        // Delete is allowed exactly when something is selected.
        return hasSelectedItems();
    }
}
