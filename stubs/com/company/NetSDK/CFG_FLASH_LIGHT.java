package com.company.NetSDK;

/** Stand-in for the device SDK's flash light config ("FlashLight"): per weekday period [d][0], dwRecordMask 1 = on. */
public class CFG_FLASH_LIGHT implements java.io.Serializable {
	public boolean bEnable;
	public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
