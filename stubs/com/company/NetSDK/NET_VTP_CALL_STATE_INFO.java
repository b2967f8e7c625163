package com.company.NetSDK;

/** Stand-in for the device SDK's door-station call state event (1 or 7 = hung up). */
public class NET_VTP_CALL_STATE_INFO implements java.io.Serializable {
	public int emCallState;
}
