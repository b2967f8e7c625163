/*
 * Robolectric tests that drive the device manager as a user would, on a landscape tablet screen,
 * and check the stored devices, their channels and the list that is shown. Every test starts from
 * StandIn.reset() and a fresh MainActivity with a DeviceManagerFragment. The helpers idle the main
 * looper so posted fragment transactions and callbacks run before a view is looked up. Background
 * logins, searches and dialogs are waited for with StandIn.await, which polls a condition. Taps go
 * through tap(), which first moves the clock past the double-click guard.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.StandInDevice;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.init.InitEditFragment;
import com.mm.android.direct.gdmsspad.init.InitPwdFragment;
import com.mm.android.direct.gdmsspad.init.InitResultFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.common.util.DensityUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Adding a device in the device manager's right pane: by IP or serial, from a LAN search, initialising
 * a new one; the list's sort order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class AddDeviceTest {
    /**
     * The host activity; its main_fragment container shows the live preview once a device is
     * added.
     */
    private MainActivity main;
    /**
     * The page under test; its child fragment manager holds the right pane that each add flow
     * replaces.
     */
    private DeviceManagerFragment manager;

    @Before
    public void setUp() throws Exception {
        // Clears devices and channels left by the previous test so counts such as "one device
        // stored" hold.
        StandIn.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = new DeviceManagerFragment();
        main.replaceFragment(manager);
        // Runs the commit of replaceFragment, so manager.getView() exists before any test uses it.
        ShadowLooper.idleMainLooper();
        // The clock starts anew with each test while the double-click guard keeps the last test's click time.
        Field lastClick = DensityUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private Fragment rightPane() {
        ShadowLooper.idleMainLooper();
        // Idles first so a pending replace of the right pane is committed before the lookup.
        return manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    /** Taps a view of the right pane as the user does, clear of the double-click guard. */
    private void tap(int id) {
        // Advancing 600 ms before each click keeps two taps in a row from being dropped as a
        // double click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        rightPane().getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text directly, with no tap or focus, which is enough because the forms read their
     * fields when saved.
     */
    private void type(int id, String text) {
        ((EditText) rightPane().getView().findViewById(id)).setText(text);
    }

    /**
     * Waits until any alert dialog exists, then returns its message. The dialog is dismissed and
     * the shadow reset, so a later call waits for a new dialog instead of seeing this one again.
     */
    private static String awaitDialog() throws Exception {
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    /** The tablet is on the local network by Wi-Fi. */
    private void wifiConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the per-type and the active network are set, so a check done either way sees Wi-Fi
        // connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /**
     * Returns the device names in the order shown. For example, with one header, two devices and
     * one footer the count is 4, and i runs over 1 and 2 only.
     */
    private List<String> listedNames() {
        ListView list = (ListView) manager.getView().findViewById(R.id.devicemanager_listview);
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((DeviceInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Polls until the right pane is of the given class, because the flows replace the pane only
     * after background work ends.
     */
    private void awaitPane(final Class<?> page) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isInstance(rightPane());
            }
        });
    }

    @Test
    public void recorderAddedByIpIsStoredWithItsChannelNamesAndPreviewed() throws Exception {
        // The add button is in the manager's own view, not in the right pane, so it is clicked
        // directly instead of through tap().
        manager.getView().findViewById(R.id.devicemanager_adddevice_btn).performClick();
        tap(R.id.add_device_type_wired);
        tap(R.id.device_type_ip);
        assertTrue(rightPane() instanceof DeviceEditFragment);
        assertFalse("no smart-config button on the IP form", rightPane().getView().findViewById(R.id.devicemanager_next).isShown());
        type(R.id.devicemanager_name_edittext, "Gate recorder");
        type(R.id.devicemanager_adress_edittext, "127.0.0.1");
        type(R.id.devicemanager_port_edittext, "37777");
        type(R.id.devicemanager_username_edittext, "admin");
        type(R.id.devicemanager_password_edittext, "wrong");
        tap(R.id.devicemanager_livepreview_btn);
        // A wrong password gives the login-error dialog, with the counts 4 and 4 put into that
        // string.
        assertEquals(main.getString(R.string.device_add_login_error_count, 4, 4), awaitDialog());
        StandIn.await(new Callable<Boolean>() { // a failed login stores nothing
            public Boolean call() {
                return DeviceManager.getInstance().getDeviceList(0).isEmpty();
            }
        });

        // Same form, with the right password this time, so this login succeeds and the device is
        // stored.
        type(R.id.devicemanager_password_edittext, "admin123");
        tap(R.id.devicemanager_livepreview_btn);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LivePreviewFragment;
            }
        });
        List<DeviceInfo> devices = DeviceManager.getInstance().getDeviceList(0);
        assertEquals(1, devices.size());
        DeviceInfo added = devices.get(0);
        // Mixed string and int values are compared as one list, so a wrong field shows in a single
        // failure; the IP form stores type 3.
        assertEquals(Arrays.asList("Gate recorder", "127.0.0.1", "37777", "admin", "admin123", 3), Arrays.asList(
                added.getName(), added.getAddress(), added.getPort(), added.getUsername(), added.getPassword(), added.getType()));
        // The channel names read from the device at login are stored under the new device's id.
        assertEquals(Arrays.asList("Channel 1", "Channel 2", "Channel 3", "Channel 4"),
                ChannelManager.getInstance().getChannelNames(added.getId()));
        Fragment preview = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The preview gets one channel id for each of the four channels.
        assertEquals(4, preview.getArguments().getIntegerArrayList("channelIds").size());
    }

    @Test
    public void cameraAddedBySerialIsStoredOnTheDefaultPortAndPreviewed() throws Exception {
        manager.getView().findViewById(R.id.devicemanager_adddevice_btn).performClick();
        tap(R.id.add_device_type_wired);
        tap(R.id.device_type_p2p);
        type(R.id.devicemanager_name_edittext, "Attic camera");
        type(R.id.devicemanager_sn_edittext, "standinipc001");
        type(R.id.devicemanager_password_edittext, "admin123");
        tap(R.id.devicemanager_livepreview_btn);
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LivePreviewFragment;
            }
        });
        DeviceInfo added = DeviceManager.getInstance().getDeviceList(0).get(0);
        // The lower-case serial is stored upper case, on port 37777 and with type 0, although no
        // port was typed.
        assertEquals(Arrays.asList("STANDINIPC001", "37777", 0), Arrays.asList(added.getAddress(), added.getPort(), added.getType()));
    }

    @Test
    public void listIsInNameOrderOrInTheOrderAddedAsTheSortToggleSays() throws Exception {
        // The devices are stored before the page is built, so a new fragment is needed to load
        // them.
        StandIn.device("Zeta recorder", "127.0.0.1", "37777", "admin123");
        StandIn.device("attic camera", "localhost", "37778", "admin123");
        manager = new DeviceManagerFragment();
        main.replaceFragment(manager);
        ShadowLooper.idleMainLooper();
        // The default order ignores case: "attic" comes before "Zeta", though 'Z' sorts before 'a'
        // by char code.
        assertEquals(Arrays.asList("attic camera", "Zeta recorder"), listedNames());
        manager.getView().findViewById(R.id.devicemanager_sort_btn).findViewById(R.id.device_arrow).performClick();
        // The toggle switches to the order in which the devices were added.
        assertEquals(Arrays.asList("Zeta recorder", "attic camera"), listedNames());
    }

    @Test
    public void searchListsTheOnlineDevicesAndTheChosenOneOpensThePrefilledEditor() throws Exception {
        wifiConnected();
        manager.getView().findViewById(R.id.devicemanager_adddevice_btn).performClick();
        tap(R.id.add_device_type_net_search);
        ListView list = (ListView) rightPane().getView().findViewById(R.id.device_listview);
        // The search runs ten one-second rounds before it lists what answered.
        for (int i = 0; i < 30 && list.getAdapter().getCount() < 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        List<String> serials = new ArrayList<String>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) { // below the pull-to-refresh header
            serials.add(((OnlineDevice) list.getAdapter().getItem(i)).getSerialNumber());
        }
        // The adapter position of the recorder, taken before sorting. The +1 is the header, so a
        // missing serial gives 0, the header row.
        int recorder = 1 + serials.indexOf("STANDINNVR001");
        Collections.sort(serials);
        assertEquals("all but the Wi-Fi camera that is not on the network yet",
                Arrays.asList("STANDINIPC001", "STANDINIPC002", "STANDINNVR001", "STANDINVTO001"), serials);

        // The position is passed as both position and id, for the adapter's click handler.
        list.performItemClick(null, recorder, recorder);
        tap(R.id.add_device);
        assertTrue("the connection types show", rightPane().getView().findViewById(R.id.type_ip).isShown());
        tap(R.id.type_ip);
        assertTrue(rightPane() instanceof DeviceEditFragment);
        assertEquals("127.0.0.1", ((TextView) rightPane().getView().findViewById(R.id.devicemanager_adress_edittext)).getText().toString());
        assertTrue(rightPane().getView().findViewById(R.id.devicemanager_port_layout).isShown());
    }

    @Test
    public void newCameraGetsItsFirstPasswordAndContactAndIsAdded() throws Exception {
        wifiConnected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        manager.getView().findViewById(R.id.devicemanager_adddevice_btn).performClick();
        tap(R.id.add_device_type_init);
        assertTrue(rightPane() instanceof InitDeviceTypeFragment);
        tap(R.id.device_type_wired);
        // Choosing a wired camera starts the QR scanner for a result instead of opening a pane.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The input_sn button finishes the scanner with a result that asks for the serial to be
        // typed in by hand.
        capture.findViewById(R.id.input_sn).performClick();
        assertTrue(capture.isFinishing());
        // Hands the scanner's result back to the main activity, which then shows the init form in
        // the right pane.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(rightPane() instanceof InitEditFragment);

        // Typed in lower case; the stored address below is upper case.
        type(R.id.device_sn, "standinipc002");
        tap(R.id.devicemanager_next);
        awaitPane(InitPwdFragment.class);
        type(R.id.device_password, "Front2024");
        type(R.id.device_password_again, "Front2024");
        type(R.id.username_mail, "keeper@example.com");
        tap(R.id.devicemanager_next);
        awaitPane(InitResultFragment.class);
        assertEquals(main.getString(R.string.device_init_success),
                ((TextView) rightPane().getView().findViewById(R.id.result_text)).getText().toString());

        StandInDevice fresh = null;
        // Scans every device and keeps the last one whose serial matches.
        for (StandInDevice d : StandInDevice.all()) {
            fresh = "STANDINIPC002".equals(d.serial) ? d : fresh;
        }
        // contact is private in StandInDevice, so it is read through reflection.
        Field contact = StandInDevice.class.getDeclaredField("contact");
        contact.setAccessible(true);
        assertEquals("keeper@example.com", contact.get(fresh));
        // Logs in to the camera's own port with the new password to check that the camera itself
        // took it; a nonzero handle means the login was accepted.
        long login = StandInDevice.login("127.0.0.1", 37780, "admin", "Front2024", new int[1]);
        assertTrue("the camera takes the new password", login != 0);
        // Ends that session so that only the app's own logins stay open.
        StandInDevice.logout(login);
        List<DeviceInfo> devices = DeviceManager.getInstance().getDeviceList(0);
        assertEquals(1, devices.size());
        DeviceInfo added = devices.get(0);
        // Type 0 and protocol 1 are the same values that addDevice in CloudInitTask sets.
        assertEquals(Arrays.asList("STANDINIPC002", "admin", "Front2024", 0, 1), Arrays.asList(added.getAddress(),
                added.getUsername(), added.getPassword(), added.getType(), added.getProtocol()));
        assertEquals(Arrays.asList("Channel 1"), ChannelManager.getInstance().getChannelNames(added.getId()));
        assertEquals("the open list shows it", Arrays.asList("STANDINIPC002"), listedNames());
        // The list was empty when the page opened, so no row is highlighted; sorting keeps the row.
        manager.getView().findViewById(R.id.devicemanager_sort_btn).findViewById(R.id.device_arrow).performClick();
        // One device stays one row after toggling the sort.
        assertEquals(Arrays.asList("STANDINIPC002"), listedNames());
    }
}
