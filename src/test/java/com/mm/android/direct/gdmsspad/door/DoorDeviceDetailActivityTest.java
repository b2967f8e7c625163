package com.mm.android.direct.gdmsspad.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceDetailFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Adding a door station by IP with push on from the connect-type popup (through DoorDeviceDetailActivity), deleting it, and by serial on the Door devices page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class DoorDeviceDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void savedDoorStationIsStoredAndReturns200() throws Exception {
        // Add mode for device type 3 hosts the detail form as a fragment in right_fragment, so its
        // fields are found through the activity.
        Intent intent = new Intent().putExtra("type", "add").putExtra("deviceType", 3);
        DoorDeviceDetailActivity activity = Robolectric.buildActivity(DoorDeviceDetailActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.right_fragment) instanceof DoorDeviceDetailFragment);
        ((EditText) activity.findViewById(R.id.device_edit_address)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.device_edit_port)).setText("37779");
        ((EditText) activity.findViewById(R.id.device_edit_password)).setText("admin123");
        // Saving runs off the main thread; the test waits until the activity finishes.
        activity.findViewById(R.id.title_right_image).performClick();
        StandIn.await(() -> activity.isFinishing());

        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        List<DeviceInfo> doors = DeviceManager.getInstance().getDeviceList(1);
        assertEquals(1, doors.size());
        assertEquals("127.0.0.1", doors.get(0).getAddress());
        assertEquals("a door push names it", doors.get(0).getUuid(), subscription(doors.get(0)).identifier);

        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        // Shows the Door devices page, whose list starts with a pull-to-refresh header row.
        door.showFunction(2, null);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) door.findViewById(R.id.devicemanager_listview);
        View row = list.getAdapter().getView(1, null, list); // below the pull-to-refresh header
        assertEquals("the station is listed as reachable", R.drawable.devicemanager_device,
                shadowOf(row.findViewById(R.id.device_icon).getBackground()).getCreatedFromResId());

        // The long click opens a confirm dialog; removal is asynchronous, so the test waits for
        // list 1 to empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_btn).performClick();
        StandIn.await(() -> DeviceManager.getInstance().getDeviceList(1).isEmpty());
        assertFalse(confirm.isShowing());
        // Logs in again with the DeviceInfo kept from before the delete to read what the station
        // still holds.
        assertNull("cancelled on the station", subscription(doors.get(0)));
    }

    /** What the station holds for this install. */
    @SuppressWarnings("unchecked")
    private static PushService.Subscription subscription(DeviceInfo station) {
        // Each call opens a login for the station and releases it by id once the push config is
        // read.
        long h = DeviceLoginManager.getInstance().login(station).handle;
        Map<String, PushService.Subscription> all = (Map<String, PushService.Subscription>) INetSDK.GetDevConfig(h, PushService.CONFIG, 0);
        LoginManager.instance().release(String.valueOf(station.getId()));
        // The map is keyed by the value of FirebaseInstanceId's c(); get returns null when no
        // entry is held under it.
        return all.get(FirebaseInstanceId.getInstance().c());
    }

    @Test
    public void firstDoorStationAddedBySerialIsStoredOnTheDefaultPortAndListed() throws Exception {
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        door.showFunction(2, null);
        ShadowLooper.idleMainLooper();
        Fragment page = door.getSupportFragmentManager().findFragmentById(R.id.content);
        // The add button, then the serial (p2p) type, opens the form in the page's child fragment
        // manager.
        page.getView().findViewById(R.id.devicemanager_adddevice_btn).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // injected clicks drop double clicks
        door.findViewById(R.id.device_type_p2p).performClick();
        ShadowLooper.idleMainLooper();
        View form = page.getChildFragmentManager().findFragmentById(R.id.right_fragment).getView();
        ((EditText) form.findViewById(R.id.device_edit_sn)).setText("STANDINVTO001");
        ((EditText) form.findViewById(R.id.device_edit_password)).setText("admin123");
        // No port is entered, so the stored station must fall back to port 37777, with the serial
        // in the address field.
        form.findViewById(R.id.title_right_image).performClick();
        ListView list = (ListView) page.getView().findViewById(R.id.devicemanager_listview);
        StandIn.await(() -> list.getAdapter().getCount() == 2); // the push subscription runs on a worker

        List<DeviceInfo> doors = DeviceManager.getInstance().getDeviceList(1);
        assertEquals(1, doors.size());
        assertEquals("STANDINVTO001:37777", doors.get(0).getAddress() + ":" + doors.get(0).getPort());
        assertEquals(doors.get(0).getName(), ((DeviceInfo) list.getAdapter().getItem(1)).getName()); // below the header
    }
}
