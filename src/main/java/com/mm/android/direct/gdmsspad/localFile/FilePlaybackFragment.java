package com.mm.android.direct.gdmsspad.localFile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.Api.Time;
import com.mm.android.direct.gdmsspad.localFile.ui.FileControlBar;
import com.mm.android.direct.gdmsspad.localFile.ui.PlayBackControlBar;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.playback.FilePlaybackView;
import com.mm.buss.playback.FileTimeListener;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Plays one local recording (arguments path, name, module) in one window, with the file control
 * bar: snapshot (into the photos of the module), play/pause, seek over the file's time, close.
 */
public class FilePlaybackFragment extends BaseFragment implements FileTimeListener,
        PlayBackControlBar.ControlBarListener {
    private static final int BUTTON_SNAPSHOT = 0;
    private static final int BUTTON_PLAY = 2;
    private static final int BUTTON_CLOSE = 5;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 102:
                controlBar.setButtonImage(BUTTON_PLAY, R.drawable.playback_menu_pause);
                break;
            case 103:
                showToast(msg.getData().getString("textName"));
                controlBar.setButtonImage(BUTTON_PLAY, R.drawable.playback_menu_play);
                break;
            case 104:
                controlBar.setButtonImage(BUTTON_PLAY, R.drawable.playback_menu_play);
                break;
            }
        }
    };

    private FilePlaybackView presenter;
    private PlayWindow playWindow;
    private FileControlBar controlBar;
    private ShutterSoundPlayer shutterSound;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.page_bg);

        CommonTitle title = new CommonTitle(context, null);
        title.setTitleText(getArguments().getString("name"));
        title.setLeftIcon(R.drawable.common_title_back);
        title.setLeftVisibility(View.VISIBLE);
        title.setRightVisibility(View.INVISIBLE);
        title.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                getActivity().finish();
            }
        });
        root.addView(title);

        playWindow = new PlayWindow(context);
        root.addView(playWindow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        controlBar = new FileControlBar(context, null) {
        };
        controlBar.setControlListener(this);
        root.addView(controlBar);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shutterSound = new ShutterSoundPlayer(getActivity());
        shutterSound.load(0, R.raw.capture);
        presenter = new FilePlaybackView(getActivity());
        presenter.setHandler(uiHandler);
        presenter.setTimeListener(this);
        playWindow.init(1, 1, 0);
        presenter.setPlayWindow(playWindow);
        presenter.playFile(getArguments().getString("path"));
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroy();
        playWindow.removeCamera(0);
        super.onDestroyView();
    }

    @Override
    public void handleMessege(Message msg) {
    }

    /** Snapshots go with the photos of the module the file came from. */
    private void snapshot() {
        String dir = "DOOR".equals(getArguments().getString("module")) ? LocalFileManager.doorSnapshotDir
                : LocalFileManager.snapshotDir;
        new File(dir).mkdirs();
        if (presenter.snapshot(0, FileUtils.createRecordFileNames(dir)[1], false)) {
            shutterSound.play(0);
            LocalFilePicFragment.needsRefresh = true;
        } else {
            showToast(R.string.preview_snapshot_failed);
        }
    }

    // ---- control bar ------------------------------------------------------------------------------

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeek(float progress) {
        Calendar time = controlBar.getTimeAtProgress(progress);
        if (time != null) {
            presenter.playAt(0, time.getTimeInMillis() / 1000);
        }
    }

    @Override
    public void onButtonClick(int index) {
        switch (index) {
        case BUTTON_SNAPSHOT:
            snapshot();
            break;
        case BUTTON_PLAY:
            presenter.togglePlay(0);
            break;
        case BUTTON_CLOSE:
            getActivity().finish();
            break;
        }
    }

    // ---- player (times arrive on the player thread) -----------------------------------------------

    private static Calendar toCalendar(Time time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.toSeconds() * 1000);
        return calendar;
    }

    @Override
    public void onFileTime(int windowIndex, final Time startTime, final Time endTime) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Pair<Calendar, Calendar>> slices = new ArrayList<Pair<Calendar, Calendar>>();
                slices.add(new Pair<Calendar, Calendar>(toCalendar(startTime), toCalendar(endTime)));
                controlBar.setTimeSlices(slices);
            }
        });
    }

    @Override
    public void onPlayerTime(int windowIndex, final Time time) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (controlBar.getBeginTime() != null && !controlBar.isDragging()) {
                    controlBar.setTime(toCalendar(time));
                }
            }
        });
    }

    /** 0 playing, 2 paused, anything else stopped. */
    @Override
    public void onPlayerStatus(int windowIndex, final int status) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                controlBar.setButtonImage(BUTTON_PLAY, status == 0 ? R.drawable.playback_menu_pause
                        : R.drawable.playback_menu_play);
            }
        });
    }

    @Override
    public void onPlayerError(int windowIndex, int errorCode) {
    }

    @Override
    public void onWindowReset(int windowIndex) {
    }
}
