package com.company.NetSDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the network video devices themselves (cameras, recorders, door stations), shared by the
 * device SDK, login and player stand-ins. The devices come from one setting: the file named by the system
 * property "standin.devices", else the class path resource /standin-devices.properties, else the file
 * stubs/standin-devices.properties under the working directory. Keys: devices=a,b,... and per device
 * a.address, a.port, a.serial, a.mac, a.user, a.password, a.channels, a.alarmIn, a.alarmOut, a.initialised,
 * a.kind (camera, recorder or door); optional a.name, a.type (login device type), a.disks, a.flashLight,
 * a.resetWay (mail or phone), a.denied (user rights refused, e.g. Monitor_02,Replay_01,MPTZ), a.wifi (true:
 * offline until smart config sends its serial), a.locks (door locks), a.recordStreams (streams that hold
 * records, default 1,2). What the app writes is kept here, in
 * memory, per device. The setting is read again when the system property changes.
 */
public final class StandInDevice {
	static final int ERR_NO_RECORD = -2147483624, ERR_NO_RIGHT = -2147483623, ERR_PASSWORD = -2147483548,
			ERR_USER = -2147483547, ERR_LOCKED = -2147483544, ERR_BUSY = -2147483542, ERR_CONNECT = -2147483540,
			ERR_INVALID = -2147483641, ERR_UNSUPPORTED = -2147483569;
	static final int MAX_TRIES = 5;

	private static List<StandInDevice> devices;
	private static String loadedFrom;
	private static final Map<Long, Object[]> sessions = new HashMap<Long, Object[]>();
	private static final Map<Long, Long> streams = new HashMap<Long, Long>();
	private static long nextHandle = 0x1000;

	public final String name, kind, serial, mac;
	final String address;
	final int port, channels, alarmIn, alarmOut, dvrType, disks, locks;
	final boolean flashLight;
	final byte resetWay;
	final Set<String> denied = new HashSet<String>();
	final List<String> recordStreams;
	String user, password, contact;
	boolean initialised, online;
	int failures;
	long lockedUntil;
	long talkHandle;
	final short[] alarmOutStates;
	final Map<String, Object> configs = new HashMap<String, Object>();
	private final int[][] ptz;
	private final long[] ptzSince;
	private final int[] ptzMove;

	private StandInDevice(Properties p, String id) {
		kind = p.getProperty(id + ".kind", "camera");
		name = p.getProperty(id + ".name", id);
		address = p.getProperty(id + ".address", "127.0.0.1");
		port = num(p, id + ".port", 37777);
		serial = p.getProperty(id + ".serial", "");
		mac = p.getProperty(id + ".mac", "");
		user = p.getProperty(id + ".user", "admin");
		password = p.getProperty(id + ".password", "");
		channels = num(p, id + ".channels", 1);
		alarmIn = num(p, id + ".alarmIn", 0);
		alarmOut = num(p, id + ".alarmOut", 0);
		initialised = Boolean.parseBoolean(p.getProperty(id + ".initialised", "true"));
		online = !Boolean.parseBoolean(p.getProperty(id + ".wifi", "false"));
		dvrType = num(p, id + ".type", isDoor() ? 30 : "recorder".equals(kind) ? 5 : 20);
		disks = num(p, id + ".disks", "recorder".equals(kind) ? 1 : 0);
		locks = num(p, id + ".locks", isDoor() ? 1 : 0);
		flashLight = Boolean.parseBoolean(p.getProperty(id + ".flashLight", "false"));
		resetWay = (byte) ("mail".equals(p.getProperty(id + ".resetWay", "mail")) ? 2 : 1);
		for (String r : p.getProperty(id + ".denied", "").split(",")) {
			if (r.trim().length() > 0) {
				denied.add(r.trim());
			}
		}
		recordStreams = Arrays.asList(p.getProperty(id + ".recordStreams", "1,2").split(","));
		alarmOutStates = new short[alarmOut];
		ptz = new int[channels][6];
		ptzSince = new long[channels];
		ptzMove = new int[channels];
		Arrays.fill(ptzMove, -1);
	}

	private static int num(Properties p, String key, int def) {
		return Integer.parseInt(p.getProperty(key, String.valueOf(def)).trim());
	}

	public boolean isDoor() {
		return "door".equals(kind);
	}

