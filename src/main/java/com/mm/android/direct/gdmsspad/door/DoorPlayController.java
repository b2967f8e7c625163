/*
 * Drives a PlayWindow for door video using window 0 and channel 0 only. play decides whether to
 * start, resume or replace the camera; onStreamPlayed and onPlayerResult become messages 1001 and
 * 1002 on PlayHandler, which then hides the waiting overlays or, on failure, retries or shows a
 * refresh button. The retry choice depends on callMode and callDeviceId, which are static and so
 * shared by every instance. setPlayWindow must come before play or any handler message, and most
 * window and player callbacks are empty.
 */
package com.mm.android.direct.gdmsspad.door;

import android.os.Handler;
import android.os.Message;

import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;

public class DoorPlayController implements IPlayerEventListener,IWindowListener {
    private PlayWindow playWindow;
    /**
     * Bound to the looper of the thread that builds the controller, so handler work runs there
     * whatever thread the callbacks arrive on.
     */
    private PlayHandler playHandler = new PlayHandler(this);
    private static boolean callMode = false;
    private static int callDeviceId = -1;

    public DirectRTCamera createCamera(ModuleDeviceInfo aDeviceInfo,int streamType) {
        DirectRTCamera camera = new DirectRTCamera();
        // Login parameters come from DeviceLoginManager for the given device; the channel is
        // always 0.
        camera.loginParam = DeviceLoginManager.getInstance().createLoginParam(aDeviceInfo);
        camera.channel = 0;
        camera.streamType = streamType;
        return  camera;
    }

    public void release() {
        // Only the window listener is cleared; DoorCallActivity.onDestroy removes the camera from
        // window 0 before calling this.
        playWindow.setWindowListener(null);
    }

    public void showStreamReady(int windowIndex) {
        playWindow.getWindow(windowIndex).hideWaitProgress();
        playWindow.getWindow(windowIndex).hideOpenBtn();
        playWindow.getWindow(windowIndex).hideReplayBtn();
        playWindow.getWindow(windowIndex).hideRefreshBtn();
    }

    public void play(int deviceId, int streamType) {
        // Three cases: no camera yet starts a new one; the same device resumes with a wait spinner
        // only when the player status is not 0; a different device's camera is removed and
        // replaced. streamType applies only when a new camera is created.
        if (!playWindow.isCameraExist(0)) {
            startPlay(deviceId, streamType);
        } else {
            DirectRTCamera deviceCamera = (DirectRTCamera) playWindow.getCamera(0);
            // The login's device ID is held as a string and must parse as an integer, or
            // Integer.valueOf throws NumberFormatException.
            int bindInfoDeviceId = Integer.valueOf(deviceCamera.getLoginParam().getDeviceID());
            if (bindInfoDeviceId == deviceId) {
                if (playWindow.getPlayerStatus(0) != 0) {
                    playWindow.getWindow(0).showWaitProgress();
                    playWindow.playAsync(0);
                }
            } else {
                playWindow.removeCamera(0);
                startPlay(deviceId, streamType);
            }
        }
    }

