package com.company.NetSDK;

/** Stand-in for the device SDK's alarm input/output state (state 1 = on). */
public class ALARM_CONTROL implements java.io.Serializable {
	public short index;
	public short state;
}