	/** The devices of the setting, read again when the system property "standin.devices" changes. */
	public static synchronized List<StandInDevice> all() {
		String prop = System.getProperty("standin.devices");
		String from = prop != null ? prop : "default";
		if (devices == null || !from.equals(loadedFrom)) {
			Properties p = new Properties();
			try {
				InputStream in = prop != null ? new FileInputStream(prop)
						: StandInDevice.class.getResourceAsStream("/standin-devices.properties");
				File file = new File(System.getProperty("user.dir"), "stubs/standin-devices.properties");
				if (in == null && file.exists()) {
					in = new FileInputStream(file);
				}
				if (in != null) {
					p.load(in);
					in.close();
				}
			} catch (Exception e) {
				Log.w("StandInDevice", "cannot read the stand-in devices " + from, e);
			}
			devices = new ArrayList<StandInDevice>();
			for (String id : p.getProperty("devices", "").split(",")) {
				if (id.trim().length() > 0) {
					devices.add(new StandInDevice(p, id.trim()));
				}
			}
			sessions.clear();
			streams.clear();
			loadedFrom = from;
		}
		return devices;
	}

	/** The device at an address (IP or host name with its port, serial number or MAC, any case), or null. */
	static synchronized StandInDevice find(String address, int port) {
		if (address == null) {
			return null;
		}
		String a = address.trim().equalsIgnoreCase("localhost") ? "127.0.0.1" : address.trim();
		for (StandInDevice d : all()) {
			String da = d.address.equalsIgnoreCase("localhost") ? "127.0.0.1" : d.address;
			if ((da.equalsIgnoreCase(a) && d.port == port) || d.serial.equalsIgnoreCase(a) || d.mac.equalsIgnoreCase(a)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Logs in to the device at the address (see find) and returns a login handle, or 0 with the error in
	 * GetLastError: connect failed (no such device or offline), wrong user, wrong password (left[0] = attempts
	 * left), locked (after 5 wrong passwords, for 30 minutes).
	 */
	public static synchronized long login(String address, int port, String user, String password, int[] left) {
		StandInDevice d = find(address, port);
		left[0] = 0;
		if (d == null || !d.online) {
			return fail(ERR_CONNECT);
		}
		if (d.lockedUntil > System.currentTimeMillis()) {
			return fail(ERR_LOCKED);
		}
		if (!d.initialised || !d.user.equals(user)) {
			return fail(ERR_USER);
		}
		if (!d.password.equals(password)) {
			d.failures++;
			left[0] = Math.max(0, MAX_TRIES - d.failures);
			if (left[0] == 0) {
				d.failures = 0;
				d.lockedUntil = System.currentTimeMillis() + 30 * 60 * 1000L;
				return fail(ERR_LOCKED);
			}
			return fail(ERR_PASSWORD);
		}
		d.failures = 0;
		long h = nextHandle++;
		sessions.put(h, new Object[] { d, new HashMap<Integer, Integer>() });
		return h;
	}

	/** Ends a login; its streams and talk end with it. */
	public static synchronized void logout(long handle) {
		sessions.remove(handle);
		streams.values().removeAll(Arrays.asList(handle));
	}

	/**
	 * For a test or a host: the device with this serial loses its connections. Each of its logins ends and is
	 * reported through the disconnect callback; the device stays reachable for new logins.
	 */
	public static void disconnect(String serial) {
		for (long h : logins(serial)) {
			StandInDevice d = of(h);
			logout(h);
			synchronized (d) {
				if (d.talkHandle / 100 == h) {
					d.talkHandle = 0;
				}
			}
			CB_fDisConnect cb = INetSDK.disConnectCallBack;
			if (cb != null) {
				cb.invoke(h, d.address, d.port);
			}
		}
	}

	private static synchronized List<Long> logins(String serial) {
		List<Long> l = new ArrayList<Long>();
		for (Map.Entry<Long, Object[]> e : sessions.entrySet()) {
			if (((StandInDevice) e.getValue()[0]).serial.equalsIgnoreCase(serial)) {
				l.add(e.getKey());
			}
		}
		return l;
	}

	public static synchronized boolean alive(long handle) {
		return sessions.containsKey(handle);
	}

	/** Smart config: the wifi device with this serial joins the network (LinkIPC). */
	public static void joinWifi(String serial, String ssid, String password) {
		for (StandInDevice d : all()) {
			if (d.serial.equals(serial)) {
				synchronized (d) {
					d.online = true;
					d.configs.put("WLAN#0", ssid);
				}
			}
		}
	}

	/** The login type of the device (LoginHandle.dvrType). */
	public static synchronized int dvrType(long handle) {
		StandInDevice d = of(handle);
		return d == null ? 0 : d.dvrType;
	}

	/** The device of a login handle, or null with the error set. */
	static synchronized StandInDevice of(long handle) {
		Object[] s = sessions.get(handle);
		if (s == null) {
			fail(ERR_INVALID);
			return null;
		}
		return (StandInDevice) s[0];
	}

	@SuppressWarnings("unchecked")
	static synchronized Map<Integer, Integer> modes(long handle) {
		return (Map<Integer, Integer>) sessions.get(handle)[1];
	}

	static long fail(int code) {
		INetSDK.lastError = code;
		return 0;
	}

	static synchronized void cleanup() {
		sessions.clear();
		streams.clear();
	}

	/**
	 * Opens a live (playback false) or playback stream on a channel: puts its play handle into handle and returns 1,
	 * or an error code. A refused right (Monitor_NN / Replay_NN) ends the stream and sends DEV_PLAY_RESULT code 1
	 * with that handle through the message callback (0x3007 live, 0x3008 playback).
	 */
	public static int openStream(long login, int channel, boolean playback, java.util.concurrent.atomic.AtomicLong handle) {
		StandInDevice d;
		synchronized (StandInDevice.class) {
			d = of(login);
			if (d == null) {
				return INetSDK.lastError;
			}
			if (channel < 0 || channel >= d.channels) {
				fail(ERR_CONNECT);
				return ERR_CONNECT;
			}
			handle.set(nextHandle++);
			streams.put(handle.get(), login);
		}
		if (!d.hasRight(String.format(Locale.US, playback ? "Replay_%02d" : "Monitor_%02d", channel + 1))) {
			DEV_PLAY_RESULT r = new DEV_PLAY_RESULT();
			r.lPlayHandle = handle.get();
			r.dwResultCode = 1;
			closeStream(handle.get());
			fail(ERR_NO_RIGHT);
			CB_fMessageCallBack cb = INetSDK.messageCallBack;
			if (cb != null) {
				cb.invoke(playback ? 0x3008 : 0x3007, login, r, null, 0);
			}
			return ERR_NO_RIGHT;
		}
		return 1;
	}

	public static synchronized void closeStream(long playHandle) {
		streams.remove(playHandle);
	}

	boolean hasRight(String right) {
		return !denied.contains(right);
	}

	// ---- configs ----------------------------------------------------------------------------------------

	/** A deep copy of the config stored under name and channel, or of its default; null with the error set. */
	synchronized Object config(String cfg, int ch) {
		boolean video = Arrays.asList("Encode", "EncodeCaps", "VideoColor", "MotionDetect", "BlindDetect", "Record",
				"ChannelTitle", "FlashLight").contains(cfg);
		boolean alarm = Arrays.asList("AlarmIn", "ExAlarmInput", "NetAlarmIn").contains(cfg);
		if (ch < 0 || (video && ch >= channels) || (alarm && ch >= alarmIn) || ("FlashLight".equals(cfg) && !flashLight)) {
			fail(ch < 0 ? ERR_INVALID : ERR_UNSUPPORTED);
			return null;
		}
		Object o = configs.get(cfg + "#" + ch);
		if (o == null) {
			o = defaultConfig(cfg, ch);
		}
		if (o == null) {
			fail(ERR_UNSUPPORTED);
		}
		return copy(o);
	}

	synchronized boolean setConfig(String cfg, int ch, Object value) {
		if ("EncodeCaps".equals(cfg) || "DeviceInfo".equals(cfg)) {
			fail(ERR_NO_RIGHT);
			return false;
		}
		if (defaultConfig(cfg, 0) != null && config(cfg, ch) == null) {
			return false;
		}
		if (value == null) {
			configs.remove(cfg + "#" + ch);
		} else {
			configs.put(cfg + "#" + ch, copy(value));
		}
		return true;
	}

	private Object defaultConfig(String cfg, int ch) {
		boolean big = !isDoor();
		if ("Encode".equals(cfg)) {
			CFG_ENCODE_INFO e = new CFG_ENCODE_INFO();
			format(e.stuMainStream[0].stuVideoFormat, big ? 1920 : 1280, big ? 1080 : 720, 25, big ? 4096 : 2048);
			format(e.stuExtraStream[0].stuVideoFormat, 704, 576, 15, 512);
			e.stuMainStream[0].bAudioEnable = isDoor();
			return e;
		} else if ("EncodeCaps".equals(cfg)) {
			return "{\"main\":{\"resolutions\":[" + (big ? "[1920,1080]," : "") + "[1280,720],[704,576]],"
					+ "\"maxFrameRate\":25,\"minBitRate\":1024,\"maxBitRate\":" + (big ? 8192 : 4096)
					+ ",\"compressions\":[7]},\"extra\":{\"resolutions\":[[704,576],[352,288]],"
					+ "\"maxFrameRate\":25,\"minBitRate\":64,\"maxBitRate\":1024,\"compressions\":[7]}}";
		} else if ("VideoColor".equals(cfg)) {
			return new AV_CFG_ChannelVideoColor();
		} else if ("ChannelTitle".equals(cfg)) {
			return isDoor() ? name : "Channel " + (ch + 1);
		} else if ("Record".equals(cfg)) {
			CFG_RECORD_INFO r = new CFG_RECORD_INFO();
			allDay(r.stuTimeSection, 4);
			return r;
		} else if ("MotionDetect".equals(cfg)) {
			CFG_MOTION_INFO m = new CFG_MOTION_INFO();
			for (byte[][] grid : new byte[][][] { m.byRegion, m.stuRegion[0].byRegion }) {
				for (int r = 0; r < m.nMotionRow; r++) {
					Arrays.fill(grid[r], 0, m.nMotionCol, (byte) 1);
				}
			}
			allDay(m.stuTimeSection, 1);
			allDay(m.stuEventHandler.stuTimeSection.stuTimeSection, 1);
			return m;
		} else if ("BlindDetect".equals(cfg)) {
			CFG_SHELTER_INFO s = new CFG_SHELTER_INFO();
			allDay(s.stuTimeSection, 1);
			allDay(s.stuEventHandler.stuTimeSection.stuTimeSection, 1);
			return s;
		} else if ("AlarmIn".equals(cfg) || "ExAlarmInput".equals(cfg)) {
			CFG_EXALARMINPUT_INFO x = new CFG_EXALARMINPUT_INFO();
			allDay(x.stuAlarmIn.stuTimeSection, 1);
			allDay(x.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection, 1);
			return "AlarmIn".equals(cfg) ? x.stuAlarmIn : x;
		} else if ("NetAlarmIn".equals(cfg)) {
			CFG_NETALARMIN_INFO n = new CFG_NETALARMIN_INFO();
			allDay(n.stuTimeSection, 1);
			allDay(n.stuEventHandler.stuTimeSection.stuTimeSection, 1);
			return n;
		} else if ("NetAbort".equals(cfg)) {
			CFG_NET_MONITOR_ABORT_INFO a = new CFG_NET_MONITOR_ABORT_INFO();
			allDay(a.stuEventHandler.stuTimeSection.stuTimeSection, 1);
			return a;
		} else if ("FlashLight".equals(cfg)) {
			CFG_FLASH_LIGHT f = new CFG_FLASH_LIGHT();
			for (CFG_TIME_SECTION[] day : f.stuTimeSection) {
				period(day[0], 1, 18, 0, 23, 59);
			}
			return f;
		} else if ("DeviceInfo".equals(cfg)) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("name", name);
			m.put("kind", kind);
			m.put("serial", serial);
			m.put("mac", mac);
			m.put("channels", String.valueOf(channels));
			m.put("alarmIn", String.valueOf(alarmIn));
			m.put("alarmOut", String.valueOf(alarmOut));
			m.put("disks", String.valueOf(disks));
			m.put("locks", String.valueOf(locks));
			m.put("flashLight", String.valueOf(flashLight));
			return m;
		}
		return null;
	}

	private static void format(CFG_VIDEO_FORMAT f, int w, int h, int fps, int kbps) {
		f.nWidth = w;
		f.nHeight = h;
		f.nFrameRate = fps;
		f.nBitRate = kbps;
	}

	private static void allDay(CFG_TIME_SECTION[][] week, int mask) {
		for (CFG_TIME_SECTION[] day : week) {
			period(day[0], mask, 0, 0, 23, 59);
			day[0].nEndSec = 59;
		}
	}

	private static void period(CFG_TIME_SECTION t, int mask, int bh, int bm, int eh, int em) {
		t.dwRecordMask = mask;
		t.nBeginHour = bh;
		t.nBeginMin = bm;
		t.nEndHour = eh;
		t.nEndMin = em;
	}

	static Object copy(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalArgumentException("config is not serializable: " + o, e);
		}
	}

	// ---- records ----------------------------------------------------------------------------------------

	/**
	 * The records of a channel that end after from and start before to, in time order, from the channel's record
	 * plan: regular periods record all the time, alarm periods two minutes from half past each hour, motion
	 * periods five minutes from each full hour; files end at each full hour and at the present time. Pictures
	 * (type 3) are one every five minutes of recording.
	 */
	synchronized List<NET_RECORDFILE_INFO> records(int ch, long from, long to, boolean pictures) {
		List<NET_RECORDFILE_INFO> list = new ArrayList<NET_RECORDFILE_INFO>();
		CFG_RECORD_INFO plan = (CFG_RECORD_INFO) config("Record", ch);
		CFG_ENCODE_INFO enc = (CFG_ENCODE_INFO) config("Encode", ch);
		long now = System.currentTimeMillis() / 1000;
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(Math.max(from, 0) * 1000);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (; day.getTimeInMillis() / 1000 < Math.min(to, now); day.add(Calendar.DAY_OF_MONTH, 1)) {
			int[] type = new int[24 * 60];
			Arrays.fill(type, -1);
			for (CFG_TIME_SECTION s : plan.stuTimeSection[day.get(Calendar.DAY_OF_WEEK) - 1]) {
				for (int m = s.nBeginHour * 60 + s.nBeginMin; m <= Math.min(s.nEndHour * 60 + s.nEndMin, 1439); m++) {
					int t = (s.dwRecordMask & 2) != 0 && m % 60 >= 30 && m % 60 < 32 ? 1
							: (s.dwRecordMask & 1) != 0 && m % 60 < 5 ? 2 : (s.dwRecordMask & 4) != 0 ? 0 : -1;
					type[m] = Math.max(type[m], t);
				}
			}
			long base = day.getTimeInMillis() / 1000;
			for (int m = 0; m < type.length; m++) {
				if (type[m] < 0 || (m > 0 && type[m - 1] == type[m] && m % 60 != 0)) {
					continue;
				}
				int e = m + 1;
				while (e < type.length && type[e] == type[m] && e % 60 != 0) {
					e++;
				}
				long start = base + m * 60, end = Math.min(base + e * 60, now);
				for (long t = start; pictures && t < end; t += 300) {
					if (t + 1 > from && t < to) {
						list.add(file(ch, t, t + 1, 3, 200));
					}
				}
				if (!pictures && end > from && start < to && end > start) {
					list.add(file(ch, start, end, type[m], (int) ((end - start) * enc.stuMainStream[0].stuVideoFormat.nBitRate / 8)));
				}
			}
		}
		return list;
	}

	private static NET_RECORDFILE_INFO file(int ch, long start, long end, int type, int size) {
		NET_RECORDFILE_INFO f = new NET_RECORDFILE_INFO();
		f.ch = ch;
		f.starttime = time(start);
		f.endtime = time(end);
		f.nRecordFileType = type;
		f.size = size;
		return f;
	}

	public static NET_TIME time(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		NET_TIME t = new NET_TIME();
		t.nYear = c.get(Calendar.YEAR);
		t.nMonth = c.get(Calendar.MONTH) + 1;
		t.nDay = c.get(Calendar.DAY_OF_MONTH);
		t.nHour = c.get(Calendar.HOUR_OF_DAY);
		t.nMinute = c.get(Calendar.MINUTE);
		t.nSecond = c.get(Calendar.SECOND);
		return t;
	}

	public static long seconds(NET_TIME t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.nYear, t.nMonth - 1, t.nDay, t.nHour, t.nMinute, t.nSecond);
		return c.getTimeInMillis() / 1000;
	}

