/*
 * Converts between NET_TIME fields and dates through a Calendar in the default time zone.
 * toCalendar is the one path back from NET_TIME, which the other converters share. NET_TIME months
 * start at 1 and Calendar months at 0, so each direction shifts the month by one.
 */
package com.mm.logic.utility;

import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.NET_TIME;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the device's NET_TIME (local time), dates and epoch seconds, and the times
 * shown for schedules and local files.
 */
public class TimeUtils
{
	/** The time of the text in the pattern, or null when the text does not match it. */
	public static NET_TIME parseTime(String text, String pattern)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			// SimpleDateFormat is lenient by default and reads from the start of the text, so
			// trailing characters are ignored and out-of-range fields roll over.
			return toNetTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	public static NET_TIME toNetTime(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		NET_TIME t = new NET_TIME();
		t.nYear = c.get(Calendar.YEAR);
		t.nMonth = c.get(Calendar.MONTH) + 1;
		t.nDay = c.get(Calendar.DAY_OF_MONTH);
		t.nHour = c.get(Calendar.HOUR_OF_DAY);
		t.nMinute = c.get(Calendar.MINUTE);
		t.nSecond = c.get(Calendar.SECOND);
		return t;
	}

	public static Calendar toCalendar(NET_TIME time)
	{
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds getInstance took from the current time, so a NET_TIME
		// gives the same instant on each call and toSeconds divides evenly.
		c.clear();
		c.set(time.nYear, time.nMonth - 1, time.nDay, time.nHour, time.nMinute, time.nSecond);
		return c;
	}

	public static Date toDate(NET_TIME time)
	{
		return toCalendar(time).getTime();
	}

	/** Midnight of the time's day: the origin of the time bar. */
	public static Date toBaseDate(NET_TIME time)
	{
		Calendar c = toCalendar(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	/** Epoch seconds. */
	public static long toSeconds(NET_TIME time)
	{
		return toCalendar(time).getTimeInMillis() / 1000;
	}

	/** Negative when a is earlier than b, 0 when equal, positive when later. */
	public static int compareTime(NET_TIME a, NET_TIME b)
	{
		long d = toSeconds(a) - toSeconds(b);
		// The sign of the long difference is mapped to -1, 0 or 1 rather than cast to int, which
		// could overflow.
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}

	/** "HH:mm:ss-HH:mm:ss", the form the schedule pages parse back. */
	public static String formatTimeSection(CFG_TIME_SECTION section)
	{
		// Every field is zero-padded to two digits: begin 8:0:0 and end 17:30:0 give
		// "08:00:00-17:30:00".
		return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", section.nBeginHour, section.nBeginMin,
				section.nBeginSec, section.nEndHour, section.nEndMin, section.nEndSec);
	}

	/**
	 * The title of a local file: its name begins with the time it was taken (yyyyMMddHHmmss, see
	 * FileUtils.createRecordFileNames), shown as "yyyy-MM-dd HH:mm:ss". Other names are shown as they are.
	 */
	public static String getDisplayName(String path)
	{
		String name = new File(path).getName();
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		// Non-lenient parsing rejects out-of-range fields such as minute 61, so such names end in
		// the catch and are shown unchanged.
		in.setLenient(false);
		try
		{
			// Only the first 14 characters are parsed, so an extension or suffix after the
			// timestamp has no effect.
			Date d = in.parse(name.length() < 14 ? name : name.substring(0, 14));
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
		}
		catch (ParseException e)
		{
			return name;
		}
	}
}
