package com.company.NetSDK;

/** Stand-in for the device SDK's schedule period; dwRecordMask bits: 1 motion, 2 alarm, 4 regular (flash light: 1 = on). */
public class CFG_TIME_SECTION implements java.io.Serializable {
	public int dwRecordMask;
	public int nBeginHour, nBeginMin, nBeginSec, nEndHour, nEndMin, nEndSec;

	/** A week of 6 periods a day, day 0 = Sunday. */
	public static CFG_TIME_SECTION[][] week() {
		CFG_TIME_SECTION[][] w = new CFG_TIME_SECTION[7][6];
		for (CFG_TIME_SECTION[] day : w) {
			for (int i = 0; i < day.length; i++) {
				day[i] = new CFG_TIME_SECTION();
			}
		}
		return w;
	}
}
