/*
 * Logs in to a device by its MAC on port 37777, adds the device to the list with its channel names
 * unless its serial is empty or already taken, then writes the two update flags to its
 * "CloudUpdate" config. doInBackground returns 0 on success or an SDK error code, and
 * onPostExecute passes that code to the callback on the main thread.
 */
package com.mm.buss.cloud;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.channel.ChannelNameLoader;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Adds a just initialised device to the device list (P2P, by its serial, with its channel names) unless it is
 * there already, and applies its two cloud update options (config "CloudUpdate": { check for updates, upgrade
 * automatically }). Parameters: MAC, user, password.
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
		// params[0] is both the login key and the address; params[1] and params[2] are user and
		// password.
		LoginHandle h = LoginManager.instance().login(params[0], params[0], 37777, params[1], params[2]);
		if (h.handle == 0) {
			// A zero handle means the login failed, so its error code is the result; the return
			// comes before the try, so release is not reached.
			return h.errorCode;
		}
		try {
			addDevice(h, params[1], params[2]);
			return INetSDK.SetDevConfig(h.handle, "CloudUpdate", 0, new boolean[] { checkUpdate, autoUpgrade })
					? 0 : INetSDK.GetLastError();
		} finally {
			// Runs on success, on SDK failure and if addDevice throws, so the login is always
			// given back.
			LoginManager.instance().release(params[0]);
		}
	}

	private static void addDevice(LoginHandle h, String user, String password) {
		Map<?, ?> info = (Map<?, ?>) INetSDK.GetDevConfig(h.handle, "DeviceInfo", 0);
		String sn = info == null ? "" : String.valueOf(info.get("serial"));
		if (sn.length() == 0 || DeviceManager.getInstance().isAddressTaken(sn, "37777", 0)) {
			return;
		}
		DeviceInfo device = new DeviceInfo();
		device.setName(sn);
		device.setAddress(sn);
		device.setPort("37777");
		device.setUserName(user);
		device.setPassword(password);
		// The serial field gets a fresh random UUID, while the device's own serial goes into name
		// and address.
		device.setSerial(UUID.randomUUID().toString());
		device.setProtocol(1);
		device.setType(0);
		DeviceManager.getInstance().addDevice(device);
		// The id of the row just stored, so this must follow addDevice; channels are stored only
		// when loading the names returns 0.
		int id = AppManager.getInstance().getLastId("devices");
		ArrayList<String> names = new ArrayList<String>();
		if (ChannelNameLoader.getInstance().loadChannelNames(h, -1, names) == 0) {
			ChannelManager.getInstance().addChannels(id, names.toArray(new String[names.size()]));
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
