package com.company.NetSDK;

/** Stand-in for the device SDK's motion detection config ("MotionDetect", per video channel). */
public class CFG_MOTION_INFO implements java.io.Serializable {
	public boolean bEnable;
	/** true: the grid and sensitivity of stuRegion[0] apply; false: the top-level ones. */
	public boolean abDetectRegion;
	public int nMotionRow = 18, nMotionCol = 22, nSenseLevel = 3;
	public byte[][] byRegion = new byte[32][32];
	public Region[] stuRegion = { new Region(), new Region(), new Region(), new Region() };
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
	public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();

	/** One detection window with its own grid and sensitivity. */
	public static class Region implements java.io.Serializable {
		public int nMotionRow = 18, nMotionCol = 22, nSenseLevel = 3;
		public byte[][] byRegion = new byte[32][32];
	}
}
