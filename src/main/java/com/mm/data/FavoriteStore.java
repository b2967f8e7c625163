/*
 * Caches all view rows in memory and answers lookups from that list. Every write goes to the table
 * first and then reloads the whole cache with refresh, so ids assigned by the table appear at
 * once. invalidate drops the cache, and the next read reloads it lazily through groups(). Reads
 * and writes are synchronized on the singleton, so a reload cannot interleave with a lookup.
 */
package com.mm.data;

import static com.mm.data.DeviceManager.args;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** The "view" table of favourite groups, views and saved pages, cached in creation order. */
public class FavoriteStore {

	private static FavoriteStore instance;
	private List<ChannelGroup> groups;

	public static synchronized FavoriteStore getInstance() {
		if (instance == null) {
			instance = new FavoriteStore();
		}
		return instance;
	}

	public static FavoriteStore instance() {
		return getInstance();
	}

	/** Reloads the cache from the table. */
	public synchronized void refresh() {
		groups = new ArrayList<ChannelGroup>();
		// view is an SQL keyword, so the table name is quoted.
		Cursor c = AppManager.db().query("\"view\"", new String[] { "id", "name", "type", "split_number" }, null, null,
				null, null, "id");
		try {
			while (c.moveToNext()) {
				ChannelGroup group = new ChannelGroup(c.getString(1), c.getInt(2), c.getInt(3));
				group.setId(c.getInt(0));
				groups.add(group);
			}
		} finally {
			c.close();
		}
	}

	synchronized void invalidate() {
		groups = null;
	}

	/**
	 * Not synchronized itself; every caller is a synchronized method.
	 */
	private List<ChannelGroup> groups() {
		if (groups == null) {
			refresh();
		}
		return groups;
	}

	/** The groups of one type; the id is read back with AppManager.getLastId("view"). */
	public synchronized List<ChannelGroup> getGroups(int type) {
		// Returns a new list, so callers can loop over it while writes replace the cache.
		List<ChannelGroup> list = new ArrayList<ChannelGroup>();
		for (ChannelGroup group : groups()) {
			if (group.getType() == type) {
				list.add(group);
			}
		}
		return list;
	}

	public List<ChannelGroup> queryGroups(int type) {
		return getGroups(type);
	}

	public List<ChannelGroup> getByType(int type) {
		return getGroups(type);
	}

	public synchronized ChannelGroup getGroup(int id) {
		for (ChannelGroup group : groups()) {
			if (group.getId() == id) {
				return group;
			}
		}
		return null;
	}

	public synchronized boolean isNameAvailable(String name, int type) {
		for (ChannelGroup group : getGroups(type)) {
			// Exact, case-sensitive match among groups of the same type only.
			if (group.getName().equals(name)) {
				return false;
			}
		}
		return true;
	}

	public synchronized void addGroup(ChannelGroup group) {
		ContentValues v = new ContentValues();
		v.put("name", group.getName());
		v.put("type", group.getType());
		v.put("split_number", group.getSplitNumber());
		AppManager.db().insertOrThrow("\"view\"", null, v);
		refresh();
	}

	public synchronized void updateGroup(ChannelGroup group) {
		ContentValues v = new ContentValues();
		v.put("name", group.getName());
		v.put("type", group.getType());
		// split_number is not written, so a page keeps the split it was created with.
		AppManager.db().update("\"view\"", v, "id = ?", args(group.getId()));
		refresh();
	}

	/** Deletes the group with the channels kept in it. */
	public synchronized void deleteGroup(int id) {
		FavoriteManager.getInstance().deleteGroupChannels(id);
		AppManager.db().delete("\"view\"", "id = ?", args(id));
		refresh();
	}

	public synchronized void deleteGroups(int type) {
		for (ChannelGroup group : getGroups(type)) {
			// Each deletion reloads the cache; the loop runs over the copy that getGroups
			// returned, not over the cache being replaced.
			deleteGroup(group.getId());
		}
	}
}
