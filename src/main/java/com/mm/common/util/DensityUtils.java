/*
 * Static helpers: dp-to-pixel rounding, the activity content view and a shared fast-click check.
 */
package com.mm.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

/**
 * Screen density and view helpers shared by the base classes.
 */
public class DensityUtils {
    // Clicks closer together than this count as one double click.
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Shared by every caller, so clicks on different views count against each other.
     */
    private static long lastClickTime = 0;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: at density 1.5, 3 dp gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The content view of the activity, the parent of what setContentView gave it.
     */
    public static View getRootView(Activity context) {
        return context.findViewById(android.R.id.content);
    }

    /**
     * True when the last call was less than FAST_CLICK_INTERVAL ago. Every call counts as a click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // E.g. calls at 1000 and 1300 ms give 300 < 500, so true; a call at 1900 then gives 600,
        // so false.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
