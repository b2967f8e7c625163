package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Stand-in for the media API's time of a stream (epoch seconds). */
public class Time {
	private final long seconds;

	public Time(long seconds) {
		this.seconds = seconds;
	}

	public Time(Calendar calendar) {
		this(calendar.getTimeInMillis() / 1000);
	}

	public long toSeconds() {
		return seconds;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(seconds * 1000);
	}
}
