/*
 * Read-only channel record built by ChannelManager.query, which also works out previewNum from the
 * current preview plan, so the value reflects the plan as it was at query time.
 */
package com.mm.data;

import java.io.Serializable;

/** A device channel (row of the "channels" table); num is the 0-based channel number. */
public class ChannelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int deviceId;
	private int num;
	private String name;
	private int type;
	/**
	 * Index of this channel's id in the plan's id list; for example, plan ids [7, 3, 9] give
	 * channel 3 a previewNum of 1.
	 */
	private int previewNum;
	private int groupId = -1;
	private boolean shareEnabled;

	public int getId() {
		return id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/** The channel's place in the last live preview, -1 when it was not shown. */
	public int getPreviewNum() {
		return previewNum;
	}

	public int getGroupId() {
		return groupId;
	}

	public boolean isShareEnabled() {
		return shareEnabled;
	}

	public int getIndex() {
		return getNum();
	}

	/**
	 * Package-private, so instances come from ChannelManager's query; groupId and shareEnabled
	 * keep their defaults.
	 */
	ChannelInfo(int id, int deviceId, int num, String name, int type, int previewNum) {
		this.id = id;
		this.deviceId = deviceId;
		this.num = num;
		this.name = name;
		this.type = type;
		this.previewNum = previewNum;
	}
}
