/*
 * Name tables shared by the capability parsing and setEncodeMode; a name's position in its array
 * is the SDK value it stands for.
 */
package com.mm.buss.encode;

/** The names of the encode types as the encode screens show and compare them. */
public class EncodeTypes {
	/** Indexed by CFG_VIDEO_FORMAT.emCompression. */
	public static final String[] compressionNames = { "MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG",
			"FCC-MPEG4", "H.264", "H.265", "SVAC" };
	/** The H.264 profiles, indexed by emProfile - 1 (baseline, main, extended, high). */
	public static final String[] profileNames = { "H.264B", "H.264", "H.264E", "H.264H" };
	/**
	 * The emCompression index whose entry in compressionNames is "H.264"; parseStream replaces it
	 * with the profile names.
	 */
	static final int H264 = 7;
}
