package com.company.NetSDK;

/** Stand-in for the device SDK's device message callback (one global slot, see INetSDK.SetDVRMessCallBack). */
public interface CB_fMessageCallBack {
	boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pBuf, int dwBufLen);
}
