/*
 * Reads and writes the devices table and answers the name and address checks made before a device
 * is saved. All lookups go through query, which selects every column plus a computed channel_count
 * subquery, and fromCursor turns each row into a DeviceInfo or ModuleDeviceInfo by its
 * module_type. first keeps the lowest-id match, so a lookup that expects one row returns the
 * oldest when several match. deleteDevice clears a device's rows in the channel, alarm-out and
 * push tables in one transaction, and leaves favorites rows to FavoriteManager.deleteByDevice.
 * currentDevice lives only in memory.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "devices" table. Lookups return null when nothing matches; "category" is the module
 * type (0 = camera/recorder, 1 = door station).
 */
public class DeviceManager {

	private static DeviceManager instance;
	private DeviceInfo currentDevice;

	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	public static DeviceManager instance() {
		return getInstance();
	}

	/** The device whose channel the live preview opened last. */
	public DeviceInfo getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(DeviceInfo device) {
		currentDevice = device;
	}

	/** Inserts the device; the new id is read back with AppManager.getLastId("devices"). */
	public void addDevice(DeviceInfo device) {
		// The passed object keeps id -1; the new row id is not written back to it.
		AppManager.db().insertOrThrow("devices", null, toValues(device));
	}

	public void updateDevice(DeviceInfo device) {
		// Matches by id, so a device still at -1 updates no row.
		AppManager.db().update("devices", toValues(device), "id = ?", args(device.getId()));
	}

