/*
 * Wraps a single PlayWindow for the door preview page on top of DoorPlayController, which does the
 * playing itself. init must run first: it binds the window and its listeners and loads the shutter
 * sound. destroy stops the ring and the timer, releases the window and drops the page and control,
 * so late results are ignored. Snapshots, recordings and thumbnails go to local folders created on
 * demand. Blink ticks come from a timer thread, while recording ends and unlock results are posted
 * to the main thread.
 */
package com.mm.android.direct.gdmsspad.door;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.utility.RingPlayer;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.talk.UploadTaskManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.ModuleDeviceInfo;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.params.TalkRequest;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Everything the door preview page does with its one play window (index 0) beyond playing it:
 * stream switch, snapshot, local recording, sound, talk, ring and unlock. Results go back to
 * DoorPreviewFragment and, through PlaybackControl, to its handler: play(flag, code) when a
 * recording ended, stop(1003) on each blink of the recording icon, showControls(win) when an
 * empty window's open button is tapped.
 */
public class DoorPreviewController extends DoorPlayController {
    /**
     * The code sent to control.stop on each blink tick.
     */
    private static final int MSG_RECORD_BLINK = 1003;

    private final Activity activity;
    /**
     * A main-thread handler that passes results from other threads back to the page.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private DoorPreviewFragment fragment;
    private PlaybackControl control;
    private PlayWindow playWindow;
    private String thumbnailDir;
    private ShutterSoundPlayer shutterSound;
    private RingPlayer ringPlayer;
    private Timer recordTimer;
    /**
     * The current stream, 2 for main or 3 for extra; switchStream toggles it.
     */
    private int streamType = 3;
    /**
     * Set only by openAudio and cleared only by closeAudio, so stopAudio is never called on a
     * window whose sound wasn't opened here.
     */
    private boolean audioOpen;
    private boolean talkMode;

    public DoorPreviewController(Activity activity) {
        this.activity = activity;
    }

    public void init(DoorPreviewFragment fragment, View rootView, PlaybackControl control) {
        this.fragment = fragment;
        this.control = control;
        playWindow = (PlayWindow) rootView.findViewById(R.id.playwindow);
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(this);
        playWindow.setPlayerEventListener(this);
        // Window dragging feeds the onMoveWindow callbacks below, which drive the page's delete
        // bar.
        playWindow.setCellMoveFlag(true);
        setPlayWindow(playWindow);
        playWindow.getWindow(0).showOpenBtn();
        shutterSound = new ShutterSoundPlayer(activity);
        // Loaded into slot 0, the slot that snapshot plays.
        shutterSound.load(0, R.raw.capture);
    }

