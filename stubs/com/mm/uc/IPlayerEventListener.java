package com.mm.uc;

import com.mm.Api.Time;

/**
 * Stand-in for the player component's stream events, sent from a player thread. The id is the window index, or
 * window + 10000 for a window's brother player. Per play: onStreamStartRequest, onPlayerResult(id, result, type)
 * (result 1 = success, else the error code; type 0 start, 2 pause, 3 resume, 4 seek), onStreamPlayed on the first
 * frame, onPlayerTime about once a second, onPlayFinished at the end of a playback or file.
 */
public interface IPlayerEventListener {
	void onBadFile(int id);

	void onStreamStartRequest(int id);

	void onStreamPlayed(int id);

	void onNetworkDisconnected(int id);

	void notifyStop(int id);

	void onFrameLost(int id);

	void onResolutionChanged(int id, int width, int height);

	void onPlayerTime(int id, Time time);

	void onPlayerResult(int id, int result, int type);

	/** A local recording ended by itself (the stream ended); 0 = the file is complete. */
	void onRecordStop(int id, int errorCode);

	void onFileTime(int id, Time startTime, Time endTime);

	void onPlayFinished(int id);

	void onReceiveData(int id, int mediaInfo);
}
