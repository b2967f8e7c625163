/*
 * Checks that a channel's video colour, read through VideoColorManager.getVideoColor, can be
 * changed, saved by device id with setVideoColor, and read back on that channel only. Answers from
 * both listeners go into results in arrival order. color(n) waits for the n-th answer, asserts
 * that its result is 0, and returns the colour.
 */
package com.mm.buss.color;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;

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
public class VideoColorManagerTest {
	private final List<Object[]> results = new ArrayList<Object[]>();
	private final ColorCallback.Listener got = new ColorCallback.Listener() {
		@Override
		public void onGetVideoColorResult(int result, AV_CFG_ChannelVideoColor color) {
			results.add(new Object[] { result, color });
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	/**
	 * A nonzero result fails the test here. The save answer holds no colour, so the test never
	 * passes its position, 2, to this method.
	 */
	private AV_CFG_ChannelVideoColor color(int count) throws Exception {
		StandIn.await(() -> results.size() >= count);
		assertEquals(0, results.get(count - 1)[0]);
		return (AV_CFG_ChannelVideoColor) results.get(count - 1)[1];
	}

	@Test
	public void colourIsSetByDeviceIdAndReadBackOnThatChannel() throws Exception {
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		VideoColorManager.getInstance().getVideoColor(nvr, 1, got);
		AV_CFG_ChannelVideoColor color = color(1);
		assertEquals(50, color.stuColor[0].nBrightness);
		color.stuColor[0].nBrightness = 80;
		color.stuColor[0].nSaturation = 35;
		// Takes the device id rather than the DeviceInfo. Its one-element answer becomes entry 2.
		VideoColorManager.getInstance().setVideoColor(nvr.getId(), 1, color, new ColorSettingCallback.Listener() {
			@Override
			public void onSetVideoColorResult(int result) {
				results.add(new Object[] { result });
			}
		});
		// Waits for exactly two answers before checking that the save succeeded.
		StandIn.await(() -> results.size() == 2);
		assertEquals(0, results.get(1)[0]);

		VideoColorManager.getInstance().getVideoColor(nvr, 1, got);
		AV_CFG_ChannelVideoColor read = color(3);
		// Only brightness and saturation were changed, so contrast and hue keep their 50.
		assertEquals(Arrays.asList(80, 50, 50, 35), Arrays.asList(read.stuColor[0].nBrightness,
				read.stuColor[0].nContrast, read.stuColor[0].nHue, read.stuColor[0].nSaturation));
		// Channel 0 still reads brightness 50, so the save touched only channel 1.
		VideoColorManager.getInstance().getVideoColor(nvr, 0, got);
		assertEquals(50, color(4).stuColor[0].nBrightness);
	}
}
