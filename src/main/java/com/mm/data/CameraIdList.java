/*
 * Holds the preview plan that ChannelManager reads to give each channel its previewNum: the
 * position of the channel's id in ids.
 */
package com.mm.data;

import java.util.ArrayList;
import java.util.List;

/** The last live preview: its split number and the ids of the channels it showed. */
public class CameraIdList {

	private int splitNumber;
	/**
	 * Starts empty; setIds keeps the caller's list itself and does not copy it.
	 */
	private List<Integer> ids = new ArrayList<Integer>();

	public int getSplitNumber() {
		return splitNumber;
	}

	public void setSplitNumber(int splitNumber) {
		this.splitNumber = splitNumber;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}
}
