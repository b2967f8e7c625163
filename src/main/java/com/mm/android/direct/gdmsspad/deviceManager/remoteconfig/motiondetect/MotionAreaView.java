/*
 * Keeps a rows x columns byte grid and draws the marked cells as translucent squares with grid
 * lines on top. Callers size it with setGridSize, then load cells with setAreas, read them back
 * with getAreas, and pick the touch behaviour with setMode. Marking drags rebuild the grid from a
 * snapshot taken at touch down. A pinch resizes this view, the play view and the parent frame
 * together, then scrolls the attached scroll views so the pinch point stays under the fingers.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomHScrollView;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomScrollView;

/**
 * Motion-detect region editor laid over the live window: a rows x columns grid whose cells are 1
 * (detected) or 0. Mode 0 marks and mode 1 clears the rectangle of cells dragged over; in mode 2
 * a pinch zooms the grid together with the play view, and the scroll views pan it.
 */
public class MotionAreaView extends View {

    private final Paint paint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Starts empty, so drawing and touch do nothing until setGridSize.
     */
    private byte[][] areas = new byte[0][0];
    /**
     * A copy of the grid taken at touch down; every move rebuilds the grid from it.
     */
    private byte[][] before;
    private int rows, cols, startRow, startCol;
    private int mode;
    private float scale = 1f;
    /**
     * The size at scale 1; every resize multiplies it rather than the current size, so rounding
     * errors don't build up over many pinch steps.
     */
    private int baseWidth, baseHeight;
    private View playView;
    private CustomScrollView vScroll;
    private CustomHScrollView hScroll;

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setGridSize(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        // Replaces the grid with all cells 0, so setAreas must come after this call.
        areas = new byte[rows][cols];
        invalidate();
    }

    public void setAreas(byte[][] region) {
        // Copies only the overlap: extra rows or columns in region are ignored, and cells it lacks
        // keep their value.
        for (int r = 0; r < rows && r < region.length; r++) {
            for (int c = 0; c < cols && c < region[r].length; c++) {
                areas[r][c] = region[r][c];
            }
        }
        invalidate();
    }

    /** A copy of the grid, rows x columns. */
    public byte[][] getAreas() {
        byte[][] copy = new byte[rows][];
        for (int r = 0; r < rows; r++) {
            // Each row is cloned, so the caller and the touch-down snapshot never share arrays
            // with the live grid.
            copy[r] = areas[r].clone();
        }
        return copy;
    }

    /** 0 edit, 1 delete, 2 drag. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlayView(View playView) {
        this.playView = playView;
    }

    public void setScrollViews(CustomScrollView vScroll, CustomHScrollView hScroll) {
        this.vScroll = vScroll;
        this.hScroll = hScroll;
    }

    private int rowAt(float y) {
        // Clamped, so a finger outside the view still hits an edge cell: with height 300 and 10
        // rows, y 145 gives row 4 and y -20 gives row 0.
        return Math.max(0, Math.min(rows - 1, (int) (y * rows / getHeight())));
    }

    private int colAt(float x) {
        return Math.max(0, Math.min(cols - 1, (int) (x * cols / getWidth())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rows == 0 || cols == 0) {
            return false;
        }
        if (mode == 2) {
            // When a second finger comes down, the parents are asked not to intercept, so the
            // scroll views don't turn the pinch into a scroll.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scaleDetector.onTouchEvent(event);
            return true;
        }
        int row = rowAt(event.getY()), col = colAt(event.getX());
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // The snapshot is taken before the first cell changes.
            before = getAreas();
            startRow = row;
            startCol = col;
        // There is no break after ACTION_DOWN: it falls through, so the first cell is marked at
        // once.
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // before stays null until the first down in a marking mode, so moves before that
            // change nothing.
            if (before == null) {
                break;
            }
            // The rectangle from the first cell to the cell under the finger, over the grid as it
            // was when the finger went down, so shrinking the drag gives cells back.
            byte value = (byte) (mode == 0 ? 1 : 0);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // Start (2, 3) with the finger at (5, 1) covers rows 2 to 5 and columns 1 to
                    // 3, whichever way the drag runs.
                    boolean inside = r >= Math.min(startRow, row) && r <= Math.max(startRow, row)
                            && c >= Math.min(startCol, col) && c <= Math.max(startCol, col);
                    areas[r][c] = inside ? value : before[r][c];
                }
            }
            invalidate();
            break;
        }
        return true;
    }

    /** Scales the grid, the play view and their frame by factor (1 to 4 times the first size), keeping the focus point in place. */
    private void zoom(float factor, float focusX, float focusY) {
        // The base size is recorded only while unzoomed; scale never drops below 1, so after
        // pinching back to 1 the next pinch records it again.
        if (scale == 1f) {
            baseWidth = getWidth();
            baseHeight = getHeight();
        }
        // At scale 2, a factor of 1.5 gives 3 with ratio 1.5; at scale 3, a factor of 2 is clamped
        // to 4 with ratio 4/3, so the scroll step uses the zoom actually applied.
        float newScale = Math.max(1f, Math.min(4f, scale * factor));
        final float ratio = newScale / scale;
        scale = newScale;
        resize(this);
        resize(playView);
        resize((View) getParent());
        // The focus sits focusX - scrollX from the visible edge and moves to focusX * ratio in the
        // content: focus 200, scroll 100 and ratio 1.5 give a new scroll of 300 - 100 = 200.
        final int scrollX = hScroll == null ? 0 : (int) (focusX * ratio - (focusX - hScroll.getScrollX()));
        final int scrollY = vScroll == null ? 0 : (int) (focusY * ratio - (focusY - vScroll.getScrollY()));
        // The scroll is posted so it runs after this event, once the new layout params have been
        // set.
        post(new Runnable() {
            @Override
            public void run() {
                if (hScroll != null) {
                    hScroll.scrollTo(scrollX, 0);
                }
                if (vScroll != null) {
                    vScroll.scrollTo(0, scrollY);
                }
            }
        });
    }

    private void resize(View view) {
        // A missing view, or one without layout params yet, is skipped.
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) (baseWidth * scale);
            params.height = (int) (baseHeight * scale);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rows == 0 || cols == 0) {
            return;
        }
        float w = (float) getWidth() / cols, h = (float) getHeight() / rows;
        // Marked cells are filled first and the lines drawn after, so the grid stays visible over
        // the fill.
        paint.setColor(0x66FF3030);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (areas[r][c] != 0) {
                    canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
                }
            }
        }
        paint.setColor(0x80FFFFFF);
        // The <= also draws the closing border: 10 rows need 11 lines.
        for (int r = 0; r <= rows; r++) {
            canvas.drawLine(0, r * h, getWidth(), r * h, paint);
        }
        for (int c = 0; c <= cols; c++) {
            canvas.drawLine(c * w, 0, c * w, getHeight(), paint);
        }
    }
}
