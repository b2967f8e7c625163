/*
 * Covers two ways CloudManager brings devices in: QR text made by encodeDevices and read by
 * parseScanResult, and a cloud account load through loadDevices that answers on a CloudCallback.
 * The integer passed to parseScanResult and loadDevices selects a device kind. The tests expect
 * kind 1 to hold door devices, stored as ModuleDeviceInfo and kept apart from kind 0.
 */
package com.mm.buss.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.buss.StandIn;
import com.mm.buss.cloud.callback.CloudCallback;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.ModuleDeviceInfo;
import com.mm.logic.utility.PasswordUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class CloudManagerTest {
	private final CloudManager cloud = CloudManager.getInstance();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void qrTextImportsNothingStoredAlreadyNorIntoTheOtherKind() {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		ChannelManager.getInstance().addChannel(nvr.getId(), 4, "Cam ");
		String qr = cloud.encodeDevices(new ArrayList<DeviceInfo>(Collections.singletonList(nvr)));

		// The recorder is already stored, so reading its own QR text back as kind 0 imports
		// nothing and yields an empty list.
		assertEquals(Collections.emptyList(), cloud.parseScanResult(qr, 0));
		// Kind 1 refuses the recorder and yields the single entry MODULE_ERROR.
		assertEquals(Collections.singletonList(CloudManager.MODULE_ERROR), cloud.parseScanResult(qr, 1));
		// Text not made by encodeDevices yields SCAN_FAILED.
		assertEquals(Collections.singletonList(CloudManager.SCAN_FAILED), cloud.parseScanResult("STANDINNVR001", 0));
	}

	@Test
	public void cloudAccountRefusesAWrongPasswordAndStoresDoorsApart() throws Exception {
		final List<Object[]> results = new ArrayList<Object[]>();
		CloudCallback callback = new CloudCallback() {
			@Override
			public void onCloudDevicesLoaded(int result, List<DeviceInfo> devices) {
				// The callback and answered both lock results, so the check inside StandIn.await
				// sees each addition.
				synchronized (results) {
					results.add(new Object[] { result, devices });
				}
			}
		};
		Callable<Boolean> answered = new Callable<Boolean>() {
			public Boolean call() {
				synchronized (results) {
					return !results.isEmpty();
				}
			}
		};
		// A wrong password gives result 2. remove(0) empties the list, so answered waits afresh
		// for the next load.
		cloud.loadDevices(RuntimeEnvironment.getApplication(), "demo@example.com", "wrong", 0, false, callback);
		StandIn.await(answered);
		assertEquals(2, results.remove(0)[0]);

		// With the encoded password and kind 1, the load succeeds with two devices. One lands in
		// kind 0, and one door lands in kind 1 with its own port.
		cloud.loadDevices(RuntimeEnvironment.getApplication(), "demo@example.com", PasswordUtility.encode("demo123"), 1,
				false, callback);
		StandIn.await(answered);
		assertEquals(0, results.get(0)[0]);
		assertEquals(2, ((List<?>) results.get(0)[1]).size());
		assertEquals(1, cloud.getDevices(0, RuntimeEnvironment.getApplication()).size());
		List<DeviceInfo> doors = cloud.getDeviceList(1, RuntimeEnvironment.getApplication());
		assertEquals(1, doors.size());
		assertTrue(doors.get(0) instanceof ModuleDeviceInfo);
		assertEquals("its own port", "37779", doors.get(0).getPort());
	}
}