	/** The records of a playback stream: the device and channel of the login handle, or an empty list. */
	public static List<NET_RECORDFILE_INFO> records(long login, int ch, long from, long to) {
		StandInDevice d = of(login);
		return d == null || ch < 0 || ch >= d.channels ? new ArrayList<NET_RECORDFILE_INFO>() : d.records(ch, from, to, false);
	}

	// ---- PTZ and picture --------------------------------------------------------------------------------

	/** Starts (stop false) or ends a PTZ command on a channel; moves change pan, tilt and zoom while they run. */
	synchronized void ptz(int ch, int cmd, int speed, int value, boolean stop) {
		settle(ch);
		if (cmd == 10) {
			ptz[ch][5] = value;
		} else {
			ptzMove[ch] = stop ? -1 : cmd;
			ptz[ch][3] = Math.max(1, speed);
		}
	}

	private void settle(int ch) {
		long now = System.currentTimeMillis();
		int cmd = ptzMove[ch], steps = (int) ((now - ptzSince[ch]) / 100) * ptz[ch][3];
		ptzSince[ch] = now;
		if (cmd < 0) {
			return;
		}
		int[] dx = { 0, 0, -1, 1, 0, 0 }, dy = { 1, -1, 0, 0, 0, 0 };
		if (cmd < 4) {
			ptz[ch][0] = ((ptz[ch][0] + dx[cmd] * steps) % 360 + 360) % 360;
			ptz[ch][1] = Math.max(-90, Math.min(90, ptz[ch][1] + dy[cmd] * steps));
		} else if (cmd == 4 || cmd == 5) {
			ptz[ch][2] = Math.max(1, Math.min(30, ptz[ch][2] + (cmd == 4 ? 1 : -1) * Math.max(1, steps / 10)));
		} else if (cmd >= 32 && cmd <= 35) {
			ptz[ch][0] = ((ptz[ch][0] + (cmd % 2 == 0 ? -steps : steps)) % 360 + 360) % 360;
			ptz[ch][1] = Math.max(-90, Math.min(90, ptz[ch][1] + (cmd < 34 ? steps : -steps)));
		}
	}

