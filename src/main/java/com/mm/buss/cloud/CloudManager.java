/*
 * A singleton over DeviceManager and ChannelManager. Stored lists are read sorted by the user's
 * preference. Cloud devices are fetched on a worker thread through Easy4IpComponentApi; they and
 * QR imports both go through store, which skips addresses already stored and renames clashing
 * names. encodeDevices and parseScanResult are inverses: a JSON array, compressed by DataUtils,
 * then Base64.
 */
package com.mm.buss.cloud;

import android.content.Context;
import android.util.Base64;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.channel.ChannelNameLoader;
import com.mm.buss.cloud.callback.CloudCallback;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.R;
import com.mm.logic.utility.DataUtils;
import com.mm.logic.utility.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device lists: the stored ones per kind (0 devices, 1 door stations), a cloud account's devices and device
 * lists passed on as QR text (JSON array of DataUtils.deviceInfoToJson objects with "type" and "channels",
 * gzip, Base64). Imported devices are stored with their channels.
 */
public class CloudManager {
	/** parseScanResult: the devices are of the other kind / the text is not a device list. */
	public static final int MODULE_ERROR = -11, SCAN_FAILED = -12;
	private static CloudManager instance;

	public static synchronized CloudManager getInstance() {
		if (instance == null) {
			instance = new CloudManager();
		}
		return instance;
	}

	public List<DeviceInfo> getDeviceList(int kind, Context context) {
		return DeviceManager.getInstance().getDeviceList(kind, PreferenceUtils.getSortConfig(context));
	}

	public List<DeviceInfo> getDevices(int kind, Context context) {
		return getDeviceList(kind, context);
	}

	/**
	 * Fetches the account's devices in the background, stores those not stored yet (with the channel names
	 * their login gives) and reports them to the callback on that background thread.
	 */
	public void loadCloudDevices(final Context context, final String user, final String password, final int accountType,
			final boolean autoLogin, final CloudCallback callback) {
		new Thread("CloudDevices") {
			public void run() {
				JSONArray list = new JSONArray();
				int result = Easy4IpComponentApi.getInstance().getDeviceList(user, password, accountType, list);
				List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				// The loop runs only after a successful fetch. Entries DataUtils can't parse are
				// dropped, and each parsed one is listed for the callback even when it was already
				// stored.
				for (int i = 0; result == 0 && i < list.length(); i++) {
					DeviceInfo d = DataUtils.parseDeviceInfo(list.optJSONObject(i));
					if (d != null) {
						d.setType(0);
						devices.add(d);
						// Only a newly stored device is logged in to for its channel names, which
						// replace the single default channel that store gave it.
						if (store(context, d, null) != -1) {
							loadChannelNames(d);
						}
					}
				}
				// A successful fetch with no usable devices becomes 1, the no-devices result of
				// CloudCallback.
				if (result == 0 && devices.isEmpty()) {
					result = 1;
				}
				if (result == 0 || result == 1) {
					// The account the device pages show and refresh with; its password only when remembered.
					context.getSharedPreferences("dss_config", 0).edit().putString("ddnsName", user)
							.putInt("ddnsType", accountType).putString("ddnsPassword", autoLogin ? password : "")
							.putBoolean("ddnsAutoLogin", autoLogin).commit();
				}
				// This runs on the worker thread, not the main thread, so the callback must hand
				// any UI work over itself.
				callback.onCloudDevicesLoaded(result, devices);
			}
		}.start();
	}

	/**
	 * Same as loadCloudDevices: a refresh fetches again and stores only the devices that are new.
	 */
	public void refreshCloudDevices(Context context, String user, String password, int accountType, boolean autoLogin,
			CloudCallback callback) {
		loadCloudDevices(context, user, password, accountType, autoLogin, callback);
	}

	/**
	 * Same as loadCloudDevices, with remember acting as autoLogin, which decides whether the
	 * password is kept.
	 */
	public void loadDevices(Context context, String user, String password, int accountType, boolean remember,
			CloudCallback callback) {
		loadCloudDevices(context, user, password, accountType, remember, callback);
	}

