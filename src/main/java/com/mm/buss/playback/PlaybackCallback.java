/*
 * Per-window playback events (errors, status codes, current time and resets), added to the preview
 * listener.
 */
package com.mm.buss.playback;

import com.mm.Api.Time;
import com.mm.buss.preview.PreviewListener;

public interface PlaybackCallback extends PreviewListener {
	void onPlayerError(int windowIndex, int errorCode);

	void onPlayerStatus(int windowIndex, int status);

	void onPlayerTime(int windowIndex, Time time);

	void onWindowReset(int windowIndex);
}
