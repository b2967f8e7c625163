/*
 * Tests DeviceLoginManager's logins against StandIn devices. It covers credential checks and the
 * lock after repeated wrong passwords. It also covers one shared login per device, closed by the
 * last release, by logout or by stopAll, and the report of a lost connection to listeners and by
 * broadcast. open(h) tells whether a handle still works by asking the SDK for the "DeviceInfo"
 * config through it.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DeviceLoginManagerTest {
	private final DeviceLoginManager logins = DeviceLoginManager.getInstance();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private static boolean open(LoginHandle h) {
		return INetSDK.GetDevConfig(h.handle, "DeviceInfo", 0) != null;
	}

	@Test
	public void loginChecksCredentialsAndCountsDownToTheLock() {
		LoginHandle ok = logins.login(StandIn.device("Recorder", "127.0.0.1", "37777", "admin123"));
		assertNotEquals(0, ok.handle);
		// A P2P device is reached by its serial number, in any case and without a port.
		assertNotEquals(0, logins.login(StandIn.device("P2P", "standinipc001", "", "admin123")).handle);
		// An empty password gives -2147483547, not the wrong-password code.
		assertEquals(-2147483547, logins.login(StandIn.device("Fresh", "127.0.0.1", "37780", "")).errorCode);
		// Nothing answers on port 1.
		assertEquals(-2147483540, logins.login(StandIn.device("Gone", "127.0.0.1", "1", "admin123")).errorCode);

		DeviceInfo wrong = StandIn.device("Wrong", "127.0.0.1", "37777", "bad");
		// Each wrong attempt through loginDevice gives no handle and reports the attempts left,
		// counting down 4, 3, 2, 1.
		for (int left = 4; left > 0; left--) {
			LoginHandle h = logins.loginDevice(wrong);
			assertEquals(0, h.handle);
			assertEquals(-2147483548, h.errorCode);
			assertEquals(left, h.leftLogTimes);
		}
		// The fifth attempt gives -2147483544. After that, even the right password on the same
		// address and port is refused with it.
		assertEquals(-2147483544, logins.loginDevice(wrong).errorCode);
		assertEquals(-2147483544, logins.login(StandIn.device("Again", "127.0.0.1", "37777", "admin123")).errorCode);
	}

	@Test
	public void loginIsKeptPerDeviceUntilItsLastReleaseOrLogout() {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		DeviceInfo camera = StandIn.device("Camera", "localhost", "37778", "admin123");
		String id = String.valueOf(nvr.getId());
		LoginHandle first = logins.login(nvr);
		// Asking for the same device again returns the same handle, while another device gets its
		// own.
		assertEquals(first.handle, logins.getLoginHandle(nvr).handle);
		assertNotEquals(first.handle, logins.login(camera).handle);
		// The handle survives the first release and closes on the second, so two holds were
		// counted on it.
		LoginManager.instance().release(id);
		assertTrue(open(first));
		LoginManager.instance().release(id);
		assertFalse(open(first));

		LoginHandle again = logins.login(nvr);
		logins.login(nvr);
		// A logout closes the handle at once, even though it was taken twice.
		logins.logout(nvr.getId());
		assertFalse(open(again));

		LoginHandle last = logins.login(nvr);
		LoginHandle cam = logins.login(camera);
		// stopAll closes the login of every device.
		logins.stopAll();
		assertFalse(open(last));
		assertFalse(open(cam));
	}

	@Test
	public void lostConnectionIsToldToListenersAndBroadcast() {
		Context app = RuntimeEnvironment.getApplication();
		INetSDK.Cleanup(); // as before the app starts
		logins.init(app);
		final List<String> events = new ArrayList<String>();
		DeviceLoginListener listener = new DeviceLoginListener() {
			@Override
			public void onDeviceEvent(String name, int code, String deviceId) {
				events.add(deviceId);
			}
		};
		final List<Intent> broadcasts = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("disconnect"));
		logins.addListener(listener);
		try {
			DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
			LoginParam p = logins.createLoginParam(nvr); // as a live window logs in, through the login component
			LoginHandle h = LoginManager.instance().login(p.deviceID, p.address, p.port, p.userName, p.password);
			// A disconnect for another serial reaches no listener and sends no broadcast.
			StandInDevice.disconnect("STANDINIPC001");
			assertEquals(0, events.size());

			StandInDevice.disconnect("STANDINNVR001");
			// The lost connection is delivered through the main looper, so the looper is idled
			// before counting. The listener gets the id as text, and the broadcast carries it as
			// the int extra "deviceId".
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, events.size());
			assertEquals(String.valueOf(nvr.getId()), events.get(0));
			assertEquals(1, broadcasts.size());
			assertEquals(nvr.getId(), broadcasts.get(0).getIntExtra("deviceId", -1));
			// The lost handle is closed, and a new login gets a different handle.
			assertFalse(open(h));
			assertNotEquals(h.handle, logins.login(nvr).handle);
		} finally {
			// Removed in finally, so the singleton keeps no listener from this test.
			logins.removeListener(listener);
		}
	}
}
