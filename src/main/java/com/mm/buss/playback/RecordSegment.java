/*
 * A plain holder with no checks: setters store what they get, and setFiles keeps the caller's list
 * itself, so later changes to that list show here.
 */
package com.mm.buss.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

/**
 * The records a playback window plays (flag "winCell") and its place on the time bar: times are
 * seconds after the base time (midnight of the first record's day), the scale is pixels per second.
 */
public class RecordSegment {
	private List<NET_RECORDFILE_INFO> files;
	private Date baseTime;
	/**
	 * With the scale in pixels per second, a current time of 90 at scale 2 sits 180 pixels from
	 * the base time.
	 */
	private float currentTime;
	private float scale;
	private int recordType;

	public List<NET_RECORDFILE_INFO> getFiles() {
		return files;
	}

	public void setFiles(List<NET_RECORDFILE_INFO> files) {
		this.files = files;
	}

	public Date getBaseTime() {
		return baseTime;
	}

	public void setBaseTime(Date baseTime) {
		this.baseTime = baseTime;
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(float currentTime) {
		this.currentTime = currentTime;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
}
