package com.company.NetSDK;

/** Stand-in for the device SDK's lost-connection callback (one global slot, see INetSDK.SetDisConnectCallBack). */
public interface CB_fDisConnect {
	void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
