/*
 * Logs in to one device on a background thread and reports on the UI thread through LoginCallback,
 * passing along the channel given at construction. login returns 0 when the login handle is
 * non-zero, and the handle's error code otherwise. The handle is kept so notifyResult can pass it
 * on.
 */
package com.mm.android.direct.gdmsspad.login.task;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

public class LoginTask extends AsyncTask<String, String, Integer> {
	private DeviceInfo device;
	private LoginHandle loginHandle;
	private int channel = -1;
	private LoginCallback callback;

	public interface LoginCallback {
		public void onLoginResult(int errorCode, LoginHandle loginHandle, int channel);
	}

	public LoginTask(DeviceInfo device, int channel, LoginCallback callback) {
		this.device = device;
		this.channel = channel;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return login(params);
	}

	@Override
	protected void onPostExecute(Integer errorCode) {
		notifyResult(errorCode);
	}

	protected Integer login(String... params) {
		loginHandle = DeviceLoginManager.getInstance().login(device);
		return loginHandle.handle == 0 ? loginHandle.errorCode : 0;
	}

	protected void notifyResult(Integer errorCode) {
		if (callback != null) {
			callback.onLoginResult(errorCode, loginHandle, channel);
		}
	}
}
