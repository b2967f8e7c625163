// Stand-in for the time-bar library's ClipRect: one recorded span on a DateSeekBar, in seconds
// from the bar's start date.
package com.mm.progressbar.timebar;

public class ClipRect {

	final long start;
	final long end;

	public ClipRect(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
