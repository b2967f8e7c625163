/*
 * A BackgroundTask whose startPlayback runs the password change on the device's login handle. Its
 * integer result reaches onPostExecute, which hands it to the listener if one was given.
 */
package com.mm.buss.password;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.task.BackgroundTask;
import com.mm.data.DeviceInfo;

/** Changes the password of the device's user: 0, else the login's or the SDK's error code. */
public class ModifyPasswordTask extends BackgroundTask {
	private final String oldPassword, newPassword;
	private final OnModifyPasswordResultListener listener;

	public interface OnModifyPasswordResultListener {
		void onModifyPasswordResult(int result);
	}

	public ModifyPasswordTask(DeviceInfo device, String oldPassword, String newPassword,
			OnModifyPasswordResultListener listener) {
		// deviceInfo is the base task's field and names the device the change is made on.
		this.deviceInfo = device;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.listener = listener;
	}

	@Override
	protected Integer startPlayback(LoginHandle loginHandle, String... params) {
		// Success is 0, and a failure returns the SDK's last error.
		return INetSDK.ModifyPassword(loginHandle.handle, oldPassword, newPassword) ? 0 : INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onModifyPasswordResult((Integer) result);
		}
	}
}