    protected void sendMessage(Handler handler, int what, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    @Override
    public void onWindowSelected(int winIndex) {

    }

    @Override
    public void onWindowUnSelected(int winIndex) {

    }

    @Override
    public boolean onWindowDBClick(int winIndex, int clickTime) {
        return false;
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressed(int winIndex) {
        return false;
    }

    @Override
    public void onMoveWindowBegin(int winIndex) {

    }

    @Override
    public void onMovingWindow(int winIndex, float x, float y) {

    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        return false;
    }

    @Override
    public void onEZoomBegin(int winIndex) {

    }

    @Override
    public void onEZooming(int winIndex, float Scale) {

    }

    @Override
    public void onEZoomEnd(int winIndex) {

    }

    @Override
    public boolean onEvent(EventType eventType, String param1, String param2) {
        return false;
    }

    @Override
    public void onBadFile(int id) {

    }

    @Override
    public void onStreamStartRequest(int id) {

    }

    @Override
    public void onStreamPlayed(int id) {
        // 取流成功
        sendMessage(playHandler, 1001, id, 0);
    }

    @Override
    public void onNetworkDisconnected(int id) {

    }

    @Override
    public void onPageChange(int curPage, int totalPages, int replayID) {

    }

    @Override
    public void onNoMorePage(boolean isLoadingMore) {

    }

    @Override
    public void notifyStop(int id) {

    }

    @Override
    public void onFrameLost(int id) {

    }

    @Override
    public void onResolutionChanged(int id, int width, int height) {

    }

    @Override
    public void onPlayerTime(int iWinID, Time recordTime) {

    }

    @Override
    public void onPlayerResult(int winIndex, int mediaPlayResult, int type) {
        // A stop (type 1) counts as a failure whatever mediaPlayResult is. For other operations a
        // mediaPlayResult of 1 is the only success.
        if (type == 1){
            sendMessage(playHandler, 1002, winIndex, 0);
        } else {
            if (mediaPlayResult == 1) {
                // 取流成功
            } else {
                // 取流失败
                sendMessage(playHandler, 1002, winIndex, 0);
            }
        }
    }

    @Override
    public void onRecordStop(int winIndex, int errorCode) {

    }

    @Override
    public void onFileTime(int winIndex, Time startTime, Time endTime) {

    }

    @Override
    public void onPlayFinished(int windows) {

    }

    @Override
    public void onSwapCell(int srcIndex, int dstIndex) {

    }

    @Override
    public void onReceiveData(int windowIndex, int mediaInfo) {
    }

    @Override
    public void onSurfaceCreated(CellWindow window, int iWinID) {
    }

    @Override
    public void onSurfaceChanged(CellWindow window, int iWinID) {

    }

    @Override
    public void onPTZZoomBegin(int winIndex) {
    }

    @Override
    public void onPTZZooming(int winIndex, float Scale) {
    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {
    }

    @Override
    public void onSlippingBegin(Direction dir) {
    }

    @Override
    public void onSlippingEnd(Direction dir) {
    }

    @Override
    public boolean onTranslateBegin(int winIndex) {
        return false;
    }

    @Override
    public void onTranslate(int winIndex, float translateX, float translateY) {
    }

    @Override
    public boolean onTranslateEnd(int winIndex) {
        return false;
    }

    @Override
    public void onMaximineWindowSize(int winIndex, int width, int height) {
    }

    @Override
    public void onResumeWindowSize(int winIndex, int width, int height) {
    }

    @Override
    public void onControlClick(int winIndex, ControlType type) {
    }

    @Override
    public void onSplitNumber(int windowIndex, int curSplitNum, int maxSplitNum, int maxSplitMode) {

    }

    @Override
    public void onSelectWinIndexChange(int oldSelectWinIndex, int newSelectWinIndex) {

    }

    @Override
    public boolean onDirectionEvent(Direction dir) {
        return false;
    }


    /**
     * Static, and holds the controller through a WeakReference so queued messages do not keep it
     * alive; get() returns null once it has been collected.
     */
    public static class PlayHandler extends Handler {
        WeakReference<DoorPlayController> controller;
        PlayHandler(DoorPlayController controller) {
         this.controller = new WeakReference<>(controller);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //取流成功
                case 1001:
                    controller.get().showStreamReady(msg.arg1);
                    break;
                //取流失败
                case 1002:
                    // In call mode a failure replays the call's device with stream type 3, and
                    // play resumes or recreates the camera as needed; otherwise the cell shows its
                    // refresh button.
                    if (callMode) {
                        controller.get().play(callDeviceId, 3);
                    } else {
                        controller.get().showRefresh(msg.arg1);
                    }
                    break;
            }
        }
    }

    public void setPlayWindow(PlayWindow window){
        this.playWindow = window;
    }

    public void setCallMode(boolean callMode, int aDeviceId){
        // These assignments go to static fields through this, so the last call on any instance
        // sets the mode for all of them.
        this.callMode = callMode;
        this.callDeviceId = aDeviceId;
    }

    public void showRefresh(int splitId) {
        // Shows the render area and refresh button while hiding the spinner and open button, the
        // reverse of showStreamReady.
        playWindow.showPlayRander(splitId);
        playWindow.getWindow(splitId).showRefreshBtn();
        playWindow.getWindow(splitId).hideWaitProgress();
        playWindow.getWindow(splitId).hideOpenBtn();
    }

    public void startPlay(int deviceId, int streamType) {
        // The device is looked up again by ID at play time, and the new camera always goes into
        // window 0.
        DirectRTCamera camera = createCamera(
                (ModuleDeviceInfo) DeviceManager.getInstance()
                        .getDevice(deviceId),streamType);
        playWindow.addCamera(0, camera);
        playWindow.getWindow(0).showWaitProgress();
        playWindow.playAsync(0);
        // Freeze mode is turned off after the async play starts.
        playWindow.setFreezeMode(false);
    }
}
