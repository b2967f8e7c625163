/*
 * Checks PushService against StandIn devices: subscriptions are written into each device's
 * PushService.CONFIG entry, keyed by token, and stored reads them back through a separate login.
 * The first test adds two tokens on the recorder and a room subscription on the door. It then
 * removes one token by subscribing it with an empty type map and the other with unsubscribe, and
 * clears the door with configure. The second test covers the list of device ids saved in the
 * context.
 */
package com.mm.buss.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PushServiceTest {
	private final PushService push = PushService.getInstance();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/** The subscriptions the device holds, read through a login of their own. */
	@SuppressWarnings("unchecked")
	private static Map<String, PushService.Subscription> stored(DeviceInfo device) {
		long h = DeviceLoginManager.getInstance().login(device).handle;
		Map<String, PushService.Subscription> m = (Map<String, PushService.Subscription>) INetSDK.GetDevConfig(h,
				PushService.CONFIG, 0);
		LoginManager.instance().release(String.valueOf(device.getId()));
		return m == null ? Collections.<String, PushService.Subscription> emptyMap() : m;
	}

	@Test
	public void subscriptionsAreKeptPerDeviceAndTokenUntilCancelled() {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		DeviceInfo door = StandIn.device("Door", "127.0.0.1", "37779", "admin123");
		String token = push.getRegisterId(context, false);
		HashMap<String, ArrayList<Integer>> motion = new HashMap<String, ArrayList<Integer>>();
		// VideoMotion carries the list 0 and 2, and the recorder must return an equal map for this
		// token.
		motion.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0, 2)));

		long h = DeviceLoginManager.getInstance().login(nvr).handle;
		assertTrue(push.subscribe(h, token, 500654080L, motion, "uuid-nvr", "Recorder"));
		// A second token on the same device is kept next to the first, which gives the two entries
		// checked below.
		assertTrue(push.subscribe(h, "other-phone", "pkg", 500654080L, push.getPushType(), "uuid-nvr", "Recorder"));
		LoginManager.instance().logout(String.valueOf(nvr.getId()));
		long d = DeviceLoginManager.getInstance().login(door).handle;
		// Room "2" gives types whose NoAnswerCall entry is the single value 2, as read back from
		// the door below.
		assertTrue(push.updateSubscription(d, token, "pkg", 500654080L, push.getRoomPushTypes("2"), 1, "Door"));
		LoginManager.instance().release(String.valueOf(door.getId()));

		Map<String, PushService.Subscription> onNvr = stored(nvr);
		assertEquals(2, onNvr.size());
		assertEquals(motion, onNvr.get(token).types);
		assertEquals("uuid-nvr", onNvr.get(token).identifier);
		assertEquals(Collections.singletonList(2), stored(door).get(token).types.get("NoAnswerCall"));

		h = DeviceLoginManager.getInstance().login(nvr).handle;
		// Subscribing with an empty type map drops this token's entry, which leaves only
		// other-phone.
		assertTrue(push.subscribe(h, token, "pkg", 1000L, new HashMap<String, ArrayList<Integer>>(), "uuid-nvr", "Recorder"));
		assertEquals(Collections.singleton("other-phone"), stored(nvr).keySet());
		assertTrue(push.unsubscribe(h, "other-phone"));
		assertTrue(stored(nvr).isEmpty());
		LoginManager.instance().release(String.valueOf(nvr.getId()));

		d = DeviceLoginManager.getInstance().login(door).handle;
		// configure with the app's config leaves the door with no subscriptions.
		assertTrue(push.configure(d, push.getConfig(context, false)));
		assertTrue(stored(door).isEmpty());
	}

	@Test
	public void devicesWaitForRenewalUntilUpdated() {
		// Before anything is saved, the list reads as null, not as an empty list.
		assertNull(push.getPushDeviceIds(context));
		push.savePushDeviceIds(context, Arrays.asList(1, 2, 3));
		// updateDevices removes the given ids from the saved list: 1, 2 and 3 minus 2 leaves 1 and
		// 3, in order.
		push.updateDevices(context, new ArrayList<Integer>(Collections.singletonList(2)));
		assertEquals(Arrays.asList(1, 3), push.getPushDeviceIds(context));
	}
}
