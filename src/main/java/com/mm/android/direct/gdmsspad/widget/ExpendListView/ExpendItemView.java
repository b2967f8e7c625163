/*
 * Builds a header row and a grid in code and keeps them in step with a header element and a
 * children list that it shares with the caller, writing their show, favorite and expanded flags
 * directly. Child taps go through toggleChild and whole-group changes through setAllSelected; both
 * ask the grid listener before selecting and tell it after clearing, passing a count so it can
 * keep a running total. Header and check taps only report the sort order. refresh must run after
 * any outside change, including setIsViewMode.
 */
package com.mm.android.direct.gdmsspad.widget.ExpendListView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;

/**
 * One group of an ExpendListView: a header row (fold arrow, name, check box for the whole group)
 * over a grid of its channels. A channel is selected when its show flag is set; the header's
 * favorite flag says the whole group is selected. Selections are offered to the
 * OnGridItemClickListener first, which may refuse them (too many selected).
 */
public class ExpendItemView extends LinearLayout {

    public interface OnGridItemClickListener {
        /** Returns false to refuse selecting this many more channels. */
        boolean onItemsSelected(int selectItemsCount);

        void onItemsUnselected(int selectItemsCount);

        void onGridItemClick(ListElement header, ListElement child);
    }

    public interface OnItemHeaderClickListener {
        void onItemHeaderClick(int sortOrder);
    }

    public interface OnItemHeaderCheckClickListener {
        void onItemHeaderCheckClick(int sortOrder);
    }

    /**
     * Held by reference: flags written here are seen by whoever holds the same element objects.
     */
    private final ListElement header;
    private final ArrayList<ListElement> children;
    private final ImageView foldIcon;
    private final ImageView checkIcon;
    private final TextView nameText;
    private final BaseGridView grid;
    private final ChildAdapter adapter = new ChildAdapter();
    /**
     * Read only by refresh; when true, the whole-group check is hidden.
     */
    private boolean viewMode;
    private OnGridItemClickListener gridItemClickListener;
    private OnItemHeaderClickListener headerClickListener;
    private OnItemHeaderCheckClickListener headerCheckClickListener;

    public ExpendItemView(Context context, ListElement header, ArrayList<ListElement> children) {
        super(context);
        this.header = header;
        this.children = children;
        setOrientation(VERTICAL);
        // 8 dp in pixels, for example 16 at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setPadding(pad, pad, pad, pad);
        foldIcon = new ImageView(context);
        headerRow.addView(foldIcon);
        nameText = new TextView(context);
        nameText.setPadding(pad, 0, pad, 0);
        // Zero width with weight 1 lets the name take all the space between the fold icon and the
        // check.
        headerRow.addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkIcon = new ImageView(context);
        headerRow.addView(checkIcon);
        addView(headerRow);

        grid = new BaseGridView(context);
        grid.setAdapter(adapter);
        addView(grid);

        // The whole row reports a fold click, while the check icon has its own click listener, so
        // a tap on it does not also fold.
        headerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickListener != null) {
                    headerClickListener.onItemHeaderClick(ExpendItemView.this.header.getSortOrder());
                }
            }
        });
        checkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerCheckClickListener != null) {
                    headerCheckClickListener.onItemHeaderCheckClick(ExpendItemView.this.header.getSortOrder());
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes children directly, since the adapter adds no other rows.
                toggleChild(ExpendItemView.this.children.get(position));
            }
        });
    }

    private void toggleChild(ListElement child) {
        // Clearing a channel is never refused; the listener hears of it after the flag is cleared.
        if (child.isShow()) {
            child.setShow(false);
            if (gridItemClickListener != null) {
                gridItemClickListener.onItemsUnselected(1);
            }
        } else if (gridItemClickListener == null || gridItemClickListener.onItemsSelected(1)) {
            child.setShow(true);
        } else {
            // On refusal nothing changes: no redraw and no click report.
            return;
        }
        refresh();
        if (gridItemClickListener != null) {
            // Reported after the flag change and the redraw, so the listener sees the new show
            // state.
            gridItemClickListener.onGridItemClick(header, child);
        }
    }

    /** Selects or clears every channel of the group, unless the listener refuses the selection. */
    public void setAllSelected(boolean selected) {
        // Counts only the children whose state will change: with 3 of 5 selected, selecting all
        // gives 2, so the listener's total grows by 2, not 5.
        int changed = 0;
        for (ListElement child : children) {
            if (child.isShow() != selected) {
                changed++;
            }
        }
        // When nothing changes, the listener is skipped, but the flags are still written and the
        // view is redrawn.
        if (gridItemClickListener != null && changed > 0) {
            if (selected) {
                if (!gridItemClickListener.onItemsSelected(changed)) {
                    return;
                }
            } else {
                gridItemClickListener.onItemsUnselected(changed);
            }
        }
        for (ListElement child : children) {
            child.setShow(selected);
        }
        refresh();
    }

    public void setExpended(boolean expended) {
        header.setExpanded(expended);
        refresh();
    }

    /** Redraws from the elements: fold state, the group check (all channels selected) and the grid. */
    public void refresh() {
        // An empty group never counts as all selected, so its check stays off.
        boolean all = !children.isEmpty();
        for (ListElement child : children) {
            all &= child.isShow();
        }
        // favorite is derived here on every refresh, so it always follows the children.
        header.setFavorite(all);
        nameText.setText(header.getName());
        foldIcon.setImageResource(header.isExpanded() ? R.drawable.cameralist_unfold : R.drawable.cameralist_fold);
        checkIcon.setImageResource(all ? R.drawable.cameralist_body_check_h : R.drawable.cameralist_body_check_n);
        // A group of views is picked view by view, so it has no check for the whole group.
        checkIcon.setVisibility(viewMode ? GONE : VISIBLE);
        // GONE, not INVISIBLE, so a folded group takes no space.
        grid.setVisibility(header.isExpanded() ? VISIBLE : GONE);
        adapter.notifyDataSetChanged();
    }

    public void setIsViewMode(boolean viewMode) {
        // Does not redraw; call refresh afterwards.
        this.viewMode = viewMode;
    }

    public void setNumColumns(int numColumns) {
        grid.setNumColumns(numColumns);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        gridItemClickListener = listener;
    }

    public void setOnItemHeaderClickListener(OnItemHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnItemCheckClickListener(OnItemHeaderCheckClickListener listener) {
        headerCheckClickListener = listener;
    }

    private class ChildAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView; any other recycled view is replaced.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            ListElement child = children.get(position);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setSingleLine();
            view.setGravity(Gravity.CENTER);
            view.setText(child.getName());
            // The check drawable on the right follows the child's show flag.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    child.isShow() ? R.drawable.cameralist_body_check_h : R.drawable.cameralist_body_check_n, 0);
            return view;
        }
    }
}
