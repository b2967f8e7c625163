/*
 * Wraps the listener that gets the result code of a video colour write.
 */
package com.mm.buss.color;

/** Holds the listener of {@link VideoColorManager#setVideoColor}. */
public interface ColorSettingCallback {
	interface Listener {
		void onSetVideoColorResult(int result);
	}
}
