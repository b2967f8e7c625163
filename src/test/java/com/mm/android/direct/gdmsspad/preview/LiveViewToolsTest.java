/*
 * Plays the recorder's second channel in MainActivity's live preview and drives three tools on it.
 * The PTZ joystick is checked by reading the PTZ line from the device's picture before and after a
 * press. Custom stream choices are read back from the device's Encode config. Favourites check the
 * stored groups and views. Each test starts from setUp, which resets StandIn, mounts storage, adds
 * four channels and clears the double-click guard; playSecondChannel must run before any view
 * lookup, since it sets main and preview. Taps go through tap(), which advances the clock past the
 * guard first.
 */
package com.mm.android.direct.gdmsspad.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.widget.rudder.Rudder;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.common.util.DensityUtils;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.ChannelGroup;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteManager;
import com.mm.data.FavoriteStore;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The live view's tools on a playing channel of the stand-in recorder: PTZ, stream tuning, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class LiveViewToolsTest {
    /**
     * The device every channel and query below belongs to.
     */
    private DeviceInfo recorder;
    private MainActivity main;
    /**
     * The fragment in main_fragment once the channel plays; view() reads from it.
     */
    private Fragment preview;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 = 1,048,576 blocks with 524,288 free, so storage queries see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        recorder = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        // Four channels at indexes 0 to 3, all named "Channel ".
        ChannelManager.getInstance().addChannel(recorder.getId(), 4, "Channel ");
        // The clock starts anew with each test while the double-click guard keeps the last test's click time.
        Field lastClick = DensityUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so null is passed as the target; 0 makes the next click count as
        // the first.
        lastClick.setLong(null, 0);
    }

    /** MainActivity's live preview with the recorder's second channel playing, opened as the channel panel's "start preview" does. */
    private void playSecondChannel() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = new Bundle();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(ChannelManager.getInstance().getChannel(recorder.getId(), 1).getId());
        bundle.putIntegerArrayList("channelIds", ids);
        // Passes the second channel's id in the "channelIds" list with event 5, then idles so the
        // preview fragment is committed.
        main.handleFragmentEvent(5, bundle, 0);
        ShadowLooper.idleMainLooper();
        preview = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        final PlayWindow window = (PlayWindow) preview.getView().findViewById(R.id.preview_window);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait is on the selected window, the one the single channel opened in.
                return window.isStreamPlayed(window.getSelectedWindowIndex());
            }
        });
    }

    private View view(int id) {
        return preview.getView().findViewById(id);
    }

    /** Taps a bottom-menu button of the live view as the user does, clear of the double-click guard. */
    private void tap(int id) {
        // 600 ms of clock advance keeps the tap clear of the guard's last recorded click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view(id).performClick();
    }

    /** The PTZ line of the recorder's picture of channel 2, e.g. "CH 2  PTZ 0/5 x1". */
    private String ptzOfSecondChannel() {
        // Logs in for a handle, takes element 2 of frame(handle, 1, 0, null) for channel index 1,
        // and releases the login by the device id as a string.
        long handle = DeviceLoginManager.getInstance().login(recorder).handle;
        String line = StandInDevice.frame(handle, 1, 0, null)[2];
        LoginManager.instance().release(String.valueOf(recorder.getId()));
        return line;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are both now, with meta state 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once dispatched.
        event.recycle();
    }

    @Test
    public void ptzButtonShowsTheJoystickWhichTurnsTheCamera() throws Exception {
        playSecondChannel();
        final Rudder rudder = (Rudder) view(R.id.rudder);
        assertFalse(rudder.isShown());
        tap(R.id.livepreview_ptz_btn);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return rudder.isShown();
            }
        });
        // At rest the line shows 0/0 before any press.
        assertEquals("CH 2  PTZ 0/0 x1", ptzOfSecondChannel());
        // Laid out at 200 by 200 so the touch at (100, 10), top centre, falls inside the joystick.
        rudder.layout(0, 0, 200, 200);
        touch(rudder, MotionEvent.ACTION_DOWN, 100, 10);
        // The press is held 350 ms before release so the second PTZ number moves.
        Thread.sleep(350);
        touch(rudder, MotionEvent.ACTION_UP, 100, 10);
        String moved = ptzOfSecondChannel();
        // The pattern needs the second number to be 1 or more.
        assertTrue(moved, moved.matches("CH 2  PTZ 0/[1-9]\\d* x1"));
        Thread.sleep(200);
        // 200 ms after release the line is unchanged, so movement stopped with the touch.
        assertEquals("stopped on release", moved, ptzOfSecondChannel());
    }

    private static void choose(StreamCustomActivity tuning, int row, int position) {
        tuning.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) tuning.getSupportFragmentManager().findFragmentById(R.id.spinner_fragment)
                .getView().findViewById(R.id.common_list);
        // Item positions in the spinner's list are offset by one, e.g. position 14 is list row 15.
        list.performItemClick(null, position + 1, position + 1); // below the spinner's header row
    }

    /**
     * Waits through StandIn.await until the TextView with this id shows exactly this text.
     */
    private static void awaitText(final StreamCustomActivity tuning, final int id, final String text) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) tuning.findViewById(id)).getText().toString().equals(text);
            }
        });
    }

    @Test
    public void customStreamChoicesReachTheDeviceAndTheBitRateIsSavedOnSave() throws Exception {
        playSecondChannel();
        tap(R.id.livepreview_encoding_btn);
        PopupWindow streams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The encoding popup's custom HD button starts the stream tuning activity asynchronously,
        // hence the wait below.
        streams.getContentView().findViewById(R.id.livepreview_HD_custom_btn).performClick();
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivityForResult() != null;
            }
        });
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StreamCustomActivity.class.getName(), opened.getComponent().getClassName());
        StreamCustomActivity tuning = Robolectric.buildActivity(StreamCustomActivity.class, opened).setup().get();
        assertEquals("1080P", ((TextView) tuning.findViewById(R.id.stream_resolution_name)).getText().toString());

        choose(tuning, R.id.stream_resolution_layout, 1);
        // Position 1 of the resolution list gives 720P.
        awaitText(tuning, R.id.stream_resolution_name, "720P");
        choose(tuning, R.id.stream_feamrate_layout, 14);
        // Position 14 of the frame-rate list gives 15.
        awaitText(tuning, R.id.stream_feamrate_name, "15");
        CFG_VIDEO_FORMAT sent = encodeOfSecondChannel();
        // Resolution and frame rate reach the device at once: 1280 by 720 at 15, with the bit rate
        // still 4096.
        assertEquals(Arrays.asList(1280, 720, 15, 4096), Arrays.asList(sent.nWidth, sent.nHeight, (int) sent.nFrameRate, sent.nBitRate));

        choose(tuning, R.id.stream_bitrate_layout, 1);
        // A bit-rate choice is not sent when picked; the device still holds 4096.
        assertEquals(4096, encodeOfSecondChannel().nBitRate);
        // Saving sends the bit rate and finishes the activity, after which the device holds 2048.
        tuning.findViewById(R.id.title_right).performClick();
        final StreamCustomActivity closing = tuning;
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        assertEquals(2048, encodeOfSecondChannel().nBitRate);
    }

    private CFG_VIDEO_FORMAT encodeOfSecondChannel() {
        long handle = DeviceLoginManager.getInstance().login(recorder).handle;
        CFG_ENCODE_INFO info = (CFG_ENCODE_INFO) INetSDK.GetDevConfig(handle, "Encode", 1);
        LoginManager.instance().release(String.valueOf(recorder.getId()));
        // Reads the video format of the first main-stream entry of channel index 1's Encode
        // config, releasing the login first.
        return info.stuMainStream[0].stuVideoFormat;
    }

    @Test
    public void channelJoinsANewGroupAndTheOpenedWindowsAreSavedAsAView() throws Exception {
        playSecondChannel();
        int channelId = ChannelManager.getInstance().getChannel(recorder.getId(), 1).getId();
        tap(R.id.livepreview_favorite_btn);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.livepreview_favchn_btn).performClick();
        View groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first title_right tap opens the new-group entry; the second, after the name is
        // typed, creates the group.
        groups.findViewById(R.id.title_right).performClick();
        ((EditText) groups.findViewById(R.id.livepreview_newcollection_edittext)).setText("Entrance");
        groups.findViewById(R.id.title_right).performClick();
        ListView list = (ListView) groups.findViewById(R.id.favorite_list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the new group adds the playing channel to it.
        list.performItemClick(null, 0, 0);
        // getGroups(0) holds favourite groups; saved views come from getGroups(1) below.
        ChannelGroup group = FavoriteStore.getInstance().getGroups(0).get(0);
        assertEquals("Entrance", group.getName());
        assertEquals(Arrays.asList(channelId), FavoriteManager.getInstance().getChannelIds(group.getId()));

        tap(R.id.livepreview_favorite_btn);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.livepreview_favview_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The view name is asked for in DialogActivity with "type" 1.
        assertEquals(1, asked.intent.getIntExtra("type", 0));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.groupname_edit)).setText("Front door");
        dialog.findViewById(R.id.group_confirm).performClick();
        // 300 ms of clock advance lets the confirm click finish the dialog.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isFinishing());
        // The dialog was built separately, so its result is delivered to main by hand, which saves
        // the view.
        shadowOf(main).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ChannelGroup view = FavoriteStore.getInstance().getGroups(1).get(0);
        assertEquals("Front door", view.getName());
        List<FavoriteChannel> saved = FavoriteManager.getInstance().getChannels(view.getId());
        // The view holds only the one opened window, the second channel.
        assertEquals(1, saved.size());
        assertEquals(channelId, saved.get(0).getChannelId());
    }
}
