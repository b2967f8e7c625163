/*
 * Shared base of the preview engines: a subclass hands over a PlayWindow, which then sends its
 * player events here. The constructor enrolls the engine with DeviceLoginManager until onDestroy
 * takes it off. Per-window extras live in plain fields: recordFiles maps windows to recording
 * paths, and audioWindow marks the one window with sound, while fishEye and the talk fields hold
 * engine-wide state. Player and device events are posted to handler before they touch that state
 * or the listener.
 */
package com.mm.buss.preview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.buss.login.DeviceLoginListener;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.talk.UploadTaskManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.params.TalkRequest;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the live preview, playback and file playback engines. It drives a PlayWindow, hears its
 * player events and the device events of DeviceLoginManager, and does what every window offers:
 * its state, toolbar buttons, snapshot, local recording, sound, fish-eye and talk state. Screens get
 * messages on their handler (Bundle "num" = window, "textName" = text) and PreviewListener calls on
 * the main thread.
 */
public abstract class BasePreviewManager implements IPlayerEventListener, DeviceLoginListener {
	public enum FunctionType {
		EPTZ, TALK, RECORD, SPEED
	}

	public enum PlayState {
		NONE, NORMAL, PLAYING, PROGRESS, REFRESH, REPLAY
	}

	/**
	 * A copy-on-write list lets DISPATCHER iterate while engines add or remove themselves on other
	 * threads; engines are asked in the order they were added.
	 */
	private static final List<CB_fMessageCallBack> messageCallBacks = new CopyOnWriteArrayList<CB_fMessageCallBack>();
	/** The SDK keeps one message callback: it asks every engine in turn until one handles the message. */
	private static final CB_fMessageCallBack DISPATCHER = new CB_fMessageCallBack() {
		@Override
		public boolean invoke(int command, long loginId, Object event, String buf, int bufLen) {
			for (CB_fMessageCallBack cb : messageCallBacks) {
				if (cb.invoke(command, loginId, event, buf, bufLen)) {
					return true;
				}
			}
			return false;
		}
	};

	protected final Activity activity;
	/** The same window under the two names the engines use. */
	protected PlayWindow playWindow;
	protected IWindowComponent windowComponent;
	/**
	 * Defaults to the main looper. After setHandler, snapshot timers and posted player and device
	 * events run on the new handler's thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/** 1: a layout change saves the views that open-all restores; else only the preview plan. */
	protected int previewType = 1;
	/** The sound of a window is on (that window was played with sound). */
	protected boolean audioEnabled;
	/** The controls wait for setEnabled(true). */
	protected boolean pendingRefresh;
	/** Where snapshots go; recordings go to its "video/" folder. */
	protected String snapshotDir = FileUtils.getStoragePath() + "/snapshot/";

	private PreviewListener listener;
	/**
	 * The index of a function in this array is its toolbar button id; the empty default makes
	 * getToolbarId return -1.
	 */
	private FunctionType[] functions = new FunctionType[0];
	private ShutterSoundPlayer soundPlayer;
	/**
	 * Window index to the path of its running local recording; startRecord adds entries and
	 * onRecordEnded removes them.
	 */
	private final Map<Integer, String> recordFiles = new HashMap<Integer, String>();
	/**
	 * The only window whose sound is on, -1 for none.
	 */
	private int audioWindow = -1;
	private boolean fishEye;
	private boolean talking;
	/**
	 * talkWindow and talkTaskId are -1 when there is no talk, and stopTalk(true) puts them back to
	 * -1.
	 */
	private int talkWindow = -1;
	private int talkTaskId = -1;

	public BasePreviewManager(Activity activity) {
		this.activity = activity;
		// Because of this registration every engine must reach onDestroy, or it stays registered
		// and keeps receiving device messages.
		DeviceLoginManager.getInstance().addListener(this);
	}

	/** Adds (or removes) an engine that handles SDK device messages; see DISPATCHER. */
	protected static void setMessageCallBack(CB_fMessageCallBack callBack, boolean add) {
		if (add) {
			messageCallBacks.add(callBack);
		} else {
			messageCallBacks.remove(callBack);
		}
		// The SDK gets the dispatcher while any engine is listed and null after the last one
		// leaves. Adding the same callback twice lists it twice, and one remove takes off one
		// entry.
		INetSDK.SetDVRMessCallBack(messageCallBacks.isEmpty() ? null : DISPATCHER);
	}

