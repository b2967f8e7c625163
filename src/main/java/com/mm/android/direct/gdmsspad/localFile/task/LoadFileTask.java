/*
 * Runs a LocalFileManager scan on a background thread, then calls the listener on the UI thread.
 * The type string picks the scan: "photo" loads photos, "video" loads videos, and any other value,
 * including the empty string set by the two-argument constructor, reloads both. The params are
 * ignored and the result is always null.
 */
package com.mm.android.direct.gdmsspad.localFile.task;

import android.os.AsyncTask;

import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;

public class LoadFileTask extends AsyncTask<Integer, Integer, Integer> {

	public interface OnLoadFinishedListener {
		public void onLoadFinished();
	}

	private LocalFileManager fileManager;
	private OnLoadFinishedListener listener;
	private String type;

	public LoadFileTask(LocalFileManager fileManager, OnLoadFinishedListener listener) {
		this.fileManager = fileManager;
		this.listener = listener;
		// The empty type makes this task reload both lists.
		this.type = "";
	}

	public LoadFileTask(LocalFileManager fileManager, String type, OnLoadFinishedListener listener) {
		this.fileManager = fileManager;
		this.listener = listener;
		this.type = type;
	}

	protected Integer loadData(Integer... params) {
		// type must not be null, since equals is called on it.
		if (type.equals("photo")) {
			fileManager.loadPhotos();
		} else if (type.equals("video")) {
			fileManager.loadVideos();
		} else {
			fileManager.reloadAll();
		}
		
		return null;
	}

	protected void notifyFinished(Integer result) {
		if (listener != null) {
			listener.onLoadFinished();
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Runs off the UI thread, so the manager's lists change while adapters may still hold
		// them.
		return loadData(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// onPostExecute runs on the UI thread, so the listener can refresh views directly.
		notifyFinished(result);
	}
}
