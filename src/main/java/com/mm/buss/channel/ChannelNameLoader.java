/*
 * A singleton that reads channel titles synchronously from a logged-in device, one GetDevConfig
 * call per channel, after asking the device for its channel count when all channels are wanted.
 */
package com.mm.buss.channel;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;

import java.util.ArrayList;
import java.util.Map;

/** Reads the channel titles of a logged-in device. */
public class ChannelNameLoader {
	private static ChannelNameLoader instance;

	public static synchronized ChannelNameLoader getInstance() {
		if (instance == null) {
			instance = new ChannelNameLoader();
		}
		return instance;
	}

	/** Adds the title of channel (0-based), or of every channel for -1, to names: 0, else the SDK error. */
	public int loadChannelNames(LoginHandle handle, int channel, ArrayList<String> names) {
		int from = channel, to = channel + 1;
		// Any negative channel selects all: a device reporting 4 channels gives titles 0 to 3,
		// while channel 2 reads only title 2.
		if (channel < 0) {
			Map<?, ?> info = (Map<?, ?>) INetSDK.GetDevConfig(handle.handle, "DeviceInfo", 0);
			if (info == null) {
				return INetSDK.GetLastError();
			}
			from = 0;
			to = Integer.parseInt(String.valueOf(info.get("channels")));
		}
		// Titles gather in a local list so that a failure part way through leaves names unchanged.
		ArrayList<String> read = new ArrayList<String>();
		for (int ch = from; ch < to; ch++) {
			Object title = INetSDK.GetDevConfig(handle.handle, "ChannelTitle", ch);
			if (title == null) {
				return INetSDK.GetLastError();
			}
			read.add((String) title);
		}
		names.addAll(read);
		return 0;
	}
}
