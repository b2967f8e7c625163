// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent). Analytics is an
// outside service: events are only written to the log; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static boolean logEvents;

	private FlurryAgent() {
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void init(Context context, String apiKey) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String event) {
		logEvent(event, false);
	}

	/**
	 * Only writes to the log, and only after setLogEvents(true); the Flurry library records events
	 * and sends them to its servers.
	 */
	public static void logEvent(String event, boolean timed) {
		if (logEvents) {
			Log.d(TAG, "event " + event + (timed ? " (timed)" : ""));
		}
	}

	public static void onEvent(String event) {
		logEvent(event, false);
	}

	public static void endTimedEvent(String event) {
		if (logEvents) {
			Log.d(TAG, "end " + event);
		}
	}
}
