/*
 * Plain data holder filled by whoever parses the device reply.
 */
package com.mm.encode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What one stream allows: resolution names (ResolutionUtil), encode types (EncodeTypes names), the highest frame
 * rate and the bit-rate range in kbit/s.
 */
public class StreamConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty, not null, so callers can iterate them without checking.
	 */
	public ArrayList<String> resolutions = new ArrayList<String>();
	public ArrayList<String> encodeTypes = new ArrayList<String>();
	public int maxFrameRate;
	public int minBitRate;
	public int maxBitRate;
}
