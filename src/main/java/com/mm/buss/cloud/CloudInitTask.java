package com.mm.buss.cloud;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

/**
 * Applies the two cloud update options of a just initialised device (config "CloudUpdate": { check for updates,
 * upgrade automatically }). Parameters: MAC, user, password.
 */
public class CloudInitTask extends AsyncTask<String, Integer, Integer> {
	private final boolean checkUpdate, autoUpgrade;
	private final CloudInitCallback callback;

	public CloudInitTask(boolean checkUpdate, boolean autoUpgrade, CloudInitCallback callback) {
		this.checkUpdate = checkUpdate;
		this.autoUpgrade = autoUpgrade;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle h = LoginManager.instance().login(params[0], params[0], 37777, params[1], params[2]);
		if (h.handle == 0) {
			return h.errorCode;
		}
		try {
			return INetSDK.SetDevConfig(h.handle, "CloudUpdate", 0, new boolean[] { checkUpdate, autoUpgrade })
					? 0 : INetSDK.GetLastError();
		} finally {
			LoginManager.instance().release(params[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
