/*
 * Keeps the last encode config read from a device and the encoder capabilities parsed from its
 * JSON, and sends every read, write and save through EncodeTask. The setters edit the first main
 * or extra stream entry of the kept config in place. The mode, resolution and frame-rate setters
 * push the whole kept config at once as a SET task, which writes and then reads back; the other
 * setters wait for saveConfig. A finished task replaces the kept config only if its read
 * succeeded, then answers the single listener according to its kind. Every setter needs a
 * successful load first, because it dereferences the kept config.
 */
package com.mm.buss.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.company.NetSDK.INetSDK;
import com.mm.buss.config.BussConfig;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;
import com.mm.encode.StreamConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * A channel's encode config ("Encode") with what its encoder allows ("EncodeCaps"). The last one loaded is kept
 * here: the screens read it from here, edit it through the setters and save it. Loads, device-side changes and
 * saves answer on the main thread to the one listener set last.
 */
public class EncodeConfigManager {
	/**
	 * Task kinds: LOAD and LIST only read, and LIST also collects channel names; SET writes and
	 * then reads back; SAVE only writes.
	 */
	private static final int LOAD = 0, LIST = 1, SET = 2, SAVE = 3;
	private static EncodeConfigManager instance;
	private ConfigListener listener;
	/**
	 * Replaced only by a task whose read succeeded. The setters edit this object in place, so a
	 * SET task sends the same object the screens hold.
	 */
	private CFG_ENCODE_INFO encodeInfo;
	/**
	 * Capabilities from the same successful read as encodeInfo; the two are always replaced
	 * together.
	 */
	private EncodeConfig encodeConfig;

	public static synchronized EncodeConfigManager getInstance() {
		if (instance == null) {
			instance = new EncodeConfigManager();
		}
		return instance;
	}

