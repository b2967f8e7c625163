/*
 * Plays device recordings in several windows. startSearch runs one PlaybackTask per window to find
 * record files. onPlaybackResult turns the files it finds into a RecordSegment, stored as the
 * window's "winCell" flag, and starts a DirectPBCamera. Later player events keep that segment's
 * current time up to date. The tasks map, guarded by lock, holds searches by window index; it is
 * emptied on page change and destroy, and its entry for a window is dropped when that window is
 * closed. Play controls go through startPlay, pausePlay, resumePlay and seekTo, which use async
 * player calls when playMode is 0 and synchronous calls reported via onPlayerResult otherwise.
 */
package com.mm.buss.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.playback2.PlaybackTask;
import com.mm.buss.preview.BasePreviewManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PlaybackPresenter extends BasePreviewManager implements CB_fMessageCallBack,
		PlaybackTask.ResultCallback {
	/**
	 * Set by setCallback, checked for null before each call, and cleared in onDestroy.
	 */
	private PlaybackCallback callback;
	/**
	 * Searches keyed by window index; a second search for the same window replaces the entry.
	 */
	private Map<Integer, PlaybackTask> tasks;
	/**
	 * Zero-length array used only as the monitor around every read and write of tasks.
	 */
	private byte[] lock;
	// 0：异步调用播放器接口；其他：同步调用并回调结果
	private int playMode = 0;

	public PlaybackPresenter(Activity context) {
		super(context);
		tasks = new HashMap<Integer, PlaybackTask>();
		setFunctions(new FunctionType[] { FunctionType.EPTZ, FunctionType.RECORD, FunctionType.SPEED });
		lock = new byte[0];
		// Registers this as the SDK message callback so invoke receives device events; onDestroy
		// unregisters it first, with false.
		setMessageCallBack(this, true);
	}

	@Override
	public void onDestroy() {
		setMessageCallBack(this, false);
		cancelAllTasks();
		onPageChange();

		callback = null;
		super.onDestroy();
	}

	public void resetWindow(int index) {
		// Returns a window to idle: normal state, record and EPTZ buttons not flashing, and the
		// speed image hidden (speed 1).
		setPlayState(PlayState.NORMAL, index, null);
		playWindow.stopToolbarBtnFlash(index, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		playWindow.stopToolbarBtnFlash(index, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
		setSpeedIcon(index, getToolbarId(FunctionType.SPEED), 1);
	}

	/**
	 * 刷新指定页中各窗口的界面状态
	 * 
	 * @param count
	 *            单页显示视频的数量
	 * @param page
	 *            页码
	 */
	public void refreshPage(int count, int page) {
		// Positions, not window indices: count 4 and page 2 give positions 8 to 11, each mapped to
		// a window through getWinIndex.
		int start = count * page;
		int end = (page + 1) * count;
		selectWindow(playWindow.getSelectedWindowIndex());

		for (int i = start; i < end; i++) {
			int windowIndex = playWindow.getWinIndex(i);
			if (playWindow.getCamera(windowIndex) == null) {
				resetWindow(windowIndex);
				continue;
			}
			// Status 0 is treated as playing and 2 as paused (togglePlay pauses 0 and resumes 2),
			// 1 as needing a restart, 3 as buffering and 4 as refresh.
			switch (playWindow.getPlayerStatus(windowIndex)) {
			case 0:
			case 2:
				// PLAYING UI
				setPlayingUi(windowIndex);
				break;
			case 1:
				// REPLAY
				setReplayUi(windowIndex);
				break;
			case 3:
				// PROGRESS
				setProgressUi(windowIndex);
				break;
			case 4:
				// REFRESH
				setRefreshUi(windowIndex);
				break;
			default:
				resetWindow(windowIndex);
				break;
			}
		}
	}

	public void setSpeedIcon(int windowIndex, int toolId, float speed) {
		// The image is made visible first, then hidden again for speed 1; a speed not matched
		// below leaves the image visible with whatever it last showed.
		playWindow.setToolbarImageVisible(windowIndex, toolId, View.VISIBLE);
		if (speed == 1) {
			playWindow.setToolbarImageVisible(windowIndex, toolId, View.GONE);
		} else if (speed == 0.5f) {
			// Registers the drawable under a string key, then shows it on this window's speed
			// button by that key.
			playWindow.setToolbarImage("R.drawable.playback_1_2x_h", R.drawable.playback_body_1_2x_h);
			playWindow.showToolbarImage(windowIndex, toolId, "R.drawable.playback_1_2x_h");
		} else if (speed == 0.25f) {
			playWindow.setToolbarImage("R.drawable.playback_1_4x_h", R.drawable.playback_body_1_4x_h);
			playWindow.showToolbarImage(windowIndex, toolId, "R.drawable.playback_1_4x_h");
		} else if (speed == 0.125f) {
			playWindow.setToolbarImage("R.drawable.playback_1_8x_h", R.drawable.playback_body_1_8x_h);
			playWindow.showToolbarImage(windowIndex, toolId, "R.drawable.playback_1_8x_h");
		} else if (speed == 2) {
			playWindow.setToolbarImage("R.drawable.playback_2x_h", R.drawable.playback_body_2x_h);
			playWindow.showToolbarImage(windowIndex, toolId, "R.drawable.playback_2x_h");
		} else if (speed == 4) {
			playWindow.setToolbarImage("R.drawable.playback_4x_h", R.drawable.playback_body_4x_h);
			playWindow.showToolbarImage(windowIndex, toolId, "R.drawable.playback_4x_h");
		} else if (speed == 8) {
			playWindow.setToolbarImage("R.drawable.playback_8x_h", R.drawable.playback_body_8x_h);
			playWindow.showToolbarImage(windowIndex, toolId, "R.drawable.playback_8x_h");
		}
	}

	/**
	 * Error 20001 is reported when the channel or its device is not found. Otherwise the task is
	 * stored under its window before execute, so closeWindow or cancelAllTasks can cancel it.
	 */
	public void startSearch(int windowIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int streamType) {
		LogHelper.d("playback", "time:" + startTime.toString() + "," + endTime.toString(), null);
		ChannelInfo channelInfo = ChannelManager.getInstance().getChannelById(channelId);
		if (channelInfo == null && callback != null) {// 通道信息为空
			callback.onPlayerError(windowIndex, 20001);
		} else {
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(channelId);
			if (deviceInfo == null && callback != null) {// 设备信息为空
				callback.onPlayerError(windowIndex, 20001);
			} else {
				PlaybackTask task = new PlaybackTask(windowIndex, deviceInfo, channelInfo, startTime, endTime, streamType, this);
				synchronized (lock) {
					tasks.put(windowIndex, task);
				}
				task.execute();
			}
		}
	}

	@Override
	public void onPlaybackResult(int error, int windowIndex, DeviceInfo deviceInfo, int which, int channelNum,
			List<NET_RECORDFILE_INFO> files, int streamType, int recType) {
		if (error == 0) {
			// On success the first file's start and the last file's end bound the span to play.
			NET_TIME startTime = files.get(0).starttime;
			NET_TIME endTime = files.get(files.size() - 1).endtime;
			Date start = TimeUtils.toDate(startTime);
			Date end = TimeUtils.toDate(endTime);

			RecordSegment segment = new RecordSegment();
			segment.setBaseTime(TimeUtils.toBaseDate(startTime));
			segment.setFiles(files);
			// Current time is in seconds from the segment's base date: a first file starting 7200
			// s after the base gives 7200.0.
			segment.setCurrentTime((start.getTime() - segment.getBaseTime().getTime()) / 1000.0f);

			// Span in whole seconds, raised to 1 when zero so the scale division below cannot
			// divide by zero; a 3600 s span gives BAR_WIDTH/3600 pixels per second.
			long totalTime = (end.getTime() - start.getTime()) / 1000;
			if (totalTime == 0)
				totalTime = 1;
			float px = (float) DateSeekBar.BAR_WIDTH / totalTime;
			segment.setScale(px);
			segment.setRecordType(recType);
			// Stored as the window's "winCell" flag so onPlayerTime and onPlayFinished can update
			// its current time.
			playWindow.addFlag(windowIndex, "winCell", segment);
			notifyWindow(108, windowIndex, "");
			playRecord(windowIndex, deviceInfo, channelNum, startTime, endTime, streamType, recType);
		} else {
			if (callback != null) {
				callback.onPlayerError(windowIndex, error);
			}
		}
		// The entry is dropped on both the success and the error path once the result is handled.
		synchronized (lock) {
			tasks.remove(windowIndex);
		}

	}

	public void playAt(int windowIndex, long time) {
		if (playWindow == null || playWindow.getCamera(windowIndex) == null) {
			return;
		}
		// Leaves single-frame mode first so the start or seek runs as normal playback.
		continueFramePlay(windowIndex);
		int status = playWindow.getPlayerStatus(windowIndex);
		// The status is read once, before any seek. At status 1 playback restarts; only in async
		// mode is the seek issued after it, so in synchronous mode the requested time is not
		// sought.
		if (status == 1) {
			startPlay(windowIndex);
			if (audioEnabled) {
				playWindow.playAudio(windowIndex);
			}
			if (playMode == 0) {
				seekTo(windowIndex, new Time(time));
			}
		} else {
			seekTo(windowIndex, new Time(time));
		}
		// A paused window (status 2) is seeked, then resumed.
		if (status == 2) {
			resumePlay(windowIndex);
		}

		if (callback != null) {
			// Status 0 is reported as playing whichever branch ran.
			callback.onPlayerStatus(windowIndex, 0);
		}
	}

	/**
	 * @Title: playRecord
	 * @Description: 开始播放设备录像
	 * @param deviceInfo
	 *            - 所选设备
	 * @param startTime
	 *            - 开始时间
	 * @param endTime
	 *            - 结束时间
	 * @param streamType
	 *            - 码流类型
	 * @param recType
	 *            - 录像类型
	 * 
	 */
	public void playRecord(int windowIndex, DeviceInfo deviceInfo, int channelNum, NET_TIME startTime, NET_TIME endTime,
			int streamType, int recType) {
		// Builds a playback camera from the device's login parameters, channel, stream type and
		// the span in seconds; addCamera replaces whatever camera the window held.
		LoginParam loginParam = DeviceLoginManager.getInstance().getLoginParam(deviceInfo);

		DirectPBCamera camera = new DirectPBCamera();
		camera.loginParam = loginParam;
		camera.channel = channelNum;
		camera.streamType = streamType;
		camera.beginTime = TimeUtils.toSeconds(startTime);
		camera.endTime = TimeUtils.toSeconds(endTime);
		// recType 0, 1 and 2 map to 1, 2 and 3; any other value maps to 0.
		camera.recordType = toRecordType(recType);
		playWindow.addCamera(windowIndex, camera);
		startPlay(windowIndex);
	}

	@Override
	public void showWindowError(int windowIndex, String message) {
		super.showWindowError(windowIndex, message);
		// An error also hides the speed image, as speed 1.
		setSpeedIcon(windowIndex, getToolbarId(FunctionType.SPEED), 1);
	}

	public void changeSpeed(int windowIndex, boolean faster) {
		// Speed changes need a camera, a stream that has played, and a status other than 1; any
		// frame-step mode is left before the stream check.
		if (playWindow == null || !playWindow.isCameraExist(windowIndex)) {
			return;
		}
		continueFramePlay(windowIndex);

		if (!playWindow.isStreamPlayed(windowIndex)) {
			return;
		}

		if (playWindow.getPlayerStatus(windowIndex) == 1) {
			return;
		}

		// Speed doubles or halves within 1/8 to 8: 4 faster gives 8, 8 faster stays 8, and 0.125
		// slower stays 0.125. Only powers of two result, so setSpeedIcon's exact float comparisons
		// match them.
		float speed = playWindow.getPlaySpeed(windowIndex);
		if (faster) {
			if (speed * 2 <= 8) {
				speed *= 2;
			}
		} else {
			if (speed / 2 >= 1.0f / 8) {
				speed /= 2;
			}
		}
		playWindow.setPlaySpeed(windowIndex, speed);
		setSpeedIcon(windowIndex, getToolbarId(FunctionType.SPEED), speed);
		if (callback != null) {
			callback.onPlayerStatus(windowIndex, 0);
		}
		// Changing speed on a paused window (status 2) also resumes it.
		if (playWindow.getPlayerStatus(windowIndex) == 2) {
			resumePlay(windowIndex);
		}
	}

	public void setCallback(PlaybackCallback playbackCallback) {
		// The base keeps it as its preview listener; this field is used for playback events.
		super.setListener(playbackCallback);
		this.callback = playbackCallback;
	}

	@Override
	public void onTaskResult(final String header, final int code, final String loginID) {
		// The login ID must be a decimal integer string, or parseInt throws before anything is
		// posted.
		final int id = Integer.parseInt(loginID);
		// Posted to the handler so the listener and the login manager run on the handler's thread,
		// listener first.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null)
					callback.onLoginResult(header, code, id);
				DeviceLoginManager.getInstance().handleLoginResult(id);
			}
		});

	}

	// 取消所有查询任务
	public void cancelAllTasks() {
		synchronized (lock) {
			// Every task gets cancel(true) and the map is then cleared, both under one lock.
			Iterator<Map.Entry<Integer, PlaybackTask>> iterator = tasks.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, PlaybackTask> entry = iterator.next();
				entry.getValue().cancel(true);
			}
			tasks.clear();
		}
	}

	/**
	 * 正在播放 UI 设置
	 */
	public void setPlayingUi(int i) {
		setPlayState(PlayState.PLAYING, i, null);
		// The record button flashes while the window records and the EPTZ button while EPTZ is on;
		// each is stopped otherwise so an earlier flash does not linger.
		if (playWindow.isRecording(i)) {
			playWindow.startToolbarBtnFlash(i, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		} else {
			playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		}
		if (isEptzOn(i)) {
			playWindow.startToolbarBtnFlash(i, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
		} else {
			playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
		}
	}

	/**
	 * 停止播放
	 */
	@Override
	public void closeWindow(int i, String message) {
		// A search still pending for this window is cancelled and dropped before the base closes
		// the window.
		synchronized (lock) {
			if (tasks.containsKey(i)) {
				tasks.get(i).cancel(true);
				tasks.remove(i);
			}
		}
		super.closeWindow(i, message);
		setSpeedIcon(i, getToolbarId(FunctionType.SPEED), 1);
		if (callback != null) {
			// The listener then gets a reset for the window and status 1.
			callback.onWindowReset(i);
			callback.onPlayerStatus(i, 1);
		}
	}

	public ArrayList<Integer> getActiveTaskIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Scans window indices 0 to 255 (0x100). Each window with a camera adds its channel id,
		// then each pending search adds its own, so an id can appear more than once.
		for (int i = 0; i < 0x100; i++) {
			if (playWindow.getCamera(i) == null) {
				continue;
			}
			ChannelInfo channelInfo = getWindowChannel(i);
			ids.add(channelInfo.getId());
		}
		synchronized (lock) {
			Iterator<Map.Entry<Integer, PlaybackTask>> iterator = tasks.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, PlaybackTask> entry = iterator.next();
				ids.add(entry.getValue().channelInfo.getId());
			}
		}
		return ids;
	}

	/**
	 * 播放进度缓冲
	 */
	public void setProgressUi(int i) {
		setPlayState(PlayState.PROGRESS, i, null);
		playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
		setSpeedIcon(i, getToolbarId(FunctionType.SPEED), 1);
	}

	@Override
	public void onPageChange() {
		// Searches are cancelled before the base page change; if a refresh was pending, the
		// controls are enabled again.
		cancelAllTasks();
		if (pendingRefresh) {
			setEnabled(true);
		}
		super.onPageChange();
		// Window indices are taken straight from positions here: 4 cells on page 1 resets the
		// speed images of windows 4 to 7.
		int pageIndex = playWindow.getCurrentPage();
		int start = playWindow.getPageCellNumber() * pageIndex;
		for (int i = start; i < start + playWindow.getPageCellNumber(); i++) {
			setSpeedIcon(i, getToolbarId(FunctionType.SPEED), 1);
		}
		if (callback != null) {
			// Window index -1 is passed to the listener for both the reset and status 1.
			callback.onWindowReset(-1);
			callback.onPlayerStatus(-1, 1);
		}
	}

	public void setRefreshUi(int i) {
		setPlayState(PlayState.REFRESH, i, null);
		playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
		setSpeedIcon(i, getToolbarId(FunctionType.SPEED), 1);
	}

	public void setReplayUi(int i) {
		setPlayState(PlayState.REPLAY, i, null);
		playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		playWindow.stopToolbarBtnFlash(i, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
		setSpeedIcon(i, getToolbarId(FunctionType.SPEED), 1);
	}

	public void setPlayMode(int mode) {
		playMode = mode;
	}

	public boolean hasTask(int windowIndex) {
		synchronized (lock) {
			return tasks.containsKey(windowIndex);
		}
	}

	public void togglePlay(int windowIndex) {
		if (playWindow == null || playWindow.getCamera(windowIndex) == null) {
			return;
		}
		// Status is read before any action; the reported result is 0 (playing), 2 (paused) or 1
		// (no action).
		int status = playWindow.getPlayerStatus(windowIndex);
		int result = 0;
		boolean isFramePlay = false;
		// An absent "framePlay" flag counts as false.
		if (playWindow.getFlag(windowIndex, "framePlay") != null) {
			isFramePlay = (Boolean) playWindow.getFlag(windowIndex, "framePlay");
		}
		// In frame-step mode a toggle returns to continuous play, also restarting at status 1, and
		// reports 0.
		if (isFramePlay) {
			continueFramePlay(windowIndex);

			if (status == 1) {
				startPlay(windowIndex);

				if (audioEnabled) {
					playWindow.playAudio(windowIndex);
				}
			}
		} else if (status == 0) {
			pausePlay(windowIndex);
			result = 2;
		} else if (status == 2) {
			resumePlay(windowIndex);
		} else if (status == 1) {
			startPlay(windowIndex);
			if (audioEnabled) {
				playWindow.playAudio(windowIndex);
			}
		} else {
			result = 1;
		}

		if (callback != null) {
			callback.onPlayerStatus(windowIndex, result);
		}
	}

	private void seekTo(int windowIndex, Time time) {
		// A synchronous seek reports its code as type 4, which onPlayerResult treats like a play
		// (type 0) on success; the report is made only when a callback is set.
		if (playMode == 0) {
			playWindow.seekAsync(windowIndex, time);
		} else {
			int arg1 = playWindow.seek(windowIndex, time);
			if (callback != null) {
				onPlayerResult(windowIndex, arg1, 4);
			}
		}
	}

	private void continueFramePlay(int windowIndex) {
		boolean isFramePlay = false;
		// Switches the player back to continuous frames and clears the flag, so later calls see
		// normal mode.
		if (playWindow.getFlag(windowIndex, "framePlay") != null) {
			isFramePlay = (Boolean) playWindow.getFlag(windowIndex, "framePlay");
		}
		if (isFramePlay) {
			playWindow.playContinuousFrame(windowIndex);
			playWindow.addFlag(windowIndex, "framePlay", false);
		}

	}

	/**
	 * Result types used by these helpers: 0 play, 2 pause, 3 resume, 4 seek.
	 */
	private void startPlay(int windowIndex) {
		if (playMode == 0) {
			playWindow.playAsync(windowIndex);
		} else {
			int arg1 = playWindow.play(windowIndex);
			if (callback != null) {
				onPlayerResult(windowIndex, arg1, 0);
			}
		}

	}

	private void pausePlay(int windowIndex) {
		if (playMode == 0) {
			playWindow.pauseAsync(windowIndex);
		} else {
			int arg1 = playWindow.pause(windowIndex);
			if (callback != null) {
				onPlayerResult(windowIndex, arg1, 2);
			}
		}

	}

	private void resumePlay(int windowIndex) {
		if (playMode == 0) {
			playWindow.resumeAsync(windowIndex);
		} else {
			int arg1 = playWindow.resume(windowIndex);
			if (callback != null) {
				onPlayerResult(windowIndex, arg1, 3);
			}
		}

	}

	public void stepNextFrame(int windowIndex) {
		if (playWindow == null || !playWindow.isCameraExist(windowIndex)) {
			return;
		}
		// Ignored at status 1. Sets "framePlay" so the next toggle, playAt or speed change first
		// returns to continuous play, hides the speed image and reports status 2.
		if (playWindow.getPlayerStatus(windowIndex) == 1) {
			return;
		}
		playWindow.playNextFrame(windowIndex);
		playWindow.addFlag(windowIndex, "framePlay", true);
		setSpeedIcon(windowIndex, getToolbarId(FunctionType.SPEED), 1);
		if (callback != null) {
			callback.onPlayerStatus(windowIndex, 2);
		}
	}

	private int toRecordType(int type) {
		int recordType = 0;
		switch (type) {
		case 0:
			recordType = 1;
			break;
		case 1:
			recordType = 2;
			break;
		case 2:
			recordType = 3;
			break;
		default:
			break;
		}
		return recordType;
	}

	/**
	 * <p>
	 * 1.直接移动到有录像的时间点 2.已在录像内的时间不改变
	 * 
	 * @param time
	 *            秒数
	 * @return 匹配到的时间，没有匹配返回 -1
	 * */
	public long clampToRecords(long time, RecordSegment segment) {
		// Times are in seconds. With files 100 to 200 and 300 to 400: 50 gives 100, 150 gives 150,
		// 250 gives 300, and 450 gives -1.
		if (segment == null) {
			return -1;
		}
		List<NET_RECORDFILE_INFO> files = segment.getFiles();
		if (files == null || files.size() == 0) {
			return -1;
		}
		if (time < TimeUtils.toSeconds(files.get(0).starttime)) {
			return TimeUtils.toSeconds(files.get(0).starttime);
		} else if (time > TimeUtils.toSeconds(files.get(files.size() - 1).endtime)) {
			return -1;
		}
		for (int i = 0; i < files.size(); i++) {
			NET_RECORDFILE_INFO info = files.get(i);
			// Both ends are inclusive, so 200 is inside the first file; the gap test below is
			// strict on both sides.
			if (time >= TimeUtils.toSeconds(info.starttime) && time <= TimeUtils.toSeconds(info.endtime)) {
				return time;
			} else if (i < files.size() - 1) {
				NET_RECORDFILE_INFO info2 = files.get(i + 1);
				if (time > TimeUtils.toSeconds(info.endtime) && time < TimeUtils.toSeconds(info2.starttime)) {
					return TimeUtils.toSeconds(info2.starttime);
				}
			}
		}
		return -1;
	}

	/**
	 * timeBar标签化
	 * 
	 * @param base
	 *            零点基准
	 */
	public ArrayList<ClipRect> buildTimeBar(List<NET_RECORDFILE_INFO> files, Date base) {
		// Null files give null; an empty list gives an empty list.
		if (files == null) {
			return null;
		}

		ArrayList<ClipRect> segs = new ArrayList<ClipRect>();
		ClipRect clip;
		for (NET_RECORDFILE_INFO info : files) {
			// Seconds since base, with milliseconds truncated; a file from base+60 s to base+120 s
			// becomes ClipRect(60, 120).
			long start = (TimeUtils.toDate(info.starttime).getTime() - base.getTime()) / 1000;
			long end = (TimeUtils.toDate(info.endtime).getTime() - base.getTime()) / 1000;
			clip = new ClipRect(start, end);
			segs.add(clip);
		}
		return segs;
	}

	@Override
	public void onPlayFinished(int windowIndex) {
		super.onPlayFinished(windowIndex);
		RecordSegment segment = (RecordSegment) playWindow.getFlag(
				windowIndex, "winCell");
		if (segment != null) {
			// Rewinds the segment's current time to the first file's start, in seconds from base,
			// matching the units onPlayerTime uses.
			segment.setCurrentTime(TimeUtils.toSeconds(segment.getFiles()
					.get(0).starttime)
					- (segment.getBaseTime().getTime()) / 1000);
		}
		final int wndIndex = windowIndex;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// UI changes run on the handler's thread: async stop, replay state, speed image
				// hidden, EPTZ flash stopped, then controls enabled.
				playWindow.stopAsync(wndIndex);
				setPlayState(PlayState.REPLAY, wndIndex, null);
				setSpeedIcon(wndIndex, getToolbarId(FunctionType.SPEED), 1);
				playWindow.stopToolbarBtnFlash(wndIndex,
						getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
				notifyWindow(104, wndIndex, "");
				setEnabled(true);
			}
		});

	}

	@Override
	public boolean invoke(int lCommand, long lLoginID, Object pStuEvent,
			String pBuf, int dwBufLen) {
		switch (lCommand) {
		// 只处理播放结果事件
		case 12296:
			long playHandle = ((DEV_PLAY_RESULT) pStuEvent).lPlayHandle;
			// The play handle is mapped to a window, and action is taken only if that window's
			// position is on the current page; 4 cells on page 2 accepts positions 8 to 11.
			final int winIndex = playWindow.getWinIndexByPlayHandle(playHandle);
			int pos = playWindow.getWinPosition(winIndex);
			int page = playWindow.getCurrentPage();
			int start = page * playWindow.getPageCellNumber();
			int end = start + playWindow.getPageCellNumber();
			if (pos >= start && pos < end) {
				DirectBaseCamera camera = (DirectBaseCamera) playWindow
						.getCamera(winIndex);
				if (camera == null) {
					return false;
				}
				// The device ID string is parsed as an int; an unknown device or channel returns
				// false with no message.
				int deviceId = Integer.parseInt(camera.loginParam.deviceID);
				DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
				if (device == null) {
					return false;
				}
				ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(deviceId,
						camera.channel);
				if (channelInfo == null) {
					return false;
				}
				final String message = activity
						.getString(R.string.common_msg_no_permission)
						+ " - "
						+ device.getName()
						+ " - "
						+ channelInfo.getName();
				handler.post(new Runnable() {

					@Override
					public void run() {
						showWindowError(winIndex, message);
					}
				});
				// true only when the no-permission error, naming device and channel, has been
				// posted; every other path returns false.
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void onPlayerResult(int winIndex, int result, int type) {
		DirectPBCamera camera = (DirectPBCamera) playWindow.getCamera(winIndex);
		if (camera == null) {
			return;
		}
		int deviceId = Integer.valueOf(camera.loginParam.deviceID);
		int channel = camera.channel;
		ChannelInfo chlInfo = ChannelManager.getInstance().getChannel(deviceId, channel);
		DeviceInfo devInfo = DeviceManager.getInstance().getDeviceById(deviceId);

		// A missing channel or device posts the channel-not-exist message, and the task entry is
		// not removed. Otherwise code 1 for a play (0) or seek (4) notifies 102 with the
		// device-channel name, any other code notifies 103 with the error text and name, and the
		// window's task entry is then dropped.
		if (chlInfo == null || devInfo == null) {
			notifyWindow(103, winIndex,
					activity.getString(R.string.push_chn_not_exist));
		} else {
			String channelName = devInfo.getName() + "-" + chlInfo.getName();
			if (result == 1) {
				if (type == 0 || type == 4) {
					notifyWindow(102, winIndex, channelName);
				}
			}

			else {
				notifyWindow(103, winIndex,
						ErrorMessageUtility.getErrorMessage(result, activity)
								+ " - " + channelName);
			}
			synchronized (lock) {
				tasks.remove(winIndex);
			}
		}
	}

	@Override
	public void onPlayerTime(int winIndex, Time atTime) {
		super.onPlayerTime(winIndex, atTime);
		RecordSegment segment = (RecordSegment) playWindow.getFlag(winIndex,
				"winCell");
		if (segment != null) {
			// Current time in seconds from base: a player time 90 s after the base gives 90.
			segment.setCurrentTime(atTime.toSeconds()
					- (segment.getBaseTime().getTime()) / 1000);
		}
		if (callback != null) {
			// Forwarded after the segment is updated, so the listener sees the new current time.
			callback.onPlayerTime(winIndex, atTime);
		}
	}

	@Override
	public void onStreamPlayed(int winIndex) {

	}

	@Override
	public void onStreamStartRequest(int winIndex) {
		// A stream start request shows the buffering state.
		setPlayState(PlayState.PROGRESS, winIndex, null);
	}

}
