/*
 * Keeps push subscription rules in the push_rules table, one row for each rule the caller adds.
 * Reads go through query, which returns rules in insertion order and restores index and name with
 * their setters. Expired rows are removed only when checkTime is called; until then they still
 * count for hasPushConfig and isReady.
 */
package com.mm.data;

import static com.mm.data.DeviceManager.args;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/** The "push_rules" table: the pushes subscribed per device, until their time runs out. */
public class ClockSync {

	private static ClockSync instance;

	public static synchronized ClockSync getInstance() {
		if (instance == null) {
			instance = new ClockSync();
		}
		return instance;
	}

	public static ClockSync instance() {
		return getInstance();
	}

	public void addPushRule(PushRule rule) {
		ContentValues v = new ContentValues();
		v.put("channel", rule.getChannel());
		v.put("device_id", rule.getDeviceId());
		v.put("identifier", rule.getIdentifier());
		v.put("event_type", rule.getEventType());
		v.put("push_type", rule.getPushType());
		v.put("time", rule.getTime());
		v.put("idx", rule.getIndex());
		v.put("name", rule.getName());
		AppManager.db().insertOrThrow("push_rules", null, v);
	}

	public void removePushRules(int deviceId) {
		AppManager.db().delete("push_rules", "device_id = ?", args(deviceId));
	}

	public ArrayList<PushRule> getPushRules(int deviceId) {
		return query("device_id = ?", args(deviceId));
	}

	/** The rule for a channel and event type, null when none is stored. */
	public PushRule getPushRule(int channel, String eventType) {
		// Not limited to one device: when several rows match, the one inserted first is returned.
		ArrayList<PushRule> rules = query("channel = ? AND event_type = ?", new String[] { "" + channel, eventType });
		return rules.isEmpty() ? null : rules.get(0);
	}

	public boolean hasPushConfig(int deviceId) {
		return !getPushRules(deviceId).isEmpty();
	}

	/** Any push subscribed at all. */
	public boolean isReady() {
		return !query(null, null).isEmpty();
	}

	/** Drops the rules whose subscription ended before now; true when some were dropped. */
	public boolean checkTime(long now) {
		// now must use the same unit as PushRule.getTime. A rule whose time equals now is kept;
		// only strictly earlier ones are deleted.
		return AppManager.db().delete("push_rules", "time < ?", new String[] { "" + now }) > 0;
	}

	private static ArrayList<PushRule> query(String where, String[] args) {
		ArrayList<PushRule> list = new ArrayList<PushRule>();
		Cursor c = AppManager.db().query("push_rules", new String[] { "channel", "device_id", "identifier", "event_type",
				"push_type", "time", "idx", "name" }, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				// The constructor takes the first six columns; idx and name are set afterwards.
				PushRule rule = new PushRule(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4),
						c.getLong(5));
				rule.setIndex(c.getInt(6));
				rule.setName(c.getString(7));
				list.add(rule);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
