package com.mm.logic.utility;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists the app's local snapshot and recording files. Their names begin with the time they were
 * taken (yyyyMMddHHmmss, see FileUtils2.createRecordFileNames), so the newest come first and the
 * first eight characters group them by day.
 */
public class FileUtils
{
	/**
	 * Fills paths with the videos of dir (newest first), names and thumbs with the image of the
	 * same name that was taken with each video.
	 */
	public static void loadVideoFiles(Context context, String dir, ArrayList<String> paths,
			ArrayList<String> names, ArrayList<String> thumbs, String videoExt, String thumbExt)
	{
		for (String path : listFiles(dir, videoExt))
		{
			String thumb = path.substring(0, path.length() - videoExt.length()) + thumbExt;
			paths.add(path);
			names.add(thumb);
			thumbs.add(thumb);
		}
	}

	/**
	 * Fills paths and names with the images of dir (newest first) and groups them by their day.
	 */
	public static void loadPhotoFiles(Context context, String dir, ArrayList<String> paths,
			ArrayList<String> names, HashMap<String, ArrayList<String>> groups, String ext)
	{
		groups.clear();
		for (String path : listFiles(dir, ext))
		{
			paths.add(path);
			names.add(path);
			String key = getDateKey(path);
			if (!groups.containsKey(key))
			{
				groups.put(key, new ArrayList<String>());
			}
			groups.get(key).add(path);
		}
	}

	/**
	 * The day a file was taken as yyyy-MM-dd, from the first eight characters of its name.
	 */
	public static String getDateKey(String path)
	{
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.length() < 8)
		{
			return "";
		}
		return name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8);
	}

	/**
	 * Deletes the files in dir; dir itself stays.
	 */
	public static void deleteFiles(String dir)
	{
		File[] files = new File(dir).listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isFile())
			{
				file.delete();
			}
		}
	}

	private static ArrayList<String> listFiles(String dir, String ext)
	{
		ArrayList<String> result = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null)
		{
			return result;
		}
		Arrays.sort(files);
		for (File file : files)
		{
			if (file.isFile() && file.getName().endsWith(ext))
			{
				result.add(file.getPath());
			}
		}
		Collections.reverse(result);
		return result;
	}
}
