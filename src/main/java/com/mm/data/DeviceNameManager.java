/*
 * Keeps e-map records (name, image path and description) in the emaps table. Reads return all maps
 * in creation order. addMap writes the new row id back into the object, so later update and delete
 * calls can find the row.
 */
package com.mm.data;

import static com.mm.data.DeviceManager.args;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/** The "emaps" table of e-maps, in creation order; a map's image file is kept by the caller. */
public class DeviceNameManager {

	private static DeviceNameManager instance;

	public static synchronized DeviceNameManager getInstance() {
		if (instance == null) {
			instance = new DeviceNameManager();
		}
		return instance;
	}

	public ArrayList<MapItem> getMaps() {
		ArrayList<MapItem> maps = new ArrayList<MapItem>();
		Cursor c = AppManager.db().query("emaps", new String[] { "id", "name", "path", "description" }, null, null, null,
				null, "id");
		try {
			while (c.moveToNext()) {
				MapItem map = new MapItem(c.getString(1), c.getString(2), c.getString(3));
				map.setId(c.getInt(0));
				maps.add(map);
			}
		} finally {
			c.close();
		}
		return maps;
	}

	/** Stores a new map (the editor's MODE_NEW) and sets its id. */
	public void addMap(MapItem map) {
		// insertOrThrow returns the row id as a long, which is cast to int here.
		map.setId((int) AppManager.db().insertOrThrow("emaps", null, toValues(map)));
	}

	public void updateMap(MapItem map) {
		AppManager.db().update("emaps", toValues(map), "id = ?", args(map.getId()));
	}

	public void deleteMap(int id) {
		AppManager.db().delete("emaps", "id = ?", args(id));
	}

	public boolean isNameUnused(String name) {
		// Loads every map and compares names exactly, case included.
		for (MapItem map : getMaps()) {
			if (map.getName().equals(name)) {
				return false;
			}
		}
		return true;
	}

	private static ContentValues toValues(MapItem map) {
		ContentValues v = new ContentValues();
		v.put("name", map.getName());
		v.put("path", map.getPath());
		// The desc field is stored in the description column.
		v.put("description", map.getDesc());
		return v;
	}
}
