/*
 * Serializable record of one alarm output, with a fixed serialVersionUID.
 */
package com.mm.data;

import java.io.Serializable;

/** A device's alarm output: index, on/off state (1 = on) and the name kept for it. */
public class AlarmChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private int state;
	private String name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	/**
	 * Package-private, so only com.mm.data classes can set the name.
	 */
	void setName(String name) {
		this.name = name;
	}
}
