/*
 * Copies the default display's density into a static field; until init runs, density stays 1f and
 * scales nothing.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen density of the running activity, read once by init. */
public class ScreenUtility {

    public static float density = 1f;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
    }
}
