/*
 * Keeps one flag, refreshing, shared by touch handling and the public calls: while it is set,
 * drags don't move the header and refresh is ignored, until the owner calls onRefreshComplete. The
 * header's height alone shows progress; showHeader sets it and shows the spinner only for a
 * positive height. A drag counts only if it began while the header row was the first visible
 * position.
 */
package com.mm.android.direct.gdmsspad.widget.pullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView whose first row is a refresh header, so adapter rows start at position 1. Dragging
 * the list down from its top past the header's height (or calling refresh) shows the spinner and
 * calls onRefresh; onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final LinearLayout header;
    private final ProgressBar spinner;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, for example 72 at density 1.5, which makes the spinner 48 pixels
        // square.
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        header.addView(spinner, new LinearLayout.LayoutParams(headerHeight * 2 / 3, headerHeight * 2 / 3));
        // Not selectable, so taps on the header produce no item click.
        addHeaderView(header, null, false);
        showHeader(0);
    }

    private void showHeader(int height) {
        // The height never drops below 1 pixel, so a collapsed header still takes a 1-pixel row.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, 1)));
        spinner.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Starts a refresh as a pull would; does nothing while one is running. */
    public void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showHeader(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        showHeader(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // -1 marks a gesture that started below the top and so cannot pull.
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (downY >= 0 && !refreshing) {
                // The header grows by half the drag, capped at the full height: with headerHeight
                // 72, a 100-pixel drag gives 50 and a 300-pixel drag gives min(300, 144) / 2 = 72;
                // upward drags fall to the 1-pixel floor.
                showHeader((int) Math.min(ev.getY() - downY, headerHeight * 2) / 2);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (downY >= 0 && !refreshing) {
                // The threshold applies to the finger's distance, not the header's height: a
                // 72-pixel drag shows only 36 pixels of header yet starts a refresh. A cancel
                // never refreshes.
                if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY >= headerHeight) {
                    refresh();
                } else {
                    showHeader(0);
                }
            }
            downY = -1;
            break;
        }
        // Events always go on to ListView, so scrolling works as usual.
        return super.onTouchEvent(ev);
    }
}