	/** Replaces the listener; null drops it. */
	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}

	public CFG_ENCODE_INFO getEncodeInfo() {
		return encodeInfo;
	}

	public EncodeConfig getEncodeConfig() {
		return encodeConfig;
	}

	/** Loads a channel with the names of all the device's channels: {@link ConfigListener#onEncodeConfigListResult}. */
	public void requestEncodeConfig(DeviceInfo device, int channel) {
		new EncodeTask(device, channel, LIST, null, null).start();
	}

	/** Loads a channel: {@link ConfigListener#onEncodeConfigResult}. */
	public void loadConfig(DeviceInfo device, int channel) {
		new EncodeTask(device, channel, LOAD, null, null).start();
	}

	/** An encode type or H.264 profile of EncodeTypes, sent at once; answered as a set and then as a load. */
	public void setEncodeMode(DeviceInfo device, int channel, boolean main, String mode) {
		CFG_VIDEO_FORMAT f = format(main);
		// The profile names are checked first, so "H.264" is found there at index 1 and sets
		// compression H264 with emProfile 2, and "H.264B" gives emProfile 1. Any other name takes
		// its index in compressionNames; for example, "H.265" gives 8.
		int profile = Arrays.asList(EncodeTypes.profileNames).indexOf(mode);
		if (profile >= 0) {
			f.emCompression = EncodeTypes.H264;
			f.abProfile = true;
			f.emProfile = profile + 1;
		} else {
			f.emCompression = Arrays.asList(EncodeTypes.compressionNames).indexOf(mode);
		}
		// The whole kept config is sent, not just this field, so unsaved setBitRate or
		// setImageQuality edits reach the device too.
		new EncodeTask(device, channel, SET, encodeInfo, null).start();
	}

	/** A resolution name of ResolutionUtil, sent at once like setEncodeMode. */
	public void setResolution(DeviceInfo device, int channel, boolean main, String resolution) {
		// For example, "720P" gives {1280, 720}; a name in "W*H" form is parsed instead.
		int[] size = ResolutionUtil.getResolutionSize(resolution);
		format(main).nWidth = size[0];
		format(main).nHeight = size[1];
		new EncodeTask(device, channel, SET, encodeInfo, null).start();
	}

	/** Sent at once like setEncodeMode. */
	public void setFrameRate(DeviceInfo device, int channel, boolean main, int frameRate) {
		format(main).nFrameRate = frameRate;
		new EncodeTask(device, channel, SET, encodeInfo, null).start();
	}

	/** The setters below change the kept config only; it reaches the device with saveConfig. */
	public void setBitRate(boolean main, int bitRate) {
		format(main).nBitRate = bitRate;
	}

	/** 0 CBR, 1 VBR. */
	public void setBitRateControl(boolean main, int control) {
		format(main).emBitRateControl = control;
	}

	/** index 0 is the lowest quality (emImageQuality 1). */
	public void setImageQuality(boolean main, int index) {
		format(main).emImageQuality = index + 1;
	}

	/** Video off also turns audio off. */
	public void setVideoEnable(boolean main, boolean enable) {
		stream(main).bVideoEnable = enable;
		if (!enable) {
			stream(main).bAudioEnable = false;
		}
	}

	public void setAudioEnable(boolean main, boolean enable) {
		stream(main).bAudioEnable = enable;
	}

	/** Writes info and, unless name is null, the channel's name: {@link ConfigListener#onSaveResult}. */
	public void saveConfig(DeviceInfo device, int channel, String name, CFG_ENCODE_INFO info) {
		// SAVE never reads back, so a save leaves the kept config and capabilities as they were,
		// whatever info holds.
		new EncodeTask(device, channel, SAVE, info, name).start();
	}

	private CFG_VIDEOENC_OPT stream(boolean main) {
		// Only index 0 of each stream array is edited, matching the single StreamConfig that
		// parseCaps builds per stream.
		return main ? encodeInfo.stuMainStream[0] : encodeInfo.stuExtraStream[0];
	}

	private CFG_VIDEO_FORMAT format(boolean main) {
		return stream(main).stuVideoFormat;
	}

	/** Writes (SET, SAVE) and reads back (LOAD, LIST, SET) a channel's config. */
	private class EncodeTask extends ConfigTask {
		private final int channel, kind;
		private final CFG_ENCODE_INFO toWrite;
		private final String name;
		/**
		 * The write's result; it stays 0 for LOAD and LIST, which therefore return 0 when their
		 * reads succeed.
		 */
		private int setResult;
		/**
		 * Non-null only when both reads and the caps parse succeeded; done() relies on this to
		 * decide whether to replace the kept config.
		 */
		private CFG_ENCODE_INFO info;
		private EncodeConfig caps;
		private final ArrayList<String> names = new ArrayList<String>();

		EncodeTask(DeviceInfo device, int channel, int kind, CFG_ENCODE_INFO toWrite, String name) {
			super(device);
			this.channel = channel;
			this.kind = kind;
			this.toWrite = toWrite;
			this.name = name;
		}

		@Override
		protected int run(long handle) {
			// toWrite is non-null only for SET and SAVE. The title is written only after the
			// config write succeeded, and its failure replaces the result code.
			if (toWrite != null) {
				setResult = INetSDK.SetDevConfig(handle, "Encode", channel, toWrite) ? 0 : lastError();
				if (setResult == 0 && name != null && !INetSDK.SetDevConfig(handle, "ChannelTitle", channel, name)) {
					setResult = lastError();
				}
				if (kind == SAVE) {
					return setResult;
				}
			}
			Object read = INetSDK.GetDevConfig(handle, "Encode", channel);
			Object json = INetSDK.GetDevConfig(handle, "EncodeCaps", channel);
			// Both the config and its capabilities must read back; otherwise the SDK's last error
			// is returned and nothing is kept.
			if (read == null || json == null) {
				return lastError();
			}
			try {
				caps = parseCaps(new JSONObject((String) json));
			} catch (JSONException e) {
				// Malformed capability JSON gives -1, and info stays null, so the previous kept
				// config survives.
				return -1;
			}
			// info is assigned only after caps parsed, so whenever info is non-null caps is too.
			info = (CFG_ENCODE_INFO) read;
			if (kind == LIST) {
				readNames(handle);
			}
			// For SET, a failed write still reads back: the code returned is the write's, while
			// the listener also gets the device's current config.
			return setResult;
		}

		private void readNames(long handle) {
			Map<?, ?> device = (Map<?, ?>) INetSDK.GetDevConfig(handle, "DeviceInfo", 0);
			// The "channels" value is parsed from its string form; if the device info can't be
			// read, no names are collected.
			int count = device == null ? 0 : Integer.parseInt(String.valueOf(device.get("channels")));
			for (int i = 0; i < count; i++) {
				Object title = INetSDK.GetDevConfig(handle, "ChannelTitle", i);
				// An empty or missing title falls back to the remote channel text and a 1-based,
				// two-digit number, so channel index 4 becomes "<text> 05".
				names.add(title != null && title.toString().length() > 0 ? title.toString() : String.format(Locale.US,
						"%s %02d", BussConfig.getInstance().getRemoteChannelText(), i + 1));
			}
		}

		@Override
		protected void done(int result) {
			// After a failed read the kept config stays, so the listener gets the previous config
			// together with the error code.
			if (info != null) {
				encodeInfo = info;
				encodeConfig = caps;
			}
			if (listener == null) {
				return;
			}
			if (kind == SAVE) {
				listener.onSaveResult(result);
			} else if (kind == LIST) {
				listener.onEncodeConfigListResult(result, encodeInfo, encodeConfig, null, names);
			} else {
				// SET answers twice: onSetResult with the write's code, then onEncodeConfigResult
				// with the read-back result.
				if (kind == SET) {
					listener.onSetResult(setResult);
				}
				listener.onEncodeConfigResult(result, encodeInfo, encodeConfig, null);
			}
		}
	}

	private static EncodeConfig parseCaps(JSONObject json) throws JSONException {
		EncodeConfig caps = new EncodeConfig();
		// The JSON must hold "main" and "extra" objects; a missing key throws JSONException, which
		// run() turns into -1.
		caps.mainStreams = new StreamConfig[] { parseStream(json.getJSONObject("main")) };
		caps.extraStreams = new StreamConfig[] { parseStream(json.getJSONObject("extra")) };
		return caps;
	}

	private static StreamConfig parseStream(JSONObject json) throws JSONException {
		StreamConfig s = new StreamConfig();
		JSONArray sizes = json.getJSONArray("resolutions");
		for (int i = 0; i < sizes.length(); i++) {
			// Each entry is a [width, height] pair named through ResolutionUtil; for example,
			// [1920, 1080] gives "1080P" and [800, 600] gives "800*600".
			s.resolutions.add(ResolutionUtil.getResolutionName(sizes.getJSONArray(i).getInt(0),
					sizes.getJSONArray(i).getInt(1)));
		}
		JSONArray types = json.getJSONArray("compressions");
		for (int i = 0; i < types.length(); i++) {
			// H.264 expands into all four profile names, so the list holds exactly the strings
			// setEncodeMode accepts; for example, compressions [7, 8] give H.264B, H.264, H.264E,
			// H.264H and H.265.
			if (types.getInt(i) == EncodeTypes.H264) {
				s.encodeTypes.addAll(Arrays.asList(EncodeTypes.profileNames));
			} else {
				s.encodeTypes.add(EncodeTypes.compressionNames[types.getInt(i)]);
			}
		}
		s.maxFrameRate = json.getInt("maxFrameRate");
		s.minBitRate = json.getInt("minBitRate");
		s.maxBitRate = json.getInt("maxBitRate");
		return s;
	}

	/**
	 * One listener for every encode screen. A change sent to the device answers onSetResult and then
	 * onEncodeConfigResult with the config as read back; the set and save answers are optional.
	 */
	public interface ConfigListener {
		/** result 0 or an error code; on failure the config kept before. picture is null: no device reports one. */
		void onEncodeConfigResult(int result, CFG_ENCODE_INFO info, EncodeConfig config, ImageEncodeConfig picture);

		/** As onEncodeConfigResult, with the names of all the device's channels (never null). */
		void onEncodeConfigListResult(int result, CFG_ENCODE_INFO info, EncodeConfig config, ImageEncodeConfig picture,
				ArrayList<String> channelNames);

		/**
		 * Empty defaults, so listeners that only read need not implement the set and save answers.
		 */
		default void onSetResult(int result) {
		}

		default void onSaveResult(int result) {
		}
	}
}
