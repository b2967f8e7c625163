/*
 * Exercises the alarm layer against devices made by StandIn. It covers alarm-input settings
 * through AlarmInConfigManager and GetAlarmInConfigTask, alarm outputs through AlarmOutManager,
 * and the ability probe of AlarmAbilityTask. Every callback appends an Object[] to the shared
 * results list, and next(count) waits until that many answers exist. Each test therefore reads
 * answers by their position in arrival order. The recorder is made in setUp right after
 * StandIn.reset(), and the tests rely on the values it starts with, such as two outputs that are
 * both off.
 */
package com.mm.buss.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class AlarmConfigTest {
	/**
	 * Answers in arrival order, and next(n) returns element n-1. Every answer is counted,
	 * including ones a test never inspects, so the positions stay aligned.
	 */
	private final List<Object[]> results = new ArrayList<Object[]>();
	private DeviceInfo nvr;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
	}

	/**
	 * Waits for at least count answers and returns the count-th, counting from 1. Calling it again
	 * with the same count returns the same answer without waiting, which is how a test reads a
	 * second field of one answer.
	 */
	private Object[] next(int count) throws Exception {
		StandIn.await(() -> results.size() >= count);
		return results.get(count - 1);
	}

	/**
	 * Tags each answer with name, so a test can tell which registered listener was called. Get
	 * answers carry the result, the two Integer values, and the info, while set answers carry only
	 * the result.
	 */
	private AlarmInConfigManager.AlarmInConfigListener listener(final String name) {
		return new AlarmInConfigManager.AlarmInConfigListener() {
			@Override
			public void onGetAlarmInConfig(int result, LoginHandle h, Integer alarmIn, Integer alarmOut, CFG_ALARMIN_INFO info) {
				results.add(new Object[] { name, result, alarmIn, alarmOut, info });
			}

			@Override
			public void onSetAlarmInConfig(int result) {
				results.add(new Object[] { name, result });
			}
		};
	}

	@Test
	public void alarmInputWithItsLinkageIsSavedAndReadBackByTheLastListener() throws Exception {
		AlarmInConfigManager manager = AlarmInConfigManager.getInstance();
		// Two listeners are registered, and the test expects every answer on "page", the one added
		// last, and none on "list".
		manager.addListener(listener("list"));
		manager.addListener(listener("page"));
		manager.requestAlarmInConfig(nvr, 1);
		// First answer: result 0 on "page", with both Integer values 2 for this recorder's channel
		// 1.
		assertEquals(Arrays.asList("page", 0, 2, 2), Arrays.asList(next(1)).subList(0, 4));
		CFG_ALARMIN_INFO info = (CFG_ALARMIN_INFO) next(1)[4];
		info.bEnable = true;
		info.nAlarmType = 1;
		CFG_ALARM_MSG_HANDLE linkage = info.stuEventHandler;
		linkage.bRecordEnable = true;
		// Sets the bit for index 2 in dwRecordMask, which bitmaskToIndices reads back below as
		// {2}. The next call sets indices 0 and 1 in the alarm-out mask the same way.
		DataUtils.indicesToBitmask(new int[] { 2 }, linkage.dwRecordMask);
		linkage.bAlarmOutEn = true;
		DataUtils.indicesToBitmask(new int[] { 0, 1 }, linkage.dwAlarmOutMask);
		linkage.nAlarmOutLatch = 30;
		// Saves channel 1; its answer is the second entry, carrying only "page" and result 0.
		manager.setAlarmInConfig(nvr, 1, info);
		assertEquals(Arrays.asList("page", 0), Arrays.asList(next(2)));

		// Reads channel 1 through the task directly, outside the manager's listeners, to confirm
		// that the save reached the device.
		new GetAlarmInConfigTask(nvr, 1, new GetAlarmInConfigTask.OnResultListener() {
			@Override
			public void onResult(int result, CFG_ALARMIN_INFO read) {
				results.add(new Object[] { "push", result, read });
			}
		}).execute();
		CFG_ALARMIN_INFO read = (CFG_ALARMIN_INFO) next(3)[2];
		assertTrue(read.bEnable && read.stuEventHandler.bRecordEnable && read.stuEventHandler.bAlarmOutEn);
		assertEquals(1, read.nAlarmType);
		assertArrayEquals(new int[] { 2 }, DataUtils.bitmaskToIndices(read.stuEventHandler.dwRecordMask));
		assertArrayEquals(new int[] { 0, 1 }, DataUtils.bitmaskToIndices(read.stuEventHandler.dwAlarmOutMask));
		assertEquals(30, read.stuEventHandler.nAlarmOutLatch);
		// Channel 0 still reads as disabled, so the save on channel 1 changed only that channel.
		manager.requestAlarmInConfig(nvr, 0);
		assertFalse(((CFG_ALARMIN_INFO) next(4)[4]).bEnable);
		// No answer at all went to the first listener.
		for (Object[] r : results) {
			assertFalse("list".equals(r[0]));
		}
	}

	@Test
	public void alarmOutputsAreSwitchedAndReadBack() throws Exception {
		// One listener serves every read. The setAlarmOut listener below stores null in place of
		// the device id, so all answers keep the shape {result, id, outputs}.
		AlarmCallback.Listener got = new AlarmCallback.Listener() {
			@Override
			public void onAlarmOutResult(int result, int deviceId, ALARM_CONTROL[] outputs) {
				results.add(new Object[] { result, deviceId, outputs });
			}
		};
		AlarmOutManager.getInstance().getAlarmOut(nvr, got);
		// A read answers with result 0 and the device's own id.
		assertEquals(Arrays.asList(0, nvr.getId()), Arrays.asList(next(1)).subList(0, 2));
		ALARM_CONTROL[] outputs = (ALARM_CONTROL[]) next(1)[2];
		assertEquals(2, outputs.length);
		assertEquals(Arrays.asList(0, 0), Arrays.asList((int) outputs[0].state, (int) outputs[1].state));
		// Switches on only the second output; the whole array goes to setAlarmOut.
		outputs[1].state = 1;
		AlarmOutManager.getInstance().setAlarmOut(nvr, outputs, new AlarmOutTask.OnAlarmOutListener() {
			@Override
			public void onAlarmOutResult(int result, ALARM_CONTROL[] states) {
				results.add(new Object[] { result, null, states });
			}
		});
		assertEquals(0, next(2)[0]);
		assertEquals(1, ((ALARM_CONTROL[]) next(2)[2])[1].state);
		// A fresh read shows that output 0 is still off and output 1 is on.
		AlarmOutManager.getInstance().getAlarmOut(nvr, got);
		ALARM_CONTROL[] read = (ALARM_CONTROL[]) next(3)[2];
		assertEquals(Arrays.asList(0, 1), Arrays.asList((int) read[0].state, (int) read[1].state));

		// A door device on another port still answers with result 0, but with an empty output
		// array.
		DeviceInfo door = StandIn.device("Door", "127.0.0.1", "37779", "admin123");
		AlarmOutManager.getInstance().getAlarmOut(door, got);
		assertEquals(0, next(4)[0]);
		assertEquals(0, ((ALARM_CONTROL[]) next(4)[2]).length);
	}

	@Test
	public void abilityProbeGivesAlarmInputCountAndFlashLight() throws Exception {
		AlarmAbilityTask.AbilityListener got = new AlarmAbilityTask.AbilityListener() {
			@Override
			public void onGetAlarmAbility(int result, int alarmInCount, boolean flashLightEnabled) {
				results.add(new Object[] { result, alarmInCount, flashLightEnabled });
			}
		};
		// The recorder reports two alarm inputs and no flash light.
		new AlarmAbilityTask(nvr, got).execute(new String[0]);
		assertEquals(Arrays.asList(0, 2, false), Arrays.asList(next(1)));
		// The camera, reached through "localhost", reports one input and a flash light.
		new AlarmAbilityTask(StandIn.device("Camera", "localhost", "37778", "admin123"), got).execute(new String[0]);
		assertEquals(Arrays.asList(0, 1, true), Arrays.asList(next(2)));
		// Port 37999 has no device. The answer carries -2147483540, the same code the "Gone" login
		// gets in DeviceLoginManagerTest.
		new AlarmAbilityTask(StandIn.device("Gone", "127.0.0.1", "37999", "admin123"), got).execute(new String[0]);
		assertEquals(-2147483540, next(3)[0]);
	}
}
