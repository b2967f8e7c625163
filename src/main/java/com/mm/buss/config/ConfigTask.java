/*
 * The base of the config managers' device calls. doInBackground logs in through
 * DeviceLoginManager, calls the subclass's run with the handle and releases the login by device id
 * in a finally block; onPostExecute then passes the result to done. Read and Write wrap
 * GetDevConfig and SetDevConfig for one named config and channel, and Read also fetches the alarm
 * input and output counts first.
 */
package com.mm.buss.config;

import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

/**
 * One device round trip of the config managers: logs in to the device off the main thread, runs {@link #run}
 * with the login, gives the login back and calls {@link #done} on the main thread with 0 or the error code of
 * the login or of the failed SDK call.
 */
public abstract class ConfigTask extends AsyncTask<Void, Void, Integer> {
	protected final DeviceInfo device;
	/** The login, never null once run or done is called (handle 0 when the login failed). */
	protected LoginHandle login = new LoginHandle();

	protected ConfigTask(DeviceInfo device) {
		this.device = device;
	}

	/** Off the main thread, with a valid login; returns 0 or an error code. */
	protected abstract int run(long handle);

	/** On the main thread. */
	protected abstract void done(int result);

	public void start() {
		// The shared thread pool lets several tasks run at once instead of queuing on AsyncTask's
		// serial default.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		login = DeviceLoginManager.getInstance().login(device);
		// A failed login returns its error without calling run or releasing anything.
		if (login.handle == 0) {
			return login.errorCode;
		}
		try {
			return run(login.handle);
		} finally {
			// The release runs even when run throws, so the device's login is always given back.
			LoginManager.instance().release(String.valueOf(device.getId()));
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		done(result);
	}

	/** The error of the SDK call that just failed. */
	public static int lastError() {
		int e = INetSDK.GetLastError();
		// A failed call with no recorded error still maps to -1, so it can never read as success.
		return e == 0 ? -1 : e;
	}

	/** The number of alarm inputs (type 1) or outputs (type 2), 0 when the device can't tell. */
	@SuppressWarnings("deprecation")
	public static Integer count(long handle, int type) {
		// A fresh Integer: the SDK writes the count into it.
		Integer n = new Integer(0);
		return INetSDK.QueryIOControlState(handle, type, (ALARM_CONTROL[]) null, n, 5000) ? n : Integer.valueOf(0);
	}

	/** Reads one config (into {@link #config}) with the device's alarm input and output counts. */
	public abstract static class Read extends ConfigTask {
		private final String name;
		private final int channel;
		protected Object config;
		protected Integer alarmIn = 0, alarmOut = 0;

		public Read(DeviceInfo device, String name, int channel) {
			super(device);
			this.name = name;
			this.channel = channel;
		}

		@Override
		protected int run(long handle) {
			// The counts are read before the config and don't affect the result; a count that
			// can't be read is 0.
			alarmIn = count(handle, 1);
			alarmOut = count(handle, 2);
			config = INetSDK.GetDevConfig(handle, name, channel);
			return config == null ? lastError() : 0;
		}
	}

	/** Writes one config. */
	public abstract static class Write extends ConfigTask {
		private final String name;
		private final int channel;
		private final Object config;

		public Write(DeviceInfo device, String name, int channel, Object config) {
			super(device);
			this.name = name;
			this.channel = channel;
			this.config = config;
		}

		@Override
		protected int run(long handle) {
			return INetSDK.SetDevConfig(handle, name, channel, config) ? 0 : lastError();
		}
	}
}
