/*
 * Groups the stream options of a channel: main streams and extra streams.
 */
package com.mm.encode;

import java.io.Serializable;

/** What a channel's encoder allows, per stream (element 0 is the one shown). */
public class EncodeConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public StreamConfig[] mainStreams;
	public StreamConfig[] extraStreams;
}
