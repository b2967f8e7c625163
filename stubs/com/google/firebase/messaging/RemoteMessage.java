// Stand-in for Firebase's RemoteMessage: a push message as its intent extras carry it. Keeps the
// obfuscated names the app calls: a() is the data map, b() the notification text.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	/** Extra holding the text of a notification message. */
	public static final String NOTIFICATION_BODY = "gcm.notification.body";

	private final Bundle extras;

	public RemoteMessage(Bundle extras) {
		this.extras = extras == null ? new Bundle() : extras;
	}

	/** The data entries: every text extra that is not part of the notification or the envelope. */
	public Map<String, String> a() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	/** The notification text, or null for a data message. */
	public String b() {
		return extras.getString(NOTIFICATION_BODY);
	}
}
