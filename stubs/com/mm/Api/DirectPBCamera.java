package com.mm.Api;

/** Stand-in for the media API's playback camera: records between beginTime and endTime (epoch seconds), recordType 0 all, 1 regular, 2 alarm, 3 motion. */
public class DirectPBCamera extends DirectBaseCamera {
	public long beginTime;
	public long endTime;
	public int recordType;
}