	public void setPlayWindow(PlayWindow window) {
		playWindow = window;
		windowComponent = window;
		window.setPlayerEventListener(this);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListener(PreviewListener listener) {
		this.listener = listener;
	}

	public void setSoundPlayer(ShutterSoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	public void setFunctions(FunctionType[] functions) {
		this.functions = functions;
	}

	/** The toolbar button of a function, -1 when the engine has none. */
	public int getToolbarId(FunctionType type) {
		// The first match wins: with functions {TALK, RECORD}, RECORD gives 1 and EPTZ gives -1.
		for (int i = 0; i < functions.length; i++) {
			if (functions[i] == type) {
				return i;
			}
		}
		return -1;
	}

	// ---- window state and messages -----------------------------------------------------------------

	/** Shows the state of a window's cell with a line of text (null for none). */
	public void setPlayState(PlayState state, int windowIndex, String text) {
		CellWindow cell = windowComponent == null ? null : windowComponent.getWindow(windowIndex);
		if (cell == null) {
			return;
		}
		// PROGRESS, NORMAL, REFRESH and REPLAY each show just their own control and hide the rest,
		// while PLAYING and NONE hide all of them. Every state but REFRESH also hides the help
		// back. The text is set even when it is null.
		if (state == PlayState.PROGRESS) {
			cell.showWaitProgress();
		} else {
			cell.hideWaitProgress();
		}
		if (state == PlayState.NORMAL) {
			cell.showOpenBtn();
		} else {
			cell.hideOpenBtn();
		}
		if (state == PlayState.REFRESH) {
			cell.showRefreshBtn();
		} else {
			cell.hideRefreshBtn();
			cell.hideHelpBack();
		}
		if (state == PlayState.REPLAY) {
			cell.showReplayBtn();
		} else {
			cell.hideReplayBtn();
		}
		cell.setText(text);
	}

	public void showWindowError(int windowIndex, String text) {
		setPlayState(PlayState.REFRESH, windowIndex, text);
	}

	public void onPlaySuccess(int windowIndex, String text) {
		setPlayState(PlayState.PLAYING, windowIndex, text);
		// Only the selected window refreshes the toolbar, so another window starting does not
		// change what the controls show.
		if (windowIndex == windowComponent.getSelectedWindowIndex()) {
			updateToolbar(windowIndex);
		}
	}

	public void onPlayFail(int windowIndex, String text, int errorCode) {
		// Recording and sound of the window stop before the error is shown.
		stopWindowFunctions(windowIndex);
		showWindowError(windowIndex, text);
	}

	protected void sendMessage(int what, Bundle data) {
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	protected void notifyWindow(int what, int windowIndex, String text) {
		Bundle data = new Bundle();
		data.putInt("num", windowIndex);
		data.putString("textName", text);
		sendMessage(what, data);
	}

	public void selectWindow(int windowIndex) {
		windowComponent.setCellSelected(windowIndex);
		updateToolbar(windowIndex);
	}

	public void onWindowSelected(int windowIndex) {
		updateToolbar(windowIndex);
	}

	/** Tells the screen the state of the selected window's controls. */
	public void updateToolbar(int windowIndex) {
		if (listener != null) {
			// Sound shows as on only if the window passed in is the one playing audio.
			listener.onSoundChanged(audioEnabled && audioWindow == windowIndex);
			listener.onFishEyeChanged(fishEye);
		}
	}

	public void updateControlState(boolean refresh) {
		if (refresh) {
			updateToolbar(windowComponent.getSelectedWindowIndex());
		}
	}

	public void setEnabled(boolean enabled) {
		// false only marks the controls as waiting; true clears the mark and redraws them for the
		// selected window.
		pendingRefresh = !enabled;
		if (enabled) {
			updateToolbar(windowComponent.getSelectedWindowIndex());
		}
	}

	/** The controls are brought up to date before a device task. */
	protected void prepareTask() {
		updateControlState(true);
	}

	// ---- windows ------------------------------------------------------------------------------------

	public boolean isWindowPlaying(int windowIndex) {
		return windowComponent.isStreamPlayed(windowIndex);
	}

	public boolean isSelectedPlaying() {
		return isWindowPlaying(windowComponent.getSelectedWindowIndex());
	}

	/** Stops a window and keeps its camera, so that it can be played again. */
	public void stopPlay(int windowIndex, String text) {
		stopWindowFunctions(windowIndex);
		// stopAsync keeps the camera in the window, unlike removeCamera in closeWindow, so this
		// cell offers refresh while a closed one shows the open button.
		windowComponent.stopAsync(windowIndex);
		setPlayState(PlayState.REFRESH, windowIndex, text);
	}

	/** Stops a window and takes its camera away. */
	public void closeWindow(int windowIndex, String text) {
		stopWindowFunctions(windowIndex);
		windowComponent.removeCamera(windowIndex);
		setPlayState(PlayState.NORMAL, windowIndex, text);
	}

	/** Leaving a page: the functions stop, and so do the windows that are not on the page now. */
	public void onPageChange() {
		stopFunctions();
		// Positions on the current page run from page times cells: with 4 cells on page 2,
		// positions 8 to 11 keep playing and every other camera stops.
		int cells = windowComponent.getPageCellNumber();
		int first = windowComponent.getCurrentPage() * cells;
		for (Integer windowIndex : windowComponent.getAllCameras().keySet()) {
			int position = windowComponent.getWinPosition(windowIndex);
			if (position < first || position >= first + cells) {
				windowComponent.stopAsync(windowIndex);
			}
		}
	}

	public void stopAllPlayers() {
		stopFunctions();
		windowComponent.clearCameras();
		// Every cell on every page (pageCount times cells) is reset to NORMAL.
		for (int i = 0; i < windowComponent.getPageCount() * windowComponent.getPageCellNumber(); i++) {
			setPlayState(PlayState.NORMAL, i, null);
		}
	}

	public void stopAll() {
		stopAllPlayers();
	}

	/** Stops the recordings and the sound and leaves fish-eye. */
	public void stopFunctions() {
		// Iterates over a copy because stopRecord removes entries from recordFiles through
		// onRecordEnded, which would break iteration over the live key set.
		for (Integer windowIndex : new ArrayList<Integer>(recordFiles.keySet())) {
			stopRecord(windowIndex);
		}
		stopAudio();
		// false leaves the window zoom as it is; only the flag and the listener change.
		exitFishEye(false);
	}

	private void stopWindowFunctions(int windowIndex) {
		stopRecord(windowIndex);
		if (audioWindow == windowIndex) {
			stopAudio();
		}
	}

	public void release() {
		onDestroy();
	}

	public void onDestroy() {
		DeviceLoginManager.getInstance().removeListener(this);
		listener = null;
	}

	// ---- channels -----------------------------------------------------------------------------------

	private DirectBaseCamera getBaseCamera(int windowIndex) {
		Camera camera = windowComponent.getCamera(windowIndex);
		return camera instanceof DirectBaseCamera ? (DirectBaseCamera) camera : null;
	}

	public ChannelInfo getCameraChannel(DirectBaseCamera camera) {
		// The device id is stored as text and parsed, so an id that is not a number makes parseInt
		// throw NumberFormatException.
		return camera == null ? null : ChannelManager.getInstance().getChannel(
				Integer.parseInt(camera.loginParam.deviceID), camera.channel);
	}

	public ChannelInfo getWindowChannel(int windowIndex) {
		return getCameraChannel(getBaseCamera(windowIndex));
	}

	public ChannelInfo getSelectedChannel() {
		return getWindowChannel(windowComponent.getSelectedWindowIndex());
	}

	public DeviceInfo getWindowDevice(int windowIndex) {
		DirectBaseCamera camera = getBaseCamera(windowIndex);
		return camera == null ? null : DeviceManager.getInstance().getDevice(Integer.parseInt(camera.loginParam.deviceID));
	}

	/** The window is zoomed in (electronic PTZ). */
	public boolean isEptzOn(int windowIndex) {
		// A zoom factor above 1 counts as electronic PTZ; 1 is the identity that exitFishEye(true)
		// restores.
		return windowComponent.getScale(windowIndex) > 1;
	}

	/** The selected window plays a live stream, which PTZ commands can move. */
	public boolean canControlPtz() {
		int windowIndex = windowComponent.getSelectedWindowIndex();
		return windowComponent.getCamera(windowIndex) instanceof DirectRTCamera && windowComponent.isStreamPlayed(windowIndex);
	}

	// ---- snapshot, recording, sound, fish-eye -------------------------------------------------------

	/** null when a file can be written, else the reason. */
	private String storageError() {
		// A missing card is reported before free space is checked at all.
		if (!FileUtils.isSdCardMounted()) {
			return activity.getString(R.string.common_msg_no_sdcard);
		}
		if (!FileUtils.hasEnoughStorageSpace()) {
			return activity.getString(R.string.common_msg_sdcard_full);
		}
		return null;
	}

	/** Snapshots of a window into the snapshot folder: one, or three a second apart (continuous mode 1). */
	public void snapshot(int captureMode, final int windowIndex) {
		// Continuous mode posts three runs at 0, 1000 and 2000 ms, and each run makes its own file
		// name when it fires.
		for (int i = 0; i < (captureMode == 1 ? 3 : 1); i++) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					snapshot(windowIndex, FileUtils.createRecordFileNames(snapshotDir)[1], true);
				}
			}, i * 1000L);
		}
	}

	/** Writes the picture of a playing window; notify: with the shutter sound and the listener told. */
	public boolean snapshot(int windowIndex, String file, boolean notify) {
		// A window that does not play gives the generic failure text. A playing one gives the
		// storage reason or null, and only null lets the component write.
		String error = isWindowPlaying(windowIndex) ? storageError() : activity.getString(R.string.preview_snapshot_failed);
		boolean done = error == null && windowComponent.snapShot(windowIndex, file);
		if (notify) {
			if (done && soundPlayer != null) {
				soundPlayer.play(0);
			}
			if (listener != null) {
				// The listener gets the path on success; otherwise it gets the storage reason, or
				// the generic failure text when the component itself refused.
				listener.onSnapshotResult(done, done ? file : error != null ? error : activity.getString(R.string.preview_snapshot_failed));
				if (done) {
					listener.onFileChanged(true, file);
				}
			}
		}
		return done;
	}

	public void switchRecord() {
		int windowIndex = windowComponent.getSelectedWindowIndex();
		if (windowComponent.isRecording(windowIndex)) {
			stopRecord(windowIndex);
		} else {
			startRecord(windowIndex);
		}
	}

	/** Records a playing window into the "video/" folder, with a picture of the same name as its thumbnail. */
	public void startRecord(int windowIndex) {
		if (!isWindowPlaying(windowIndex)) {
			return;
		}
		String[] names = FileUtils.createRecordFileNames(snapshotDir + "video/");
		String error = storageError();
		// The thumbnail is taken first, and recording starts only if that succeeded; either
		// failure is reported with the text for the SDK's last error.
		if (error == null && !(windowComponent.snapShot(windowIndex, names[1]) && windowComponent.startRecord(windowIndex, names[0]))) {
			error = ErrorMessageUtility.getErrorMessage(INetSDK.GetLastError(), activity);
		}
		if (error != null) {
			if (listener != null) {
				listener.onRecordResult(windowIndex, false, error);
			}
			return;
		}
		recordFiles.put(windowIndex, names[0]);
		// The RECORD button flashes until onRecordEnded stops it.
		windowComponent.startToolbarBtnFlash(windowIndex, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		if (listener != null) {
			listener.onRecordResult(windowIndex, true, names[0]);
		}
	}

	public void stopRecord(int windowIndex) {
		// Only a recording the component actually stopped leads to onRecordEnded, so stopping an
		// idle window tells the listener nothing.
		if (windowComponent.stopRecord(windowIndex)) {
			onRecordEnded(windowIndex, 0);
		}
	}

	/**
	 * reason is 0 for a stop asked for here and the player's error code when the recording ended
	 * by itself. onFileChanged is sent only when a path was remembered.
	 */
	private void onRecordEnded(int windowIndex, int reason) {
		windowComponent.stopToolbarBtnFlash(windowIndex, getToolbarId(FunctionType.RECORD), IWindowComponent.FlashMode.Normal);
		String file = recordFiles.remove(windowIndex);
		if (listener != null) {
			listener.onRecordStopped(windowIndex, reason);
			if (file != null) {
				listener.onFileChanged(false, file);
			}
		}
	}

	/** Sound on for a window (and off for the one before), or off when it is on already. */
	public void switchAudio(int windowIndex) {
		if (audioEnabled && audioWindow == windowIndex) {
			stopAudio();
		} else if (isWindowPlaying(windowIndex)) {
			// The previous window's sound stops first, which keeps at most one window with audio.
			if (audioWindow >= 0) {
				windowComponent.stopAudio(audioWindow);
			}
			windowComponent.playAudio(windowIndex);
			audioWindow = windowIndex;
			audioEnabled = true;
			if (listener != null) {
				listener.onSoundChanged(true);
			}
		}
	}

	public void stopAudio() {
		if (audioWindow >= 0) {
			windowComponent.stopAudio(audioWindow);
		}
		// The listener hears "off" only when the sound was on, so repeated calls stay quiet.
		boolean wasOn = audioEnabled;
		audioWindow = -1;
		audioEnabled = false;
		if (wasOn && listener != null) {
			listener.onSoundChanged(false);
		}
	}

	public boolean isFishEye() {
		return fishEye;
	}

	/** Fish-eye view of the selected window, when it plays. */
	public void openFishEye() {
		// Only sets the flag and tells the listener; nothing on the window changes here.
		if (!fishEye && isSelectedPlaying()) {
			fishEye = true;
			if (listener != null) {
				listener.onFishEyeChanged(true);
			}
		}
	}

	/** resetWindow: the selected window's zoom goes back to 1 as well. */
	public void exitFishEye(boolean resetWindow) {
		if (fishEye) {
			fishEye = false;
			if (resetWindow) {
				windowComponent.setIdentity(windowComponent.getSelectedWindowIndex());
			}
			if (listener != null) {
				listener.onFishEyeChanged(false);
			}
		}
	}

	// ---- talk ---------------------------------------------------------------------------------------

	/** Asks for a talk with the device of a window; the result reaches the talk listener with the window. */
	public void startTalk(int windowIndex) {
		DeviceInfo device = getWindowDevice(windowIndex);
		if (device != null) {
			TalkRequest request = new TalkRequest();
			request.device = device;
			request.channel = windowIndex;
			// request.channel carries the window index, and the camera's channel goes in extra.
			// getBaseCamera cannot be null here, since getWindowDevice found the device through
			// that same camera.
			request.extra = getBaseCamera(windowIndex).channel;
			UploadTaskManager.getInstance().startTalk(request);
		}
	}

	/** Ends the talk; quiet: the talk state is cleared at once (the screen goes away). */
	public void stopTalk(boolean quiet) {
		if (!talking) {
			return;
		}
		// quiet clears the talk mark on the window's flag, the TALK button flash and the talk
		// fields right here; otherwise they stay until the setters change them. Either way the
		// cancel request is sent.
		if (quiet) {
			Object flag = talkWindow < 0 ? null : windowComponent.getFlag(talkWindow, "PREVIEW_WINCELL");
			if (flag instanceof WindowCellFlag) {
				((WindowCellFlag) flag).setTalking(false);
			}
			if (talkWindow >= 0) {
				windowComponent.stopToolbarBtnFlash(talkWindow, getToolbarId(FunctionType.TALK), IWindowComponent.FlashMode.Normal);
			}
			talking = false;
			talkWindow = -1;
			talkTaskId = -1;
		}
		TalkRequest request = new TalkRequest();
		request.cancelled = true;
		UploadTaskManager.getInstance().stopTalk(request);
	}

	public boolean isTalking() {
		return talking;
	}

	public void setTalking(boolean talking) {
		this.talking = talking;
	}

	public int getTalkWindow() {
		return talkWindow;
	}

	public void setTalkWindow(int talkWindow) {
		this.talkWindow = talkWindow;
	}

	/** The id of the open talk (its device), -1 when none. */
	public void setTalkTaskId(int talkTaskId) {
		this.talkTaskId = talkTaskId;
	}

	public int getTalkDeviceId() {
		return talkTaskId;
	}

	// ---- player and device events -------------------------------------------------------------------

	private static int toWindow(int playerId) {
		// Player ids of 10000 and up have 10000 taken off, so 10003 and 3 both mean window 3.
		return playerId >= 10000 ? playerId - 10000 : playerId;
	}

	/** A local recording ended by itself. */
	@Override
	public void onRecordStop(final int playerId, final int errorCode) {
		// The work is posted to handler, so recordFiles and the listener are touched on its thread
		// rather than the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onRecordEnded(toWindow(playerId), errorCode);
			}
		});
	}

	/** A device dropped its connection (on the SDK's thread). */
	@Override
	public void onDeviceMessage(final String msgName, final int msgCode, final String deviceId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// deviceId is parsed as an int on the handler's thread, and the listener gets
					// it as a number.
					listener.onDeviceDisconnected(msgName, msgCode, Integer.parseInt(deviceId));
				}
			}
		});
	}

	/**
	 * The remaining player events do nothing here; subclasses override the ones they use.
	 */
	@Override
	public void onPlayerTime(int playerId, Time time) {
	}

	@Override
	public void onPlayFinished(int playerId) {
	}

	@Override
	public void onFileTime(int playerId, Time startTime, Time endTime) {
	}

	@Override
	public void onBadFile(int playerId) {
	}

	@Override
	public void onNetworkDisconnected(int playerId) {
	}

	@Override
	public void notifyStop(int playerId) {
	}

	@Override
	public void onFrameLost(int playerId) {
	}

	@Override
	public void onResolutionChanged(int playerId, int width, int height) {
	}

	@Override
	public void onReceiveData(int playerId, int mediaInfo) {
	}
}
