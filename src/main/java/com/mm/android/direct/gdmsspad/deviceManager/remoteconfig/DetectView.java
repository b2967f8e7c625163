/*
 * Draws a weekly schedule chart: an hour scale of 0, 6, 12, 18 and 24 across the top, then one row
 * per day, sharing the remaining height evenly. setTimes feeds it one colour per day from an
 * ordered map, while subclasses pass their own colours through setRows, which stores the rows and
 * redraws. Each bar is split into as many horizontal bands as there are colours, and the periods
 * of kind k fill band k.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePeriod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Week chart of time periods: one row per day (in map order) with its name and a 0–24 h bar on
 * which each period is filled. A row may hold several kinds of period, each in its own colour and
 * band of the bar.
 */
public class DetectView extends View {

    /**
     * A single colour, so setTimes gives each day exactly one period list.
     */
    private static final int[] DETECT_COLORS = { 0xFF3B9CFF };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> days = new ArrayList<String>();
    /** Index day * colors.length + kind. */
    private List<List<TimePeriod>> periods = new ArrayList<List<TimePeriod>>();
    /**
     * Its length is also the number of bands per bar; periods must hold days.size() *
     * colors.length lists, or drawing throws IndexOutOfBoundsException.
     */
    private int[] colors = DETECT_COLORS;

    public DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Label text is 12 dp, scaled by the screen density.
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setTimes(LinkedHashMap<String, List<TimePeriod>> times) {
        // Keys and values are copied separately; both iterate the LinkedHashMap in insertion
        // order, so day i and list i belong together.
        setRows(new ArrayList<String>(times.keySet()), new ArrayList<List<TimePeriod>>(times.values()), DETECT_COLORS);
    }

    /** periods holds, for each day in turn, one list per colour. */
    protected void setRows(List<String> days, List<List<TimePeriod>> periods, int[] colors) {
        this.days = days;
        this.periods = periods;
        this.colors = colors;
        // The lists are stored as given, not copied, so later changes by the caller show on the
        // next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // 48 dp is left for day names at the left, 20 dp for the hour labels above and 8 dp at the
        // right.
        float left = 48 * density, top = 20 * density, width = getWidth() - left - 8 * density;
        paint.setColor(0xFFAAAAAA);
        for (int hour = 0; hour <= 24; hour += 6) {
            // Hour 12 lands at left + width / 2; each label is centred on its x by subtracting
            // half its width.
            float x = left + width * hour / 24;
            canvas.drawText(String.valueOf(hour), x - paint.measureText(String.valueOf(hour)) / 2, top - 6 * density, paint);
        }
        // With no days only the scale is drawn; returning here also avoids dividing by zero rows.
        if (days.isEmpty()) {
            return;
        }
        // A height of 720 px with a top of 40 px and 7 days gives rows of about 97 px, each
        // holding a bar of about 58 px centred in the row.
        float rowHeight = (getHeight() - top) / days.size(), barHeight = rowHeight * 0.6f;
        for (int d = 0; d < days.size(); d++) {
            float barTop = top + d * rowHeight + (rowHeight - barHeight) / 2;
            paint.setColor(0xFFAAAAAA);
            // The baseline sits a third of the text size below the bar's middle, so the name
            // appears roughly centred on the bar.
            canvas.drawText(days.get(d), 4 * density, barTop + barHeight / 2 + paint.getTextSize() / 3, paint);
            paint.setColor(0xFF404040);
            canvas.drawRect(left, barTop, left + width, barTop + barHeight, paint);
            // With three colours, a bar 60 px high gives three 20 px bands, top to bottom in
            // colour order.
            float band = barHeight / colors.length;
            for (int k = 0; k < colors.length; k++) {
                paint.setColor(colors[k]);
                for (TimePeriod period : periods.get(d * colors.length + k)) {
                    // 08:30:00 (30600 s) lands 30600 / 86400, about 35 %, of the way across the
                    // bar.
                    float x0 = left + width * period.getStart().toSeconds() / 86400f;
                    // One second is added so the end second is drawn inclusive: an end of 23:59:59
                    // reaches the right edge exactly.
                    float x1 = left + width * (period.getEnd().toSeconds() + 1) / 86400f;
                    canvas.drawRect(x0, barTop + k * band, x1, barTop + (k + 1) * band, paint);
                }
            }
        }
    }
}
