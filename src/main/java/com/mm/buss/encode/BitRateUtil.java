/*
 * Builds a doubling ladder of bit rate choices from a minimum up to a maximum.
 */
package com.mm.buss.encode;

import java.util.ArrayList;
import java.util.List;

/** The bit rates (kbit/s) offered for a stream. */
public class BitRateUtil {
	/**
	 * min, its doublings below max, and max, ascending as decimal strings. current is not added: a current value
	 * that is no step is not in the list.
	 */
	public static List<String> getBitRates(int min, int current, int max) {
		List<String> rates = new ArrayList<String>();
		// Min 64 with max 1000 gives 64, 128, 256, 512, 1000. A min below 1 starts at 1, and a max
		// at or below the start gives just max.
		for (long rate = Math.max(min, 1); rate < max; rate *= 2) {
			rates.add(String.valueOf(rate));
		}
		rates.add(String.valueOf(max));
		return rates;
	}
}