	/** Deletes the device with its channels, alarm-out names and push rules. */
	public void deleteDevice(int id) {
		// One transaction: if any delete throws, none of the four takes effect.
		SQLiteDatabase db = AppManager.db();
		db.beginTransaction();
		try {
			db.delete("devices", "id = ?", args(id));
			db.delete("channels", "device_id = ?", args(id));
			db.delete("alarm_outs", "device_id = ?", args(id));
			db.delete("push_rules", "device_id = ?", args(id));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public DeviceInfo getDeviceById(int id) {
		return first("id = ?", args(id));
	}

	public DeviceInfo getDevice(int id) {
		return getDeviceById(id);
	}

	public DeviceInfo getDeviceByChannelId(int channelId) {
		// The subquery yields the owning device_id, or NULL for an unknown channel id; NULL
		// matches no row, so the result is null.
		return first("id = (SELECT device_id FROM channels WHERE id = ?)", args(channelId));
	}

	public DeviceInfo getDeviceByChannel(int channelId) {
		return getDeviceByChannelId(channelId);
	}

	/** The device a push names by its serial: the identity it was subscribed under. */
	public DeviceInfo getDeviceBySn(String sn) {
		// getDeviceBySn and getDeviceByUid run the same lookup on the uuid column.
		return first("uuid = ?", new String[] { sn });
	}

	public DeviceInfo getDeviceByUid(String uid) {
		return first("uuid = ?", new String[] { uid });
	}

	public List<DeviceInfo> getDeviceList(int category) {
		return getDeviceList(category, true);
	}

	/** In the order added (byTime), else by name. */
	public List<DeviceInfo> getDeviceList(int category, boolean byTime) {
		// NOCASE sorts names while ignoring ASCII letter case.
		return query("module_type = ?", args(category), byTime ? "id" : "name COLLATE NOCASE");
	}

	public boolean isNameTaken(String name, int category) {
		return first("name = ? AND module_type = ?", new String[] { name, "" + category }) != null;
	}

	public boolean isNameExist(String name, int category) {
		return isNameTaken(name, category);
	}

	/** The same name, address and port are stored already. */
	public boolean isDeviceAdded(String name, String address, String port, int category) {
		return first("name = ? AND UPPER(address) = ? AND port = ? AND module_type = ?",
				new String[] { name, address, port, "" + category }) != null;
	}

	public boolean isDeviceExist(String name, String address, String port, int category) {
		return isDeviceAdded(name, address, port, category);
	}

	/** Another device (other name) has this address and port. */
	public boolean isDeviceTaken(String name, String address, String port, int category) {
		// Excluding the given name lets the device being edited keep its own address and port; for
		// example, editing "Cam" with an unchanged address finds no other row.
		return first("name <> ? AND UPPER(address) = ? AND port = ? AND module_type = ?",
				new String[] { name, address, port, "" + category }) != null;
	}

	public boolean isAddressTaken(String address, String port, int category) {
		return first("UPPER(address) = ? AND port = ? AND module_type = ?",
				new String[] { address, port, "" + category }) != null;
	}

	/** prefix + the lowest number from 1 whose name is free in the category. */
	public String getDefaultName(String prefix, int category) {
		int n = 1;
		// Each probe is one query. For example, with only prefix + 2 taken the result is prefix +
		// 1, and with 1 and 2 taken it is prefix + 3.
		while (isNameTaken(prefix + n, category)) {
			n++;
		}
		return prefix + n;
	}

	private DeviceInfo first(String where, String[] args) {
		List<DeviceInfo> list = query(where, args, "id");
		return list.isEmpty() ? null : list.get(0);
	}

	private List<DeviceInfo> query(String where, String[] args, String order) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		// channel_count is computed for each row at read time and never stored, which is why
		// toValues leaves it out.
		Cursor c = AppManager.db().query("devices", new String[] { "*",
				"(SELECT COUNT(*) FROM channels WHERE device_id = devices.id) AS channel_count" }, where, args, null, null, order);
		try {
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Shared with the other managers through a static import, to bind one int as a where argument.
	 */
	static String[] args(int value) {
		return new String[] { String.valueOf(value) };
	}

	private static ContentValues toValues(DeviceInfo d) {
		ContentValues v = new ContentValues();
		v.put("name", d.getName());
		v.put("address", d.getAddress());
		v.put("port", d.getPort());
		v.put("username", d.getUserName());
		v.put("password", d.getPassword());
		v.put("type", d.getType());
		v.put("protocol", d.getProtocol());
		v.put("uuid", d.getUuid());
		v.put("preview_stream", d.getPreviewStream());
		v.put("playback_stream", d.getPlaybackStream());
		v.put("module_type", d.getModuleType());
		v.put("device_type", d.getDeviceType());
		v.put("state", d.getState());
		// Door-station columns are written only for ModuleDeviceInfo; for other devices they are
		// left out, so an update keeps whatever those columns held.
		if (d instanceof ModuleDeviceInfo) {
			ModuleDeviceInfo m = (ModuleDeviceInfo) d;
			v.put("room_no", m.getRoomNo());
			v.put("sound_only", m.getSoundOnly());
			v.put("subscribe", m.getSubscribe());
			v.put("stream_type", m.getStreamType());
		}
		return v;
	}

	private static DeviceInfo fromCursor(Cursor c) {
		// module_type 1 chooses the subclass, so a door station is read back with its extra
		// fields.
		boolean module = c.getInt(c.getColumnIndexOrThrow("module_type")) == 1;
		DeviceInfo d = module ? new ModuleDeviceInfo() : new DeviceInfo();
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
		// read fails if the row lacks any of these columns.
		d.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		d.setName(c.getString(c.getColumnIndexOrThrow("name")));
		d.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
		d.setPort(c.getString(c.getColumnIndexOrThrow("port")));
		d.setUserName(c.getString(c.getColumnIndexOrThrow("username")));
		d.setPassword(c.getString(c.getColumnIndexOrThrow("password")));
		d.setType(c.getInt(c.getColumnIndexOrThrow("type")));
		d.setProtocol(c.getInt(c.getColumnIndexOrThrow("protocol")));
		d.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
		d.setPreviewStream(c.getInt(c.getColumnIndexOrThrow("preview_stream")));
		d.setPlaybackStream(c.getInt(c.getColumnIndexOrThrow("playback_stream")));
		d.setModuleType(c.getInt(c.getColumnIndexOrThrow("module_type")));
		d.setDeviceType(c.getInt(c.getColumnIndexOrThrow("device_type")));
		d.setState(c.getInt(c.getColumnIndexOrThrow("state")));
		d.setChannelCount(c.getInt(c.getColumnIndexOrThrow("channel_count")));
		if (module) {
			ModuleDeviceInfo m = (ModuleDeviceInfo) d;
			m.setRoomNo(c.getString(c.getColumnIndexOrThrow("room_no")));
			m.setSoundOnly(c.getInt(c.getColumnIndexOrThrow("sound_only")));
			m.setSubscribe(c.getInt(c.getColumnIndexOrThrow("subscribe")));
			m.setStreamType(c.getInt(c.getColumnIndexOrThrow("stream_type")));
		}
		return d;
	}
}
