/*
 * Tests motion-detect settings through the MotionDetectConfig facade. Its setters fill a
 * CFG_MOTION_INFO, and its reads and saves answer on a MotionConfigManager listener. Reads answer
 * {result, alarmOutCount, info} and saves answer {result}, and next(n) waits for the n-th in
 * arrival order. One test saves a full set on channel 2 and checks it channel by channel. The
 * other checks that refused saves leave the device as it was.
 */
package com.mm.buss.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfig;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class MotionConfigManagerTest {
	private final MotionDetectConfig facade = MotionDetectConfig.getInstance();
	private final List<Object[]> results = new ArrayList<Object[]>();
	private final MotionConfigManager.MotionConfigListener listener = new MotionConfigManager.MotionConfigListener() {
		@Override
		public void onGetMotionConfig(int result, LoginHandle loginHandle, int alarmOutCount, CFG_MOTION_INFO info) {
			results.add(new Object[] { result, alarmOutCount, info });
		}

		@Override
		public void onSetMotionConfig(int result) {
			results.add(new Object[] { result });
		}
	};
	private DeviceInfo nvr;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
	}

	private Object[] next(int count) throws Exception {
		StandIn.await(() -> results.size() >= count);
		return results.get(count - 1);
	}

	@Test
	public void regionPeriodsAndLinkageAreSavedPerChannelAndReadBack() throws Exception {
		facade.getMotionConfig(nvr, 2, listener);
		assertEquals(0, next(1)[0]);
		// The recorder reports an alarm-out count of 2.
		assertEquals(2, next(1)[1]);
		CFG_MOTION_INFO info = (CFG_MOTION_INFO) next(1)[2];
		// The region starts with its last cell, [17][21], set, in the same 18 by 22 size used
		// below.
		assertEquals(1, info.byRegion[17][21]);
		byte[][] region = new byte[18][22];
		region[3][4] = 1;
		// Replaces the whole region: after the save only [3][4] is set, and [17][21] reads 0.
		facade.setDetectRegion(info, region);
		facade.setSenseLevel(info, 5);
		// The table is indexed by day, then by section. Section 2 of day 1 is given hours 8 to 12
		// and record mask 1.
		CFG_TIME_SECTION[][] week = CFG_TIME_SECTION.week();
		week[1][2].dwRecordMask = 1;
		week[1][2].nBeginHour = 8;
		week[1][2].nEndHour = 12;
		facade.setTimeSection(info, week);
		facade.setEnable(info, true);
		// The indices become bits of the record mask, which bitmaskToIndices reads back as {0, 3}.
		// The alarm-out mask gets index 1 the same way.
		facade.setRecordMask(info, new int[] { 0, 3 });
		facade.setAlarmOutMask(info, new int[] { 1 });
		facade.setMotionConfig(nvr, 2, info, listener);
		assertEquals(0, next(2)[0]);

		facade.getMotionConfig(nvr, 2, listener);
		CFG_MOTION_INFO read = (CFG_MOTION_INFO) next(3)[2];
		assertTrue(read.bEnable);
		assertEquals(1, read.byRegion[3][4]);
		assertEquals(0, read.byRegion[17][21]);
		assertEquals(5, read.nSenseLevel);
		assertEquals(8, read.stuTimeSection[1][2].nBeginHour);
		assertEquals(12, read.stuTimeSection[1][2].nEndHour);
		// Sections that were not set keep a record mask of 0.
		assertEquals(0, read.stuTimeSection[1][0].dwRecordMask);
		assertArrayEquals(new int[] { 0, 3 }, DataUtils.bitmaskToIndices(read.stuEventHandler.dwRecordMask));
		assertArrayEquals(new int[] { 1 }, DataUtils.bitmaskToIndices(read.stuEventHandler.dwAlarmOutMask));
		// Channel 1 keeps the default region, so the save on channel 2 did not reach it.
		facade.getMotionConfig(nvr, 1, listener);
		assertEquals(1, ((CFG_MOTION_INFO) next(4)[2]).byRegion[17][21]);
	}

	@Test
	public void refusedSaveIsReportedAndLeavesTheDeviceAsItWas() throws Exception {
		facade.getMotionConfig(nvr, 0, listener);
		CFG_MOTION_INFO info = (CFG_MOTION_INFO) next(1)[2];
		facade.setEnable(info, true);
		// Saving to channel 4 is refused with a nonzero result.
		facade.setMotionConfig(nvr, 4, info, listener);
		assertNotEquals(0, next(2)[0]);
		// Same address and port but another password, so the save fails with -2147483548, the
		// wrong-password code.
		DeviceInfo stale = StandIn.device("Old", "127.0.0.1", "37777", "old-password");
		facade.setMotionConfig(stale, 0, info, listener);
		assertEquals(-2147483548, next(3)[0]);
		facade.getMotionConfig(nvr, 0, listener);
		// Channel 0 still reads as disabled, so neither refused save changed it.
		assertEquals(false, ((CFG_MOTION_INFO) next(4)[2]).bEnable);
	}
}
