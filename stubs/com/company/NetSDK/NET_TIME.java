package com.company.NetSDK;

/** Stand-in for the device SDK's date-time struct (device local time). */
public class NET_TIME implements java.io.Serializable {
	public int nYear, nMonth, nDay, nHour, nMinute, nSecond;
}
