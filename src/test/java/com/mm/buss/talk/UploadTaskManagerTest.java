/*
 * Tests UploadTaskManager, the shared talk manager, through its Listener. Each result is appended
 * to results, and start and stop wait until one arrives, then take it from the front. Only one
 * talk runs at a time: a second device is refused while one is active, stopping frees the slot,
 * and switchTalk moves the talk to another device.
 */
package com.mm.buss.talk;

import static org.junit.Assert.assertEquals;

import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;
import com.mm.params.TalkRequest;

import org.junit.After;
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
public class UploadTaskManagerTest {
	private final UploadTaskManager talks = UploadTaskManager.getInstance();
	/** { "start", result, channel, device id, error } or { "stop", result } */
	private final List<Object[]> results = new ArrayList<Object[]>();
	/**
	 * A shared wait condition that is true as soon as any result is queued.
	 */
	private final Callable<Boolean> answered = new Callable<Boolean>() {
		public Boolean call() {
			return !results.isEmpty();
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		talks.setListener(new UploadTaskManager.Listener() {
			@Override
			public void onStartTalkResult(int result, int channel, int deviceId, ErrorInfo info) {
				results.add(new Object[] { "start", result, channel, deviceId, info.errorCode });
			}

			@Override
			public void onStopTalkResult(int result) {
				results.add(new Object[] { "stop", result });
			}
		});
	}

	@After
	public void tearDown() {
		// The manager is a shared instance, so the listener is cleared to keep later tests from
		// writing into this instance's list.
		talks.setListener(null);
	}

	private Object[] start(DeviceInfo device) throws Exception {
		// Only the device is set; startTalk answers through the listener, and its result is taken
		// from there.
		TalkRequest request = new TalkRequest();
		request.device = device;
		talks.startTalk(request);
		StandIn.await(answered);
		return results.remove(0);
	}

	private Object[] stop() throws Exception {
		talks.stopTalk(new TalkRequest());
		StandIn.await(answered);
		return results.remove(0);
	}

	@Test
	public void oneTalkAtATimeUntilStopped() throws Exception {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		DeviceInfo camera = StandIn.device("Camera", "localhost", "37778", "admin123");
		Object[] r = start(nvr);
		assertEquals(0, r[1]);
		assertEquals(-1, r[2]);
		assertEquals(nvr.getId(), r[3]);
		assertEquals(nvr.getId(), talks.getTalkDeviceId());

		// While the recorder talks, starting the camera gives -4, and the recorder stays the talk
		// device.
		assertEquals(-4, start(camera)[1]);
		assertEquals(nvr.getId(), talks.getTalkDeviceId());

		assertEquals(0, stop()[1]);
		// After stop, the talk device id reads -1.
		assertEquals(-1, talks.getTalkDeviceId());
		assertEquals(0, start(camera)[1]);

		// switchTalk moves the active talk from the camera to the recorder, with result 0.
		talks.switchTalk(nvr, -1);
		StandIn.await(answered);
		assertEquals(0, results.remove(0)[1]);
		assertEquals(nvr.getId(), talks.getTalkDeviceId());
		assertEquals(0, stop()[1]);
	}

	@Test
	public void failedLoginIsReportedWithItsError() throws Exception {
		// The wrong password fails the login: the result is -3, and slot 4 carries the login error
		// code.
		Object[] failed = start(StandIn.device("Wrong", "127.0.0.1", "37777", "bad"));
		assertEquals(-3, failed[1]);
		assertEquals(-2147483548, failed[4]);
		assertEquals(-1, talks.getTalkDeviceId());
	}

}
