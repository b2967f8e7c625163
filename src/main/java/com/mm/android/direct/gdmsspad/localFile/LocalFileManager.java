/*
 * Keeps one shared manager that scans the snapshot folders on external storage and holds the photo
 * and video lists it finds in memory. loadPhotos and loadVideos clear their lists and let
 * FileUtils refill them from either the door folders or the general folders; the static mode
 * string decides which. reloadAll runs both loads. Screens and adapters read the lists through
 * getters that return the lists themselves, turn a BitSet of selected positions back into paths or
 * names, and call the delete methods, which drop entries from the lists and delete the files on
 * disk.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.mm.logic.utility.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

public class LocalFileManager {

	private static LocalFileManager instance;
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
	public static final String snapshotDir = externalStorageDir + "/snapshot/"; // 截图路径
	public static final String videoSnapshotDir = externalStorageDir + "/snapshot/video/";
	public static final String doorSnapshotDir = externalStorageDir + "/snapshot/door/";
	public static final String doorVideoSnapshotDir = externalStorageDir + "/snapshot/door/video/";
	public static final String exportDir = externalStorageDir + "/snapshot/export/";
	public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	public static final String vendorDcimDir = dcimDir + "/examplecorp/";

	/**
	 * Static, so it is shared by every caller; "DOOR" selects the door folders on the next load,
	 * and any other value selects the general snapshot folders.
	 */
	public static String mode = "";

	private HashMap<String, ArrayList<String>> photoGroups = new HashMap<String, ArrayList<String>>();

	/**
	 * Read by the same BitSet positions as photoNames in the selection methods, so the two lists
	 * are used index for index.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> photoNames = new ArrayList<String>();

	/**
	 * All three video lists are cleared and refilled together by loadVideos.
	 */
	private ArrayList<String> videoPaths = new ArrayList<String>();
	private ArrayList<String> videoNames = new ArrayList<String>();
	private ArrayList<String> videoThumbs = new ArrayList<String>();

	private static Context appContext;

	/**
	 * Stores the given context on every call, even when the instance already exists, so later
	 * loads and thumbnail lookups use the context from the most recent call.
	 */
	public static synchronized LocalFileManager getInstance(Context context) {
		appContext = context;

		if (instance == null) {
			instance = new LocalFileManager();
		}
		return instance;
	}

	/**
	 * Uses two MediaStore queries: the first finds the image row whose _data equals oriPath and
	 * reads its _ID, and the second reads that id's thumbnail path, so an image with id 42 gives
	 * the filter "image_id = '42'". If the first query returns no cursor, or the thumbnail query
	 * finds no row, oriPath comes back unchanged; if the image row is missing, the second query
	 * still runs with id -1.
	 */
	private String resolveThumbnailPath(Context context, String oriPath) {
		String selection = "_data = ?";
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, selection, new String[] { oriPath }, null);
		if (cursor != null) {
			int imageId = -1;

			if (cursor.moveToFirst()) {
				imageId = cursor.getInt(cursor.getColumnIndex("_ID"));
			}

			cursor.close();

			selection = "image_id = '" + imageId + "'";
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails.DATA }, selection, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					oriPath = cursor.getString(cursor.getColumnIndex("_data"));
				}

				cursor.close();
			}
		}

		return oriPath;
	}

	public String getPhotoPath(int position) {
		return photoPaths.get(position);
	}

	/**
	 * BitSet.size() is the number of allocated bits, not the number set, so the check only needs
	 * capacity for every photo. The walk runs from the last index down, so with 3 photos and bits
	 * 0 and 2 set the result is [path 2, path 0].
	 */
	public ArrayList<String> getSelectedPhotoPaths(BitSet adapterSelection) {
		if (adapterSelection.size() < photoPaths.size()) {
			throw new IllegalStateException("exception compare selected state size & path list size");
		}
		ArrayList<String> selectedPaths = new ArrayList<String>();

		for (int i = photoPaths.size() - 1; i >= 0; i--) {
			if (adapterSelection.get(i)) {
				selectedPaths.add(photoPaths.get(i));
			}
		}

		return selectedPaths;
	}

	/**
	 * Runs both scans on the caller's thread; LoadFileTask calls it from doInBackground.
	 */
	public void reloadAll() {
		this.loadVideos();
		this.loadPhotos();
	}

	public void setMode(String mode) {
		LocalFileManager.mode = mode;
	}

	/**
	 * For each path, String.replace swaps every ".dav" for ".jpg" to get the companion image, so
	 * "/x/a.dav" pairs with "/x/a.jpg". The entries leave the three lists even when the files are
	 * already gone.
	 */
	public void deleteVideos(ArrayList<String> paths) {
		for (String path : paths) {
			File videoFile = new File(path);
			File imageFile = new File(path.replace(".dav", ".jpg"));

			videoPaths.remove(path);
			videoNames.remove(path.replace(".dav", ".jpg"));
			// The MediaStore lookup runs before the .jpg file is deleted below.
			videoThumbs.remove(resolveThumbnailPath(appContext, path.replace(".dav", ".jpg")));

			if (videoFile.exists()) {
				videoFile.delete();
			}

			if (imageFile.exists()) {
				imageFile.delete();
			}
		}
	}

	/**
	 * names must have at least as many entries as paths, matched by index. A path whose file no
	 * longer exists stays in every list.
	 */
	public void deletePhotos(ArrayList<String> paths, ArrayList<String> names) {
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			String name = names.get(i);
			File file = new File(path);
			if (file.exists()) {
				photoPaths.remove(path);

				file.delete();

				String date = FileUtils.getDateKey(path);
				// The group for this date key must exist, or get returns null here.
				photoGroups.get(date).remove(path);
				photoNames.remove(name);
			}
		}
	}

	/**
	 * Returns the stored list itself, or null for a title with no group.
	 */
	public ArrayList<String> getPhotoGroup(String title) {
		return photoGroups.get(title);
	}

	public ArrayList<String> getSelectedPhotoNames(BitSet adapterSelection) {
		if (adapterSelection.size() < photoNames.size()) {
			throw new IllegalStateException("exception compare selected state size & path list size");
		}
		ArrayList<String> selectedNames = new ArrayList<String>();

		for (int i = photoNames.size() - 1; i >= 0; i--) {
			if (adapterSelection.get(i)) {
				selectedNames.add(photoNames.get(i));
			}
		}

		return selectedNames;
	}

	/**
	 * Passes ".dav" as the video extension and ".jpg" as the image extension to the FileUtils
	 * scan.
	 */
	public void loadVideos() {
		videoPaths.clear();
		videoNames.clear();
		videoThumbs.clear();

		if (mode.equals("DOOR")) {
			FileUtils.loadVideoFiles(appContext, doorVideoSnapshotDir, videoPaths, videoNames, videoThumbs, ".dav", ".jpg");
		} else {
			FileUtils.loadVideoFiles(appContext, videoSnapshotDir, videoPaths, videoNames, videoThumbs, ".dav", ".jpg");
		}
	}

	public ArrayList<String> getSelectedVideoPaths(BitSet adapterSelection) {
		if (adapterSelection.size() < videoPaths.size()) {
			throw new IllegalStateException("exception compare selected state size & path list size");
		}
		ArrayList<String> selectedPaths = new ArrayList<String>();

		for (int i = videoPaths.size() - 1; i >= 0; i--) {
			if (adapterSelection.get(i)) {
				selectedPaths.add(videoPaths.get(i));
			}
		}

		return selectedPaths;
	}

	/**
	 * photoGroups is passed to FileUtils together with the cleared lists.
	 */
	public void loadPhotos() {
		photoPaths.clear();
		photoNames.clear();

		if (mode.equals("DOOR")) {
			FileUtils.loadPhotoFiles(appContext, doorSnapshotDir, photoPaths, photoNames, photoGroups, ".jpg");
		} else {
			FileUtils.loadPhotoFiles(appContext, snapshotDir, photoPaths, photoNames, photoGroups, ".jpg");
		}
	}

	/**
	 * Each getter returns the internal list, so later loads and deletes show up in any adapter
	 * built over it.
	 */
	public ArrayList<String> getVideoThumbs() {
		return videoThumbs;
	}

	public ArrayList<String> getPhotoPaths() {
		return photoPaths;
	}

	public ArrayList<String> getPhotoNames() {
		return photoNames;
	}

	public ArrayList<String> getVideoPaths() {
		return videoPaths;
	}

	public ArrayList<String> getVideoNames() {
		return videoNames;
	}
}
