/*
 * An AsyncTask that calls the reset service off the main thread and reports back on the main
 * thread. Unlike the login-based tasks, it needs no login, only the serial.
 */
package com.mm.buss.password;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;

/**
 * Asks the password-reset service to reset the device with a scanned serial number (it goes back to
 * uninitialised). The listener hears 1 on success, else the error code, with the serial.
 */
public class ResetPasswordTask extends AsyncTask<String, Integer, Integer> {
	private final OnResetResponseListener listener;
	private final String serial;

	public interface OnResetResponseListener {
		void onResetResponse(int result, String serial);
	}

	public ResetPasswordTask(OnResetResponseListener listener, String serial, String edition) {
		this.listener = listener;
		this.serial = serial;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Success is 1 here, unlike the 0 of the other tasks in this package.
		return INetSDK.ResetDevicePassword(serial) ? 1 : INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			// The serial is passed back, so the listener can tell which request answered.
			listener.onResetResponse(result, serial);
		}
	}
}
