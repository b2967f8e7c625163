/*
 * Plain record of one view row. FavoriteStore fills it from the table and writes it back through
 * its add and update methods, and the id stays -1 until the row is read back.
 */
package com.mm.data;

import java.io.Serializable;

/**
 * A row of the "view" table. Type 0 = favourite group, 1 = favourite view, 2 = saved live
 * preview page (with its split number).
 */
public class ChannelGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id = -1;
	private String name;
	private int type;
	private int splitNumber;

	public ChannelGroup() {
	}

	public ChannelGroup(String name, int type) {
		this(name, type, 0);
	}

	public ChannelGroup(String name, int type, int splitNumber) {
		this.name = name;
		this.type = type;
		this.splitNumber = splitNumber;
	}

	public int getId() {
		return id;
	}

	/**
	 * Package-private because the row id comes from the table, here through FavoriteStore.refresh.
	 */
	void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSplitNumber() {
		return splitNumber;
	}
}
