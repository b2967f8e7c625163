package com.company.NetSDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device network SDK (static calls). It talks to the stand-in devices of StandInDevice, which
 * keep in memory what the app writes. Log in through com.mm.Component.Login.LoginManager; a handle below is such
 * a login handle. Errors are in GetLastError (process-wide). Besides the calls the app makes, these generic calls
 * serve the app's business layer:
 * <ul>
 * <li>{@code Object GetDevConfig(long h, String name, int ch)}: a deep copy of a config, null on error. Names:
 * "Encode" CFG_ENCODE_INFO, "EncodeCaps" String (JSON: main/extra resolutions [[w,h]...], maxFrameRate,
 * minBitRate, maxBitRate (kbit/s), compressions), "VideoColor" AV_CFG_ChannelVideoColor, "ChannelTitle" String,
 * "MotionDetect" CFG_MOTION_INFO, "BlindDetect" CFG_SHELTER_INFO, "Record" CFG_RECORD_INFO, "FlashLight"
 * CFG_FLASH_LIGHT (only on devices with one) (all per video channel); "AlarmIn" CFG_ALARMIN_INFO, "ExAlarmInput"
 * CFG_EXALARMINPUT_INFO, "NetAlarmIn" CFG_NETALARMIN_INFO (per alarm input); "NetAbort"
 * CFG_NET_MONITOR_ABORT_INFO and "DeviceInfo" HashMap&lt;String,String&gt; (name, kind, serial, mac, channels,
 * alarmIn, alarmOut, disks, locks, flashLight) (channel 0). Any other name holds what SetDevConfig stored there
 * (e.g. push subscriptions), else null.</li>
 * <li>{@code boolean SetDevConfig(long h, String name, int ch, Object cfg)}: stores a deep copy (null removes).</li>
 * <li>{@code boolean QueryIOControlState(long h, int type, ALARM_CONTROL[] buf, Integer count, int waitMs)}: type 1
 * alarm inputs, 2 alarm outputs; fills buf (may be null) with index and state and sets count.</li>
 * <li>{@code boolean SetIOControlState(long h, int type, ALARM_CONTROL[] states)}: switches alarm outputs (type 2).</li>
 * <li>{@code SDK_HARDDISK_STATE QueryHardDiskState(long h)}: the disks, null on error.</li>
 * <li>{@code boolean QueryUserRight(long h, String right)}: whether the user holds a right ("Monitor_NN",
 * "Replay_NN", "MPTZ"); false with GetLastError 0 when refused.</li>
 * <li>{@code boolean ModifyPassword(long h, String oldPwd, String newPwd)}: the logged-in user's password.</li>
 * <li>{@code boolean ResetDevicePassword(String serial)}: the reset service: the device goes back to uninitialised.</li>
 * <li>{@code long StartTalk(long h, int ch)} / {@code boolean StopTalk(long talkHandle)}: one talk per device.</li>
 * <li>{@code boolean OpenDoor(long h, int lock)}: door stations; the count is config "DoorOpened" of that lock.</li>
 * <li>{@code QueryRecordFile(..., fileType 1, ...)} lists pictures; {@code boolean DownloadRecordFile(long h,
 * NET_RECORDFILE_INFO file, String path)} writes one (PNG).</li>
 * </ul>
 */
public class INetSDK {
	static volatile int lastError;
	static volatile CB_fMessageCallBack messageCallBack;
	static volatile CB_fDisConnect disConnectCallBack;
	static NET_PARAM networkParam = new NET_PARAM();
	private static final List<long[]> searches = new ArrayList<long[]>();
	private static long nextSearch = 1;

	public static int GetLastError() {
		return lastError;
	}

	/** One global slot: the last registration wins, null clears it. */
	public static boolean SetDVRMessCallBack(CB_fMessageCallBack cb) {
		messageCallBack = cb;
		return true;
	}

	/** One global slot for lost connections (StandInDevice.disconnect reports them). */
	public static boolean SetDisConnectCallBack(CB_fDisConnect cb) {
		disConnectCallBack = cb;
		return true;
	}

	/** The stand-in door stations report no call states: nobody rings at them. */
	public static boolean SetVTPCallStateCallBack(CB_fVTPCallStateCallBack cb) {
		return true;
	}

	public static boolean SetNetworkParam(NET_PARAM p) {
		networkParam = (NET_PARAM) StandInDevice.copy(p);
		return true;
	}

	public static void Cleanup() {
		synchronized (searches) {
			searches.clear();
		}
		messageCallBack = null;
		disConnectCallBack = null;
		StandInDevice.cleanup();
	}

