package com.company.NetSDK;

/** Stand-in for the device SDK's per-channel video colour config ("VideoColor"). */
public class AV_CFG_ChannelVideoColor implements java.io.Serializable {
	public AV_CFG_VideoColor[] stuColor = { new AV_CFG_VideoColor() };
}
