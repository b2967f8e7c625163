package com.mm.Component.Log;

/** Stand-in for the native components' logger: keeps the log file and level the app sets (nothing native logs). */
public class Logger {
	private static String logFile;
	private static int maxBytes, mode, level;

	public static synchronized void setLogFile(String path, int maxBytes, int mode) {
		Logger.logFile = path;
		Logger.maxBytes = maxBytes;
		Logger.mode = mode;
	}

	public static synchronized void setLogLevel(int level, String tag) {
		Logger.level = level;
	}
}
