/*
 * play calls these in a fixed order: onTimeSlices, onPlayStarted and onPlayStateChanged(true),
 * then onImageDownloaded and onPlayTime for each picture, and at the end onPlayStateChanged(false)
 * with onPlayFinished. onError or onDisconnected can cut this short.
 */
package com.mm.buss.playback;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

/**
 * Events of the picture playback (PicturePlaybackManager), on its worker thread. Error codes: 1 no
 * picture, 2 download failed, 4 no channel, 7 no permission, else the SDK error.
 */
public interface PlaybackListener {
	void onPlayTime(int channel, NET_TIME time);

	void onPlayStarted(DeviceInfo device, int channel);

	void onImageDownloaded(String filepath);

	void onDisconnected(String deviceId, int channel, int errorCode);

	/** The span that holds pictures (one slice). */
	void onTimeSlices(ArrayList<Pair<NET_TIME, NET_TIME>> timeSlices);

	void onPlayStateChanged(boolean isPlay);

	void onPlayFinished();

	void onError(int code);
}
