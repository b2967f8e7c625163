/*
 * Stores which channels belong to each favourite group or view, keyed by the group's id in
 * view_id. Inserts run in a synchronized transaction and write each new row id back into the
 * passed objects. saveChannels swaps a view's contents by deleting and re-adding inside one outer
 * transaction.
 */
package com.mm.data;

import static com.mm.data.DeviceManager.args;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The "favorites" table: the channels of each group or view, in the order they were added. */
public class FavoriteManager {

	private static FavoriteManager instance;

	public static synchronized FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	public static FavoriteManager instance() {
		return getInstance();
	}

	public List<FavoriteChannel> getChannels(int groupId) {
		List<FavoriteChannel> list = new ArrayList<FavoriteChannel>();
		Cursor c = AppManager.db().query("favorites",
				new String[] { "id", "channel_id", "device_id", "position", "stream_type", "view_id" }, "view_id = ?",
				args(groupId), null, null, "id");
		try {
			while (c.moveToNext()) {
				FavoriteChannel channel = new FavoriteChannel(c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5));
				channel.setId(c.getInt(0));
				list.add(channel);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public List<Integer> getChannelIds(int groupId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (FavoriteChannel channel : getChannels(groupId)) {
			ids.add(channel.getChannelId());
		}
		return ids;
	}

	public void addChannel(int groupId, FavoriteChannel channel) {
		List<FavoriteChannel> list = new ArrayList<FavoriteChannel>();
		list.add(channel);
		addChannels(groupId, list);
	}

	public synchronized void addChannels(int groupId, List<FavoriteChannel> channels) {
		SQLiteDatabase db = AppManager.db();
		db.beginTransaction();
		try {
			for (FavoriteChannel channel : channels) {
				ContentValues v = new ContentValues();
				// The groupId argument is what gets stored; the object's own viewId is not used on
				// insert.
				v.put("view_id", groupId);
				v.put("channel_id", channel.getChannelId());
				v.put("device_id", channel.getDeviceId());
				v.put("position", channel.getPosition());
				v.put("stream_type", channel.getStreamType());
				// Sets the id on the caller's object, so the same objects can later be passed to
				// deleteChannel.
				channel.setId((int) db.insertOrThrow("favorites", null, v));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Replaces the view's channels with the list. */
	public synchronized void saveChannels(int viewId, List<FavoriteChannel> channels) {
		SQLiteDatabase db = AppManager.db();
		db.beginTransaction();
		try {
			// addChannels opens its own transaction inside this one, and Android nests it, so a
			// failed insert rolls back this delete too and the old channels stay.
			deleteGroupChannels(viewId);
			addChannels(viewId, channels);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Deletes one entry by its own row id. */
	public void deleteChannel(int id) {
		AppManager.db().delete("favorites", "id = ?", args(id));
	}

	public void deleteGroupChannels(int groupId) {
		AppManager.db().delete("favorites", "view_id = ?", args(groupId));
	}

	public void deleteByDevice(int deviceId) {
		// Removes a device's entries from every group.
		AppManager.db().delete("favorites", "device_id = ?", args(deviceId));
	}
}