    public void setFragment(DoorPreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void setThumbnailDir(String dir) {
        this.thumbnailDir = dir;
    }

    public void setCallChannel(boolean isCall, int deviceId) {
        setCallMode(isCall, deviceId);
    }

    public void setTalkMode(boolean talkMode) {
        this.talkMode = talkMode;
    }

    // ---- preview --------------------------------------------------------------------------------

    public void startPreview(int deviceId, int streamType) {
        this.streamType = streamType;
        // Stored first, so a later switchStream toggles from the stream actually opened.
        play(deviceId, streamType);
    }

    /** Ends recording and sound and empties the window. */
    public void stopPreview() {
        if (playWindow == null) {
            return;
        }
        // Recording, sound and the blink timer are stopped before the camera is removed.
        stopAll();
        if (playWindow.isCameraExist(0)) {
            playWindow.removeCamera(0);
        }
        playWindow.getWindow(0).hideWaitProgress();
        playWindow.getWindow(0).hideRefreshBtn();
        playWindow.getWindow(0).showOpenBtn();
    }

    /** Stops what runs beside the video: recording, sound and the recording blink. */
    public void stopAll() {
        if (playWindow == null) {
            return;
        }
        if (isRecording(0)) {
            stopRecord(0);
        }
        closeAudio();
        stopRecordTimer();
    }

    public boolean isPlaying(int win) {
        return playWindow != null && playWindow.isStreamPlayed(win);
    }

    /** Plays the window's device again on the other stream (2 main "clear", 3 extra "smooth"). */
    public void switchStream() {
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(0);
        if (camera == null) {
            return;
        }
        // The device id is stored as a string in the login params; a non-numeric value throws
        // NumberFormatException.
        int deviceId = Integer.parseInt(camera.loginParam.deviceID);
        // 2 becomes 3 and 3 becomes 2; any other value becomes 2.
        streamType = streamType == 2 ? 3 : 2;
        playWindow.removeCamera(0);
        startPlay(deviceId, streamType);
        if (fragment != null) {
            fragment.setStreamIcon(streamType);
        }
    }

    // ---- snapshot and recording -----------------------------------------------------------------

    /** 0, or -1 when no picture was written. */
    public int snapshot(int win) {
        // Only the picture name (index 1) is used, and the snapshot folder is created first.
        String path = FileUtils.createRecordFileNames(dir(LocalFileManager.doorSnapshotDir))[1];
        if (!playWindow.snapShot(win, path)) {
            return -1;
        }
        shutterSound.play(0);
        return 0;
    }

    /** Records into the door video folder, with a picture of the same name as its thumbnail. */
    public boolean startRecord(int win) {
        String[] names = FileUtils.createRecordFileNames(dir(LocalFileManager.doorVideoSnapshotDir));
        // Short-circuit: if the thumbnail picture can't be written, recording is never started and
        // false is returned.
        return playWindow.snapShot(win, names[1]) && playWindow.startRecord(win, names[0]);
    }

    public void stopRecord(int win) {
        // play(0, 0) tells the page that the recording ended without error; onRecordStop reports
        // the player's own code the same way.
        if (playWindow.stopRecord(win) && control != null) {
            control.play(0, 0);
        }
    }

    public boolean isRecording(int win) {
        return playWindow != null && playWindow.isRecording(win);
    }

    public void startRecordTimer() {
        // Any running timer is cancelled first, so only one ticks at a time.
        stopRecordTimer();
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (control != null) {
                    control.stop(MSG_RECORD_BLINK);
                }
            }
        }, 0, 500);
    }

    public void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    private static String dir(String path) {
        // The mkdirs result is ignored; the path is returned either way.
        new File(path).mkdirs();
        return path;
    }

    // ---- sound and talk -------------------------------------------------------------------------

    public void openAudio() {
        // Sound opens only while the stream is playing; otherwise audioOpen stays false.
        if (isPlaying(0)) {
            playWindow.playAudio(0);
            audioOpen = true;
        }
    }

    public void closeAudio() {
        if (audioOpen) {
            playWindow.stopAudio(0);
            audioOpen = false;
        }
    }

    public boolean isAudioOpen() {
        return audioOpen;
    }

    /** Talk goes through UploadTaskManager, whose listener (the page) gets the result. */
    public void startTalk(DeviceInfo device, boolean noAnswerCall, String callId) {
        TalkRequest request = new TalkRequest();
        request.device = device;
        request.channel = 0;
        // The talk always uses channel 0 of the device.
        UploadTaskManager.getInstance().startTalk(request);
    }

    /** byUser is false when the device itself ended the talk. */
    public void stopTalk(boolean byUser, boolean noAnswerCall, String callId) {
        TalkRequest request = new TalkRequest();
        request.cancelled = true;
        UploadTaskManager.getInstance().stopTalk(request);
    }

    /** The sound follows the talk: on while talking, off when the talk ended. */
    public void refreshTalkState() {
        // The state is read from the page each time, overwriting whatever setTalkMode stored.
        talkMode = fragment != null && fragment.isTalking();
        if (talkMode) {
            openAudio();
        } else {
            closeAudio();
        }
    }

    public void startRing(int id) {
        // Any earlier player is released first, so only one ring plays.
        stopRing(id);
        ringPlayer = new RingPlayer(activity);
        ringPlayer.loadSound(id, R.raw.c);
        ringPlayer.playTone(id, 14);
    }

    public void stopRing(int id) {
        if (ringPlayer != null) {
            ringPlayer.release(id);
            ringPlayer = null;
        }
    }

    // ---- unlock ---------------------------------------------------------------------------------

    /** Opens lock "lock" of the door station; the page gets 0 or the error. */
    public void openDoor(final ModuleDeviceInfo device, final int lock) {
        // Login and unlock run on a new thread; only the result is posted to the main thread.
        new Thread() {
            @Override
            public void run() {
                LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                // A failed login with no error code still reports -1, so a login that produced no
                // handle never reports 0.
                int result = handle.errorCode == 0 ? -1 : handle.errorCode;
                if (handle.handle != 0) {
                    result = INetSDK.OpenDoor(handle.handle, lock) ? 0 : INetSDK.GetLastError();
                    // The login is released after the unlock, keyed by the device id as a string.
                    LoginManager.instance().release(String.valueOf(device.getId()));
                }
                final int code = result;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // fragment is null after destroy, so a result that arrives later is
                        // dropped.
                        if (fragment != null) {
                            fragment.onOpenDoorResult(code);
                        }
                    }
                });
            }
        }.start();
    }

    public void destroy() {
        stopRing(0);
        stopRecordTimer();
        if (playWindow != null) {
            release();
            playWindow.setPlayerEventListener(null);
        }
        // After this, posted results and blink ticks find no page or control and do nothing.
        fragment = null;
        control = null;
    }

    // ---- window and player events -----------------------------------------------------------------

    @Override
    public void onControlClick(int winIndex, ControlType type) {
        // The open button asks the page to show its controls for that window; the refresh button
        // shows the spinner and plays the window again.
        if (type == ControlType.Control_Open && control != null) {
            control.showControls(winIndex);
        } else if (type == ControlType.Control_Reflash) {
            playWindow.getWindow(winIndex).showWaitProgress();
            playWindow.playAsync(winIndex);
        }
    }

    /** Dragging the window up onto the delete bar closes the preview. */
    @Override
    public void onMoveWindowBegin(int winIndex) {
        // The delete bar appears only while the window holds a camera.
        if (fragment != null && playWindow.isCameraExist(winIndex)) {
            fragment.showPopupDropdown(winIndex);
        }
    }

    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        if (fragment != null) {
            fragment.onPopupTouch(winIndex, x, y);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        // Returns the page's answer, or false once the page is gone.
        return fragment != null && fragment.onPopupDismissTouch(winIndex, x, y);
    }

    /** A recording the player ended by itself (stream lost, storage full). */
    @Override
    public void onRecordStop(int winIndex, final int errorCode) {
        // Posted, so the control gets the error code on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (control != null) {
                    control.play(0, errorCode);
                }
            }
        });
    }

    /** Keeps the first picture of each opened channel as its thumbnail. */
    @Override
    public void onStreamPlayed(int id) {
        // super runs first, so DoorPlayController handles the started stream before the thumbnail
        // is taken.
        super.onStreamPlayed(id);
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(id);
        if (thumbnailDir == null || camera == null) {
            return;
        }
        int deviceId = Integer.parseInt(camera.loginParam.deviceID);
        ChannelInfo channel = ChannelManager.getInstance().getChannel(deviceId, 0);
        if (channel != null) {
            // The thumbnail is overwritten each time the stream starts, and thumbnailDir is joined
            // without a separator, so it must end with one: "/thumbs/" with device 7 and channel
            // id 12 gives "/thumbs/7_12.jpg".
            playWindow.snapShot(id, dir(thumbnailDir) + deviceId + "_" + channel.getId() + ".jpg");
        }
    }
}
