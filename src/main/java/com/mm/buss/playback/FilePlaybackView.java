/*
 * Plays a local file in window 0 of the bound PlayWindow, using synchronous player calls (play
 * mode 1) so each call's return code comes back at once and is reported through onPlayerResult.
 * Start and end times of the file are passed on to the listener set by setTimeListener. That
 * listener is also the base class's playback callback. When playback ends, the window is stopped
 * on the handler's thread and left in replay state.
 */
package com.mm.buss.playback;

import android.app.Activity;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class FilePlaybackView extends PlaybackPresenter {
    private FileTimeListener timeListener;

    public FilePlaybackView(Activity context) {
        super(context);
        // Mode 1 makes the inherited start, pause, resume and seek helpers call the player
        // synchronously and report the return code, instead of using the async calls.
        setPlayMode(1);
        setFunctions(new FunctionType[] { FunctionType.EPTZ, FunctionType.SPEED });
    }

    @Override
    public void onDestroy() {
        onPageChange();
        timeListener = null;
        super.onDestroy();
    }

    public void setTimeListener(FileTimeListener listener) {
        // The listener is kept in two places: the base class uses it for status and error reports,
        // and this field is used only to forward onFileTime.
        super.setCallback(listener);
        this.timeListener = listener;
    }

    @Override
    public void setPlayWindow(PlayWindow window) {
        super.setPlayWindow(window);
        playWindow.setFreezeMode(true);
        playWindow.setCellMoveFlag(false);
    }

    /**
     * Returns -1 when no window is bound, otherwise the result of play(0), which is reported as the
     * asynchronous plays are. Any camera already in window 0 is replaced.
     */
    public int playFile(String filePath) {
        if (playWindow == null) {
            return -1;
        }

        FileCamera camera;
        camera = new FileCamera();
        camera.setFilePath(filePath);
        playWindow.addCamera(0, camera);
        int result = playWindow.play(0);
        // Type 0 marks a play result, so a return code of 1 raises notification 102 and any other
        // code raises 103 with the error text.
        onPlayerResult(0, result, 0);
        return result;
    }

    @Override
    public void onFileTime(int winIndex, Time startTime, Time endTime) {
        super.onFileTime(winIndex, startTime, endTime);
        if (timeListener != null) {
            timeListener.onFileTime(winIndex, startTime, endTime);
        }
    }

    @Override
    public void onPlayFinished(final int windowIndex) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // This runs in place of the base handler, not after it, so no "winCell" segment is
                // rewound here and the stop is synchronous.
                playWindow.stop(windowIndex);
                setPlayState(PlayState.REPLAY, windowIndex, null);
                setSpeedIcon(windowIndex , getToolbarId(FunctionType.SPEED) , 1);
                playWindow.stopToolbarBtnFlash(windowIndex, getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
                notifyWindow(104, windowIndex, "");
                setEnabled(true);
            }
        });

    }

    @Override
    public void onPlayerResult(int winIndex, int result, int type) {
        // A window with no camera reports nothing.
        FileCamera camera = (FileCamera) playWindow.getCamera(winIndex);
        if (camera == null) {
            return;
        }
        if (result == 1) {
            if (type == 0) {
                notifyWindow(102, winIndex, null);
            }
        } else {
            notifyWindow(103, winIndex, ErrorMessageUtility.getErrorMessage(result, activity));
        }
    }
}
