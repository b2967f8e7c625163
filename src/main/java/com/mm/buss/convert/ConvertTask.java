/*
 * An AsyncTask that converts the given files one by one with FileConverter.toMp4 into targetDir.
 * It publishes percent progress after each file and finishes with a status, the file count and the
 * converted count.
 */
package com.mm.buss.convert;

import android.os.AsyncTask;

import com.mm.uc.FileConverter;

import java.io.File;
import java.util.ArrayList;

/**
 * Converts local recordings to MP4 files in a folder, reporting progress (percent) and then the status (0 done,
 * 1 storage full, 2 cancelled, 3 a file failed) with the number of files and of converted ones, on the main thread.
 */
public class ConvertTask extends AsyncTask<Integer, Float, int[]> {
	private final ArrayList<String> paths;
	private final String targetDir;
	private final ConvertListener listener;
	private int converted;

	public interface ConvertListener {
		void onProgress(float progress);

		void onConvertFinished(int status, int total, int converted);
	}

	public ConvertTask(ArrayList<String> paths, String targetDir, ConvertListener listener) {
		this.paths = paths;
		this.targetDir = targetDir;
		this.listener = listener;
	}

	@Override
	protected int[] doInBackground(Integer... params) {
		File dir = new File(targetDir);
		dir.mkdirs();
		int status = 0;
		// Cancellation is checked between files, so the current file finishes first; a cancelled
		// task then reports through onCancelled instead of onPostExecute.
		for (int i = 0; i < paths.size() && !isCancelled(); i++) {
			File src = new File(paths.get(i));
			// Free space is checked per file against the source's size; too little ends the loop
			// with status 1.
			if (dir.getUsableSpace() < src.length()) {
				status = 1;
				break;
			}
			// Only the last extension is replaced: "a.b.dav" becomes "a.b.mp4", and a name without
			// a dot just gains ".mp4".
			String name = src.getName().replaceFirst("\\.[^.]*$", "") + ".mp4";
			if (FileConverter.toMp4(src.getPath(), new File(dir, name).getPath())) {
				converted++;
			} else {
				// A failed file sets status 3 and the loop goes on, so later successes don't clear
				// it.
				status = 3;
			}
			// With 3 files, progress goes 33.3, 66.7, 100.
			publishProgress((i + 1) * 100f / paths.size());
		}
		return new int[] { status, paths.size(), converted };
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		listener.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(int[] result) {
		listener.onConvertFinished(result[0], result[1], result[2]);
	}

	@Override
	protected void onCancelled() {
		listener.onConvertFinished(2, paths.size(), converted);
	}
}
