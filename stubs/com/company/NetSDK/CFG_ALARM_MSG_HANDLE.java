package com.company.NetSDK;

/**
 * Stand-in for the device SDK's event handler (linkage of an alarm or detection): record, alarm-out and
 * snapshot channel masks (bit i%32 of word i/32), flash light, latches and the arming schedule.
 */
public class CFG_ALARM_MSG_HANDLE implements java.io.Serializable {
	public boolean abRecordMask = true, abAlarmOutMask = true, abSnapshot = true, abFlashEn = true;
	public int[] dwRecordMask = new int[16], dwAlarmOutMask = new int[16], dwSnapshot = new int[16];
	public boolean bRecordEnable, bAlarmOutEn, bSnapshotEn, bFlashEnable;
	public int nEventLatch = 5, nRecordLatch = 10, nAlarmOutLatch = 10, nFlashLatch = 10;
	public Schedule stuTimeSection = new Schedule();

	/** The arming schedule: 7 days of 6 periods. */
	public static class Schedule implements java.io.Serializable {
		public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
	}
}
