package com.company.NetSDK;

/** Stand-in for the device SDK's hard-disk state: the disk count and each disk's size, free space (MB) and state (1 = working). */
public class SDK_HARDDISK_STATE implements java.io.Serializable {
	public int dwDiskNum;
	public Disk[] stDisks = new Disk[32];

	{
		for (int i = 0; i < stDisks.length; i++) {
			stDisks[i] = new Disk();
		}
	}

	/** One disk. */
	public static class Disk implements java.io.Serializable {
		public int dwVolume, dwFreeSpace, dwStatus;
	}
}
