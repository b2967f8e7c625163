/*
 * Holds the name, path and description given at construction, which have no setters; only the id
 * changes, through setId.
 */
package com.mm.data;

/** An e-map: a named image file with a description (row of the "emaps" table). */
public class MapItem {

	/**
	 * Stays -1 until setId assigns the row id.
	 */
	private int id = -1;
	private String name;
	private String path;
	private String desc;

	public MapItem(String name, String path, String desc) {
		this.name = name;
		this.path = path;
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getDesc() {
		return desc;
	}
}
