/*
 * Robolectric test feeding push messages to ReceivePushMsgService by starting it with the
 * messaging-event intent and a msg extra. It sets up a recorder with four channels and a
 * motion-alarm push rule, then checks that an alarm push is stored as unread and posts one
 * notification whose tap opens MainActivity on the push page with the alarm channel's recording. A
 * door station then pushes a call, which must be saved to its own preferences and start
 * DoorCallActivity without adding to the alarm messages.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.door.DoorCallActivity;
import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.push.PushEventsTabFragment;
import com.mm.android.direct.gdmsspad.push.PushFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.ClockSync;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.data.PushRule;
import com.mm.data.UnreadPushCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** Push handling: messages as the cloud-messaging service delivers them to ReceivePushMsgService. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class PushHandlingTest {
    /**
     * The Robolectric application of the current test, read when the test instance is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds, creates and starts the service with this intent, flags 0 and start id 1; each call
     * builds a new service instance.
     */
    private void deliver(String msg) {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("msg", msg);
        Robolectric.buildService(ReceivePushMsgService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void alarmPushIsStoredNotifiedAndOpensItsRecordWhileADoorCallRingsInTheForeground() throws Exception {
        StandIn.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 524288 of 1048576 blocks free, as in the app start test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        nvr.setUuid("uuid-nvr");
        DeviceManager.getInstance().updateDevice(nvr);
        ChannelManager.getInstance().addChannel(nvr.getId(), 4, "Channel");
        // The push below names channel 1 of the recorder, and its recording must open the channel
        // that getChannel(id, 1) returns.
        int channelId = ChannelManager.getInstance().getChannel(nvr.getId(), 1).getId();
        // As the push page subscribes a channel's motion alarms with video (push type 1)
        ClockSync.getInstance().addPushRule(new PushRule(channelId, nvr.getId(), "uuid-nvr", "VideoMotion", 1,
                System.currentTimeMillis() + 500654080L));

        // Fields are split by "::": a type tag, the device uuid, the channel, the event and the
        // time; the uuid ties the message to the recorder added above.
        deliver("NVR::uuid-nvr::1::VideoMotion::2026-01-05 10:00:40");
        List<String> stored = UnreadPushCounter.getInstance(app).getMessages("all");
        assertEquals(1, stored.size());
        // The stored form swaps the tag and uuid for the device name and local id, e.g.
        // Recorder::<id>::1::VideoMotion::<alarm time>:: followed by further fields.
        assertTrue(stored.get(0), stored.get(0).startsWith("Recorder::" + nvr.getId() + "::1::VideoMotion::2026-01-05 10:00:40::"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, so the test
        // builds MainActivity from it as a tap would.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Runs the posted fragment transactions so the push page and its nested panes exist before
        // they are looked up.
        ShadowLooper.idleMainLooper();
        PushFragment page = (PushFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The recording sits two levels down: the push page, its events tab in right_fragment,
        // then the clip in fragment_content.
        PushEventsTabFragment event = (PushEventsTabFragment) page.getChildFragmentManager().findFragmentById(R.id.right_fragment);
        Fragment record = event.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(record instanceof PlaybackFragment);
        assertEquals(channelId, record.getArguments().getInt("channelId"));
        // The clip must start 30 seconds before the alarm: 10:00:40 minus 30 s gives 10:00:10.
        assertEquals("2026-01-05 10:00:10", record.getArguments().getString("startTime"));

        // Added straight through DeviceManager without a login; its local id is read back as the
        // last id of the devices table.
        ModuleDeviceInfo door = new ModuleDeviceInfo();
        door.setName("Door station");
        door.setAddress("127.0.0.1");
        door.setPort("37779");
        door.setUserName("admin");
        door.setPassword("admin123");
        door.setType(3);
        door.setUuid("uuid-door");
        door.setSubscribeState(1);
        DeviceManager.getInstance().addDevice(door);
        int doorId = AppManager.getInstance().getLastId("devices");
        // Clears activities started so far, so the next one read is the one the door push starts.
        shadowOf(app).clearNextStartedActivities();
        // Carries two more fields than the alarm push, 101 and CALL-7, which reappear in the
        // stored call record.
        deliver("VTO::uuid-door::0::NoAnswerCall::2026-01-05 10:01:00::101::CALL-7");

        // Expected record built from the push: 0 and the event first, then call, the door's local
        // id in place of its uuid, CALL-7, 101, the time and a trailing 0.
        String call = "0::NoAnswerCall::call::" + doorId + "::CALL-7::101::2026-01-05 10:01:00::0";
        // Stored under key "0" of the door_pushMessages preferences; the null default makes a
        // missing entry fail the comparison.
        assertEquals(call, app.getSharedPreferences("door_pushMessages", 0).getString("0", null));
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(DoorCallActivity.class.getName(), ringing.getComponent().getClassName());
        assertEquals(call, ringing.getStringExtra("msg"));
        assertEquals("the door call is no alarm", 1, UnreadPushCounter.getInstance(app).getMessages("all").size());
    }
}
