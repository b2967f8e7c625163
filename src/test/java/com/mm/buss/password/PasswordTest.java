/*
 * Tests changing a device password through ModifyPasswordManager and resetting one through
 * ResetPasswordTask. Each answer is appended to results, and answered becomes true once anything
 * has arrived. Every wait therefore reads the first entry, and modify also removes it so the list
 * is empty for the next call.
 */
package com.mm.buss.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PasswordTest {
	private final List<Object> results = new ArrayList<Object>();
	private final Callable<Boolean> answered = new Callable<Boolean>() {
		public Boolean call() {
			return !results.isEmpty();
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/**
	 * Returns the result code of one password change, blocking until its listener answers.
	 */
	private int modify(DeviceInfo device, String oldPassword, String newPassword) throws Exception {
		ModifyPasswordManager.getInstance().modifyPassword(device, oldPassword, newPassword,
				new ModifyPasswordTask.OnModifyPasswordResultListener() {
					@Override
					public void onModifyPasswordResult(int result) {
						results.add(result);
					}
				});
		StandIn.await(answered);
		return (Integer) results.remove(0);
	}

	@Test
	public void wrongOldPasswordChangesNothing() throws Exception {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		// A wrong old password fails with -2147483548.
		assertEquals(-2147483548, modify(nvr, "wrong", "next-pass"));
		// Logging out first means the next login checks the stored password again rather than
		// reusing the kept handle. Its success shows the old password is unchanged.
		DeviceLoginManager.getInstance().logout(nvr.getId());
		assertNotEquals(0, DeviceLoginManager.getInstance().login(nvr).handle);
	}

	@Test
	public void resetOfAnUnknownSerialFails() throws Exception {
		ResetPasswordTask.OnResetResponseListener listener = new ResetPasswordTask.OnResetResponseListener() {
			@Override
			public void onResetResponse(int result, String serial) {
				results.add(result);
				results.add(serial);
			}
		};
		new ResetPasswordTask(listener, "NOSUCHSERIAL", "Plus").execute(new String[0]);
		StandIn.await(answered);
		// The listener adds the result and then the serial. The result is anything but 1, and the
		// serial echoes the one that was asked for.
		assertNotEquals(1, results.get(0));
		assertEquals("NOSUCHSERIAL", results.get(1));
	}
}
