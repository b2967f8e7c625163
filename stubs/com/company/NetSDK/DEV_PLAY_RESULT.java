package com.company.NetSDK;

/** Stand-in for the device SDK's stream result event (dwResultCode 1 = no permission). */
public class DEV_PLAY_RESULT implements java.io.Serializable {
	public long lPlayHandle;
	public int dwResultCode;
}
