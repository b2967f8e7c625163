// Stand-in for Firebase's FirebaseApp. Push messaging is an outside host: initialising only keeps
// the application context and options, and creates this install's token (see FirebaseInstanceId).
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

	private static FirebaseApp instance;

	private final Context context;
	private final FirebaseOptions options;

	private FirebaseApp(Context context, FirebaseOptions options) {
		this.context = context;
		this.options = options;
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context, options);
		FirebaseInstanceId.getInstance().c();
		return instance;
	}

	/** The app made by initializeApp, or null before it. */
	public static synchronized FirebaseApp getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
