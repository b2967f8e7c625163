// Stand-in for Firebase's FirebaseInstanceId: hands out this install's push token. The token is
// made once, kept in the app's preferences, and its creation is announced to the app's
// INSTANCE_ID_EVENT service as the real library does. Keeps the obfuscated names a() and c().
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

	public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
	private static final String PREFS = "com.google.firebase.iid";
	private static final String KEY_TOKEN = "token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private String token;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/** Same as getInstance(). */
	public static FirebaseInstanceId a() {
		return INSTANCE;
	}

	/** The push token of this install; stable once made. */
	public synchronized String c() {
		if (token != null) {
			return token;
		}
		FirebaseApp app = FirebaseApp.getInstance();
		Context context = app == null ? null : app.getApplicationContext();
		SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		token = prefs == null ? null : prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			// A random UUID is made here at once, so c() never returns null; Firebase's getToken()
			// fetches a server token and may return null until it arrives.
			token = UUID.randomUUID().toString().replace("-", "");
			if (prefs != null) {
				prefs.edit().putString(KEY_TOKEN, token).apply();
				try {
					context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
				} catch (IllegalStateException e) {
					// Android 8+ refuses to start a service while the app is in the background.
				}
			}
		}
		return token;
	}
}
