/*
 * Stores and reads each device's channels, numbered from 0 in the num column. Writers that touch
 * several rows are synchronized and run in one transaction, so a failing insert rolls back the
 * whole batch and two callers cannot claim the same numbers. Every read goes through query, which
 * also asks PreviewPlanManager for the current plan to fill in each channel's preview position.
 * Counts and names are derived by loading the full list.
 */
package com.mm.data;

import static com.mm.data.DeviceManager.args;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The "channels" table: each device's channels, kept in channel number order. */
public class ChannelManager {

	private static ChannelManager instance;

	public static synchronized ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	public static ChannelManager instance() {
		return getInstance();
	}

	/** Creates count channels named prefix + 1 .. prefix + count. */
	public void addChannel(int deviceId, int count, String prefix) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = prefix + (i + 1);
		}
		addChannels(deviceId, names);
	}

	/** Appends channels after the device's last channel number. */
	public synchronized void addChannels(int deviceId, String[] names) {
		SQLiteDatabase db = AppManager.db();
		// The next number is the current count, which relies on the numbers running 0..n-1 without
		// gaps; for example, 4 stored channels plus 2 names give nums 4 and 5.
		int num = getChannelCount(deviceId);
		db.beginTransaction();
		try {
			for (String name : names) {
				// insertOrThrow throws on failure, which skips setTransactionSuccessful, so
				// endTransaction rolls back every row of this batch.
				insert(db, deviceId, num++, name);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Names the device's channels 0..n-1 from the list: renames, adds and drops rows to fit. */
	public synchronized void saveChannelNames(int deviceId, String[] names) {
		SQLiteDatabase db = AppManager.db();
		db.beginTransaction();
		try {
			for (int i = 0; i < names.length; i++) {
				// A row missing at a number is inserted and an existing one is renamed; for
				// example, 3 names over 5 stored rows rename nums 0-2, and the delete below drops
				// nums 3 and 4.
				if (getChannel(deviceId, i) == null) {
					insert(db, deviceId, i, names[i]);
				} else {
					updateChannelName(names[i], deviceId, i);
				}
			}
			// An empty names array deletes every channel of the device.
			db.delete("channels", "device_id = ? AND num >= ?", new String[] { "" + deviceId, "" + names.length });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateChannelName(String name, int deviceId, int num) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		AppManager.db().update("channels", v, "device_id = ? AND num = ?", new String[] { "" + deviceId, "" + num });
	}

	public void deleteChannels(int deviceId) {
		AppManager.db().delete("channels", "device_id = ?", args(deviceId));
	}

	public ChannelInfo getChannelById(int channelId) {
		return getChannel(channelId);
	}

	public ChannelInfo getChannel(int channelId) {
		List<ChannelInfo> list = query("id = ?", args(channelId));
		return list.isEmpty() ? null : list.get(0);
	}

	public ChannelInfo getChannel(int deviceId, int num) {
		List<ChannelInfo> list = query("device_id = ? AND num = ?", new String[] { "" + deviceId, "" + num });
		return list.isEmpty() ? null : list.get(0);
	}

	public List<ChannelInfo> getChannels(int deviceId) {
		return query("device_id = ?", args(deviceId));
	}

	public List<ChannelInfo> getChannelsByDeviceId(int deviceId) {
		return getChannels(deviceId);
	}

	public List<ChannelInfo> getChannelList(int deviceId) {
		return getChannels(deviceId);
	}

	public List<String> getChannelNames(int deviceId) {
		List<String> names = new ArrayList<String>();
		for (ChannelInfo channel : getChannels(deviceId)) {
			names.add(channel.getName());
		}
		return names;
	}

	public int getChannelCount(int deviceId) {
		return getChannels(deviceId).size();
	}

	private static void insert(SQLiteDatabase db, int deviceId, int num, String name) {
		ContentValues v = new ContentValues();
		v.put("device_id", deviceId);
		v.put("num", num);
		v.put("name", name);
		db.insertOrThrow("channels", null, v);
	}

	private static List<ChannelInfo> query(String where, String[] args) {
		List<ChannelInfo> list = new ArrayList<ChannelInfo>();
		CameraIdList plan = PreviewPlanManager.instance().getPlan();
		// With no plan, every channel gets previewNum -1, because indexOf on an empty list returns
		// -1.
		List<Integer> shown = plan == null ? new ArrayList<Integer>() : plan.getIds();
		Cursor c = AppManager.db().query("channels", new String[] { "id", "device_id", "num", "name", "type" },
				where, args, null, null, "device_id, num");
		try {
			while (c.moveToNext()) {
				list.add(new ChannelInfo(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getInt(4),
						shown.indexOf(c.getInt(0))));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
