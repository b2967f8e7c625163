/*
 * Exercises the push page as MainActivity shows it. Before each test it stores a recorder with
 * four channels and three encoded messages in the pushMessage preferences, then opens the page.
 * The message test reads the child fragment in fragment_content and the one in the right pane. The
 * subscription test walks the config pickers, saves, and checks what the device holds by reading
 * its config through a separate login. Fragment lookups idle the main looper first because
 * transactions commit asynchronously. later() clears both click guards before clicks that would
 * otherwise be dropped as double clicks.
 */
package com.mm.android.direct.gdmsspad.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The push page as MainActivity opens it from the menu or a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class PushPageTest {
    /**
     * Set in storeMessages and used both inside the message strings and to look up channels.
     */
    private int deviceId;
    private PushFragment page;

    @Before
    public void storeMessages() throws Exception {
        StandIn.reset();
        DeviceInfo recorder = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        deviceId = recorder.getId();
        // Four channels, so the channel numbers 0 to 2 in the messages all resolve.
        ChannelManager.getInstance().addChannel(deviceId, 4, "Channel");
        // As the push centre stores them: name::deviceId::channel::type::time::rule::pushType::key::read
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit();
        // The last field is the read flag. Messages 0 and 2 have 0, which gives the unread badge
        // of 2 checked below.
        editor.putString("0", "Recorder::" + deviceId + "::1::VideoMotion::2026-01-05 10:00:40::0::1::0::0");
        editor.putString("1", "Recorder::" + deviceId + "::0::VideoBlind::2026-01-05 10:05:00::0::2::1::1");
        editor.putString("2", "Recorder::" + deviceId + "::2::CrossLineDetection::2026-01-05 10:10:00::0::2::2::0");
        // first and last bound the stored keys: 0, 1 and 2, with last one past the final key.
        editor.putInt("first", 0).putInt("last", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showPushFragment(null);
        // Lets the fragment transaction commit before the page is looked up.
        ShadowLooper.idleMainLooper();
        page = (PushFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Idles first because a tab click commits its fragment asynchronously.
     */
    private Fragment tabPage() {
        ShadowLooper.idleMainLooper();
        return page.getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The message list filtered by type, a video push opened on its record, the subscription tab. */
    @Test
    public void alarmListFollowsTheChosenTypeAndAVideoPushOpensItsRecord() {
        Fragment messages = tabPage();
        ListView events = (ListView) messages.getView().findViewById(R.id.event_list);
        assertEquals(3, events.getAdapter().getCount());
        TextView unread = (TextView) page.getView().findViewById(R.id.push_unread_num);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());

        // The type filter opens as a PopupWindow, found as the application's latest popup.
        messages.getView().findViewById(R.id.title_center_parent).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView();
        // Item 2 keeps only the motion message, one of three.
        types.performItemClick(null, 2, 2);
        assertEquals("motion only", 1, events.getAdapter().getCount());
        // Opens that message's record. It spans 30 seconds before to 60 seconds after the push
        // time: 10:00:40 gives 10:00:10 to 10:01:40, on channel 1 as the message names it.
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        ShadowLooper.idleMainLooper();
        PushEventsTabFragment eventView = (PushEventsTabFragment) page.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        Fragment record = eventView.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(record instanceof PlaybackFragment);
        assertEquals(ChannelManager.getInstance().getChannel(deviceId, 1).getId(), record.getArguments().getInt("channelId"));
        assertEquals("2026-01-05 10:00:10", record.getArguments().getString("startTime"));
        assertEquals("2026-01-05 10:01:40", record.getArguments().getString("endTime"));

        // Item 3 keeps the two messages that are neither face nor motion, the blind and cross-line
        // ones.
        types.performItemClick(null, 3, 3);
        assertEquals("neither face nor motion", 2, events.getAdapter().getCount());

        // The config tab swaps the content fragment and makes the right pane visible.
        page.getView().findViewById(R.id.push_tab_config).performClick();
        assertTrue(tabPage() instanceof PushListFragment);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.right_fragment).getVisibility());
    }

    /**
     * Idles first, like tabPage, so a pane replaced by the last click is already in place.
     */
    private Fragment rightPane() {
        ShadowLooper.idleMainLooper();
        return page.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    /** Clear of the double-click guards: the lists' (real time) and the injected clicks' (looper time). */
    private static void later() throws Exception {
        Field guard = UIUtility.class.getDeclaredField("lastClickTime");
        guard.setAccessible(true);
        guard.setLong(null, 0);
        // Moving the looper clock forward also runs any main-thread tasks due within those 600 ms.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the first device's config. The config loads in the background, so the test waits until
     * both the fragment and its view exist.
     */
    private PushConfigFragment openConfig() throws Exception {
        later();
        ListView devices = (ListView) tabPage().getView().findViewById(R.id.common_list);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        StandIn.await(() -> rightPane() instanceof PushConfigFragment && rightPane().getView() != null);
        return (PushConfigFragment) rightPane();
    }

    /** Opens a row's picker, checks the given entries and goes back. */
    private void pick(PushConfigFragment config, int row, int... entries) {
        ((ListView) config.getView().findViewById(R.id.common_list)).performItemClick(null, row, row);
        // The picker replaces the right pane. Its list starts with a header row, so entry e is at
        // position e + 1.
        View picker = rightPane().getView();
        for (int entry : entries) {
            ((ListView) picker.findViewById(R.id.common_list)).performItemClick(null, entry + 1, entry + 1);
        }
        // title_left goes back to the config page with the picks kept.
        picker.findViewById(R.id.title_left).performClick();
    }

    /** The event types the recorder holds for this install, null when none. */
    @SuppressWarnings("unchecked")
    private Map<String, ArrayList<Integer>> held() {
        // Reads the device's push config through its own login and releases it right after. The
        // result is null both when the device holds no config and when this install has no entry,
        // so the final wait accepts either.
        DeviceInfo recorder = DeviceManager.getInstance().getDeviceById(deviceId);
        long h = DeviceLoginManager.getInstance().login(recorder).handle;
        Map<String, PushService.Subscription> all = (Map<String, PushService.Subscription>) INetSDK.GetDevConfig(h, PushService.CONFIG, 0);
        LoginManager.instance().release(String.valueOf(deviceId));
        PushService.Subscription mine = all == null ? null : all.get(FirebaseInstanceId.getInstance().c());
        return mine == null ? null : mine.types;
    }

    /** A subscription made through the pickers is held by the recorder, read back, and cancelled. */
    @Test
    public void subscriptionPickedOnTheConfigTabReachesTheDeviceAndReadsBack() throws Exception {
        page.getView().findViewById(R.id.push_tab_config).performClick();
        final PushConfigFragment config = openConfig();
        // Enabling push loads the rest of the page. title_right becoming visible is the sign that
        // loading has finished.
        config.getView().findViewById(R.id.push_config_enable_img).performClick();
        StandIn.await(() -> config.getView().findViewById(R.id.title_right).getVisibility() == View.VISIBLE);
        config.getView().findViewById(R.id.push_config_pushtype_layout).performClick();
        ListView types = (ListView) rightPane().getView().findViewById(R.id.common_list);
        // The list holds the empty header plus three push types.
        assertEquals("Live view, Snapshot and Video below the empty header", 4, types.getCount());
        // Item 3 chooses Video, which is read back as the push-type text after reopening.
        types.performItemClick(null, 3, 3);
        // Entries are zero-based, so channels 1 and 2 are held on the device as 0 and 1.
        pick(config, 1, 0, 1); // motion on channels 1 and 2
        pick(config, 6, 0); // local alarm 1
        // The picks above were just clicked, so the guards are cleared again before Save.
        later();
        config.getView().findViewById(R.id.title_right).performClick();
        // Saving closes the right pane once the device has answered.
        StandIn.await(() -> rightPane() == null);
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
        Map<String, ArrayList<Integer>> expected = new HashMap<String, ArrayList<Integer>>();
        expected.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0, 1)));
        expected.put("AlarmLocal", new ArrayList<Integer>(Arrays.asList(0)));
        assertEquals(expected, held());

        // Reopening reads the subscription back from the device, not from the earlier page.
        final PushConfigFragment again = openConfig();
        StandIn.await(() -> again.getView().findViewById(R.id.title_right).getVisibility() == View.VISIBLE);
        assertEquals("Video", ((TextView) again.getView().findViewById(R.id.push_config_pushtype_text)).getText().toString());
        ListView rows = (ListView) again.getView().findViewById(R.id.common_list);
        TextView motion = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.device_state);
        // Channel names are joined with two spaces.
        assertEquals("Channel1  Channel2", motion.getText().toString());
        again.getView().findViewById(R.id.push_config_enable_img).performClick();
        // Turning push off asks for confirmation. Confirming cancels the subscription on the
        // device and closes the pane.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        StandIn.await(() -> held() == null && rightPane() == null);
    }
}
