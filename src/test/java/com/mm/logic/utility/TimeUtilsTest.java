package com.mm.logic.utility;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.CFG_TIME_SECTION;

import org.junit.Test;

public class TimeUtilsTest {
	@Test
	public void localFilesAreTitledWithTheTimeTheirNameBeginsWith() {
		assertEquals("2024-03-05 17:08:09", TimeUtils.getDisplayName("/sdcard/snapshot/video/20240305170809.dav"));
		assertEquals("clip.dav", TimeUtils.getDisplayName("/sdcard/snapshot/video/clip.dav"));
	}

	@Test
	public void timeSectionsAreShownInTheFormTheSchedulePageParses() {
		CFG_TIME_SECTION s = new CFG_TIME_SECTION();
		s.nBeginHour = 7;
		s.nEndHour = 19;
		s.nEndMin = 30;
		assertEquals("07:00:00-19:30:00", TimeUtils.formatTimeSection(s));
	}
}
