package com.mm.android.direct.gdmsspad.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.door.eventmassage.EventMessageStore;
import com.mm.android.direct.gdmsspad.door.eventmassage.PushMessage;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.AppManager;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The door preview: a door station plays, is recorded and snapshot, and opens its lock. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class DoorPreviewTest {
    private ModuleDeviceInfo door;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 blocks in all for the external directory, with 1 << 19 free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        door = new ModuleDeviceInfo();
        door.setDeviceCategory(1);
        door.setName("Door station");
        door.setAddress("127.0.0.1");
        door.setPort("37779");
        door.setUserName("admin");
        door.setPassword("admin123");
        door.setType(3);
        DeviceManager.getInstance().addDevice(door);
        // The id is read back as the table's last id and set on the object, which openChannel and
        // timesOpened depend on.
        door.setId(AppManager.getInstance().getLastId("devices"));
    }

    private int timesOpened(int lock) {
        long handle = DeviceLoginManager.getInstance().login(door).handle;
        Object count = INetSDK.GetDevConfig(handle, "DoorOpened", lock);
        LoginManager.instance().release(String.valueOf(door.getId()));
        return count == null ? 0 : (Integer) count;
    }

    private static int count(String dir, String ext) {
        // listFiles gives null for a missing directory, which the loop treats as no files.
        File[] files = new File(dir).listFiles();
        int n = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            n += files[i].getName().endsWith(ext) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void doorStationPlaysRecordsSnapshotsAndUnlocks() throws Exception {
        DoorActivity activity = Robolectric.buildActivity(DoorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DoorPreviewFragment preview = DoorPreviewFragment.instance;
        final PlayWindow window = (PlayWindow) preview.getView().findViewById(R.id.playwindow);
        preview.openChannel(door.getId());
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return window.isStreamPlayed(0);
            }
        });

        preview.toggleRecord();
        assertTrue(window.isRecording(0));
        // The second toggle stops recording, shows the record-finish toast and leaves one .dav
        // file.
        preview.toggleRecord();
        assertFalse(window.isRecording(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(LocalFileManager.doorVideoSnapshotDir, ".dav"));
        preview.takeSnapshot();
        assertEquals(1, count(LocalFileManager.doorSnapshotDir, ".jpg"));

        // Unlocking asks for confirmation; after the positive button the open runs off the main
        // thread, ending in the success toast.
        preview.unlockDoor(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().equals(
                        RuntimeEnvironment.getApplication().getString(R.string.open_door_success));
            }
        });
        assertEquals(1, timesOpened(0));

        StandInDevice.disconnect("STANDINVTO001"); // the stopped stream leaves the refresh button
        // refreshBtn is a private boolean on CellWindow, read on window 0 until the dropped stream
        // sets it.
        final Field refresh = CellWindow.class.getDeclaredField("refreshBtn");
        refresh.setAccessible(true);
        StandIn.await(() -> refresh.getBoolean(window.getWindow(0)));

        // Clearing the preview leaves no camera in window 0.
        preview.clearPreview();
        assertFalse(window.isCameraExist(0));
    }

    @Test
    public void storedDoorCallCarriesItsCallId() {
        // As DoorC2dmHandler stores a call: id::event::type::device::callId::caller::time::read
        PushMessage call = EventMessageStore.getInstance().parseRecord(
                "7::Invite::call::" + door.getId() + "::CALL-42::101::2026-01-05 10:00:00::0");
        // The call id is the fifth field, and the device name is looked up from the stored device
        // id.
        assertEquals("CALL-42", call.callId);
        assertEquals(door.getId(), call.deviceId);
        assertEquals("Door station", call.deviceName);
    }
}
