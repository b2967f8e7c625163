package com.company.NetSDK;

/** Stand-in for the device SDK's record file entry: channel, span, type (0 regular, 1 alarm, 2 motion, 3 picture) and size in KB. */
public class NET_RECORDFILE_INFO implements java.io.Serializable {
	public int ch;
	public NET_TIME starttime = new NET_TIME();
	public NET_TIME endtime = new NET_TIME();
	public int nRecordFileType;
	public int size;
}
