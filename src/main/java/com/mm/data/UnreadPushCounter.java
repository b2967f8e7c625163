/*
 * One process-wide instance reads and edits two preference files. increment adds one to the count.
 * Deleting by alarm type or by device removes records and then recount rebuilds the count from the
 * records left. Record keys are never renumbered, so deletions leave gaps, which the readers skip
 * through null checks.
 */
package com.mm.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The stored push messages, preferences "pushMessage": keys "first".."last"-1 hold
 * "name::deviceId::channel::eventType::time::...::read" records (read "0" = unread); the count
 * of unread pushes is kept in preferences "pushCounter".
 */
public class UnreadPushCounter {

	private static UnreadPushCounter instance;
	private final SharedPreferences messages;
	private final SharedPreferences counter;

	private UnreadPushCounter(Context context) {
		messages = context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		counter = context.getSharedPreferences("pushCounter", Context.MODE_PRIVATE);
	}

	public static synchronized UnreadPushCounter getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton holds no Activity.
			instance = new UnreadPushCounter(context.getApplicationContext());
		}
		return instance;
	}

	public static UnreadPushCounter instance(Activity activity) {
		return getInstance(activity);
	}

	/** Counts one more unread push. */
	public synchronized void increment() {
		// Read and write happen under the lock, so concurrent increments are not lost; commit
		// writes before returning.
		counter.edit().putInt("unread", getCount() + 1).commit();
	}

	public int getCount() {
		return counter.getInt("unread", 0);
	}

	/**
	 * The messages of an alarm type, newest first: "all", "other" (neither face detection nor
	 * motion) or an event type.
	 */
	public synchronized ArrayList<String> getMessages(String alarmType) {
		ArrayList<String> list = new ArrayList<String>();
		// Walking from last-1 down gives newest first; with neither key stored both default to 0
		// and the list is empty.
		for (int i = messages.getInt("last", 0) - 1; i >= messages.getInt("first", 0); i--) {
			String message = messages.getString(String.valueOf(i), null);
			// Field 3 is the event type, so every stored record needs at least four "::" fields or
			// split's result is indexed past its end.
			if (message != null && matches(message.split("::")[3], alarmType)) {
				list.add(message);
			}
		}
		return list;
	}

	public synchronized void deleteMessages(String alarmType) {
		SharedPreferences.Editor editor = messages.edit();
		// Only the record keys are removed; first and last stay, and later reads skip the gaps
		// because getString returns null.
		for (int i = messages.getInt("first", 0); i < messages.getInt("last", 0); i++) {
			String message = messages.getString(String.valueOf(i), null);
			if (message != null && matches(message.split("::")[3], alarmType)) {
				editor.remove(String.valueOf(i));
			}
		}
		editor.commit();
		recount();
	}

	/** Deletes the messages of a device. */
	public synchronized void clear(int deviceId) {
		SharedPreferences.Editor editor = messages.edit();
		for (Map.Entry<String, ?> entry : messages.getAll().entrySet()) {
			// The instanceof check skips the integer entries "first" and "last". Field 1 is
			// compared as text, so deviceId 7 matches "7" and not "07".
			if (entry.getValue() instanceof String && ((String) entry.getValue()).split("::")[1].equals("" + deviceId)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
		recount();
	}

	/** The unread count after a deletion: the unread messages left. */
	private void recount() {
		int unread = 0;
		for (String message : getMessages("all")) {
			// The read flag is the last field, so "::0" at the end marks a record that is unread.
			if (message.endsWith("::0")) {
				unread++;
			}
		}
		counter.edit().putInt("unread", unread).commit();
	}

	private static boolean matches(String eventType, String alarmType) {
		if ("all".equals(alarmType)) {
			return true;
		}
		if ("other".equals(alarmType)) {
			// For example, "AlarmLocal" counts as other, while "VideoMotion" does not.
			return !"FaceDetection".equals(eventType) && !"VideoMotion".equals(eventType);
		}
		return eventType.equals(alarmType);
	}
}
