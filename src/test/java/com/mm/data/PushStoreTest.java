/*
 * Exercises push rules in ClockSync that expire, per-serial policies in PolicyManager, and
 * UnreadPushCounter, which reads push messages from the "pushMessage" SharedPreferences. @Before
 * initialises and loads AppManager before any of them is used.
 */
package com.mm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.policy.PolicyEntry;
import com.mm.policy.PolicyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PushStoreTest {

	@Before
	public void openDatabase() {
		AppManager.getInstance().init(RuntimeEnvironment.getApplication());
		AppManager.getInstance().load();
	}

	@Test
	public void pushRulesAreFoundUntilTheirTimeRunsOut() {
		ClockSync rules = ClockSync.getInstance();
		long now = 1000000L;
		assertFalse(rules.isReady());
		// As the assertions use them, the second argument is the device key for getPushRules and
		// hasPushConfig, the fourth is the event type, the fifth is the push type, and the last is
		// when the rule runs out. Rule 0 ran out at now - 1.
		rules.addPushRule(new PushRule(7, 1, "uuid-1", "VideoMotion", 2, now + 500));
		rules.addPushRule(new PushRule(0, 1, "uuid-1", "AlarmLocal", 2, now - 1));
		rules.addPushRule(new PushRule(9, 2, "uuid-2", "VideoMotion", 3, now + 500));

		// Lookups ignore expiry: both rules of device 1 count, the expired one included, until
		// checkTime removes it.
		assertEquals(2, rules.getPushRules(1).size());
		assertEquals(3, rules.getPushRule(9, "VideoMotion").getPushType());
		assertNull(rules.getPushRule(7, "VideoBlind"));
		assertTrue(rules.hasPushConfig(1));

		// checkTime(now) drops rule 0, since now - 1 < now, and returns true; the second call
		// finds nothing left to drop and returns false.
		assertTrue(rules.checkTime(now));
		assertNull(rules.getPushRule(0, "AlarmLocal"));
		assertFalse(rules.checkTime(now));

		rules.removePushRules(1);
		assertFalse(rules.hasPushConfig(1));
		assertTrue(rules.hasPushConfig(2));
		// isReady is expected to be false before any checkTime and true by the end.
		assertTrue(rules.isReady());
	}

	@Test
	public void policiesAreSavedPerSerialUntilReset() {
		PolicyManager policies = PolicyManager.getInstance();
		policies.savePolicy("SN1", 1);
		policies.savePolicy("SN2", 1);
		// Saving SN1 again replaces its entry with strategy 3 and places it after SN2.
		policies.savePolicy("SN1", 3);

		List<PolicyEntry> entries = policies.getEntries();
		assertEquals(2, entries.size());
		assertEquals("SN2", entries.get(0).getSn());
		assertEquals("SN1", entries.get(1).getSn());
		assertEquals(3, entries.get(1).getStrategy());

		// State 2 hides the entry from getEntries, and saving SN2 again brings it back.
		policies.setState(entries.get(0).getId(), 2);
		assertEquals(1, policies.getEntries().size());
		policies.savePolicy("SN2", 4);
		assertEquals(2, policies.getEntries().size());
	}

	@Test
	public void unreadPushesAreCountedAndClearedPerDevice() {
		Context context = RuntimeEnvironment.getApplication();
		// Messages as PushDataCenter stores them: name::deviceId::channel::type::time::rule::pushType::key::read
		SharedPreferences prefs = context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		// "first" and "last" bound the keys 0 to 2 that the counter reads; the values are
		// committed before the counter is created.
		prefs.edit().putString("0", "Front::1::0::VideoMotion::t0::r::2::0::0")
				.putString("1", "Door::2::0::FaceDetection::t1::r::2::1::1")
				.putString("2", "Front::1::1::AlarmLocal::t2::r::2::2::0")
				.putInt("first", 0).putInt("last", 3).commit();
		UnreadPushCounter counter = UnreadPushCounter.getInstance(context);
		counter.increment();
		counter.increment();
		assertEquals(2, counter.getCount());

		assertEquals(3, counter.getMessages("all").size());
		// Messages are expected newest first, so key "2" (Front::1::1) leads.
		assertTrue(counter.getMessages("all").get(0).startsWith("Front::1::1"));
		assertEquals(1, counter.getMessages("other").size());
		assertEquals(1, counter.getMessages("FaceDetection").size());

		// clear(1) is expected to remove every message whose second field is 1 and to reset the
		// count to 0.
		counter.clear(1);
		assertEquals(Arrays.asList("Door::2::0::FaceDetection::t1::r::2::1::1"), counter.getMessages("all"));
		assertEquals(0, counter.getCount());
		counter.deleteMessages("FaceDetection");
		assertTrue(counter.getMessages("all").isEmpty());
	}
}
