package com.mm.android.dahua.utility;

import android.util.Log;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Stand-in for the vendor log utility: logcat and/or a file under the save path, dropping filtered tags. */
public class LogHelper {
	private static boolean toLogcat = true, toFile, withThread;
	private static String savePath;
	private static List<String> filterTags = new ArrayList<String>();

	public static void setLogMode(boolean logcat, boolean file, boolean thread) {
		toLogcat = logcat;
		toFile = file;
		withThread = thread;
	}

	public static void setFilterTagList(List<String> tags) {
		filterTags = new ArrayList<String>(tags);
	}

	public static void setLogSavePath(String path) {
		savePath = path;
	}

	public static void d(String tag, String msg, Throwable t) {
		write(Log.DEBUG, tag, msg, t);
	}

	public static void i(String tag, String msg, Throwable t) {
		write(Log.INFO, tag, msg, t);
	}

	private static synchronized void write(int level, String tag, String msg, Throwable t) {
		if (filterTags.contains(tag)) {
			return;
		}
		String text = withThread ? "[" + Thread.currentThread().getName() + "] " + msg : msg;
		if (toLogcat) {
			Log.println(level, tag, t == null ? text : text + "\n" + Log.getStackTraceString(t));
		}
		if (toFile && savePath != null) {
			try {
				new java.io.File(savePath).mkdirs();
				FileWriter w = new FileWriter(new java.io.File(savePath, "log.txt"), true);
				w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + tag + ": " + text + "\n");
				w.close();
			} catch (java.io.IOException e) {
				toFile = false;
			}
		}
	}
}
