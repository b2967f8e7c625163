package com.company.NetSDK;

/** Stand-in for the device SDK's video colour (each 0..100). */
public class AV_CFG_VideoColor implements java.io.Serializable {
	public int nBrightness = 50, nContrast = 50, nHue = 50, nSaturation = 50;
}
