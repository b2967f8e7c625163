/*
 * Stores the analytics opt-in as a boolean in private preferences; it stays off until
 * setEnabled(true) runs.
 */
package com.mm.common.util;

import android.content.Context;

/**
 * The user-experience opt-in: whether page and click events are sent to the analytics agent.
 */
public class AnalyticsSwitch {
    private static final String PREFS = "user_experience";
    private static final String KEY = "enabled";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so a PageTracker call right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).commit();
    }
}
