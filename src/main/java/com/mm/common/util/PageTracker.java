/*
 * Guards each analytics call behind a non-null context and the opt-in, which is read afresh on
 * every call.
 */
package com.mm.common.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Reports pages and click events to the analytics agent while the user has opted in.
 */
public class PageTracker {
    /**
     * Starts a timed event under the page name; onPageEnd ends it.
     */
    public static void onPageStart(Context context, String pageName) {
        if (context != null && AnalyticsSwitch.isEnabled(context)) {
            FlurryAgent.logEvent(pageName, true);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        if (context != null && AnalyticsSwitch.isEnabled(context)) {
            // The switch is checked again here, so the end isn't sent if the switch was turned off
            // after the start.
            FlurryAgent.endTimedEvent(pageName);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (context != null && AnalyticsSwitch.isEnabled(context)) {
            // Logs an untimed event under the given id.
            FlurryAgent.logEvent(eventId);
        }
    }
}
