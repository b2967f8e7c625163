/*
 * Owns the single SQLiteOpenHelper: init builds it, db() opens the database through it, and
 * onCreate creates every table in TABLES in a fresh file. load, start and release forward to
 * FavoriteStore and ClockSync. getLastId reads SQLite's sqlite_sequence, which covers only
 * AUTOINCREMENT tables.
 */
package com.mm.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database (one helper for every store of this package and com.mm.policy) and
 * runs the data side of the app's lifecycle.
 */
public class AppManager {

	public enum DeviceType {
		PAD
	}

	/**
	 * Each entry is appended to "CREATE TABLE "; "view" is quoted because VIEW is an SQL keyword.
	 */
	private static final String[] TABLES = {
			"devices(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, port TEXT, username TEXT, password TEXT,"
					+ " type INTEGER, protocol INTEGER, uuid TEXT, preview_stream INTEGER, playback_stream INTEGER,"
					+ " module_type INTEGER, device_type INTEGER, state INTEGER,"
					+ " room_no TEXT, sound_only INTEGER, subscribe INTEGER, stream_type INTEGER)",
			"channels(id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER, num INTEGER, name TEXT, type INTEGER DEFAULT 0)",
			"alarm_outs(id INTEGER PRIMARY KEY AUTOINCREMENT, device_id INTEGER, idx INTEGER, name TEXT, state INTEGER DEFAULT 0)",
			"\"view\"(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, split_number INTEGER)",
			"favorites(id INTEGER PRIMARY KEY AUTOINCREMENT, view_id INTEGER, channel_id INTEGER, device_id INTEGER,"
					+ " position INTEGER, stream_type INTEGER)",
			"preview_plan(id INTEGER PRIMARY KEY, split_number INTEGER, ids TEXT)",
			"push_rules(id INTEGER PRIMARY KEY AUTOINCREMENT, channel INTEGER, device_id INTEGER, identifier TEXT,"
					+ " event_type TEXT, push_type INTEGER, time INTEGER, idx INTEGER, name TEXT)",
			"emaps(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, description TEXT)",
			"policies(id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT UNIQUE, strategy INTEGER, state INTEGER DEFAULT 0)" };

	private static AppManager instance;
	/**
	 * Static and set by init; calling db() before init throws NullPointerException.
	 */
	private static SQLiteOpenHelper helper;
	/**
	 * Kept per instance; setDeviceType ignores its context argument.
	 */
	private DeviceType deviceType;

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public static AppManager instance() {
		return getInstance();
	}

	/** The database of every store; init must have run. */
	public static SQLiteDatabase db() {
		// getWritableDatabase opens or creates the file on first use and returns the same open
		// database afterwards.
		return helper.getWritableDatabase();
	}

	public synchronized void init(Context context) {
		// Version 1; onCreate runs only when the database file doesn't exist yet.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "gdmss.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : TABLES) {
					db.execSQL("CREATE TABLE " + table);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Opens the database and fills the group cache. */
	public void load() {
		// Opening the database first creates the tables before FavoriteStore reads them.
		db();
		FavoriteStore.getInstance().refresh();
	}

	public void setDeviceType(Context context, DeviceType type) {
		deviceType = type;
	}

	/** Drops push rules whose subscription time has run out. */
	public void start() {
		ClockSync.getInstance().checkTime(System.currentTimeMillis());
	}

	public void onPushHandled() {
		start();
	}

	/** Drops the in-memory group cache; the next read loads it again from the database. */
	public void release() {
		FavoriteStore.getInstance().invalidate();
	}

	public void clear() {
		release();
	}

	/**
	 * The last id the table handed out on insert (read right after the insert), -1 when the
	 * table has none yet.
	 */
	public int getLastId(String table) {
		// sqlite_sequence holds one row per AUTOINCREMENT table with its last rowid, e.g. 3 after
		// three inserts into devices; preview_plan has no AUTOINCREMENT, so it always gets -1.
		Cursor c = db().rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] { table });
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			// The cursor is closed in finally even when reading throws.
			c.close();
		}
	}

	public int nextId(String table) {
		// Returns getLastId's value unchanged: the last id, not one past it.
		return getLastId(table);
	}
}
