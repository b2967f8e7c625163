/*
 * Drives EncodeConfigManager through the single listener set in setUp. It loads a channel's encode
 * settings, changes resolution and profile on the device, then changes bit rate and stream
 * switches locally and saves them with a channel name. Each callback appends an entry tagged
 * "load", "list", "set" or "save", and next(n) waits for the n-th. After a load, the manager holds
 * the parsed limits in getEncodeConfig and the raw CFG_ENCODE_INFO in getEncodeInfo, which the
 * local setters change before saveConfig sends it.
 */
package com.mm.buss.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;
import com.mm.encode.StreamConfig;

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
public class EncodeConfigManagerTest {
	private final EncodeConfigManager manager = EncodeConfigManager.getInstance();
	private final List<Object[]> results = new ArrayList<Object[]>();

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		manager.setListener(new EncodeConfigManager.ConfigListener() {
			@Override
			public void onEncodeConfigResult(int result, CFG_ENCODE_INFO info, EncodeConfig config, ImageEncodeConfig picture) {
				// Load answers must arrive on the main looper.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add(new Object[] { "load", result, info });
			}

			@Override
			public void onEncodeConfigListResult(int result, CFG_ENCODE_INFO info, EncodeConfig config,
					ImageEncodeConfig picture, ArrayList<String> channelNames) {
				results.add(new Object[] { "list", result, info, channelNames });
			}

			@Override
			public void onSetResult(int result) {
				results.add(new Object[] { "set", result });
			}

			@Override
			public void onSaveResult(int result) {
				results.add(new Object[] { "save", result });
			}
		});
	}

	private Object[] next(int count) throws Exception {
		StandIn.await(() -> results.size() >= count);
		return results.get(count - 1);
	}

	@Test
	public void encodeIsReadWithItsLimitsChangedOnTheDeviceSavedAndReadBack() throws Exception {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		// This request answers through the list callback, which also carries the channel names.
		manager.requestEncodeConfig(nvr, 1);
		assertEquals(Arrays.asList("list", 0), Arrays.asList(next(1)).subList(0, 2));
		assertEquals(Arrays.asList("Channel 1", "Channel 2", "Channel 3", "Channel 4"), next(1)[3]);
		StreamConfig main = manager.getEncodeConfig().mainStreams[0], extra = manager.getEncodeConfig().extraStreams[0];
		assertEquals(Arrays.asList("1080P", "720P", "D1"), main.resolutions);
		assertEquals(Arrays.asList(EncodeTypes.profileNames), main.encodeTypes);
		assertEquals(Arrays.asList(25, 1024, 8192), Arrays.asList(main.maxFrameRate, main.minBitRate, main.maxBitRate));
		// Choices run by doubling from the minimum of 1024 to the maximum of 8192, giving 1024,
		// 2048, 4096 and 8192. The 3000 passed in between adds no entry of its own.
		assertEquals(Arrays.asList("1024", "2048", "4096", "8192"), BitRateUtil.getBitRates(main.minBitRate, 3000, main.maxBitRate));
		assertEquals(Arrays.asList("D1", "CIF"), extra.resolutions);
		assertEquals(1024, extra.maxBitRate);
		CFG_VIDEO_FORMAT f = manager.getEncodeInfo().stuMainStream[0].stuVideoFormat;
		assertEquals("1080P", ResolutionUtil.getResolutionName(f.nWidth, f.nHeight));
		// emProfile counts from 1 into profileNames. "H.264H", set below, reads back as 4.
		assertEquals("H.264", EncodeTypes.profileNames[f.emProfile - 1]);

		// Each change on the device yields two answers: the set result, then a reload whose info
		// shows the change, here at 1280 by 720.
		manager.setResolution(nvr, 1, true, "720P");
		assertEquals(Arrays.asList("set", 0), Arrays.asList(next(2)));
		assertEquals(0, next(3)[1]);
		f = ((CFG_ENCODE_INFO) next(3)[2]).stuMainStream[0].stuVideoFormat;
		assertEquals(Arrays.asList(1280, 720), Arrays.asList(f.nWidth, f.nHeight));
		// This change's set answer is entry 4 and its reload is entry 5.
		manager.setEncodeMode(nvr, 1, true, "H.264H");
		assertEquals(4, ((CFG_ENCODE_INFO) next(5)[2]).stuMainStream[0].stuVideoFormat.emProfile);

		// These two only change the held settings, so nothing is answered until saveConfig
		// produces entry 6.
		manager.setBitRate(true, 2048);
		manager.setVideoEnable(false, false);
		manager.saveConfig(nvr, 1, "Gate", manager.getEncodeInfo());
		assertEquals(Arrays.asList("save", 0), Arrays.asList(next(6)));
		// The reload's channel names show "Gate" at index 1, the name saved with channel 1.
		manager.requestEncodeConfig(nvr, 1);
		assertEquals("Gate", ((List<?>) next(7)[3]).get(1));
		CFG_ENCODE_INFO read = (CFG_ENCODE_INFO) next(7)[2];
		assertEquals(2048, read.stuMainStream[0].stuVideoFormat.nBitRate);
		assertEquals(1280, read.stuMainStream[0].stuVideoFormat.nWidth);
		assertFalse(read.stuExtraStream[0].bVideoEnable || read.stuExtraStream[0].bAudioEnable);
	}

	@Test
	public void failedLoadStillHandsTheListScreenChannelNames() throws Exception {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "wrong");
		manager.requestEncodeConfig(nvr, 0);
		// A wrong password fails the load with -2147483548, yet the list answer still carries
		// channel names.
		assertEquals(-2147483548, next(1)[1]);
		assertNotNull(next(1)[3]);
	}
}
