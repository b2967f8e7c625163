// Stand-in for Firebase's FirebaseInstanceIdService: started with the INSTANCE_ID_EVENT action
// when a token is made, it calls a(), the obfuscated "token refreshed" hook the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/** Called when this install's token was made or changed. */
	public void a() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		a();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
