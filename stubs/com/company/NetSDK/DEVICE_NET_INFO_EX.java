package com.company.NetSDK;

/** Stand-in for the device SDK's LAN search answer (NUL-padded strings; byInitStatus bit 0 set = not initialised; byPwdResetWay bit 1 = reset by mail). */
public class DEVICE_NET_INFO_EX implements java.io.Serializable {
	public byte[] szSerialNo = new byte[48];
	public byte[] szIP = new byte[64];
	public byte[] szMac = new byte[40];
	public byte byInitStatus;
	public byte byPwdResetWay;
}