	/** The QR text of the devices. */
	public String encodeDevices(ArrayList<DeviceInfo> devices) {
		// Each entry is the device JSON plus its type and its stored channel names, so an import
		// restores all three; any exception yields an empty string.
		try {
			JSONArray list = new JSONArray();
			for (DeviceInfo d : devices) {
				list.put(DataUtils.deviceInfoToJson(d).put("type", d.getType())
						.put("channels", new JSONArray(ChannelManager.getInstance().getChannelNames(d.getId()))));
			}
			return Base64.encodeToString(DataUtils.compressBytes(list.toString().getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Stores the devices of QR text made by {@link #encodeDevices} that are of this kind and not stored yet.
	 * Returns their new ids, {@link #MODULE_ERROR} for devices of the other kind and {@link #SCAN_FAILED} for text
	 * that holds no device list.
	 */
	public List<Integer> parseScanResult(String text, int kind) {
		List<Integer> result = new ArrayList<Integer>();
		JSONArray list;
		try {
			// Text that isn't Base64, doesn't decompress or isn't a JSON array yields the single
			// entry SCAN_FAILED.
			list = new JSONArray(new String(DataUtils.decompressBytes(Base64.decode(text, Base64.DEFAULT)), "UTF-8"));
		} catch (Exception e) {
			result.add(SCAN_FAILED);
			return result;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			DeviceInfo d = o == null ? null : DataUtils.parseDeviceInfo(o);
			// Each entry adds at most one result: SCAN_FAILED when it can't be parsed,
			// MODULE_ERROR when it is of the other kind, else its new id. An already stored device
			// adds nothing, so three entries with one already stored give two results.
			if (d == null) {
				result.add(SCAN_FAILED);
			} else if (d.getModuleType() != kind) {
				result.add(MODULE_ERROR);
			} else {
				d.setType(o.optInt("type", 3));
				JSONArray names = o.optJSONArray("channels");
				List<String> channels = new ArrayList<String>();
				for (int n = 0; names != null && n < names.length(); n++) {
					channels.add(names.optString(n));
				}
				// A device without channel names is not stored and reports SCAN_FAILED. store
				// therefore never gets null channels from here, which is why a null context is
				// enough.
				int id = channels.isEmpty() ? SCAN_FAILED : store(null, d, channels);
				if (id != -1) {
					result.add(id);
				}
			}
		}
		return result;
	}

	public List<Integer> importDevices(String text, int kind) {
		return parseScanResult(text, kind);
	}

	/**
	 * Stores a device unless its address and port are stored already (then -1), under a free name, with the
	 * channel names given, else one default channel. Returns its id.
	 */
	private int store(Context context, DeviceInfo d, List<String> channels) {
		DeviceManager dm = DeviceManager.getInstance();
		// Locking the DeviceManager makes the address check, the insert and the read of the last
		// id one step, so concurrent calls of store can't add the same address twice or take each
		// other's ids.
		synchronized (dm) {
			int kind = d.getModuleType();
			if (dm.isAddressTaken(d.getAddress().toUpperCase(Locale.US), d.getPort(), kind)) {
				return -1;
			}
			if (dm.isNameTaken(d.getName(), kind)) {
				d.setName(dm.getDefaultName(d.getName(), kind));
			}
			d.setProtocol(1);
			dm.addDevice(d);
			d.setId(AppManager.getInstance().getLastId("devices"));
		}
		if (channels == null) {
			// Only this branch needs the context, to get the default channel's name.
			ChannelManager.getInstance().addChannel(d.getId(), 1, context.getString(R.string.remote_chn_num));
		} else {
			ChannelManager.getInstance().addChannels(d.getId(), channels.toArray(new String[channels.size()]));
		}
		return d.getId();
	}

	/** Replaces the default channel of a stored cloud device by the channels its login reports. */
	private void loadChannelNames(DeviceInfo d) {
		// The login is released by the device id, as ConfigTask does. A failed login (handle 0)
		// just leaves the default channel in place.
		LoginHandle h = DeviceLoginManager.getInstance().login(d);
		if (h.handle != 0) {
			ArrayList<String> names = new ArrayList<String>();
			if (ChannelNameLoader.getInstance().loadChannelNames(h, -1, names) == 0) {
				ChannelManager.getInstance().saveChannelNames(d.getId(), names.toArray(new String[names.size()]));
			}
			LoginManager.instance().release(String.valueOf(d.getId()));
		}
	}
}
