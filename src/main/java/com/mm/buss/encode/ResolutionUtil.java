/*
 * Maps resolutions between width/height pairs and display names through two parallel tables, so
 * that a name made by getResolutionName parses back to the same size.
 */
package com.mm.buss.encode;

import java.util.Locale;

/** The names of video resolutions, as shown in the encode screens and parsed back when one is chosen. */
public class ResolutionUtil {
	/**
	 * NAMES[i] names SIZES[i]; the two tables must keep the same length and order.
	 */
	private static final String[] NAMES = { "QCIF", "CIF", "D1", "VGA", "720P", "1.3M", "1080P", "3M", "5M" };
	private static final int[][] SIZES = { { 176, 144 }, { 352, 288 }, { 704, 576 }, { 640, 480 }, { 1280, 720 },
			{ 1280, 960 }, { 1920, 1080 }, { 2048, 1536 }, { 2592, 1944 } };

	/** A known size by its name, any other as "W*H". */
	public static String getResolutionName(int width, int height) {
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i][0] == width && SIZES[i][1] == height) {
				return NAMES[i];
			}
		}
		return String.format(Locale.US, "%d*%d", width, height);
	}

	/** {width, height} of a name made by getResolutionName. */
	public static int[] getResolutionSize(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				// Returns a clone, so a caller writing into the result leaves the table unchanged.
				return SIZES[i].clone();
			}
		}
		// A name outside the table must have the "W*H" form; for example, "800 * 600" gives {800,
		// 600} after trimming.
		String[] wh = name.split("\\*");
		return new int[] { Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()) };
	}
}
