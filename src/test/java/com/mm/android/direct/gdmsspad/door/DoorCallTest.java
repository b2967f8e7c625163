/*
 * Exercises the door-station flows under Robolectric: the incoming-call screen, adding a station
 * from the preview, and the stored push-event list. storeDoor puts a ModuleDeviceInfo into
 * DeviceManager and returns its row id, which the call strings embed as their device field; ring
 * builds DoorCallActivity from the extras a foreground call carries. Stream start, talk and device
 * saves run off the main thread and are waited on with StandIn.await, while delayed main-thread
 * work is advanced with ShadowLooper; StandIn.reset is called before every test.
 */
package com.mm.android.direct.gdmsspad.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.data.AppManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The door station's incoming call, adding one from the preview and the event list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class DoorCallTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    private static int storeDoor(String name) {
        ModuleDeviceInfo door = new ModuleDeviceInfo();
        door.setName(name);
        door.setAddress("127.0.0.1");
        door.setPort("37779");
        door.setUserName("admin");
        door.setPassword("admin123");
        door.setType(3);
        door.setSubscribeState(1);
        DeviceManager.getInstance().addDevice(door);
        // The id is read as the last id of the "devices" table, so it must come right after
        // addDevice to name this door.
        return AppManager.getInstance().getLastId("devices");
    }

    /**
     * Reads only fields declared on the owner's runtime class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The call screen as DoorC2dmHandler opens it for a call while the app is in the foreground. */
    private static DoorCallActivity ring(String call) {
        Intent intent = new Intent().putExtra("source", 10).putExtra("type", true).putExtra("msg", call)
                .putExtra("NoAnswerCall", true).putExtra("status_foreground", true);
        return Robolectric.buildActivity(DoorCallActivity.class, intent).setup().get();
    }

    @Test
    public void incomingCallRingsShowsTheVisitorAndIsAnsweredWithTalkOrHungUp() throws Exception {
        int id = storeDoor("Door station");
        // Fields are id, event, type, device id, call id, caller, time and read flag, so the
        // stored door's id sits fourth.
        String call = "0::NoAnswerCall::call::" + id + "::CALL-7::101::2026-01-05 10:01:00::0";
        DoorCallActivity activity = ring(call);
        assertEquals("Door station", ((TextView) activity.findViewById(R.id.device_title)).getText().toString());
        final PlayWindow window = (PlayWindow) activity.findViewById(R.id.playwindow);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return window.isStreamPlayed(0);
            }
        });
        // The ring player is reached through two private fields to get at its SoundPool.
        SoundPool pool = (SoundPool) field(field(activity, "ringPlayer"), "soundPool");
        // The shadow SoundPool does not finish loading by itself; marking R.raw.c loaded lets the
        // ring start, and the looper is run 300 ms forward for it to play.
        shadowOf(pool).notifyResourceLoaded(R.raw.c, true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue("rings", shadowOf(pool).wasResourcePlayed(R.raw.c));
        int back = storeDoor("Back door");
        // Reuses the first call's extras but swaps in a second call for another door, which the
        // open screen must show instead.
        activity.onNewIntent(new Intent(activity.getIntent()).putExtra("msg", "1::NoAnswerCall::call::" + back + "::CALL-8::102::2026-01-05 10:01:30::0"));
        assertEquals("a second call shows its door", "Back door", ((TextView) activity.findViewById(R.id.device_title)).getText().toString());

        activity.findViewById(R.id.answer).performClick();
        assertTrue(activity.isFinishing());
        // Answering finishes the call screen and starts DoorActivity with source 11, where the
        // ring used 10.
        Intent answered = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoorActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals(11, answered.getIntExtra("source", 0));
        // DoorPreviewFragment.instance is read after building, so it refers to the preview this
        // activity just created.
        Robolectric.buildActivity(DoorActivity.class, answered).setup();
        final DoorPreviewFragment preview = DoorPreviewFragment.instance;
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return preview.isTalking();
            }
        });
        // A null ring player means the preview's ring was stopped once talk began.
        assertEquals("the answer stops the preview's ring", null, field(field(preview, "mController"), "ringPlayer"));

        // Same call again, this time hung up: the screen finishes without starting anything.
        DoorCallActivity again = ring(call);
        again.findViewById(R.id.hang_up).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());

        Robolectric.buildActivity(DoorActivity.class, again.getIntent()).setup(); // the preview rings the call too
        DoorPreviewFragment ringing = DoorPreviewFragment.instance;
        // The preview opened from the unanswered call's intent holds its own ring player until its
        // hang-up is pressed.
        assertTrue(field(field(ringing, "mController"), "ringPlayer") != null);
        ringing.getView().findViewById(R.id.hang_up).performClick();
        assertEquals("the hang-up stops it", null, field(field(ringing, "mController"), "ringPlayer"));
    }

    @Test
    public void doorStationAddedFromThePreviewIsStoredAndPlayed() throws Exception {
        // Built without extras, so the preview page is shown and the add button leads to
        // DoorAddDeviceActivity.
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        final DoorPreviewFragment preview = DoorPreviewFragment.instance;
        preview.getView().findViewById(R.id.list_add_btn).performClick();
        Intent request = shadowOf(door).getNextStartedActivity();
        assertEquals(DoorAddDeviceActivity.class.getName(), request.getComponent().getClassName());

        DoorAddDeviceActivity add = Robolectric.buildActivity(DoorAddDeviceActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // injected clicks drop double clicks
        add.findViewById(R.id.add_device_type_ip).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) add.findViewById(R.id.device_edit_address)).setText("127.0.0.1");
        ((EditText) add.findViewById(R.id.device_edit_port)).setText("37779");
        ((EditText) add.findViewById(R.id.device_edit_password)).setText("admin123");
        // The preview button saves the form; the activity finishes off the main thread once the
        // device is stored.
        add.findViewById(R.id.preview_btn).performClick();
        final DoorAddDeviceActivity adding = add;
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return adding.isFinishing();
            }
        });
        // 110 is the result code the add page returns; list 1 then holds exactly the one station,
        // stored as a ModuleDeviceInfo.
        assertEquals(110, shadowOf(add).getResultCode());
        List<DeviceInfo> doors = DeviceManager.getInstance().getDeviceList(1);
        assertEquals(1, doors.size());
        assertTrue(doors.get(0) instanceof ModuleDeviceInfo);
        assertEquals("37779", doors.get(0).getPort());

        // Feeds the add page's result back under the original request so the preview plays the new
        // station.
        shadowOf(door).receiveResult(request, 110, shadowOf(add).getResultIntent());
        final PlayWindow window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return window.isStreamPlayed(0);
            }
        });
    }

    @Test
    public void eventListMarksReadDeletesAndClears() {
        int id = storeDoor("Door station");
        // As DoorC2dmHandler stores them: id::event::type::device::callId::caller::time::read
        SharedPreferences.Editor stored = app.getSharedPreferences("door_pushMessages", 0).edit();
        stored.putString("0", "0::NoAnswerCall::call::" + id + "::CALL-7::101::2026-01-05 10:01:00::0");
        stored.putString("1", "1::ProfileAlarmTransmit::Smoke::" + id + "::null::null::2026-01-05 10:02:00::0");
        stored.putString("2", "2::ProfileAlarmTransmit::Gas::" + id + "::null::null::2026-01-05 10:03:00::0");
        // With first 0 and last 3 the three records under keys 0, 1 and 2 are listed.
        stored.putInt("first", 0).putInt("last", 3).commit();
        // A NoAnswerCall extra of false opens DoorActivity on the message page, found in
        // R.id.content.
        Intent notification = new Intent().putExtra("NoAnswerCall", false);
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, notification).setup().get();
        ShadowLooper.idleMainLooper();
        DoorMessageFragment page = (DoorMessageFragment) door.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        SharedPreferences prefs = app.getSharedPreferences("door_pushMessages", 0);

        int smoke = 1; // newest first
        // Position 1 among newest-first records 2, 1, 0 is key 1; clicking it sets its last field,
        // the read flag, to 1.
        list.performItemClick(null, smoke, smoke);
        assertTrue(prefs.getString("1", "").endsWith("::1"));

        // A long click asks for confirmation; the positive button removes key 1 from the
        // preferences and the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, smoke, smoke);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.contains("1"));
        assertEquals(2, list.getAdapter().getCount());

        // The title's right image clears everything: the preferences go from four entries, two
        // records and the first and last counters, to two.
        door.findViewById(R.id.title).findViewById(R.id.title_right_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(2, prefs.getAll().size());
    }
}
