package com.company.NetSDK;

/** Stand-in for the device SDK's door-station call state callback. */
public interface CB_fVTPCallStateCallBack {
	void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO info);
}
