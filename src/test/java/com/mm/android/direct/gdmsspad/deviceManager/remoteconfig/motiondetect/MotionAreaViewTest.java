/*
 * Drives MotionAreaView with synthetic touches on a 220 x 180 px view split into an 18 x 22 grid,
 * then reads the cells back through getAreas. The drag helper turns (row, column) pairs into down,
 * move and up events at cell centres, and count sums a rectangle of cells. The view is measured
 * and laid out before setGridSize, and one far corner cell is seeded so each edit can be checked
 * to leave cells outside its rectangle alone.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Region edits on the grid read back as the rows x columns region the motion config is given. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class MotionAreaViewTest {

    /** Cells are 10 x 10 px: 18 rows, 22 columns. */
    private final MotionAreaView view = new MotionAreaView(RuntimeEnvironment.getApplication(), null);

    /**
     * Takes flattened (row, column) pairs: the first pair is sent as ACTION_DOWN, the last as
     * ACTION_UP and any between as ACTION_MOVE; with a single pair only a DOWN is sent.
     */
    private void drag(int... cells) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x comes from the column and y from the row, aimed at the cell centre: column 8 gives
            // x = 85 and row 5 gives y = 55 on 10 px cells.
            MotionEvent event = MotionEvent.obtain(now, now, action, cells[i + 1] * 10 + 5, cells[i] * 10 + 5, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Bounds are inclusive on both ends; with cells holding 0 or 1 the sum is the number of marked
     * cells.
     */
    private static int count(byte[][] areas, int r0, int c0, int r1, int c1) {
        int n = 0;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                n += areas[r][c];
            }
        }
        return n;
    }

    @Test
    public void editMarksAndDeleteClearsTheDraggedRectangle() {
        view.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 220, 180);
        view.setGridSize(18, 22);
        byte[][] start = new byte[18][22];
        start[17][21] = 1;
        view.setAreas(start);

        // Grown to row 5, column 8 and drawn back: only rows 1-3, columns 2-5 stay marked.
        drag(1, 2, 5, 8, 3, 5);
        byte[][] areas = view.getAreas();
        assertEquals(18, areas.length);
        assertEquals(22, areas[0].length);
        // Three rows by four columns from the drag give 12, plus the seeded corner cell.
        assertEquals(12 + 1, count(areas, 0, 0, 17, 21));
        assertEquals(12, count(areas, 1, 2, 3, 5));
        assertEquals(1, areas[17][21]);

        view.setMode(1);
        // In mode 1 dragging over row 2, columns 3 to 4 clears those two cells, so the marked
        // rectangle drops from 12 to 10.
        drag(2, 3, 2, 4);
        assertEquals(10, count(view.getAreas(), 1, 2, 3, 5));
        assertEquals(0, view.getAreas()[2][4]);

        // Drag mode pans and zooms; it leaves the cells alone.
        view.setMode(2);
        drag(0, 0, 10, 10);
        // The 10 cells left in the rectangle plus the seeded corner give 11, unchanged by the
        // drag.
        assertEquals(11, count(view.getAreas(), 0, 0, 17, 21));
    }
}
