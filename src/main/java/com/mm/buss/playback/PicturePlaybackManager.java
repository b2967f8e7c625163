/*
 * Plays the pictures of one channel and span, one run at a time: start stops any earlier run and
 * starts a worker that logs in, checks the replay right and pages through the pictures with
 * findPictures. It then downloads each picture and holds it for SHOW_MILLIS. Callers and the
 * worker share only volatile fields: paused and seekTime steer the wait loop, currentFile feeds
 * snapshot, and worker tells a run whether it is still current. onDeviceMessage ends the run when
 * its device drops.
 */
package com.mm.buss.playback;

import android.util.Pair;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.DeviceLoginListener;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picture playback: finds the pictures a device channel took in a span, downloads them one after the
 * other into the snapshot folder and shows each for a second, on a worker thread. It can pause,
 * seek (absolute epoch seconds) and keep the picture shown as a snapshot.
 */
public class PicturePlaybackManager implements DeviceLoginListener {
	private static final long SHOW_MILLIS = 1000;
	private PlaybackListener listener;
	private ShutterSoundPlayer soundPlayer;
	private String snapshotDir;
	/**
	 * The thread of the current run. start sets it and stop clears it, and a worker that no longer
	 * finds itself here treats itself as stopped.
	 */
	private volatile Thread worker;
	private volatile boolean paused;
	/**
	 * Pending seek in epoch seconds, -1 when none; the worker puts it back to -1 once it has
	 * picked the picture.
	 */
	private volatile long seekTime = -1;
	private volatile String currentFile;
	private volatile DeviceInfo device;
	private volatile int channel;

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public void setSoundPlayer(ShutterSoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	/** Where the downloaded pictures go. */
	public void setSnapshotDir(String snapshotDir) {
		this.snapshotDir = snapshotDir;
	}

	/**
	 * stop runs first so that at most one worker is current, and paused and seekTime are reset
	 * before the new thread can read them.
	 */
	public synchronized void start(final DeviceInfo device, final int channel, final NET_TIME start, final NET_TIME end) {
		stop();
		this.device = device;
		this.channel = channel;
		paused = false;
		seekTime = -1;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				play(device, channel, start, end);
			}
		}, "PicturePlayback");
		worker.start();
	}

	private boolean stopped() {
		// True for every thread but the one in worker, so a run that start or stop replaced keeps
		// quiet even before it sees its interrupt.
		return Thread.currentThread() != worker;
	}

	private void play(DeviceInfo device, int channel, NET_TIME start, NET_TIME end) {
		// A failed login returns before the try block, so neither the listener registration nor
		// the release in finally happens.
		LoginHandle h = DeviceLoginManager.getInstance().login(device);
		PlaybackListener l = listener;
		if (h.handle == 0) {
			if (l != null && !stopped()) {
				l.onError(h.errorCode);
			}
			return;
		}
		DeviceLoginManager.getInstance().addListener(this);
		try {
			int error = 0;
			List<NET_RECORDFILE_INFO> pictures = new ArrayList<NET_RECORDFILE_INFO>();
			if (!INetSDK.QueryUserRight(h.handle, String.format(Locale.US, "Replay_%02d", channel + 1))) {
				// A denied right with no SDK error becomes 7, the no-permission code of
				// PlaybackListener; channel 0 asks for "Replay_01".
				error = INetSDK.GetLastError() == 0 ? 7 : INetSDK.GetLastError();
			} else if (!findPictures(h.handle, channel, start, end, pictures)) {
				error = INetSDK.GetLastError();
			} else if (pictures.isEmpty()) {
				error = 1;
			}
			if (l == null || stopped()) {
				return;
			} else if (error != 0) {
				l.onError(error);
				return;
			}
			ArrayList<Pair<NET_TIME, NET_TIME>> slices = new ArrayList<Pair<NET_TIME, NET_TIME>>();
			// The single slice spans from the first picture's start to the last picture's end,
			// which relies on findPictures keeping time order.
			slices.add(new Pair<NET_TIME, NET_TIME>(pictures.get(0).starttime, pictures.get(pictures.size() - 1).endtime));
			l.onTimeSlices(slices);
			l.onPlayStarted(device, channel);
			l.onPlayStateChanged(true);
			for (int i = 0; i < pictures.size() && !stopped(); i++) {
				// i becomes the first picture whose end is after seekTime: with ends at 100, 105
				// and 110 and a seek to 104, i is 1. If no picture ends after it, playback
				// finishes.
				if (seekTime >= 0) {
					i = 0;
					while (i < pictures.size() && TimeUtils.toSeconds(pictures.get(i).endtime) <= seekTime) {
						i++;
					}
					seekTime = -1;
					if (i == pictures.size()) {
						break;
					}
				}
				NET_RECORDFILE_INFO picture = pictures.get(i);
				// Each picture is saved under its start time in seconds, so one starting at 5000
				// becomes "5000.jpg" in snapshotDir.
				String path = new File(snapshotDir, TimeUtils.toSeconds(picture.starttime) + ".jpg").getPath();
				if (!INetSDK.DownloadRecordFile(h.handle, picture, path)) {
					if (!stopped()) {
						l.onError(2);
					}
					return;
				}
				currentFile = path;
				l.onImageDownloaded(path);
				l.onPlayTime(channel, picture.starttime);
				long shown = System.currentTimeMillis();
				// Polls every 20 ms. It leaves after SHOW_MILLIS, or at once on a seek or a stop,
				// and never leaves on time alone while paused; stop's interrupt ends the sleep
				// through the catch below.
				while (!stopped() && seekTime < 0 && (paused || System.currentTimeMillis() - shown < SHOW_MILLIS)) {
					Thread.sleep(20);
				}
				if (seekTime >= 0) {
					// Cancels the loop's i++ so that a seek made while the last picture is shown
					// still re-enters the loop, where the seek block picks the real index.
					i--;
				}
			}
			if (!stopped()) {
				l.onPlayStateChanged(false);
				l.onPlayFinished();
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			DeviceLoginManager.getInstance().removeListener(this);
			LoginManager.instance().release(String.valueOf(device.getId()));
		}
	}

	/** The pictures of the span in time order, 100 at a time; false with the SDK error when a query fails. */
	private static boolean findPictures(long handle, int channel, NET_TIME start, NET_TIME end, List<NET_RECORDFILE_INFO> pictures) {
		NET_TIME from = start;
		while (true) {
			NET_RECORDFILE_INFO[] buffer = new NET_RECORDFILE_INFO[100];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = new NET_RECORDFILE_INFO();
			}
			Integer count = new Integer(0);
			if (!INetSDK.QueryRecordFile(handle, channel, 1, from, end, "", buffer, count, 5000, false)) {
				return false;
			}
			for (int i = 0; i < count; i++) {
				// A picture is kept only when it starts strictly after the last one kept, so an
				// entry repeated at the start of the next page is dropped.
				if (pictures.isEmpty() || TimeUtils.compareTime(buffer[i].starttime, pictures.get(pictures.size() - 1).starttime) > 0) {
					pictures.add(buffer[i]);
				}
			}
			// A page with fewer than 100 entries ends the search. An empty span returns true with
			// an empty list, which play reports as code 1.
			if (count < buffer.length) {
				return true;
			}
			from = buffer[buffer.length - 1].endtime;
		}
	}

	public void togglePause() {
		paused = !paused;
		PlaybackListener l = listener;
		if (l != null) {
			l.onPlayStateChanged(!paused);
		}
	}

	/** Goes on with the first picture that ends after the time (epoch seconds). */
	public void seekTo(int seconds) {
		seekTime = seconds;
	}

	/** Copies the picture shown into the local snapshot folder, with the shutter sound. */
	public boolean snapshot() {
		String from = currentFile;
		if (from == null) {
			return false;
		}
		String to = FileUtils.createRecordFileNames(FileUtils.getStoragePath() + "/snapshot/")[1];
		try {
			new File(to).getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (java.io.IOException e) {
			return false;
		}
		if (soundPlayer != null) {
			soundPlayer.play(0);
		}
		return true;
	}

	/** Ends the playback; start plays again. */
	public synchronized void stop() {
		Thread t = worker;
		// worker is cleared before the interrupt, so the thread already counts as stopped when it
		// wakes.
		worker = null;
		if (t != null) {
			t.interrupt();
		}
	}

	/** Ends the playback and forgets the picture shown. */
	public void close() {
		stop();
		currentFile = null;
	}

	public void release() {
		close();
		listener = null;
	}

	/** The device of the playback dropped its connection. */
	@Override
	public void onDeviceMessage(String msgName, int msgCode, String deviceId) {
		DeviceInfo d = device;
		PlaybackListener l = listener;
		// Acts only while a run is going and the message names its device; the ids are compared as
		// strings.
		if (worker != null && d != null && String.valueOf(d.getId()).equals(deviceId)) {
			stop();
			if (l != null) {
				l.onDisconnected(deviceId, channel, msgCode);
			}
		}
	}
}
