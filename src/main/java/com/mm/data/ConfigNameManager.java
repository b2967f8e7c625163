/*
 * Stores a name and a last state for each alarm output of a device, keyed by device and idx.
 * addConfigName seeds default rows, and updateChannels reconciles the stored rows with the list a
 * device reports, naming the reported objects in place. Both write in one synchronized
 * transaction, so a failure leaves the stored outputs unchanged.
 */
package com.mm.data;

import static com.mm.data.DeviceManager.args;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The "alarm_outs" table: the names (and last known states) of each device's alarm outputs. */
public class ConfigNameManager {

	private static ConfigNameManager instance;

	public static synchronized ConfigNameManager getInstance() {
		if (instance == null) {
			instance = new ConfigNameManager();
		}
		return instance;
	}

	/** Seeds count outputs named prefix + 1 .. prefix + count. */
	public synchronized void addConfigName(int deviceId, int count, String prefix) {
		SQLiteDatabase db = AppManager.db();
		db.beginTransaction();
		try {
			for (int i = 0; i < count; i++) {
				// Indices run 0..count-1 with state 0; existing rows for the device are not
				// checked first.
				insert(db, deviceId, i, prefix + (i + 1), 0);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Keeps the outputs the device reports: stored ones take the reported state and hand their
	 * name to the channel, new ones are named defaultName + (index + 1), the rest are dropped.
	 */
	public synchronized void updateChannels(int deviceId, List<AlarmChannel> channels, String defaultName) {
		SQLiteDatabase db = AppManager.db();
		db.beginTransaction();
		try {
			// Read inside the transaction, so it sees the rows as they were before this update.
			ArrayList<AlarmChannel> stored = getChannels(deviceId);
			Set<Integer> reported = new HashSet<Integer>();
			for (AlarmChannel channel : channels) {
				String name = null;
				// If two stored rows share an index, the later row's name wins.
				for (AlarmChannel old : stored) {
					if (old.getIndex() == channel.getIndex()) {
						name = old.getName();
					}
				}
				if (name == null) {
					// For example, defaultName "Out" with index 2 gives "Out3".
					name = defaultName + (channel.getIndex() + 1);
					insert(db, deviceId, channel.getIndex(), name, channel.getState());
				} else {
					ContentValues v = new ContentValues();
					v.put("state", channel.getState());
					// Known outputs keep their stored name; only the state is refreshed.
					db.update("alarm_outs", v, "device_id = ? AND idx = ?", new String[] { "" + deviceId, "" + channel.getIndex() });
				}
				// The caller's object carries the name out, so the list passed in is changed.
				channel.setName(name);
				reported.add(channel.getIndex());
			}
			for (AlarmChannel old : stored) {
				// Stored outputs the device no longer reports are deleted, and an empty report
				// deletes them all.
				if (!reported.contains(old.getIndex())) {
					db.delete("alarm_outs", "device_id = ? AND idx = ?", new String[] { "" + deviceId, "" + old.getIndex() });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<AlarmChannel> getChannels(int deviceId) {
		ArrayList<AlarmChannel> list = new ArrayList<AlarmChannel>();
		Cursor c = AppManager.db().query("alarm_outs", new String[] { "idx", "name", "state" }, "device_id = ?",
				args(deviceId), null, null, "idx");
		try {
			while (c.moveToNext()) {
				AlarmChannel channel = new AlarmChannel();
				channel.setIndex(c.getInt(0));
				channel.setName(c.getString(1));
				channel.setState(c.getInt(2));
				list.add(channel);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** true when no output of the device has this name. */
	public boolean checkName(int deviceId, String name) {
		Cursor c = AppManager.db().query("alarm_outs", new String[] { "id" }, "device_id = ? AND name = ?",
				new String[] { "" + deviceId, name }, null, null, null);
		try {
			// Exact match within one device; the count only decides whether any row exists.
			return c.getCount() == 0;
		} finally {
			c.close();
		}
	}

	public void updateName(String name, int deviceId, int index) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		AppManager.db().update("alarm_outs", v, "device_id = ? AND idx = ?", new String[] { "" + deviceId, "" + index });
	}

	private static void insert(SQLiteDatabase db, int deviceId, int index, String name, int state) {
		ContentValues v = new ContentValues();
		v.put("device_id", deviceId);
		v.put("idx", index);
		v.put("name", name);
		v.put("state", state);
		db.insertOrThrow("alarm_outs", null, v);
	}
}
