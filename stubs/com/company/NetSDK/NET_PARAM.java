package com.company.NetSDK;

/** Stand-in for the device SDK's network timing parameters (milliseconds). */
public class NET_PARAM implements java.io.Serializable {
	public int nWaittime, nConnectTime, nSubConnectSpaceTime, nGetConnInfoTime;
}
