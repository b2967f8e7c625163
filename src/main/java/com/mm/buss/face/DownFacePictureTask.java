/*
 * Fetches the record file nearest to an alarm time into imgPath, writes a 64x64 JPEG thumbnail to
 * thumbPath, then shows the thumbnail and reports to the listener. An existing imgPath
 * short-circuits to -1 before any device work. startPlayback returns -2 for an unparsable time, an
 * undecodable image or a failed thumbnail write, the SDK's error for a failed query or download,
 * and a fixed code when no file matched. A failed or undecodable download is deleted, so a later
 * attempt starts again.
 */
package com.mm.buss.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.task.BackgroundTask;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads the device's snapshot nearest to an alarm (within 5 minutes) with a 64x64 thumbnail, and shows the
 * thumbnail in the image view if it still shows the same row. Result: 0 done, -1 there already, else the error.
 */
public class DownFacePictureTask extends BackgroundTask {
	/**
	 * Compared with the view's tag when the task finishes, because by then the view may show
	 * another row.
	 */
	private final ImageView imageView;
	private final int channel;
	private final String tag, imgDir, imgPath, thumbPath, alarmTime;
	private final OnDownloadListener listener;
	/**
	 * Non-null once the download decoded and was scaled; onPostExecute shows it only in that case.
	 */
	private Bitmap thumbnail;

	public interface OnDownloadListener {
		void onDownloadResult(int result, String imageName, String tag);
	}

	public DownFacePictureTask(ImageView imageView, DeviceInfo device, int channel, String tag, String imgDir,
			String imgPath, String thumbPath, String alarmTime, OnDownloadListener listener) {
		this.imageView = imageView;
		this.deviceInfo = device;
		this.channel = channel;
		this.tag = tag;
		this.imgDir = imgDir;
		this.imgPath = imgPath;
		this.thumbPath = thumbPath;
		this.alarmTime = alarmTime;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(String... params) {
		// The existence check runs before the base class's work, so an image already on disk costs
		// no device call.
		return new File(imgPath).exists() ? -1 : super.doInBackground(params);
	}

	@Override
	protected Integer startPlayback(LoginHandle loginHandle, String... params) {
		long alarm;
		try {
			// alarmTime must match "yyyy-MM-dd HH:mm:ss"; anything else returns -2 before touching
			// the device.
			alarm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(alarmTime).getTime();
		} catch (Exception e) {
			return -2;
		}
		NET_RECORDFILE_INFO[] files = new NET_RECORDFILE_INFO[100];
		Integer count = new Integer(0);
		// The search window is 300000 ms, that is 5 minutes, on each side of the alarm, holding up
		// to 100 files.
		if (!INetSDK.QueryRecordFile(loginHandle.handle, channel, 1, TimeUtils.toNetTime(new Date(alarm - 300000)), TimeUtils.toNetTime(new Date(alarm + 300000)), null,
				files, count, 5000, false)) {
			return INetSDK.GetLastError();
		}
		NET_RECORDFILE_INFO nearest = null;
		// Picks the smallest absolute distance between start time and alarm; with the strict
		// comparison a tie keeps the earlier entry. For example, for an alarm at 12:00:00, files
		// starting at 11:58:00 and 12:01:00 give the second (1 minute against 2).
		for (int i = 0; i < count; i++) {
			if (nearest == null || Math.abs(TimeUtils.toDate(files[i].starttime).getTime() - alarm) < Math.abs(TimeUtils.toDate(nearest.starttime).getTime() - alarm)) {
				nearest = files[i];
			}
		}
		// The folder is created before the download, which writes straight to imgPath.
		new File(imgDir).mkdirs();
		if (nearest == null || !INetSDK.DownloadRecordFile(loginHandle.handle, nearest, imgPath)) {
			new File(imgPath).delete();
			// No matching file gives this fixed code; a failed download gives the SDK's error.
			return nearest == null ? -2147483624 : INetSDK.GetLastError();
		}
		Bitmap image = BitmapFactory.decodeFile(imgPath);
		if (image == null) {
			new File(imgPath).delete();
			return -2;
		}
		thumbnail = Bitmap.createScaledBitmap(image, 64, 64, false);
		try {
			FileOutputStream out = new FileOutputStream(thumbPath);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			return -2;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Skipped on -1 and on every failure, since thumbnail stays null then.
		if (thumbnail != null && tag.equals(imageView.getTag())) {
			imageView.setImageBitmap(thumbnail);
		}
		if (listener != null) {
			// imgPath is passed even for -1, when the file was already there.
			listener.onDownloadResult((Integer) result, imgPath, tag);
		}
	}
}