	/**
	 * A frame of a channel as the device sends it: { colour, text lines }. The colour is solid, from serial and
	 * channel, adjusted by the channel's video colour config; the text gives the device, channel, PTZ position,
	 * time and the extra text.
	 */
	public static String[] frame(long login, int ch, long seconds, String extra) {
		Object[] s;
		synchronized (StandInDevice.class) {
			s = sessions.get(login);
		}
		StandInDevice d = s == null ? null : (StandInDevice) s[0];
		String label = "?";
		float[] hsv = { 0, 0.6f, 0.6f };
		String ptzText = "";
		if (d != null && ch >= 0 && ch < d.channels) {
			synchronized (d) {
				AV_CFG_VideoColor col = ((AV_CFG_ChannelVideoColor) d.config("VideoColor", ch)).stuColor[0];
				hsv[0] = ((Math.abs(d.serial.hashCode()) % 12) * 30 + ch * 47 + (col.nHue - 50) * 3.6f + 720) % 360;
				hsv[1] = Math.min(1, 0.6f * col.nSaturation / 50f);
				hsv[2] = Math.min(1, 0.6f * col.nBrightness / 50f);
				d.settle(ch);
				int[] p = d.ptz[ch];
				ptzText = "  PTZ " + p[0] + "/" + p[1] + " x" + Math.max(1, p[2]) + (p[5] != 0 ? " preset " + p[5] : "");
				label = d.name + " (" + d.address + ":" + d.port + ")";
			}
		}
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(seconds * 1000);
		return new String[] { String.valueOf(Color.HSVToColor(hsv)), label, "CH " + (ch + 1) + ptzText, when,
				extra == null ? "" : extra };
	}

	/** Draws a frame (see frame) on a canvas of the given size. */
	public static void paint(Canvas c, int w, int h, String[] frame) {
		c.drawColor(Integer.parseInt(frame[0]));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(Math.max(10, h / 14f));
		for (int i = 1; i < frame.length; i++) {
			c.drawText(frame[i], w / 20f, h / 4f + (i - 1) * paint.getTextSize() * 1.3f, paint);
		}
	}

	/** Writes the bitmap as a PNG file (own encoder, so that any bitmap gives a real PNG). */
	public static boolean writePng(Bitmap b, String path) {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int p = px[y * w + x];
					z.write(p >> 16);
					z.write(p >> 8);
					z.write(p);
				}
			}
			z.close();
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			new DataOutputStream(ihdr).writeInt(w);
			new DataOutputStream(ihdr).writeInt(h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			out.close();
			return true;
		} catch (Exception e) {
			Log.w("StandInDevice", "cannot write " + path, e);
			return false;
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws java.io.IOException {
		out.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
