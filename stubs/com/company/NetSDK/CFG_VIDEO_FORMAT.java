package com.company.NetSDK;

/**
 * Stand-in for the device SDK's video format of one stream: compression (index into the app's names, 7 = H.264),
 * profile (1-based), size, frame rate, bit-rate control (0 CBR, 1 VBR), quality (1-based) and bit rate (kbit/s).
 */
public class CFG_VIDEO_FORMAT implements java.io.Serializable {
	public int emCompression = 7;
	public boolean abProfile = true;
	public int emProfile = 2;
	public int nWidth, nHeight;
	public float nFrameRate;
	public int emBitRateControl;
	public int emImageQuality = 4;
	public int nBitRate;
}
