/*
 * Robolectric tests drive three popup activities on a landscape tablet screen. The alarm-output
 * popup is opened with an intent naming the device, its channels and a window centre. Its
 * checkboxes switch outputs on the device, and the test reads the outputs back through the SDK on
 * its own login. The add-device popup is driven by numbered fragment events and must hand channel
 * ids back as its result. The FAQ page must load the FAQ help file. Each test starts from
 * StandIn.reset, and background work is awaited by polling while the main looper runs.
 */
package com.mm.android.direct.gdmsspad.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.deviceManager.AddDeviceTypeFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginListener;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.AlarmChannel;
import com.mm.data.ConfigNameManager;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The popups live view opens: alarm-output switches, adding a device from the channel panel
 * and the FAQ of a failed window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class PreviewPopupsTest {

    @Before
    public void setUp() throws Exception {
        // Gives each test a new copy of the device properties file, a reloaded database and a
        // cleared double-click time, so no state or click from an earlier test leaks in.
        StandIn.reset();
    }

    /**
     * Reads one output's state straight from the device, not from the popup: it logs in, queries
     * into eight slots, releases the login under the device id and returns the slot at index.
     */
    private static int alarmOutState(DeviceInfo device, int index) {
        long handle = DeviceLoginManager.getInstance().login(device).handle;
        // Every slot is built before the query so that states[index].state never reads a null
        // entry.
        ALARM_CONTROL[] states = new ALARM_CONTROL[8];
        for (int i = 0; i < states.length; i++) {
            states[i] = new ALARM_CONTROL();
        }
        INetSDK.QueryIOControlState(handle, 2, states, new Integer(0), 3000);
        LoginManager.instance().release(String.valueOf(device.getId()));
        return states[index].state;
    }

    @Test
    public void alarmOutPopupSitsAtTheButtonAndSwitchesTheDeviceOutput() throws Exception {
        final DeviceInfo recorder = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        // As LivePreviewFragment.onAlarmOutResult hands them over.
        ArrayList<AlarmChannel> read = new ArrayList<AlarmChannel>();
        // Two outputs, indices 0 and 1, both stored as off.
        for (int i = 0; i < 2; i++) {
            AlarmChannel channel = new AlarmChannel();
            channel.setIndex(i);
            channel.setState(0);
            read.add(channel);
        }
        // The popup gets the list that ConfigNameManager returns for this device id after the
        // update, not the local list.
        ConfigNameManager.getInstance().updateChannels(recorder.getId(), read, "Alarm output");
        Intent intent = new Intent();
        intent.putExtra("alarmChannels", (Serializable) ConfigNameManager.getInstance().getChannels(recorder.getId()));
        intent.putExtra("deviceId", recorder.getId());
        intent.putExtra("titleTheme", 2);
        // winX and winY are the window centre. For example, a width of 400 must give x = 400,
        // since 400 + 400/2 = 600.
        intent.putExtra("winX", 600);
        intent.putExtra("winY", 500);
        // setup() runs create, start and resume, so the window attributes checked below are
        // already applied.
        ActivityController<AlarmOutActivity> controller = Robolectric.buildActivity(AlarmOutActivity.class, intent).setup();
        AlarmOutActivity popup = controller.get();

        WindowManager.LayoutParams params = popup.getWindow().getAttributes();
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        assertEquals(600, params.x + params.width / 2);
        assertEquals(500, params.y + params.height / 2);

        ListView list = (ListView) popup.findViewById(R.id.common_list);
        // The ListView only builds its rows when it is measured and laid out; without this
        // getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 400, 600);
        assertEquals("header + two outputs", 3, list.getChildCount());
        // Child 0 is the header, so child 2 is output index 1.
        list.getChildAt(2).findViewById(R.id.device_check).performClick();
        // The switch runs in the background, so the test polls the device until output 1 reads 1.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return alarmOutState(recorder, 1) == 1;
            }
        });
        assertEquals(0, alarmOutState(recorder, 0));
        // Lets pending tasks and their callbacks finish before the activity is rebuilt.
        StandIn.awaitTasks();

        // Shown again (recreated), the popup still lists both outputs, output 2 on.
        popup = controller.recreate().get();
        list = (ListView) popup.findViewById(R.id.common_list);
        list.measure(0, 0);
        list.layout(0, 0, 400, 600);
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(2).findViewById(R.id.device_check).isSelected());

        // The recorder's password changes elsewhere: switching output 2 off fails and it stays on.
        long admin = StandInDevice.login("127.0.0.1", 37777, "admin", "admin123", new int[1]);
        INetSDK.ModifyPassword(admin, "admin123", "changed");
        final boolean[] refused = new boolean[1];
        // Any task result reported to the login manager's listeners counts as the refusal. The
        // listener is removed afterwards because the manager is a singleton shared by later code.
        DeviceLoginListener refusal = new DeviceLoginListener() {
            public void onTaskResult(String header, int code, String deviceId) {
                refused[0] = true;
            }
        };
        DeviceLoginManager.getInstance().addListener(refusal);
        list.getChildAt(2).findViewById(R.id.device_check).performClick();
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return refused[0];
            }
        });
        StandIn.awaitTasks();
        DeviceLoginManager.getInstance().removeListener(refusal);
        // Back in order, switching output 1 on leaves output 2 as shown.
        INetSDK.ModifyPassword(admin, "changed", "admin123");
        // Child 1 is output index 0. This click must succeed again now that the password matches.
        list.getChildAt(1).findViewById(R.id.device_check).performClick();
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return alarmOutState(recorder, 0) == 1;
            }
        });
        // Output index 1 is still on after the refused switch-off.
        assertEquals(1, alarmOutState(recorder, 1));

        // A device whose outputs could not be listed: the empty page opens and closes cleanly.
        Intent none = new Intent().putExtra("deviceId", recorder.getId());
        Robolectric.buildActivity(AlarmOutActivity.class, none).setup().destroy();
    }

    @Test
    public void addDevicePopupReturnsTheNewChannelsToStartThem() {
        AddDeviceActivity popup = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        assertTrue(popup.getSupportFragmentManager().findFragmentById(R.id.right_fragment)
                instanceof AddDeviceTypeFragment);
        // Events 1006 and 1007 bracket a busy page. Between them, the back key must not finish the
        // popup.
        popup.handleFragmentEvent(1006, null, 0);
        popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("frozen while a page works", popup.isFinishing());
        popup.handleFragmentEvent(1007, null, 0);

        // What the device editor's "start preview" posts.
        Bundle started = new Bundle();
        ArrayList<Integer> channelIds = new ArrayList<Integer>(Arrays.asList(5, 6));
        started.putIntegerArrayList("channelIds", channelIds);
        // Event 5 with a channelIds bundle must finish the popup with result code 110 and the same
        // ids in the result intent.
        popup.handleFragmentEvent(5, started, 0);
        assertTrue(popup.isFinishing());
        assertEquals(110, shadowOf(popup).getResultCode());
        assertEquals(channelIds, shadowOf(popup).getResultIntent().getIntegerArrayListExtra("channelIds"));
    }

    @Test
    public void faqPageShowsTheFaqHelpFile() {
        Intent intent = new Intent().putExtra("code", 2);
        FaqActvivity faq = Robolectric.buildActivity(FaqActvivity.class, intent).setup().get();
        WebView web = (WebView) faq.findViewById(R.id.webview);
        // Only the end of the URL is checked, so the base location of the help files does not
        // matter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/help/html-en/faq.html"));
    }
}
