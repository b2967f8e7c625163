/*
 * Records a short live-stream clip with its snapshot before each test, then walks the clip through
 * the local files page. The recording runs on a PlayWindow built outside any activity, writing
 * into LocalFileManager's video directory. The test opens LocalFileFragment, finds the clip in the
 * video grid, plays it in the player screen started for a result, takes a snapshot during
 * playback, and finally deletes the clip in edit mode. Each step waits or idles the main looper
 * before reading views.
 */
package com.mm.android.direct.gdmsspad.localFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.localFile.ui.FileControlBar;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.common.baseClass.BaseSingleFragmentActivity;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.FileUtils;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Local files: a live-view recording is listed, played back, and deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class LocalFilesTest {
    /**
     * Paths from createRecordFileNames: index 0 is the video and index 1 its snapshot, as used
     * below.
     */
    private String[] recording;

    /** Records two seconds of the recorder's live stream as live view does: a .dav and its .jpg. */
    @Before
    public void record() throws Exception {
        StandIn.reset();
        // The recording and file listing need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 1 << 20 = 1,048,576 blocks with 1 << 19 = 524,288 free and available, so storage
        // queries see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        DeviceInfo recorder = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        PlayWindow window = new PlayWindow(RuntimeEnvironment.getApplication());
        DirectRTCamera camera = new DirectRTCamera();
        camera.loginParam = DeviceLoginManager.getInstance().createLoginParam(recorder);
        window.addCamera(0, camera);
        // A return of 1 is what play must give for the channel to be recorded.
        assertEquals(1, window.play(0));
        recording = FileUtils.createRecordFileNames(LocalFileManager.videoSnapshotDir);
        // Both files are written inside this directory, so it is created before the snapshot and
        // recording start.
        new File(LocalFileManager.videoSnapshotDir).mkdirs();
        // The snapshot is taken before recording starts; either call failing fails setup.
        assertTrue(window.snapShot(0, recording[1]) && window.startRecord(0, recording[0]));
        // 2200 ms gives a clip a little over two seconds long, so the playback bar later shows an
        // end time after its begin time.
        Thread.sleep(2200);
        window.stopRecord(0);
        window.removeCamera(0);
    }

    @Test
    public void recordingIsListedPlayedAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalFileFragment page = new LocalFileFragment();
        Bundle args = new Bundle();
        // The page reads its module from the "LocalFileModule" argument; "CCTV" selects the list
        // that holds the clip.
        args.putString("LocalFileModule", "CCTV");
        page.setArguments(args);
        activity.replaceFragment(page);
        // Advancing the clock one second lets delayed work on the main looper run, not only what
        // is due now.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LocalFileVideoFragment videos = (LocalFileVideoFragment) page.getChildFragmentManager()
                .findFragmentById(R.id.right_fragment);
        GridView grid = videos.gridView;
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // The player opens for a result as BaseSingleFragmentActivity, with the fragment class
        // named in its "className" extra.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePlaybackFragment.class.getName(), open.getStringExtra("className"));
        ActivityController<BaseSingleFragmentActivity> playerScreen = Robolectric.buildActivity(BaseSingleFragmentActivity.class, open).setup();
        BaseSingleFragmentActivity player = playerScreen.get();
        ViewGroup root = (ViewGroup) player.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        // Index 1 is the play window and index 2 the control bar, so a change to the layout's
        // child order breaks these casts.
        final PlayWindow window = (PlayWindow) root.getChildAt(1);
        final FileControlBar bar = (FileControlBar) root.getChildAt(2);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the bar has a begin time and window 0 reports status 0.
                return bar.getBeginTime() != null && window.getPlayerStatus(0) == 0;
            }
        });
        assertTrue(bar.getLastTime().getTimeInMillis() > bar.getBeginTime().getTimeInMillis());
        // The test counts snapshot files before and after, expecting exactly one more.
        File[] photosBefore = new File(LocalFileManager.snapshotDir).listFiles();
        ((ViewGroup) bar).getChildAt(0).performClick(); // snapshot into the photos
        assertEquals(photosBefore.length + 1, new File(LocalFileManager.snapshotDir).listFiles().length);
        // The player is taken through pause, stop and destroy before the list page is used again.
        playerScreen.pause().stop().destroy();

        // title_right on the files page turns on edit mode and shows the action bar.
        page.getView().findViewById(R.id.title_right).performClick();
        assertTrue(videos.isInEditMode());
        assertEquals(View.VISIBLE, videos.actionBar.getVisibility());
        // In edit mode the same tap selects the clip instead of opening the player.
        grid.performItemClick(null, 0, 0);
        assertTrue(videos.hasSelectedItems());
        videos.onDelete();
        assertFalse(videos.isInEditMode());
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(new File(recording[0]).exists());
        // With the grid empty, its empty view is still attached.
        assertNotNull(grid.getEmptyView());
    }
}
