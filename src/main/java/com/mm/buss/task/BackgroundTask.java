/*
 * Template AsyncTask that runs startPlayback between a login and its release.
 */
package com.mm.buss.task;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

/**
 * A task that logs in to {@link #deviceInfo} in the background, runs {@link #startPlayback} with the login and
 * gives the login back. The result is the hook's, or the login's error code when the login fails.
 */
public abstract class BackgroundTask extends AsyncTask<String, Integer, Object> {
	/**
	 * Must be set before execute, because doInBackground reads it for both the login and the
	 * release.
	 */
	protected DeviceInfo deviceInfo;

	protected abstract Integer startPlayback(LoginHandle loginHandle, String... params);

	@Override
	protected Object doInBackground(String... params) {
		LoginHandle h = DeviceLoginManager.getInstance().login(deviceInfo);
		if (h.handle == 0) {
			return h.errorCode;
		}
		try {
			return startPlayback(h, params);
		} finally {
			// finally releases the login even when startPlayback throws; a failed login returns
			// before the try, so nothing is released then.
			LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
		}
	}
}
