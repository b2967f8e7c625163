/*
 * Checks that getDisplayName turns a file name that starts with yyyyMMddHHmmss into "yyyy-MM-dd
 * HH:mm:ss", and otherwise returns the bare file name.
 */
package com.mm.logic.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {
	@Test
	public void localFilesAreTitledWithTheTimeTheirNameBeginsWith() {
		assertEquals("2024-03-05 17:08:09", TimeUtils.getDisplayName("/sdcard/snapshot/video/20240305170809.dav"));
		assertEquals("clip.dav", TimeUtils.getDisplayName("/sdcard/snapshot/video/clip.dav"));
	}
}
