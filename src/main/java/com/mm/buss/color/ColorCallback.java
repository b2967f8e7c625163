/*
 * Wraps the listener that receives a channel's video colour, or null together with an error.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;

/** Holds the listener of {@link VideoColorManager#getVideoColor}. */
public interface ColorCallback {
	interface Listener {
		void onGetVideoColorResult(int result, AV_CFG_ChannelVideoColor color);
	}
}
