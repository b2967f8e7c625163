/*
 * Plays back pictures recorded on a device channel. A channel and time range come from the
 * fragment arguments or from a device-list activity, and startDownload passes them to a
 * PicturePlaybackManager; the manager's PlaybackListener callbacks then drive the UI. Callbacks
 * switch to the UI thread either with runOnUiThread or through sendTextMessage, whose codes
 * handleMessege turns into a soft stop or a full reset. Portrait and landscape control bars share
 * state through switchControlBar. The flags isPlaybackReady and isPlaybackStopped gate play/pause,
 * seek and snapshot, and initPlayer in onCreate must run before onCreateView can call
 * startDownload.
 */
package com.mm.android.direct.gdmsspad.playback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.ui.PlayBackControlBar;
import com.mm.android.direct.gdmsspad.push.PushEventsTabFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.playback.PlaybackListener;
import com.mm.buss.playback.PicturePlaybackManager;
import com.mm.common.util.PageTracker;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.logic.utility.TimeUtils;
import com.mm.widgets.gestureview.GestureImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaybackImageFragment extends BaseFragment implements
		PlayBackControlBar.ControlBarListener, PlaybackListener, BaseFragment.onKeyDownLister {
	/**
	 * Snapshot folder handed to the manager; resetPlayback and cleanup both empty it.
	 */
	private static final String SNAPSHOT_DIR = FileUtils.getStoragePath()
			+ "/snapshot/playback/";

	private Activity hostActivity;

	private ImageView eptzButton;

	/**
	 * Stops the device picker from being launched twice; onActivityResult and resetPlayback clear
	 * it.
	 */
	private boolean deviceListOpen = false;
	/**
	 * In push mode, downloading starts straight from the arguments, the back-key listener is not
	 * set, and the placeholder depends on whether playArgs exist.
	 */
	private boolean isPushEvent = false;
	private boolean isPortrait = false;
	/**
	 * True after a soft stop or finish while playArgs are kept, so tapping the placeholder or play
	 * replays from them.
	 */
	private boolean isPlaybackStopped = false;
	/**
	 * Set only when onPlayStarted finds the channel; seek, snapshot and play/pause do nothing
	 * until then.
	 */
	private boolean isPlaybackReady = false;

	private PicturePlaybackManager playbackManager = null;

	private PlayBackControlBar portControlBar;
	private PlayBackControlBar landControlBar;
	/**
	 * The bar currently shown; seeking and time updates go through it.
	 */
	private PlayBackControlBar activeControlBar;

	private ImageView controlView;

	private TextView infoText;

	/**
	 * Recycled before it is replaced in resetPlayer and showImage, so at most one decoded frame is
	 * held.
	 */
	private Bitmap currentBitmap;

	/**
	 * Last channel and time arguments, reused to restart playback; resetPlayback sets it to null.
	 */
	private Bundle playArgs;

	private RelativeLayout playWindowContainer;

	private GestureImageView playWindow;

	/**
	 * First time slice reported by the manager; when both ends are set, startDownload uses them
	 * instead of the argument strings.
	 */
	private NET_TIME rangeStart = null;
	private NET_TIME rangeEnd = null;

	public static PlaybackImageFragment newInstance(Bundle arguments) {
		PlaybackImageFragment fragment = new PlaybackImageFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Posts the what code with the text under key "textName" so that handleMessege processes it
	 * through the base class message path.
	 */
	private void sendTextMessage(int what, String text) {
		Bundle data = new Bundle();
		data.putString("textName", text);
		postMessage(what, data);
	}

	private void initViews(View view) {
		playWindowContainer = (RelativeLayout) view
				.findViewById(R.id.play_window_and_toolbar);
		playWindow = (GestureImageView) view.findViewById(R.id.play_window);
		playWindow.setScaleType(GestureImageView.ScaleType.full);
		controlView = (ImageView) view.findViewById(R.id.control_view);
		infoText = (TextView) view.findViewById(R.id.playback_image_text);

		eptzButton = (ImageView) view.findViewById(R.id.toolbar_eptz);

		portControlBar = (PlayBackControlBar) view
				.findViewById(R.id.playback_image_ctrl_bar_port);
		landControlBar = (PlayBackControlBar) view
				.findViewById(R.id.playback_image_ctrl_bar_land);

		// Must follow the lookups above, because resetPlayer dereferences both bars, playWindow,
		// eptzButton and infoText.
		resetPlayer(false);

		controlView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The placeholder replays a stopped session, or opens the device picker when
				// nothing is ready; while playback is running it does nothing.
				if (isPlaybackStopped) {
					startDownload(playArgs);
				} else if (!isPlaybackReady) {
					openDevicePicker();
				}
			}
		});

		playWindow.setOnEZoomListener(new GestureImageView.ZoomListener() {

			@Override
			public void onZoom(float endScale) {
				// Any zoom above 1x shows the highlighted EPTZ icon; for example 1.5 is
				// highlighted while 1.0 is normal.
				if (endScale > 1) {
					eptzButton
							.setImageResource(R.drawable.livepreview_body_eptz_h);
				} else
					eptzButton
							.setImageResource(R.drawable.livepreview_body_eptz_n);

			}
		});

		playWindow
				.setOnGestureDoubleClickListener(new GestureImageView.DoubleClickListener() {

					@Override
					public void onDoubleClick(View arg) {
						LogHelper.d("PlaybackPicture", "双击事件", null);
						eptzButton
								.setImageResource(R.drawable.livepreview_body_eptz_n);
					}
				});

		// Runs last because it needs the container and both control bars to be found.
		layoutPlayWindow();
	}

	/**
	 * Copies state from the previously active bar into the one being shown, so rotating keeps the
	 * time position; on the first call there is nothing to copy.
	 */
	private void switchControlBar(PlayBackControlBar open) {
		if (activeControlBar != null) {
			open.copyStateFrom(activeControlBar);
		}
		activeControlBar = open;
	}

	/**
	 * b true is the replayable state: progress goes to zero, the bars keep their time slices, the
	 * info text stays and the refresh icon shows. b false is a full reset: bars and text are
	 * cleared and the open-video icon shows; in push mode the icon is the refresh icon if playArgs
	 * exist and hidden if not.
	 */
	private void resetPlayer(boolean b) {
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}

		if (b) {
			portControlBar.setTimeProgress(0.0f);
			landControlBar.setTimeProgress(0.0f);
		} else {
			portControlBar.reset();
			landControlBar.reset();
		}

		playWindow.setBitmap(null);

		if (isPushEvent) {
			if (this.playArgs == null) {
				setPlaceholderIcon(0);
			} else {
				setPlaceholderIcon(R.drawable.livepreview_body_refresh_n);
			}
		} else {
			if (b) {
				setPlaceholderIcon(R.drawable.livepreview_body_refresh_n);
			} else {
				setPlaceholderIcon(R.drawable.livepreview_body_openvideo_n);
			}
		}

		playWindow.setBackgroundResource(R.drawable.livepreview_body_windowbg_h);
		eptzButton.setImageResource(R.drawable.livepreview_body_eptz_n);

		if (!b) {
			infoText.setText("");
		}

		// Index 2 is the play/pause button, the same index onButtonClick maps to togglePlayPause.
		portControlBar.setButtonImage(2, R.drawable.playback_menu_play);
		landControlBar.setButtonImage(2, R.drawable.playback_menu_play);
	}

	/**
	 * Decodes at half size first to save memory, then decodes again at full size when either side
	 * is under 400 px. For example, a 1920x1080 file decodes to 960x540 and is kept, while a
	 * 704x576 file decodes to 352x288 and is reloaded at 704x576. Returns false when decoding
	 * yields nothing or throws an Exception.
	 */
	private boolean showImage(String filepath) {

		boolean isSuccess = true;

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inSampleSize = 2;

		try {
			setPlaceholderIcon(0);
			currentBitmap = BitmapFactory.decodeFile(filepath, ops);

			if (currentBitmap != null) {
				int width = currentBitmap.getWidth();
				int height = currentBitmap.getHeight();

				// small images are decoded again at full resolution
				if ((width < 400) || (height < 400)) {
					currentBitmap.recycle();
					currentBitmap = BitmapFactory.decodeFile(filepath, null);
				}
				playWindow.setBitmap(currentBitmap);
			} else {
				isSuccess = false;
				playWindow.setBitmap(null);
				playWindow
						.setBackgroundResource(R.drawable.livepreview_body_windowbg_h);
				setPlaceholderIcon(R.drawable.common_body_noprojects_n);
			}
		} catch (OutOfMemoryError oom) {
			if (currentBitmap != null) {
				currentBitmap.recycle();
				currentBitmap = null;
			}
			ops.inSampleSize = 4;
			currentBitmap = BitmapFactory.decodeFile(filepath, ops);
			playWindow.setBitmap(currentBitmap);
			oom.printStackTrace();
		} catch (Exception e) {
			if (currentBitmap != null) {
				currentBitmap.recycle();
				currentBitmap = null;
			}
			playWindow.setImageResource(R.drawable.icon);
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	private void handleArguments(Bundle arguments) {
		// Stores the arguments as playArgs whether or not the fragment is in push mode; only push
		// mode downloads immediately.
		this.isPushEvent = arguments.getBoolean("isPushEvent", false);

		playArgs = arguments;
		if (isPushEvent) {
			startDownload(arguments);
		}
	}

	/**
	 * Locks or unlocks the parent only when it is a PushEventsTabFragment. startDownload locks it;
	 * start, error, stop and reset unlock it.
	 */
	private void updateParentPushTab(boolean b) {
		if ((getParentFragment() instanceof PushEventsTabFragment)) {
			((PushEventsTabFragment) getParentFragment()).setLocked(b);
		}
	}

	/**
	 * Also sets isPortrait, which layoutPlayWindow reads after this call. Portrait gives a 13:10
	 * box whose width is the screen width, less push_mode_margin_left in push mode. For example,
	 * 1000 px wide gives 1000*10/13 = 769 px high. Landscape returns -1 for both sides, which
	 * LayoutParams treats as MATCH_PARENT.
	 */
	private int[] computeImageSize() {
		Display display = hostActivity.getWindowManager().getDefaultDisplay();
		int screen_width = display.getWidth();
		int screen_height = display.getHeight();

		isPortrait = screen_width <= screen_height;

		int[] rv = new int[2];

		if (isPushEvent) {
			if (isPortrait) {
				rv[0] = (screen_width - getResources()
						.getDimensionPixelOffset(R.dimen.push_mode_margin_left));
				rv[1] = (rv[0] * 10 / 13);
			} else {
				rv[0] = -1;
				rv[1] = -1;
			}
		} else if (isPortrait) {
			rv[0] = screen_width;
			rv[1] = (screen_width * 10 / 13);
		} else {
			rv[0] = -1;
			rv[1] = -1;
		}

		return rv;
	}

	private void layoutPlayWindow() {
		int[] size = computeImageSize();

		if (isPortrait) {
			portControlBar.setVisibility(View.VISIBLE);
			landControlBar.setVisibility(View.GONE);
			portControlBar.setControlListener(this);
			switchControlBar(portControlBar);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					size[0], size[1]);
			params.addRule(13);
			playWindowContainer.setLayoutParams(params);
		} else {
			portControlBar.setVisibility(View.GONE);
			landControlBar.setVisibility(View.VISIBLE);
			landControlBar.setControlListener(this);
			switchControlBar(landControlBar);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					size[0], size[1]);
			playWindowContainer.setLayoutParams(params);
		}
	}

	/**
	 * Only resets the active control bar before a new download starts; the manager is left as it
	 * is.
	 */
	private void releaseManager() {

		activeControlBar.reset();
	}

	/**
	 * Opens DeviceListActivity in picture mode with an empty channel list and request code 100.
	 * When nested, it launches through the parent, so a parent such as PlayBackTabFragment must
	 * forward the result back here.
	 */
	private void openDevicePicker() {
		if (!deviceListOpen) {
			ArrayList list = new ArrayList();
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("openChannels", list);
			intent.putExtra("type", "picture");
			intent.setClass(hostActivity, DeviceListActivity.class);

			if (getParentFragment() == null) {
				startActivityForResult(intent, 100);
			} else {
				getParentFragment().startActivityForResult(intent, 100);
			}

			deviceListOpen = true;
		}
	}

	/**
	 * Acts only while a frame is shown and playback is ready; a successful snapshot sets
	 * LocalFilePicFragment.needsRefresh.
	 */
	private void takeSnapshot() {
		PageTracker.onEvent(this.hostActivity,
				String.valueOf("image_playback_softkey_snapshot_n"));

		if ((currentBitmap != null) && (isPlaybackReady)) {
			boolean snapshotSuccess = playbackManager.snapshot();
			if (snapshotSuccess) {
				LocalFilePicFragment.needsRefresh = true;
			} else {
				showToast(R.string.preview_snapshot_failed);
			}
		}
	}

	private void togglePlayPause() {
		if ((playbackManager != null) && (isPlaybackReady)) {
			if (isPlaybackStopped) {
				startDownload(playArgs);
			} else {
				playbackManager.togglePause();
			}
		}
	}

	private void resetPlaybackOnError() {
		if ((playbackManager != null) && (playArgs != null)) {
			resetPlayback();
		}
	}

	/**
	 * Full teardown: closes the manager, clears the flags, arguments and range, resets the view
	 * and empties SNAPSHOT_DIR. Afterwards the placeholder opens the device picker again.
	 */
	private void resetPlayback() {
		playbackManager.close();
		deviceListOpen = false;
		isPlaybackStopped = false;
		isPlaybackReady = false;
		playArgs = null;
		rangeStart = null;
		rangeEnd = null;

		updateParentPushTab(false);
		resetPlayer(false);
		hindProgressDialog();
		FileUtils.deleteFiles(SNAPSHOT_DIR);
	}

	/**
	 * Called from onDestroyView; stops the manager, then releases it, so no manager call may
	 * follow.
	 */
	private void cleanup() {
		rangeEnd = (this.rangeStart = null);

		updateParentPushTab(false);
		hindProgressDialog();

		playbackManager.stop();
		FileUtils.deleteFiles(SNAPSHOT_DIR);
		setOnBackKeyLister(null);
		
		playbackManager.release();
	}

	/**
	 * Soft stop that keeps playArgs and the range, so the placeholder or play button restarts the
	 * same session.
	 */
	private void onPlaybackStopped() {
		if (playbackManager != null) {
			playbackManager.stop();
		}

		isPlaybackStopped = true;

		updateParentPushTab(false);
		resetPlayer(true);
		hindProgressDialog();
	};

	@Override
	public void onSeekStart() {
	}

	/**
	 * Converts the bar progress to a clock time and seeks the manager to that absolute time in
	 * seconds.
	 */
	@Override
	public void onSeek(float progress) {
		if ((playbackManager != null) && (isPlaybackReady)) {
			Calendar time = activeControlBar.getTimeAtProgress(progress);
			Calendar start = activeControlBar.getBeginTime();

			Time t1 = new Time(time);
			Time t2 = new Time(start);

			int d = (int) (t1.toSeconds() - t2.toSeconds());
			playbackManager.seekTo((int) t1.toSeconds());
		}
	}

	/**
	 * Control bar indices: 2 toggles play/pause, 0 takes a snapshot and 5 resets the session; 1, 3
	 * and 4 do nothing.
	 */
	@Override
	public void onButtonClick(int viewId) {
		switch (viewId) {
		case 2:
			togglePlayPause();
			break;

		case 0:
			takeSnapshot();
			break;

		case 5:
			resetPlaybackOnError();
		case 1:
		case 3:
		case 4:
		}
	}

	@Override
	public void onPlayTime(int channel, final NET_TIME time) {
		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Skips updates while the user drags, so incoming times do not move the thumb
				// under their finger.
				if (!activeControlBar.isDragging()) {
					activeControlBar.setTime(TimeUtils.toCalendar(time));
				}
			}
		});
	}

	/**
	 * Playback counts as ready only if ChannelManager knows the channel; message 0 then shows
	 * "device-channel" as the info text.
	 */
	@Override
	public void onPlayStarted(DeviceInfo device, int channel) {
		hindProgressDialog();
		updateParentPushTab(false);

		ChannelInfo chnInfo = ChannelManager.getInstance().getChannel(device.getId(), channel);

		if (chnInfo != null) {
			isPlaybackReady = true;
			sendTextMessage(0, device.getName() + "-" + chnInfo.getName());
		}
	}

	@Override
	public void onImageDownloaded(final String filepath) {
		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Decoding and display run on the UI thread because showImage touches playWindow.
				PlaybackImageFragment.this.showImage(filepath);
			}
		});
	}

	@Override
	public void onDisconnected(String deviceId, int channel, int errorCode) {
		// Message 5 soft-stops playback and shows the disconnected text.
		sendTextMessage(5, getString(R.string.dev_state_disconnected));
	}

	@Override
	public void onTimeSlices(
			final ArrayList<Pair<NET_TIME, NET_TIME>> timeSlices) {
		// Only the first slice is used; it becomes the replay range and is shown on both bars. An
		// empty list throws IndexOutOfBoundsException here.
		rangeStart = timeSlices.get(0).first;
		rangeEnd = timeSlices.get(0).second;

		Calendar start = TimeUtils.toCalendar(rangeStart);
		Calendar end = TimeUtils.toCalendar(rangeEnd);
		final ArrayList<Pair<Calendar, Calendar>> calendarTimeSlices = new ArrayList<Pair<Calendar, Calendar>>();
		calendarTimeSlices.add(new Pair(start, end));

		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (timeSlices != null) {
					landControlBar.setTimeSlices(calendarTimeSlices);
					portControlBar.setTimeSlices(calendarTimeSlices);
				}
			}
		});
	}

	/**
	 * switches the play/pause button image of both control bars
	 * 
	 * @param isPlay
	 */
	@Override
	public void onPlayStateChanged(final boolean isPlay) {
		hostActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (isPlay) {
					portControlBar.setButtonImage(2, R.drawable.playback_menu_pause);
					landControlBar.setButtonImage(2, R.drawable.playback_menu_pause);
				} else {
					portControlBar.setButtonImage(2, R.drawable.playback_menu_play);
					landControlBar.setButtonImage(2, R.drawable.playback_menu_play);
				}
			}
		});
	}

	@Override
	public void onPlayFinished() {
		// Waits 300 ms on mHandler before marking playback stopped and switching to the replayable
		// view.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isPlaybackStopped = true;
				resetPlayer(true);
			}
		}, 300L);
	}

	/**
	 * 0 hides the placeholder; any other value is a drawable shown on it.
	 */
	public void setPlaceholderIcon(int iconRes) {
		if (iconRes == 0) {
			controlView.setVisibility(View.GONE);
		} else {
			controlView.setVisibility(View.VISIBLE);
			controlView.setImageResource(iconRes);
		}
	}

	/**
	 * Locks the parent push tab, resolves the device from "channelId" and picks the time range. It
	 * then shows that range on both bars, opens a wait dialog and starts the manager with
	 * "channelNum". A channelId with no device shows a toast and returns before the manager
	 * starts.
	 */
	protected void startDownload(Bundle args) {
		updateParentPushTab(true);
		releaseManager();

		LogHelper.d("PlaybackPicture", "statrt download:", null);

		int channel = args.getInt("channelId", -1);
		int channelNum = args.getInt("channelNum", 0);

		DeviceInfo device = DeviceManager.getInstance().getDeviceByChannelId(channel);

		if (device == null) {
			showToast(R.string.push_chn_not_exist);
			return;
		}

		NET_TIME start = null;
		NET_TIME end = null;

		String beginTime = args.getString("startTime");
		String endTime = args.getString("endTime");

		// A replay uses the slice the manager reported; otherwise the argument strings are parsed
		// as "yyyy-MM-dd HH:mm".
		if ((rangeStart != null) && (rangeEnd != null)) {
			start = rangeStart;
			end = rangeEnd;
		} else {
			start = TimeUtils
					.parseTime(beginTime, "yyyy-MM-dd HH:mm");
			end = TimeUtils
					.parseTime(endTime, "yyyy-MM-dd HH:mm");
		}

		ArrayList range = new ArrayList();
		range.add(new Pair(TimeUtils.toCalendar(start), TimeUtils.toCalendar(end)));

		if (range != null) {
			landControlBar.setTimeSlices(range);
			portControlBar.setTimeSlices(range);
		}

		showProgressDialog(getString(R.string.common_msg_wait), false);

		playbackManager.start(device, channelNum, start, end);
	}

	@Override
	public void onError(int errorcode) {
		hindProgressDialog();
		updateParentPushTab(false);

		String msg = null;

		// Codes 7, 1, 4 and 2 get their own messages and keep their code; any other code takes its
		// text from ErrorMessages and is sent as 3.
		switch (errorcode) {
		case 7:
			msg = getString(R.string.common_msg_no_permission);
			break;
		case 1:
			msg = getString(R.string.pb_no_record);
			break;
		case 4:
			msg = getString(R.string.push_chn_not_exist);
			break;
		case 2:
			msg = getString(R.string.local_file_clould_download_failed);
			break;
		default:
			msg = ErrorMessages.getMessage(errorcode, hostActivity);
			errorcode = 3;
		}

		sendTextMessage(errorcode, msg);
	}

	public void handleMessege(Message msg) {
		// Ignored while the fragment is not visible. Code 0 means started, 5 a soft stop, 7 and 1
		// a toast plus full reset, 2 and 3 a toast plus soft stop, and 4 a full reset with the
		// text.
		if (isVisible()) {
			int action = msg.what;

			Bundle data = msg.getData();
			String text = data.getString("textName");

			switch (action) {
			case 0:
				setPlaceholderIcon(0);
				infoText.setText(text);
				isPlaybackStopped = false;
				break;
			case 5:
				onPlaybackStopped();
				infoText.setText(text);
				break;
			case 7:
				showToast(text);
				resetPlayback();
				break;
			case 1:
				showToast(text);
				resetPlayback();
				break;
			case 2:
				showToast(text);
				onPlaybackStopped();
				break;
			case 3:
				showToast(text);
				onPlaybackStopped();
				break;
			case 4:
				resetPlayback();
				infoText.setText(text);
			case 6:
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared for every result, including a cancelled picker, so the picker can be opened
		// again.
		deviceListOpen = false;

		if (requestCode == 100) {
			// Starts only for request and result code 100 with non-empty extras, which become the
			// new playArgs.
			if (resultCode == 100) {
				Bundle args = data.getExtras();
				if ((args != null) && (!args.isEmpty())) {
					this.playArgs = args;
					startDownload(args);
				}
			}
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotation resets the zoom icon and runs layoutPlayWindow again, which switches bars and
		// resizes the window.
		eptzButton.setImageResource(R.drawable.livepreview_body_eptz_n);
		layoutPlayWindow();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The manager is created here, before onCreateView, because handleArguments may call
		// startDownload straight away.
		initPlayer();
	}

	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playback_image_fragment_layout, null);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);

		Bundle arguments = getArguments();
		if (arguments != null) {
			handleArguments(arguments);
		}
		
		// Only the non-push mode registers for back-key handling, and onBackPressed returns false.
		if (!this.isPushEvent) {
			setOnBackKeyLister(this);
		}

		return view;
	}

	public void onDestroyView() {
		LogHelper.d("PlaybackPicture", toString() + ":onDestroyView", null);
		
		cleanup();
		super.onDestroyView();
	}

	public void onStop() {
		// Leaving the screen soft-stops an active session so it can be replayed later.
		if (isPlaybackReady) {
			onPlaybackStopped();
		}
		super.onStop();
	}

	private void initPlayer() {
		hostActivity = getActivity();

		playbackManager = new PicturePlaybackManager();
		// The shutter sound is loaded under id 0 from raw/capture and handed to the manager, along
		// with this listener and SNAPSHOT_DIR.
		ShutterSoundPlayer soundPlayer = new ShutterSoundPlayer(hostActivity);
		soundPlayer.load(0, R.raw.capture);
		playbackManager.setSoundPlayer(soundPlayer);
		playbackManager.setListener(this);
		playbackManager.setSnapshotDir(SNAPSHOT_DIR);
	}
}