	/** Reports every online stand-in device through cb about once a second until StopSearchDevices. */
	public static long StartSearchDevices(final CB_fSearchDevicesCB cb) {
		final long[] search;
		synchronized (searches) {
			search = new long[] { nextSearch++ };
			searches.add(search);
		}
		Thread t = new Thread("StandInSearch" + search[0]) {
			public void run() {
				while (true) {
					for (StandInDevice d : new ArrayList<StandInDevice>(StandInDevice.all())) {
						synchronized (searches) {
							if (!searches.contains(search)) {
								return;
							}
							if (d.online) {
								cb.invoke(netInfo(d));
							}
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return search[0];
	}

	static DEVICE_NET_INFO_EX netInfo(StandInDevice d) {
		DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
		put(info.szSerialNo, d.serial);
		put(info.szIP, d.address);
		put(info.szMac, d.mac);
		info.byInitStatus = (byte) (d.initialised ? 2 : 1);
		info.byPwdResetWay = d.resetWay;
		return info;
	}

	private static void put(byte[] to, String s) {
		byte[] b = s.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length - 1));
	}

	private static String str(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, java.nio.charset.Charset.forName("UTF-8")).trim();
	}

	public static boolean StopSearchDevices(long handle) {
		synchronized (searches) {
			for (long[] s : searches) {
				if (s[0] == handle) {
					return searches.remove(s);
				}
			}
		}
		return false;
	}

	/** Sets the first password of an uninitialised device found by MAC. */
	public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out, int waitMs, String localIp) {
		String mac = str(in.szMac);
		StandInDevice d = mac.length() == 0 ? null : StandInDevice.find(mac, 0);
		if (d == null || !d.online) {
			StandInDevice.fail(StandInDevice.ERR_CONNECT);
			return false;
		}
		synchronized (d) {
			if (d.initialised || str(in.szPwd).length() == 0) {
				StandInDevice.fail(StandInDevice.ERR_UNSUPPORTED);
				return false;
			}
			d.user = str(in.szUserName);
			d.password = str(in.szPwd);
			d.contact = str(in.szMail).length() > 0 ? str(in.szMail) : str(in.szCellPhone);
			d.initialised = true;
			d.lockedUntil = 0;
		}
		return true;
	}

	/** Mode 6 selects the stream (1 or 2) that QueryRecordFile searches; other modes are only kept. */
	public static boolean SetDeviceMode(long h, int mode, int value) {
		if (StandInDevice.of(h) == null) {
			return false;
		}
		StandInDevice.modes(h).put(mode, value);
		return true;
	}

	public static boolean SDKPTZControl(long h, int channel, int cmd, byte p1, byte p2, byte p3, boolean stop) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null || channel < 0 || channel >= d.channels || !d.hasRight("MPTZ")) {
			if (d != null) {
				StandInDevice.fail(StandInDevice.ERR_NO_RIGHT);
			}
			return false;
		}
		d.ptz(channel, cmd, Math.max(p1, p2), p2, stop);
		return true;
	}

	public static boolean MakeKeyFrame(long h, int channel, int subChannel) {
		StandInDevice d = StandInDevice.of(h);
		return d != null && channel >= 0 && channel < d.channels;
	}

	/**
	 * Fills buf[0..n) with the records (fileType 0) or pictures (fileType 1) of a channel that end after start,
	 * and sets count to n. The stream chosen with SetDeviceMode(h, 6, stream) must be one the device records.
	 */
	public static boolean QueryRecordFile(long h, int channel, int fileType, NET_TIME start, NET_TIME end, String cardId,
			NET_RECORDFILE_INFO[] buf, Integer count, int waitMs, boolean byTime) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return false;
		}
		if (channel < 0 || channel >= d.channels) {
			StandInDevice.fail(StandInDevice.ERR_INVALID);
			return false;
		}
		Integer stream = StandInDevice.modes(h).get(6);
		List<NET_RECORDFILE_INFO> files = stream != null && !d.recordStreams.contains(String.valueOf(stream))
				? new ArrayList<NET_RECORDFILE_INFO>() : d.records(channel, StandInDevice.seconds(start), StandInDevice.seconds(end), fileType == 1);
		int n = Math.min(files.size(), buf.length);
		for (int i = 0; i < n; i++) {
			buf[i] = files.get(i);
		}
		return setInt(count, n);
	}

	public static boolean QueryIOControlState(long h, int type, ALARM_CONTROL[] buf, Integer count, int waitMs) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return false;
		}
		if (type != 1 && type != 2) {
			StandInDevice.fail(StandInDevice.ERR_UNSUPPORTED);
			return false;
		}
		int n = type == 1 ? d.alarmIn : d.alarmOut;
		synchronized (d) {
			for (int i = 0; buf != null && i < Math.min(n, buf.length); i++) {
				buf[i] = new ALARM_CONTROL();
				buf[i].index = (short) i;
				buf[i].state = type == 1 ? 0 : d.alarmOutStates[i];
			}
		}
		return setInt(count, n);
	}

	public static boolean SetIOControlState(long h, int type, ALARM_CONTROL[] states) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return false;
		}
		synchronized (d) {
			for (ALARM_CONTROL c : states) {
				if (type != 2 || c.index < 0 || c.index >= d.alarmOut) {
					StandInDevice.fail(StandInDevice.ERR_UNSUPPORTED);
					return false;
				}
			}
			for (ALARM_CONTROL c : states) {
				d.alarmOutStates[c.index] = (short) (c.state != 0 ? 1 : 0);
			}
		}
		return true;
	}

	/** Writes n into a caller's Integer (the SDK's out parameter). */
	private static boolean setInt(Integer count, int n) {
		if (count != null) {
			try {
				Field value = Integer.class.getDeclaredField("value");
				value.setAccessible(true);
				value.setInt(count, n);
			} catch (Exception e) {
				throw new IllegalStateException("the JVM must open java.lang (--add-opens java.base/java.lang=ALL-UNNAMED)", e);
			}
		}
		return true;
	}

	public static Object GetDevConfig(long h, String name, int channel) {
		StandInDevice d = StandInDevice.of(h);
		return d == null ? null : d.config(name, channel);
	}

	public static boolean SetDevConfig(long h, String name, int channel, Object cfg) {
		StandInDevice d = StandInDevice.of(h);
		return d != null && d.setConfig(name, channel, cfg);
	}

	/** Disk size 1 TB each; the free space shrinks with what the record plans recorded over the last week. */
	public static SDK_HARDDISK_STATE QueryHardDiskState(long h) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return null;
		}
		SDK_HARDDISK_STATE s = new SDK_HARDDISK_STATE();
		s.dwDiskNum = d.disks;
		long now = System.currentTimeMillis() / 1000, usedKb = 0;
		for (int ch = 0; d.disks > 0 && ch < d.channels; ch++) {
			for (NET_RECORDFILE_INFO f : d.records(ch, now - 7 * 86400, now, false)) {
				usedKb += f.size;
			}
		}
		for (int i = 0; i < d.disks; i++) {
			s.stDisks[i].dwVolume = 953869;
			s.stDisks[i].dwFreeSpace = (int) Math.max(0, 953869 - usedKb / 1024 / d.disks);
			s.stDisks[i].dwStatus = 1;
		}
		return s;
	}

	public static boolean QueryUserRight(long h, String right) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return false;
		}
		lastError = 0;
		return d.hasRight(right);
	}

	public static boolean ModifyPassword(long h, String oldPwd, String newPwd) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return false;
		}
		synchronized (d) {
			if (!d.password.equals(oldPwd) || newPwd == null || newPwd.length() == 0) {
				StandInDevice.fail(StandInDevice.ERR_PASSWORD);
				return false;
			}
			d.password = newPwd;
		}
		return true;
	}

	public static boolean ResetDevicePassword(String serial) {
		for (StandInDevice d : StandInDevice.all()) {
			if (d.serial.equalsIgnoreCase(serial)) {
				synchronized (d) {
					d.initialised = false;
					d.lockedUntil = 0;
				}
				return true;
			}
		}
		StandInDevice.fail(StandInDevice.ERR_CONNECT);
		return false;
	}

	public static long StartTalk(long h, int channel) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return 0;
		}
		synchronized (d) {
			if (d.talkHandle != 0) {
				return StandInDevice.fail(StandInDevice.ERR_BUSY);
			}
			d.talkHandle = h * 100 + channel + 1;
			return d.talkHandle;
		}
	}

	public static boolean StopTalk(long talkHandle) {
		for (StandInDevice d : StandInDevice.all()) {
			synchronized (d) {
				if (talkHandle != 0 && d.talkHandle == talkHandle) {
					d.talkHandle = 0;
					return true;
				}
			}
		}
		StandInDevice.fail(StandInDevice.ERR_INVALID);
		return false;
	}

	public static boolean OpenDoor(long h, int lock) {
		StandInDevice d = StandInDevice.of(h);
		if (d == null) {
			return false;
		}
		synchronized (d) {
			if (lock < 0 || lock >= d.locks) {
				StandInDevice.fail(StandInDevice.ERR_UNSUPPORTED);
				return false;
			}
			Integer n = (Integer) d.configs.get("DoorOpened#" + lock);
			d.configs.put("DoorOpened#" + lock, n == null ? 1 : n + 1);
		}
		return true;
	}

	public static boolean DownloadRecordFile(long h, NET_RECORDFILE_INFO file, String path) {
		if (StandInDevice.of(h) == null) {
			return false;
		}
		Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		StandInDevice.paint(new Canvas(b), 640, 360, StandInDevice.frame(h, file.ch, StandInDevice.seconds(file.starttime), "Picture"));
		return StandInDevice.writePng(b, path);
	}
}
