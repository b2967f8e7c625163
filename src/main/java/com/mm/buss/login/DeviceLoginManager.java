/*
 * Builds a LoginParam from a DeviceInfo and logs in through LoginManager, remembering each
 * successful handle against its device id so that the SDK's disconnect callback, invoke, can map a
 * lost handle back to its device. On a disconnect the device's login is ended, listeners hear
 * onDeviceEvent and, once init has set a context, a broadcast goes out. handles and listeners each
 * have their own lock, and listeners are called from a copy, so a callback may add or remove
 * listeners. Several methods are plain aliases of login, logout, getLoginParam and stopAll.
 */
package com.mm.buss.login;

import android.content.Context;
import android.content.Intent;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs the app's devices in through the login component (counted per device id: each login is
 * given back with LoginManager.release(id)), and reports lost connections to its listeners and as
 * the broadcast "disconnect" (extra "deviceId").
 */
public class DeviceLoginManager implements CB_fDisConnect {
	public static final String ACTION_DISCONNECT = "disconnect";
	private static DeviceLoginManager instance;
	/**
	 * Kept free of duplicates by addListener.
	 */
	private final List<DeviceLoginListener> listeners = new ArrayList<DeviceLoginListener>();
	/** login handle -> device id of the logins made here */
	private final Map<Long, String> handles = new HashMap<Long, String>();
	private Context context;

	public static synchronized DeviceLoginManager getInstance() {
		if (instance == null) {
			instance = new DeviceLoginManager();
		}
		return instance;
	}

	public static DeviceLoginManager instance() {
		return getInstance();
	}

	/** The context the "disconnect" broadcast is sent from; lost connections are heard from now on. */
	public void init(Context context) {
		// The application context is kept, so the singleton holds on to no single screen.
		this.context = context.getApplicationContext();
		INetSDK.SetDisConnectCallBack(this);
	}

	/** Blocks; never null: handle 0 with errorCode (and leftLogTimes) on failure. */
	public LoginHandle login(DeviceInfo device) {
		LoginParam p = getLoginParam(device);
		// Registered again on every login, so disconnects are heard even if init was never called.
		INetSDK.SetDisConnectCallBack(this);
		LoginHandle h = LoginManager.instance().login(p.deviceID, p.address, p.port, p.userName, p.password);
		// Handle 0 means failure; listeners hear it as "login" with the error code.
		if (h.handle == 0) {
			for (DeviceLoginListener l : listeners()) {
				l.onTaskResult("login", h.errorCode, p.deviceID);
			}
		} else {
			synchronized (handles) {
				// Any older handle of the same device is removed first, so each id maps to one
				// handle: device 5 logged in as handle A and then B leaves only B mapped to "5".
				handles.values().removeAll(Collections.singleton(p.deviceID));
				handles.put(h.handle, p.deviceID);
			}
		}
		return h;
	}

	public LoginHandle loginDevice(DeviceInfo device) {
		return login(device);
	}

	public LoginHandle getLoginHandle(DeviceInfo device) {
		return login(device);
	}

	public LoginHandle getLoginInfo(DeviceInfo device) {
		return login(device);
	}

	/** Ends the device's login whatever its count (credentials changed, device deleted, disconnect). */
	public void logout(int deviceId) {
		// Uses the decimal string id, the same one login passes as LoginParam.deviceID.
		LoginManager.instance().logout(String.valueOf(deviceId));
	}

	public void releaseLogin(int deviceId) {
		logout(deviceId);
	}

	public LoginParam getLoginParam(DeviceInfo device) {
		LoginParam p = new LoginParam();
		p.deviceID = String.valueOf(device.getId());
		p.address = device.getAddress();
		p.userName = device.getUserName();
		p.password = device.getPassword();
		try {
			// The port string is trimmed; a null, blank or non-numeric port falls back to 37777.
			p.port = Integer.parseInt(device.getPort().trim());
		} catch (RuntimeException e) {
			p.port = 37777;
		}
		return p;
	}

	public LoginParam createLoginParam(DeviceInfo device) {
		return getLoginParam(device);
	}

	/** What the name-resolution pre-login keeps of a device. */
	public LoginParam buildLoginInfo(DeviceInfo device) {
		return getLoginParam(device);
	}

	/** After a reported login result the device's pre-login entry is renewed, so the next login resolves afresh. */
	public void handleLoginResult(int deviceId) {
		// Ids with no known device are ignored.
		DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
		if (device != null) {
			INameSolution.instance().updatePreLoginDevice(buildLoginInfo(device));
		}
	}

	/** A set-up device is connected: it joins the pre-login devices and the set-up login is given back. */
	public void markLoggedIn(int deviceId) {
		handleLoginResult(deviceId);
		// The pre-login entry is renewed before one count of the login is given back.
		LoginManager.instance().release(String.valueOf(deviceId));
	}

	/** Ends every login made here (on leaving the app). */
	public void stopAll() {
		List<String> ids;
		synchronized (handles) {
			// Ids are copied and the map cleared under the lock; the logouts run outside it, so
			// invoke is not held up meanwhile.
			ids = new ArrayList<String>(handles.values());
			handles.clear();
		}
		for (String id : ids) {
			LoginManager.instance().logout(id);
		}
	}

	public void release() {
		stopAll();
	}

	/** The handles of the logins made here (a released one no longer answers). */
	public List<Long> getLoginHandles() {
		synchronized (handles) {
			return new ArrayList<Long>(handles.keySet());
		}
	}

	public void addListener(DeviceLoginListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void removeListener(DeviceLoginListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	private List<DeviceLoginListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<DeviceLoginListener>(listeners);
		}
	}

	@Override
	public void invoke(long loginId, String address, int port) {
		String id;
		synchronized (handles) {
			// Removed, so a handle is reported at most once through this map.
			id = handles.remove(loginId);
		}
		if (id == null) {
			// A login the player made through the login component itself.
			id = LoginManager.instance().getDeviceId(loginId);
		}
		// Handles neither map knows are ignored.
		if (id == null) {
			return;
		}
		LoginManager.instance().logout(id);
		for (DeviceLoginListener l : listeners()) {
			l.onDeviceEvent(address, -2147483540 /* connection lost */, id);
		}
		if (context != null) {
			// The id is the decimal form of the device id, so parseInt gives it back; no broadcast
			// is sent until init has set the context.
			context.sendBroadcast(new Intent(ACTION_DISCONNECT).putExtra("deviceId", Integer.parseInt(id)));
		}
	}
}
