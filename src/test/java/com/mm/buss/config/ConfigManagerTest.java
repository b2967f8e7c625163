/*
 * Tests ConfigManager's generic read and save of a configuration named by a string, here
 * "FlashLight", through the listener registered in setUp. A read answers {result, config} and a
 * save answers {result}, and next(n) returns the n-th answer in arrival order. The camera has this
 * configuration and keeps a change to it, while the recorder has none and refuses both the read
 * and the save.
 */
package com.mm.buss.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ConfigManagerTest {
	private final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		ConfigManager.getInstance().addListener(new ConfigManager.ConfigListener() {
			@Override
			public void onGetConfig(int result, int channel, Object config) {
				results.add(new Object[] { result, config });
			}

			@Override
			public void onConfigSaved(int result) {
				results.add(new Object[] { result });
			}
		});
	}

	private Object[] next(int count) throws Exception {
		StandIn.await(() -> results.size() >= count);
		return results.get(count - 1);
	}

	@Test
	public void flashLightIsSavedByNameAndADeviceWithoutOneRefusesIt() throws Exception {
		ConfigManager manager = ConfigManager.getInstance();
		DeviceInfo camera = StandIn.device("Camera", "localhost", "37778", "admin123");
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		// The caller passes an empty CFG_FLASH_LIGHT to be filled. The camera's time section
		// [3][0] starts at hour 18.
		manager.requestConfig(camera, 0, "FlashLight", new CFG_FLASH_LIGHT());
		assertEquals(0, next(1)[0]);
		CFG_FLASH_LIGHT light = (CFG_FLASH_LIGHT) next(1)[1];
		assertEquals(18, light.stuTimeSection[3][0].nBeginHour);
		light.bEnable = true;
		light.stuTimeSection[3][0].nBeginHour = 19;
		// Saves the changed object under the same name and channel; a later read shows the enable
		// flag and hour 19.
		manager.setConfig(camera, 0, "FlashLight", light);
		assertEquals(0, next(2)[0]);
		manager.requestConfig(camera, 0, "FlashLight", new CFG_FLASH_LIGHT());
		CFG_FLASH_LIGHT read = (CFG_FLASH_LIGHT) next(3)[1];
		assertTrue(read.bEnable);
		assertEquals(19, read.stuTimeSection[3][0].nBeginHour);

		CFG_FLASH_LIGHT given = new CFG_FLASH_LIGHT();
		// On failure the answer hands back the very object that was passed in, not a new one.
		manager.requestConfig(nvr, 0, "FlashLight", given);
		assertNotEquals(0, next(4)[0]);
		assertSame(given, next(4)[1]);
		// Saving the camera's settings to the recorder fails as well.
		manager.setConfig(nvr, 0, "FlashLight", light);
		assertNotEquals(0, next(5)[0]);
	}
}
