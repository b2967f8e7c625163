/*
 * A singleton wrapper over one SDK rights query: request returns the answer and writes an error
 * code into the caller's result object.
 */
package com.mm.buss.manager;

import com.company.NetSDK.INetSDK;
import com.mm.params.PlaybackRequest;
import com.mm.params.PlaybackResult;

/** Checks the user rights of a logged-in device (playback of a channel, PTZ control), on the caller's thread. */
public class PlaybackManager {
	private static PlaybackManager instance;

	public static synchronized PlaybackManager getInstance() {
		if (instance == null) {
			instance = new PlaybackManager();
		}
		return instance;
	}

	public static PlaybackManager instance() {
		return getInstance();
	}

	/** Whether the user holds the right; false with result.errorCode -7777 when the rights cannot be read. */
	public boolean request(long loginHandle, PlaybackRequest request, PlaybackResult result) {
		boolean granted = INetSDK.QueryUserRight(loginHandle, request.channelName);
		// A denial while the last error is 0 is a plain no and leaves errorCode 0; only a denial
		// with an SDK error pending becomes -7777.
		result.errorCode = !granted && INetSDK.GetLastError() != 0 ? -7777 : 0;
		return granted;
	}
}
