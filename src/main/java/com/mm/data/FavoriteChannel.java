/*
 * Record of one favorites row. FavoriteManager builds it and gives it its row id, either when
 * reading or on insert; until then the id stays -1.
 */
package com.mm.data;

import java.io.Serializable;

/** A channel kept in a favourite group or view (row of the "favorites" table). */
public class FavoriteChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id = -1;
	private int channelId;
	private int deviceId;
	/**
	 * Stored as given; FavoriteManager returns entries by row id, not by this value.
	 */
	private int position;
	private int streamType;
	/**
	 * The id of the ChannelGroup this entry belongs to.
	 */
	private int viewId;

	public FavoriteChannel(int channelId, int deviceId, int position, int streamType, int viewId) {
		this.channelId = channelId;
		this.deviceId = deviceId;
		this.position = position;
		this.streamType = streamType;
		this.viewId = viewId;
	}

	/** The entry's own row id. */
	public int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getViewId() {
		return viewId;
	}
}
