/*
 * Drives the live preview grid of a window component: it turns stored channel records into
 * real-time cameras, starts single, multi-channel or saved-view previews, and reports each
 * player's outcome to the caller through handler messages and a PreviewListener. In view mode,
 * viewIds, viewCameras and viewSplitNumbers are parallel lists indexed by viewPageIndex, and
 * switchView pages through them by calling startPreviewWithCameras again. Instant playback
 * attaches a brother player with id window+10000 to the selected window, and isPlayback,
 * streamSwitched and savedWindowIndex track that session until stopPlayback ends it. SDK message,
 * call-state and player callbacks can arrive off the UI thread, so most of their work is posted to
 * the handler or to runOnUiThread. The constructor registers both SDK callbacks and release
 * unregisters them and shuts down the PTZ executor, so release must be the last call.
 */
package com.mm.buss.preview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.AppManager;
import com.mm.data.CameraIdList;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;
import com.mm.data.PreviewPlanManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.params.PlaybackRequest;
import com.mm.params.PlaybackResult;
import com.mm.params.RecordTaskRequest;
import com.mm.params.UploadRequest;
import com.mm.buss.manager.PlaybackManager;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.talk.UploadTaskManager;
import com.mm.logic.AppConfig;
import com.mm.logic.R;
import com.mm.logic.utility.CodeMapper;
import com.mm.logic.utility.DataUtils;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.uc.IWindowComponent.FlashMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LivePreviewManager extends BasePreviewManager
	implements CB_fMessageCallBack, CB_fVTPCallStateCallBack {
	/**
	 * When non-empty, onStreamPlayed saves a snapshot of every window whose stream starts, named
	 * from this prefix.
	 */
	protected String snapshotPrefix;

	private PreviewListener listener;

	/**
	 * The four sharing fields are set together by setSharingParams and read by uploadStatus and
	 * startRecordTask; while isSharing is true, saveCurrentPreview and saveAllViews never write
	 * anything.
	 */
	private boolean isSharing = false;
	private boolean sharingEnabled = false;
	private String sharingUser = null;
	private String sharingPassword = null;
	
	private boolean isPaused = false;
	private boolean isPlayback = false;
	
	private boolean uploadEnabled = false;
	
	/**
	 * Allows one stream-type retry per playback session: notifyPlaybackResult sets it on the first
	 * retry and toggleInstantPlayback clears it when a new session starts.
	 */
	private boolean streamSwitched = false;

	/**
	 * Ids of the saved view groups being paged through; null until startView runs, so the
	 * view-mode paths that read it rely on viewMode being true.
	 */
	private ArrayList<Integer> viewIds;
	private boolean viewMode = false;
	private ExecutorService executor = null;
	
	/**
	 * Window passed to stopPlayback by startMultiPreview and stopAll; it is reset to -1 whenever a
	 * playback session starts or ends.
	 */
	private int savedWindowIndex = -1;
	private int targetWindowIndex = -1;
	private int focusWindowIndex = -1;
	/**
	 * Split number in use before a view with split 1 forced single-window mode, remembered so the
	 * caller can go back to it.
	 */
	private int defaultSplitNumber = 4;
	
	private int viewPageIndex = 0;
	
	/**
	 * Entry i holds the favorite channels of viewIds.get(i) and viewSplitNumbers entry i holds its
	 * split; rebuildViewLists keeps the three lists aligned.
	 */
	private List<List<FavoriteChannel>> viewCameras = new ArrayList<List<FavoriteChannel>>();
	private List<Integer> viewSplitNumbers = new ArrayList<Integer>();

	public LivePreviewManager(Activity context) {
		super(context);
		// 初始化支持的工具栏项
		setFunctions(new FunctionType[] { FunctionType.EPTZ, FunctionType.TALK,
				FunctionType.RECORD });
		// The pool is only used by ptzControlAsync; with processorCount 4 it has 12 threads, and
		// release shuts it down, after which submit would throw RejectedExecutionException.
		executor = Executors.newFixedThreadPool(AppConfig.processorCount * 3);
		// Registering both callbacks here is paired with unregistering them in release; without
		// that the SDK would keep calling a released manager.
		setMessageCallBack(this, true);
		INetSDK.SetVTPCallStateCallBack(this);
	}
	
	private void restoreLastPreview() {
		// Groups of type 2 are the ones saveAllViews writes, so this reads back what was last
		// saved: none does nothing, one is replayed as a plain preview, several start view mode.
		List<ChannelGroup> allViews = FavoriteStore.instance().getGroups(2);
		if (allViews.size() == 0) {
			return;
		} else if (allViews.size() == 1) {
			List<FavoriteChannel> prevChnns = FavoriteManager.instance().getChannels(allViews.get(0).getId());
			// A single saved group is replayed outside view mode, so its cells get no view id and
			// switchView stays inactive.
			startPreviewWithCameras(allViews.get(0).getSplitNumber(), false, prevChnns);
		} else {
			ArrayList<Integer> viewIds = new ArrayList<Integer>();
			for (ChannelGroup chnnGroup : allViews) {				
				viewIds.add(chnnGroup.getId());
			}
			
			startView(viewIds);
		}
	}
	
	private void rebuildViewLists() {
		// Both lists are cleared first and then refilled in viewIds order, so index i in each of
		// them refers to viewIds.get(i); a view id with no stored group makes getGroup return null
		// and p.getSplitNumber() throw.
		viewSplitNumbers.clear();
		viewCameras.clear();
		
		for ( Integer viewId : viewIds) {
			ChannelGroup p = FavoriteStore.instance().getGroup(viewId.intValue());
			viewSplitNumbers.add(p.getSplitNumber());
			
			List<FavoriteChannel> cameras = FavoriteManager.instance().getChannels(viewId.intValue());
			viewCameras.add(cameras);
		}
	}
	
	/** 从通道信息添加一个摄像头 */
	private DirectRTCamera buildCamera(ChannelInfo channel) {
		// The device found for the channel also becomes the DeviceManager's current device as a
		// side effect of building the camera.
		DirectRTCamera camera = new DirectRTCamera();
		DeviceInfo deviceInfo = DeviceManager.instance().getDeviceByChannel(channel.getId());
		DeviceManager.instance().setCurrentDevice(deviceInfo);
		LogHelper.d("LivePreviewManager", "设备ID：" + deviceInfo.getId(), null);
		camera.loginParam = DeviceLoginManager.instance().getLoginParam(deviceInfo);

		// A negative channel number selects a block of channels with a fixed stream type: num -2
		// of type 4 gives channel 4*(2-1)=4 with stream 7, and num -2 of another type gives
		// 16*(2-1)=16 with stream 10; num -1 gives channel 0 in both cases.
		if (channel.getNum() < 0) {
			if (channel.getType() == 4) {
				camera.streamType = 7;
				camera.channel = 4 * (-channel.getNum() - 1);
			} else {
				camera.streamType = 10;
				camera.channel = 16 * (-channel.getNum() - 1);
			}

		} else {
			camera.channel = channel.getNum();
			// 使用默认码流
			camera.streamType = CodeMapper.mapCodeOneToThree(deviceInfo.getDefaultStream());
		}

		return camera;
	}

	private void notifyPlayResult(int windowIndex, Integer viewId, String name,
			int playResult) {
		// Result 1 sends message 102 with the plain name; any other result sends 103 with the
		// localized error text prepended, e.g. "<error> - Device-Cam1"; viewId is added only in
		// view mode.
		if (playResult == 1) {
			Bundle data = new Bundle();
			data.putInt("num", windowIndex);
			if (viewId != null) {
				data.putInt("viewId", viewId);
			}
			data.putString("textName", name + "");
			data.putInt("code", playResult);
			sendMessage(102, data);
			
			// 播放成功时，恢复对焦窗口
			if(windowComponent.getSelectedWindowIndex() == windowIndex) {
				updateToolbar(windowIndex);
			}
		} else {
			String errorMsg = ErrorMessageUtility.getErrorMessage(
					playResult, activity);

			Bundle data = new Bundle();
			data.putInt("num", windowIndex);
			if(viewId != null){
				data.putInt("viewId", viewId);
			}
			data.putString("textName", errorMsg + " - " + name);
			data.putInt("code", playResult);
			sendMessage(103,	data);
		}
	}
	
	private void notifyPlaybackResult(final int windowIndex, Integer viewId, String name,
			final int playResult) {
		// Same reporting as notifyPlayResult but for the playback player, using messages 104 and
		// 105; the failure bundle also carries the bare error text under "error".
		if (playResult == 1) {
			Bundle data = new Bundle();
			data.putInt("num", windowIndex);
			data.putString("textName", name + "");
			if (viewId != null) {
				data.putInt("viewId", viewId);
			}
			sendMessage(104, data);
			
			// 播放成功时，恢复对焦窗口
			if(windowComponent.getSelectedWindowIndex() == windowIndex) {
				updateToolbar(windowIndex);
			}
		} else {
			// On this result code, the first time in a session, the playback camera's stream type
			// is toggled between 1 and 2 and replayed instead of being reported; a second failure,
			// or any other code, falls through to the error message.
			if (playResult == -2147483624 && !streamSwitched) {
				streamSwitched = true;
				
				final DirectPBCamera camera = (DirectPBCamera) windowComponent
					.getCamera(windowIndex);
				LogHelper.d("playback", "即时回放，切换码流", null);
				// 切换码流
				camera.setStreamType(camera.getStreamType() == 1 ? 2 : 1);
				// The live player is made active while the brother camera is replaced, then
				// playback is made active again before replaying it on the UI thread.
				windowComponent.switchPlayer(windowIndex, false);
				windowComponent.addBrotherCamera(windowIndex, 10000,
					camera);
				windowComponent.switchPlayer(windowIndex, true);
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						windowComponent.playAsync(windowIndex);
					}});
				
			} else {
				String errorMsg = ErrorMessageUtility.getErrorMessage(
					playResult, activity);

				Bundle data = new Bundle();
				data.putInt("num", windowIndex);
				if (viewId != null) {
					data.putInt("viewId", viewId);
				}
				data.putString("textName", errorMsg + " - " + name);
				data.putString("error", errorMsg);
				sendMessage(105,	data);
			}
		}
	}
	
	/**
	 * 获取设备实际的句柄
	 * */
	private LoginHandle getLoginHandle(int wndId,int type){
		/*设备信息*/
		DeviceInfo deviceInfo = null;
		LoginHandle handle = null;
		
		// Returns null when the window has no camera; otherwise the device is looked up from the
		// camera's login parameters, whose deviceID must parse as an int.
		DirectBaseCamera curCamera = (DirectBaseCamera) windowComponent.getCamera(wndId);
		if (curCamera == null) {
			return handle;
		}
		
		deviceInfo = DeviceManager.instance().getDevice(Integer
				.parseInt(curCamera.loginParam.deviceID));

		handle = DeviceLoginManager.instance().getLoginHandle(deviceInfo);
		
		return handle;
	}
	
	/**
	 * 判断是否为当前视图窗口
	 * */
	private boolean isCurrentViewWindow(int viewId) {
		boolean isCurWind = true;
		
		// A view id of -1 always counts as current; outside view mode every id counts as current;
		// in view mode only the id of the view on viewPageIndex does.
		if (viewId == -1) {
			// 默认ViewId，不做判断
		} else {
			if (viewMode) {
				/*
				 * ViewId说明
				 * -1:不是视图模式
				 * 具体ID的，是视图模式
				 */
				LogHelper.d("LivePreviewManager", "当前为视图模式，player的 ViewId：" + viewId, null);
				LogHelper.d("LivePreviewManager", "当前为视图模式，当前视图页的 ViewId：" + viewIds.get(viewPageIndex),null);
				
				// 当前是视图模式，判断其他Player的回调是否为当前视图
				int curWndViewId = viewIds.get(viewPageIndex);
				if (viewId != curWndViewId) {
					isCurWind = false;
				}
			} 
		}
		
		return isCurWind;
	}
	
	private void onDeviceDisconnected(int deviceId) {
		// Walks the cells of the visible page only; with 4 cells per page on page 2 that is cells
		// 8 to 11, each mapped to its window index through getWinIndex.
		final int currentPage = windowComponent.getCurrentPage();
		final int number = windowComponent.getPageCellNumber();
		final int end = number * (currentPage + 1);
		for (int i = number * currentPage; i < end; ++i) {
			int wndIndex = windowComponent.getWinIndex(i);
			DirectBaseCamera camera = (DirectBaseCamera) windowComponent.getCamera(wndIndex);

			if (windowComponent.isCameraExist(wndIndex)) {
				// Only windows whose camera logs in to the disconnected device are affected; the
				// bundle's "num" is the cell index i, not the window index.
				if (deviceId == Integer.parseInt(camera.loginParam.deviceID)) {
					Integer wndIdViewId = getWindowFlag(wndIndex).getViewId();
					
					final ChannelInfo ci = getWindowChannel(wndIndex);
					// With no channel record the window is only reported as missing a channel and
					// its player is left running; with a record the player is stopped and the
					// device and channel names are reported.
					if (ci == null) {
						Bundle data = new Bundle();
						data.putInt("num", i);
						if(wndIdViewId != null){
							data.putInt("viewId", wndIdViewId);
						}
						data.putString("textName", activity
								.getString(R.string.push_chn_not_exist));
						sendMessage(123, data);
					} else {
						windowComponent.stopAsync(wndIndex);
						updateControlState(true);
						DeviceInfo de = DeviceManager.instance().getDevice(ci.getDeviceId());
						String name = de.getName() + "-" + ci.getName();
						
						Bundle data = new Bundle();
						data.putInt("num", i);
						data.putString("textName", activity.getString(R.string.dev_state_disconnected)
							+ " - " + name);
						sendMessage(123, data);
					}
				}
			}
		}
	}

	/**
	 * 
	 * 纯粹的清空方法，不做其他
	 * */
	public void clearViewState() {
		// Outside view mode the lists are left as they are.
		if (viewMode) {
			viewIds.clear();
			viewCameras.clear();
			viewSplitNumbers.clear();
			viewMode = false;
		}
	}

 	/**
	 * 当前页是否有通道
	 */
	public boolean hasCameraOnPage() {
		// Returns true as soon as any cell of the visible page has a camera.
		int currentPage = windowComponent.getCurrentPage();
		final int number = windowComponent.getPageCellNumber();
		final int end = number * (currentPage + 1);
		for (int i = number * currentPage; i < end; ++i) {
			int wndIndex = windowComponent.getWinIndex(i);
			
			if (windowComponent.isCameraExist(wndIndex)) {
				return true;
			}
		}
		
		return false;
	}
	
	public DeviceInfo getSelectedDevice() {
		return getWindowDevice(windowComponent.getSelectedWindowIndex());
	}
	
	@Override
	public void release() {
		// Unregisters both SDK callbacks and drops the listener before the executor is shut down
		// and the base class releases the windows.
		setMessageCallBack(this, false);
		INetSDK.SetVTPCallStateCallBack(null);
		listener = null;
		executor.shutdown();
		super.release();
	}
	
	public void setFocusWindowIndex(int focusWindowIndex) {
		this.focusWindowIndex = focusWindowIndex;
	}

	public void addViewCamera(int position, int channelId) {
		// Records the channel only in the current view's in-memory list, stored with the device's
		// mapped default stream and the current view id; it reaches storage only when saveAllViews
		// runs, and it is ignored outside view mode.
		if (viewMode) {
			List<FavoriteChannel> l = viewCameras.get(viewPageIndex);
			
			DeviceInfo deviceInfo = DeviceManager.instance().getDeviceByChannel(channelId);
			l.add(new FavoriteChannel(channelId, deviceInfo.getId(), position, CodeMapper.mapCodeOneToThree(deviceInfo.getDefaultStream()), viewIds.get(viewPageIndex)));
		}
	}

	public void ptzControlAsync(final int windowIndex, final int cmd,
			final byte byParam1, final byte byParam2) {
		// Runs on the executor: a start command, 200 ms of sleep, then the same command with the
		// stop flag, so a single call gives a short movement; nothing is sent unless the stream is
		// playing and a non-zero login handle is held.
		Runnable runnable = new Runnable() {			
			@Override
			public void run() {
				DirectBaseCamera curCamera = (DirectBaseCamera) windowComponent.getCamera(windowIndex);
				if (curCamera != null) {
					if (windowComponent.isStreamPlayed(windowIndex)) {
						LoginHandle handle = getLoginHandle(windowIndex, 0);
						
						if (handle != null && handle.handle != 0) {
							INetSDK.SDKPTZControl(handle.handle,
									curCamera.channel, cmd, byParam1, byParam2,
									(byte) 0, false);
							
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
							INetSDK.SDKPTZControl(handle.handle,
									curCamera.channel, cmd, byParam1, byParam2,
									(byte) 0, true);
							
							// The handle obtained from getLoginHandle is released after the stop
							// command, so each call holds it only for the length of the movement.
							LoginManager.instance().release(handle.deviceId);
						}
					}
				}
			}
		};
		
		Future<?> result = executor.submit(runnable);
		
		LogHelper.i("LivePreviewManager", "executorService.submit ret:" +result, null);
	}
	
	public void ptzControl(final int windowIndex, final int cmd,
			final byte byParam1, final byte byParam2, final boolean stop) {
			
		DirectBaseCamera curCamera = (DirectBaseCamera) windowComponent
				.getCamera(windowIndex);
		
		if (curCamera != null) {				
			// One command per call, with the caller choosing start or stop through the stop flag;
			// canControlPtz decides whether anything is sent.
			if (canControlPtz()) {				
				LoginHandle handle = getLoginHandle(windowIndex, 0);
				/** SDK登录句柄 */
				if (handle != null && handle.handle != 0) {
					INetSDK.SDKPTZControl(handle.handle,
							curCamera.getChannel(), cmd,
							byParam1, byParam2, (byte) 0, stop);
					
					LoginManager.instance().release(handle.deviceId);
				}
			}
		}
	}

	public void refreshWindows(int number, int currentPage, boolean isPlayback) {
		// Cells begin to end-1 of the given page are redrawn, e.g. 9 cells per page on page 1
		// gives cells 9 to 17.
		int begin = currentPage * number;
		int end = number * (currentPage + 1);
		
		int selIndex = windowComponent.getSelectedWindowIndex();
		updateToolbar(selIndex);
		
		for (int i = begin; i < end; ++i) {
			int wndIndex = windowComponent.getWinIndex(i);
			Camera camera = windowComponent.getCamera(wndIndex);
			
			// 先去判断是有通道
			if (camera == null) {
				// An empty cell shows no state in playback and the idle state in live preview.
				if (isPlayback) {
					setPlayState(PlayState.NONE, wndIndex, null);
				} else {
					showIdleWindow(wndIndex);
				}
			} else {
				// Player status 0 shows the playing state, 1 and 4 the refreshing state, 3 the
				// progress state, and every other value the idle state.
				switch (windowComponent.getPlayerStatus(wndIndex)) {
					case 0:
						showPlayingWindow(wndIndex);
						break;
					case 1:
						showRefreshingWindow(wndIndex);
						break;
					case 3:
						showProgressWindow(wndIndex);
						break;
					case 4:
						showRefreshingWindow(wndIndex);
						break;
					default:
						showIdleWindow(wndIndex);
						break;
				}
		
			}
		}
	}
	
	public void stopPlayback(int focusWindow, boolean doPreview) {
		// Does nothing unless a playback session is active, so it can be called from stopAll and
		// startMultiPreview without checking first.
		if (isPlayback) {
			LogHelper.d("playback", "关闭即时回放", null);
			
			if (listener != null) {
				listener.onPlaybackStateChanged(false, focusWindow);
			}
			
			this.isPlayback = false;
			savedWindowIndex = -1;
			
			// Functions such as recording and talk are stopped before the window switches back to
			// its live player.
			stopFunctions();	
			
			// 恢复后，重新播放
			if (doPreview) {
				// With doPreview the window switches back to its live player and restarts it;
				// without it the active player is left as it is.
				windowComponent.switchPlayer(focusWindow, false);
				windowComponent.playAsync(focusWindow);
			}
		}
	}

	public void startPreviewWithCameras(int cmd, boolean isView, List<FavoriteChannel> cameras) {
		if (listener != null) {
			listener.onBeforePreview(cmd, isView);
		}
		
		// Upload status is sent before the windows are cleared, so the server is told of the
		// change straight away.
		uploadStatus(true);
		
		windowComponent.clearCameras();
		
		// cmd is the split number; 1 inside a view remembers the previous split, unless it was
		// already 1, and switches to one cell, while 1 outside a view only maximizes window 0 and
		// keeps the current split.
		if (cmd == 1) {
			if (isView) {
				if (windowComponent.getSplitNumber() != 1) {
					defaultSplitNumber = windowComponent.getSplitNumber();
				}
				windowComponent.setSplitMode(cmd);
			} else {
				windowComponent.maximizeWindow(0);
			}
		} else {
			windowComponent.setSplitMode(cmd);
		}
		
		final int size = cameras.size();
		for (int i = 0; i < size; ++i) {
			FavoriteChannel favoriteChannel = cameras.get(i);
			ChannelInfo chanelInfo = ChannelManager.instance().getChannel(cameras
					.get(i).getChannelId());

			// Favorites whose channel no longer exists are skipped, leaving their position empty.
			if (chanelInfo != null) {
				DirectRTCamera rtCamera = buildCamera(chanelInfo);
				// The stream type saved in the favorite replaces the default that buildCamera
				// chose.
				rtCamera.setStreamType(cameras.get(i).getStreamType());
				windowComponent.addCamera(cameras.get(i).getPosition(), rtCamera);
				
				WindowCellFlag cellFlag = new WindowCellFlag();
				// Only view-mode cells carry a view id, which is what isCurrentViewWindow later
				// checks callbacks against.
				if(isView) {
					cellFlag.setViewId(favoriteChannel.getViewId());
				}

				windowComponent.addFlag(cameras.get(i).getPosition(), "PREVIEW_WINCELL",
						cellFlag);
			}
		}

		windowComponent.playCurPageAsync();
		if (listener != null) {
			listener.onWindowsOpened(cmd, isView);
		}
	}
	
	public void setListener(PreviewListener listener) {
		super.setListener(listener);
		// A separate reference is kept because this class calls the view and playback methods of
		// the listener directly.
		this.listener = listener;
	}

	public void saveViewState(String name, int type, final int begin, int end) {
		/* 数量 */
		int number = windowComponent.getPageCellNumber();
		
		/* 收藏分组信息 */
		ChannelGroup category = new ChannelGroup(name, type, number);
		FavoriteStore.instance().addGroup(category);
		
		ArrayList<FavoriteChannel> channels = new ArrayList<FavoriteChannel>();

		/* ViewId */
		int id = AppManager.instance().nextId("view");
		for (int i = begin; i < end; ++i) {
			DirectBaseCamera curCamera = (DirectBaseCamera) windowComponent.getCamera(i);
			if (curCamera != null) {
				ChannelInfo ci = getWindowChannel(i);
				if (ci != null) {
					int deviceId = ci.getDeviceId();
					
					int wndIndex = i;
					// For type 1 the window index is folded onto the first page, e.g. window 9
					// with 4 cells per page becomes 1, so positions are stored relative to the
					// page.
					if (type == 1) {
						wndIndex = i % number;
					}
					int position = windowComponent.getWinPosition(wndIndex);
					
					int streamType = curCamera.getStreamType();
					// A playback camera holds its stream type in the other code set, so it is
					// mapped back with mapCodeTwoToThree, the reverse of what
					// toggleInstantPlayback applies.
					if (curCamera instanceof DirectPBCamera) {
						streamType = CodeMapper
								.mapCodeTwoToThree(curCamera.getStreamType());
					}
					
					channels.add(new FavoriteChannel(ci.getId(),
							deviceId, position,
							streamType, id));
				}
			}
		}

		FavoriteManager.instance().saveChannels(id, channels);
	}

	@Override
	public void onDeviceMessage(String msgName, int wParam, String lParam) {
		final String name = msgName;
		final int msg = wParam;
		// lParam must be a decimal device id; Integer.parseInt throws NumberFormatException on
		// anything else, before any work is posted.
		final int deviceId = Integer.parseInt(lParam);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onDeviceDisconnected(name, msg, deviceId);
				}
				
				if (uploadEnabled) {
					// Upload status is refreshed only when targetWindowIndex equals the device id
					// from the message.
					if (targetWindowIndex == deviceId) {
						uploadStatus(true);
					}
				}
				
				// The affected windows are handled before the device is logged out, so their
				// cameras still hold the login parameters needed for the match.
				onDeviceDisconnected(deviceId);
				
				DeviceLoginManager.instance().logout(deviceId);
			}
		});
	}
	
	/**
	 * 开始自定义视图
	 * */
	public void startView(ArrayList<Integer> viewIds) {
		// The given list is kept by reference, not copied, and clearViewState later clears it in
		// place; it must hold at least one id or get(0) throws.
		this.viewIds = viewIds;
		this.viewMode = true;
		this.viewPageIndex = 0;
		
		rebuildViewLists();
		
		// 初始化完成后，播放第一个视图
		startPreviewWithCameras(viewSplitNumbers.get(0), true, viewCameras.get(0));
	}

	public void startMultiPreview(List<Integer> channelIds) {
		if (listener != null) {
			listener.onBeforePreview(windowComponent.getSplitNumber(), false);
		}
		
		clearViewState();
		
		uploadStatus(true);
		
		// Any playback session ends first, without replay, because the windows are about to be
		// rebuilt.
		stopPlayback(savedWindowIndex,false);
		windowComponent.stopCurPageAsync();
		windowComponent.clearCameras();

		// Channel i goes to window i; ids whose channel is not found leave that window empty
		// rather than shifting the later ones.
		for (int i = 0; i < channelIds.size(); ++i) {
			ChannelInfo channel = ChannelManager.instance().getChannel(channelIds.get(i));
			if (channel != null) {
				DirectRTCamera rtCamera = buildCamera(channel);
				windowComponent.addCamera(i, rtCamera);

				WindowCellFlag cellFlag = new WindowCellFlag();
				windowComponent.addFlag(i, "PREVIEW_WINCELL", cellFlag);
			}
		}
		
		windowComponent.playCurPageAsync();
		if (listener != null) {
			listener.onWindowsOpened(windowComponent.getPageCellNumber(), false);
		}
	}

	public void setSharingParams(boolean isShare, boolean isAllow,
			String controlUser, String controlPwd) {
		this.isSharing = isShare;
		this.sharingEnabled = isAllow;
		this.sharingUser = controlUser;
		this.sharingPassword = controlPwd;
	}

	public void setTargetWindowIndex(int targetWindowIndex) {
		this.targetWindowIndex = targetWindowIndex;
	}
	
	public void setSnapshotPrefix(String prefix) {
		this.snapshotPrefix = prefix;
	}

	public void setUploadEnabled(boolean isEnable) {
		this.uploadEnabled = isEnable;
	}
	
	public boolean isPlayback() {
		return isPlayback;
	}

	public void setSavedWindowIndex(int savedWindowIndex) {
		this.savedWindowIndex = savedWindowIndex;
	}

	/**
	 * @param isPrevious 是否向前
	 * */
	public void switchView(boolean isPrevious) {
		if (viewMode) {
			// While a window is maximized, paging is allowed only if the current view itself has
			// split 1; otherwise the call does nothing.
			if (windowComponent.isWindowMaximized()) {
				if (viewSplitNumbers.get(viewPageIndex) != 1) {
					return;
				}
			}
			
			// Paging stops at the first and last view and does not wrap; each step rebuilds the
			// grid from the stored list for that page.
			if (!isPrevious) {
				if (viewPageIndex < (viewIds.size() - 1)) {
					viewPageIndex++;
					startPreviewWithCameras(viewSplitNumbers.get(viewPageIndex), true, viewCameras.get(viewPageIndex));
				}
			} else {
				if (viewPageIndex > 0) {
					viewPageIndex--;
					startPreviewWithCameras(viewSplitNumbers.get(viewPageIndex), true, viewCameras.get(viewPageIndex));
				}
			}
		}
	}

	public boolean isUploadEnabled() {
		return uploadEnabled;
	}

	/**
	 * 预览单通道,需要知道windowIndex
	 */
	public boolean startCameraPreview(int windowIndex, int channelId) {
		/* 恢复最大化，窗格变化 */
		if (listener != null) {
			// The single channel is added to the given window without clearing the others, and
			// only that window is played.
			listener.onBeforePreview(windowComponent.getSplitNumber(), viewMode);
		}
		
		ChannelInfo chanelInfo  = ChannelManager.instance().getChannel(channelId);
		// An unknown channel id returns false before anything is changed.
		if (chanelInfo == null) {
			return false;
		}else {
			DirectRTCamera rtCamera = buildCamera(chanelInfo);
			windowComponent.addCamera(windowIndex, rtCamera);
			WindowCellFlag cellFlag = new WindowCellFlag();
			windowComponent.addFlag(windowIndex, "PREVIEW_WINCELL", cellFlag);
			windowComponent.playAsync(windowIndex);
			if (listener != null) {
				listener.onWindowsOpened(windowComponent.getPageCellNumber(), viewMode);
			}
		}
		return true;
	}

	/** Tools - 通道操作相关 */
	public FavoriteChannel findViewCamera(int index) {
		if (viewMode) {
			if (!windowComponent.isCameraExist(index)) {
				return null;
			}

			// Matches on channel id against the current view's list and returns the first hit, or
			// null outside view mode, for an empty window, or when nothing matches.
			ChannelInfo ci = getWindowChannel(index);
			if (ci == null) {
				return null;
			}
			for (FavoriteChannel favi : viewCameras.get(viewPageIndex)) {
				if (favi.getChannelId() == ci.getId()) {
					return favi;
				}
			}

			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * 保存当前页
	 * */
	public void saveCurrentPage(String name) {
		int currentPage = windowComponent.getCurrentPage();
		int number = windowComponent.getPageCellNumber();
		int begin = currentPage * number;
		// Covers the cells of the visible page only, e.g. 4 cells on page 2 is 8 to 11, saved as a
		// type 1 group.
		int end = number * (currentPage + 1);
		saveViewState(name, 1,
				begin, end);
	}
	
	public void saveCurrentPreview(boolean isSaveWithoutChannel) {
		// With isSaveWithoutChannel, an empty grid leaves the stored plan untouched instead of
		// overwriting it with an empty list.
		if (isSaveWithoutChannel) {
			if (windowComponent.isCameraMapEmpty()) {
				return;
			}
		}
		
		if (isSharing) {
			return;
		}
		
		CameraIdList cameraIds = new CameraIdList();
		cameraIds.setSplitNumber(windowComponent.getPageCellNumber());
		List<Integer> ids = new ArrayList<Integer>();

		// Every camera in the component is included, not only those on the visible page; cameras
		// with no channel record are skipped.
		Map<Integer, Camera> allCameras = windowComponent.getAllCameras();
		for (Integer key : allCameras.keySet()) {
			// 利用通道号和设备id,从ChannelManagerEx中获取通道名字,部分通道名字获取可能为空,因为部分通道不在收藏中.
			ChannelInfo chanelInfo = getCameraChannel((DirectBaseCamera) allCameras
					.get(key));

			if (chanelInfo != null) {
				ids.add(chanelInfo.getId());
			}
		}

		cameraIds.setIds(ids);
		
		// Only one plan is kept: it is created the first time and updated afterwards.
		if ( PreviewPlanManager.instance().getPlan() == null ) {
			PreviewPlanManager.instance().addPlan(cameraIds);
		} else {
			PreviewPlanManager.instance().updatePlan(cameraIds);
		}
	}
	
	public boolean isWindowShown(int playerId, int viewId) {
		if (!isWindowOnCurrentPage(playerId) || !isCurrentViewWindow(viewId)) {
			return false;
		}
		
		return true;
	}
	
	public void removeViewCamera(int wndIndex) {
		if(viewMode) {
			// When findViewCamera returns null, remove(null) changes nothing unless the list holds
			// a null entry.
			viewCameras.get(viewPageIndex).remove(findViewCamera(wndIndex));
		}
	}

	public void saveAllViews(boolean isSaveWithoutChannel) {
		if (isSaveWithoutChannel) {
			if (windowComponent.isCameraMapEmpty()) {
				return;
			}
		}
		
		if (isSharing) {
			return;
		}
		
		// All stored type 2 groups are deleted first, so the result always reflects the current
		// state rather than being merged with older saves.
		FavoriteStore.instance().deleteGroups(2);
		if (viewMode) {
			// In view mode one group is written per view, named by the current time in
			// milliseconds and using that view's split number.
			for (int i = 0; i < viewSplitNumbers.size(); ++i) {
				String viewName = "" + System.currentTimeMillis();
						
				/* 收藏分组信息 */
				ChannelGroup category = new ChannelGroup(viewName, 2, viewSplitNumbers.get(i));
				FavoriteStore.instance().addGroup(category);
				
				/* ViewId */
				int id = AppManager.instance().nextId("view");
				List<FavoriteChannel> d = viewCameras.get(i);
				// For a view with no cameras, deleteGroup is called with the newly generated id
				// instead of saving channels.
				if (d.size() == 0) {
					FavoriteStore.instance().deleteGroup(id);
				} else {
					FavoriteManager.instance().saveChannels(id, d);
				}
			}
		} else {
			if (windowComponent.getAllCameras().size() > 0) {
				String viewName = "" + System.currentTimeMillis();
				// Outside view mode every page is saved: with 2 as getPageCount and 4 cells,
				// windows 0 to 11.
				saveViewState(viewName, 2, 0, (windowComponent.getPageCount() + 1) * windowComponent.getPageCellNumber());
			}
		}
	}
	
	public WindowCellFlag getWindowFlag(int windowIndex) {
		// Reads the flag the start methods store under "PREVIEW_WINCELL"; the result is null for a
		// window that was never given one.
		return (WindowCellFlag) this.windowComponent.getFlag(
				windowIndex, "PREVIEW_WINCELL");
	}
	
	public void uploadStatus(boolean immediately) {
		// Nothing is sent unless upload is enabled; immediately, the password and allowControl are
		// set only when sharing is enabled.
		if (uploadEnabled) {
			UploadRequest settings = new UploadRequest();
			
			settings.user = sharingUser;
			
			if (sharingEnabled) {
				settings.immediately = immediately;
				if (sharingPassword != null) {
					// The password is converted by DataUtils.stringToBytes with UTF-8 and a length
					// of 128.
					settings.password = DataUtils.stringToBytes(sharingPassword, 
							"UTF-8", 128);
				}
				settings.allowControl = true;
			}
			
			UploadTaskManager.instance().submit(settings);
		}
	}
	
	public void showIdleWindow(final int wndIndex) {
		// The three toolbar buttons, record, talk and EPTZ, stop flashing whenever a window is not
		// playing.
		setPlayState(PlayState.NORMAL, wndIndex, null);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.RECORD), FlashMode.Normal);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.TALK), FlashMode.Normal);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
	}
	
	public void showPlayingWindow(final int wndIndex) {
		setPlayState(PlayState.PLAYING, wndIndex, null);
		// Each button flashes only while its feature is active in this window, so the toolbar
		// matches the window's real state after a redraw.
		if (windowComponent.isRecording(wndIndex)) {
			windowComponent.startToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.RECORD), FlashMode.Normal);
		} else {
			windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.RECORD), FlashMode.Normal);
		}
		
		if (isWindowTalking(wndIndex)) {
			windowComponent.startToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.TALK), FlashMode.Normal);
		} else {
			windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.TALK), FlashMode.Normal);
		}
		
		if (isEptzOn(wndIndex)) {
			windowComponent.startToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
		} else {
			windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
		}
	}
	
	public void showProgressWindow(final int wndIndex) {
		setPlayState(PlayState.PROGRESS, wndIndex, null);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.RECORD), FlashMode.Normal);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.TALK), FlashMode.Normal);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
	}

	@Override
	public void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO stuCallInfo) {
		
		LogHelper.d("door", "VTO主动挂断,emCallState:" + stuCallInfo.emCallState, null);
		// Call states 1 and 7 are reported to the listener as a hang-up; other states are only
		// logged.
		if (stuCallInfo.emCallState == 1 || stuCallInfo.emCallState == 7) {
			if(listener != null){
				listener.onCallHangUp();
			}
		}
	}
	
	@Override
	public boolean invoke(final int msgId, final long offset, Object param, String paramString, final int transNumber) {
		boolean handled = false;
		LogHelper.d("door", "异常回调:" + msgId, null);
		// Messages 0x3003 and 0x300B go straight to the listener with the offset, and 0x3007
		// carries a play result; any other message is left unhandled.
		if (msgId == 0x3003) {
			if(listener != null){
				listener.onDoorCall(offset);
			}
			
			handled = true;
		} else if (msgId == 0x300B) {
			if(listener != null){
				listener.onDoorCallCancel(offset);
			}
			
			handled = true;
		} else if (msgId == 0x3007) {
			final DEV_PLAY_RESULT playResult = (DEV_PLAY_RESULT)param;
			long lPlayHandle = playResult.lPlayHandle;
			// The play handle is mapped back to its window; results for windows off the current
			// page are not handled.
			final int windowIndex = windowComponent.getWinIndexByPlayHandle(lPlayHandle);
			boolean isCurWindow = isWindowOnCurrentPage(windowIndex);		
			if (isCurWindow) {
				DirectBaseCamera curCamera = (DirectBaseCamera) windowComponent
						.getCamera(windowIndex);
				if (curCamera == null) {
					// Returning false when the camera, device or channel is missing marks the
					// message as not handled.
					return false;
				}

				final int devIdI = Integer
						.parseInt(curCamera.loginParam.deviceID);
				DeviceInfo deviceInfo = DeviceManager.instance().getDevice(devIdI);
				if (deviceInfo == null) {
					return false; // 无此通道、设备
				}

				ChannelInfo chanelInfo = ChannelManager.instance().getChannel(devIdI,
						curCamera.channel);
				if (chanelInfo == null) {
					return false; // 无此通道、设备
				}
				
				String name = null;
				// Result code 1 gets the no-permission text and code 20 shows nothing; any other
				// code gets the connect-failed text; both error texts name the device and channel
				// and are shown on the UI handler.
				if (playResult.dwResultCode == 1) {
					name = activity
							.getString(R.string.common_msg_no_permission)
							+ " - " + deviceInfo.getName() + " - " + chanelInfo.getName();
					
					final String errorMsg = name;
					handler.post(new Runnable() {
						public void run() {
							showWindowError(windowIndex, errorMsg);
							notifyWindow(-2147483269, windowIndex, errorMsg);
						}
					});
				} else if (playResult.dwResultCode != 20) {
					name = activity
							.getString(R.string.common_connect_failed) + " - "  + deviceInfo.getName() + " - "
							+ chanelInfo.getName();
					
					final String errorMsg = name;
					handler.post(new Runnable() {
						public void run() {
							showWindowError(windowIndex, errorMsg);
							notifyWindow(103, windowIndex,
									errorMsg);
						}
					});
					
				} 
			
				handled = true;
			}
		}
		
		return handled;
	}


	public int getFocusWindowIndex() {
		return focusWindowIndex;
	}
	
	public int getTargetWindowIndex() {
		return targetWindowIndex;
	}
	
	public int getSavedWindowIndex() {
		return savedWindowIndex;
	}
	
	@Override
	public void onPlayFinished(final int playerId) {
		// The base class handles the finish first; the return to live preview is then posted to
		// the handler.
		super.onPlayFinished(playerId);
		
		handler.post(new Runnable() {
			public void run() {
				// A finished player, live or brother, is mapped to its window, and stopPlayback
				// both ends the session and restarts live play there.
				int windowIndex = toRealWindowIndex(playerId);
				LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
				stopPlayback(windowIndex, true);
		}});
	}

	@Override
	public void onPlayerResult(final int playerId, final int resultCode, final int type) {
		LogHelper.d("LivePreviewManager", "onPlayerResult:" + playerId + ",type:" + type, null);
		// Player ids from 10000 up belong to a window's brother playback player, e.g. 10003 is
		// window 3; smaller ids are the live players.
		final int windowIndex = toRealWindowIndex(playerId);
		
		if (type == 1) {
			handler.post(new Runnable() {
				public void run() {
					// 客户端连接成功时发送Upload请求
					if (focusWindowIndex == windowIndex) {
						uploadStatus(false);
					}
					
					// The stop (type 1) of a brother player while playback is on ends playback
					// state without replaying live, and leaves the window on the live player.
					if (playerId >= 10000) {
						if (isPlayback) {
							stopPlayback(windowIndex, false);
							windowComponent.switchPlayer(windowIndex, false);
						}
					}

					windowComponent.stopToolbarBtnFlash(windowIndex,
							getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
				}
			});
			
		} else {
			// Other operations are handled on the calling thread, not posted to the handler.
			// resultCode is passed on: 1 gives the success message, anything else the error.
			DirectBaseCamera baseCamera = (DirectBaseCamera) windowComponent.getCamera(windowIndex);
			
			// A window whose camera has since been removed produces no message.
			if (baseCamera == null) {
				return;
			}
			
			// Integer.valueOf throws NumberFormatException if the stored device id is not numeric.
			final int deviceId = Integer.valueOf(baseCamera.loginParam.deviceID);
			final ChannelInfo channelInfo = getCameraChannel(baseCamera);
			
			if (channelInfo == null) {
				notifyWindow(103, windowIndex, activity
					.getString(R.string.push_chn_not_exist));
			} else {
				DeviceInfo de = DeviceManager.instance().getDevice(deviceId);
				
				String name = de.getName() + "-" + channelInfo.getName();
				
				// getWindowFlag returns null for a window with no stored flag, and getViewId would
				// then throw.
				Integer wndIdViewId = getWindowFlag(windowIndex).getViewId();
				
				if(wndIdViewId==null){
					LogHelper.d("LivePreviewManager", "当前回调不为视图模式", null);
				}else{
					LogHelper.d("LivePreviewManager", "当前回调为视图模式,Viewid:"+wndIdViewId, null);
				}
				
				// Brother-player results go through notifyPlaybackResult, which can retry with the
				// other stream type, and live results through notifyPlayResult.
				if (playerId >= 10000) {
					notifyPlaybackResult(windowIndex, wndIdViewId, name, resultCode);
				} else {
					notifyPlayResult(windowIndex, wndIdViewId, name,resultCode);
				}
				
			}
		}
	}

	@Override
	public void onStreamPlayed(final int windowIndex) {
		// 当有抓图前缀时，自动进行截图命令
		if(!TextUtils.isEmpty(snapshotPrefix)) {
			// The stream state is checked again on the UI thread, since the window may have
			// stopped before the snapshot runs.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(windowComponent.isStreamPlayed(windowIndex)) {
						// The file name joins prefix, device id and channel id, e.g. prefix
						// "snap_", device 3 and channel 12 give "snap_3_12.jpg".
						String fileName = snapshotPrefix + getWindowDevice(windowIndex).getId() + 
							"_" + getWindowChannel(windowIndex).getId() + ".jpg";
						
						snapshot(windowIndex, fileName, 
								false);
					}
				}
			});
		}
	}

	@Override
	public void onStreamStartRequest(int playerId) {
		int windowIndex = toRealWindowIndex(playerId);
		
		Integer viewId = getWindowFlag(windowIndex).getViewId();
		// A window without a view id is treated as the default -1, so only the page check decides
		// whether the progress state is shown.
		if (viewId == null) {
			viewId = -1;
		}
		
		if(isWindowShown(windowIndex, viewId)) {
			setPlayState(PlayState.PROGRESS, windowIndex, null);
		}
	}

	public boolean isViewMode() {
		return viewMode;
	}

	public ArrayList<Integer> getViewIds() {
		return viewIds;
	}

	public void showRefreshingWindow(final int wndIndex) {
		Log.i("info", "showRefreshingWindow");
		setPlayState(PlayState.REFRESH, wndIndex, null);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.RECORD), FlashMode.Normal);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.TALK), FlashMode.Normal);
		windowComponent.stopToolbarBtnFlash(wndIndex, getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
	}

	public List<List<FavoriteChannel>> getViewCameras() {
		return viewCameras;
	}

	/** Saves the windows after a change, as a split change does (see changeSplitNumber). */
	public void syncStreamPolicy(boolean isSaveWithoutChannel) {
		// previewType 1 saves every view as stored groups; any other value saves the current plan.
		if (previewType == 1) {
			saveAllViews(isSaveWithoutChannel);
		} else {
			saveCurrentPreview(isSaveWithoutChannel);
		}
	}

	public void changeSplitNumber(int number) {
		// Calls with the current cell count do nothing, so nothing is saved when the split does
		// not change.
		if (windowComponent.getPageCellNumber() != number) {
			windowComponent.setSplitMode(number);
			
			if (previewType == 1) {
				// 保存多画面历史
				saveAllViews(true);
			} else {
				// 保存当前预览
				saveCurrentPreview(true);
			}
		}
	}

	public List<Integer> getViewSplitNumbers() {
		return viewSplitNumbers;
	}

	public void toggleInstantPlayback(int clipTime) {
		// Acts on the selected window and toggles: a running session ends and live play resumes,
		// otherwise playback starts only if the live stream is playing.
		final int windowIndex = windowComponent.getSelectedWindowIndex();
		
		DirectBaseCamera curCamera = (DirectBaseCamera) windowComponent
				.getCamera(windowIndex);
		if (curCamera == null) {
			return;
		}
		
		// EPTZ flashing stops because playback replaces the live stream in this window.
		if (isEptzOn(windowIndex)) {
			windowComponent.stopToolbarBtnFlash(windowIndex, getToolbarId(FunctionType.EPTZ), FlashMode.Normal);
		}
		
		if (isPlayback) {
			LogHelper.d("playback", "关闭即时回放，跳转到监视", null);
			stopPlayback(windowIndex, true);
		} else {
			if (windowComponent.isStreamPlayed(windowIndex)) {
				LogHelper.d("playback", "开始即时回放：", null);
				this.isPlayback = true;
				
				// A new session clears streamSwitched so a failed playback may retry with the
				// other stream type once again.
				streamSwitched = false;
				savedWindowIndex = -1;
				
				// 通知调用方回放请求
				if (listener != null) {
					listener.onPlaybackStateChanged(true, windowIndex);
				}
				
				Camera brotherCamera = windowComponent.getBrotherCamera(windowIndex);
				// getCurTime is in seconds, which is why it is multiplied by 1000 for Date; with
				// curTime 1000 and clipTime 30 the clip runs from 970 to 1000.
				long curTime = windowComponent.getCurTime(windowIndex);
				
				// The first playback in a window creates a brother camera that copies the live
				// camera's login and channel; later sessions reuse it and only update its times
				// and stream type.
				if (brotherCamera == null) {
					LogHelper.d("playback", "第一次即时回放，添加Brothercamera", null);
					DirectPBCamera pbCamera = new DirectPBCamera();
					pbCamera.loginParam = curCamera.loginParam;
					pbCamera.channel = curCamera.channel;
					// The live stream type is mapped with mapCodeThreeToTwo for the playback
					// camera.
					pbCamera.streamType = CodeMapper.mapCodeThreeToTwo(curCamera
							.getStreamType());
					pbCamera.beginTime = curTime - clipTime;
					pbCamera.endTime = curTime;
					
					Date StartTime = new Date((curTime - clipTime) * 1000L);
					Date EndTime = new Date(curTime * 1000L);
					LogHelper.d("playback", "时间为：" + StartTime.toGMTString()
							+ "----" + EndTime.toGMTString(), null);
					
					windowComponent.addBrotherCamera(windowIndex, 10000,
							pbCamera);
				} else {
					LogHelper.d("playback", "即时回放，修改Brothercamera时间", null);
					DirectPBCamera pbCamera = (DirectPBCamera) brotherCamera;
					
					Time startTime = new Time(windowComponent.getCurTime(windowIndex) - clipTime);
					Time endTime = new Time(windowComponent.getCurTime(windowIndex));
					pbCamera.beginTime = windowComponent.getCurTime(windowIndex) - clipTime;
					pbCamera.endTime = windowComponent.getCurTime(windowIndex);
					pbCamera.streamType = CodeMapper.mapCodeThreeToTwo(curCamera
							.getStreamType());
					
					LogHelper.d("playback", "时间为：" + startTime.toString() + "----"
						+ endTime.toString() + "-----码流：" + pbCamera.streamType, null);
					windowComponent.addBrotherCamera(windowIndex, 10000,
							pbCamera);
				}

				// The window switches to its brother player before play starts, so playAsync
				// starts playback and not live preview.
				windowComponent.switchPlayer(windowIndex, true);
				windowComponent.playAsync(windowIndex);
			}
		}
	}
	
	public int getViewPageIndex() {
		return viewPageIndex;
	}

	public boolean isWindowOnCurrentPage(int index) {
		// Accepts a player id as well as a window index and returns false for an empty window
		// before checking its position.
		index = toRealWindowIndex(index);
		
		if (windowComponent.getCamera(index) == null) {
			return false;
		}
		
		int position = windowComponent.getWinPosition(index);
		int current = windowComponent.getCurrentPage();
		int number = windowComponent.getPageCellNumber();
		
		// A window is on the page when its position falls in [current*number, (current+1)*number),
		// e.g. positions 4 to 7 for page 1 with 4 cells.
		if (position >= (current * number) && position < (current + 1) * number) {
			return true;
		}
		
		return false;
	}
	
	public int getDefaultSplitNumber() {
		return defaultSplitNumber;
	}

	public boolean isWindowTalking(int windowIndex) {
		WindowCellFlag f = getWindowFlag(windowIndex);
		return f == null ? false : f.isTalking();
	}

	public int toRealWindowIndex(int playerId) {
		// Maps brother-player ids back to their window: 10002 becomes 2, and ids below 10000 are
		// returned unchanged.
		return playerId >= 10000 ? (playerId - 10000) : playerId;
	}

	public ArrayList<Integer> getAllCameraIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		// Cameras whose channel cannot be found are left out.
		for (Map.Entry<Integer, Camera> c : windowComponent.getAllCameras().entrySet()) {
			ChannelInfo channel = getWindowChannel(c.getKey());
			if (channel != null) {
				result.add(channel.getId());
			}
		}
		
		return result;
	}
	
	public int queryPtzSupport() {
		// Returns 105 when no device is selected or the query reports error -7777, otherwise 103
		// when the request succeeded and 104 when it did not.
		DeviceInfo deviceInfo = getSelectedDevice();
		if (deviceInfo != null) {
			PlaybackRequest request = new PlaybackRequest();
			request.address = deviceInfo.getAddress();
			request.channelName = new String("MPTZ");	
			PlaybackResult result = new PlaybackResult();
			// The login handle is released straight after the query, whatever its result.
			LoginHandle handle = DeviceLoginManager.instance().getLoginHandle(deviceInfo);
			
			boolean queryRet = PlaybackManager.instance().request(handle.handle, request, result);
			LoginManager.instance().release(String.valueOf(deviceInfo.getId()));
			if (result.errorCode == -7777) {
				return 105;
			}
			
			return queryRet ? 103 : 104;
		}
		
		return 105;
	}

	public void refresh() {
		// In view mode and with cameras present, refresh stops everything; only an empty grid
		// outside view mode restores the last saved preview.
		if (viewMode) {
			stopAll();
		} else {
			if (windowComponent.isCameraMapEmpty()) {
				restoreLastPreview();
			} else {
				stopAll();
			}
		}
	}
	
	public void startRecordTask(int flags) {
		// prepareTask runs before the request is built.
		prepareTask();
		
		DeviceInfo deviceInfo = getSelectedDevice();
		ChannelInfo channelInfo = getSelectedChannel();

		RecordTaskRequest request = new RecordTaskRequest();
		request.flags = flags;
		request.deviceInfo = deviceInfo;
		
		if (sharingEnabled) {
			request.allowControl = true;
			if (sharingPassword != null) {
				request.password = DataUtils.stringToBytes(sharingPassword, 
						"UTF-8", 128);
			}
			
			// A control user is sent only when the device supports sharing, has more than one
			// channel and the selected channel allows sharing; channelInfo must not be null here.
			if (deviceInfo.isShareSupported() && 
					deviceInfo.getChannelCount() > 1 && 
					channelInfo.isShareEnabled()) {
				request.hasControlUser = true;
				request.controlUser = sharingUser;
			} else {
				request.hasControlUser = false;
			}
			// This manager is set as the callback only when sharing is enabled.
			request.callback = this;
		} else {
			request.allowControl = false;
			request.hasControlUser = false;
		}
			
		UploadTaskManager.instance().submit(request);
	}

	public void stopAll() {
		// The order matters: upload status is sent, functions stop, playback ends without replay
		// and view state is cleared before the players stop and the listener hears onCloseAll.
		uploadStatus(true);
		
		stopFunctions();
		
		stopPlayback(savedWindowIndex, false);
		
		clearViewState();
		super.stopAllPlayers();
		
		if (listener != null) {
			listener.onCloseAll();
		}
	}

	public boolean hasViewCameras() {
		// True when any view's list holds at least one camera; with no views, or only empty ones,
		// it is false.
		for (List<FavoriteChannel> l : viewCameras) {
			if (l.size() > 0) {
				return true;
			}
		}
		
		return false;
	}
}
