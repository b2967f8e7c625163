/*
 * Keeps per-serial strategies in the app database's policies table through a lazily created
 * singleton. savePolicy writes a row with state 0, getEntries reads the rows whose state is not 2
 * in id order, and setState changes one row's state by its id, which is how an entry gets reset
 * and drops out of getEntries.
 */
package com.mm.policy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm.data.AppManager;

import java.util.ArrayList;
import java.util.List;

/** The "policies" table: the strategy each device serial received, so it survives a restart. */
public class PolicyManager {

	private static PolicyManager instance;

	/**
	 * Synchronized so two threads can't each build an instance; the object holds no data of its
	 * own, since all of it lives in the database.
	 */
	public static synchronized PolicyManager getInstance() {
		if (instance == null) {
			instance = new PolicyManager();
		}
		return instance;
	}

	/** Saves the serial's strategy, replacing an earlier one (and its reset state). */
	public void savePolicy(String sn, int strategy) {
		ContentValues v = new ContentValues();
		v.put("sn", sn);
		v.put("strategy", strategy);
		v.put("state", 0);
		// With CONFLICT_REPLACE SQLite deletes the clashing row and inserts this one, so a
		// repeated serial comes back with state 0 even if it had been reset.
		AppManager.db().insertWithOnConflict("policies", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The policies in force: those not reset (state 2). */
	public List<PolicyEntry> getEntries() {
		List<PolicyEntry> list = new ArrayList<PolicyEntry>();
		// Selects id, sn and strategy in that order, which the getInt(0), getString(1), getInt(2)
		// reads below depend on; rows come by ascending id.
		Cursor c = AppManager.db().query("policies", new String[] { "id", "sn", "strategy" }, "state <> ?",
				new String[] { "2" }, null, null, "id");
		try {
			while (c.moveToNext()) {
				list.add(new PolicyEntry(c.getInt(0), c.getString(1), c.getInt(2)));
			}
		} finally {
			// Closed in finally so a failing read doesn't leave the cursor open.
			c.close();
		}
		return list;
	}

	/**
	 * Updates only the row with this id, and an unknown id changes nothing; setting 2 hides the
	 * row from getEntries.
	 */
	public void setState(int id, int state) {
		ContentValues v = new ContentValues();
		v.put("state", state);
		AppManager.db().update("policies", v, "id = ?", new String[] { String.valueOf(id) });
	}
}
