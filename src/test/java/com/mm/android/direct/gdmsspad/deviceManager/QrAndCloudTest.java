/*
 * Robolectric tests that drive MainActivity's menu to the device manager and then through three
 * flows: exporting devices as a QR bitmap and importing it into an emptied store, logging into a
 * cloud account to import its devices, and resetting a device's password from a scanned code.
 * Scanning is simulated by starting CaptureActivity with the request intent and decoding a bitmap,
 * then handing that activity's result back to MainActivity. Double-tap guards check both the
 * looper clock and the wall clock, so every tap goes through tap() or menu(), which wait out both.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.ZxingView;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Devices passed on by QR code, imported from a cloud account, and a device password reset by
 * its QR code, each from MainActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class QrAndCloudTest {
    /**
     * clock carries the last test's uptime into the next setUp. lastTap is the wall-clock time of
     * the latest tap() and is shared by all tests.
     */
    private static long clock, lastTap;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        // Grants the camera and storage permissions up front, so no permission prompt interrupts
        // the scanner or the QR code page.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage directory with 1 << 20 blocks, half of them free and
        // available, so storage checks find space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The clock starts afresh per test, while the double-click guards keep the last test's click time.
        idle(Math.max(0, clock - SystemClock.uptimeMillis()) + 600);
    }

    @After
    public void keepClock() {
        // Saved after each test so the next setUp can move past it.
        clock = SystemClock.uptimeMillis();
    }

    /**
     * Advances Robolectric's paused main looper by ms and runs every task that falls due in that
     * span, including delayed ones.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a view after the double-click guards' interval (UIUtility's reads the wall clock). */
    private static void tap(View view) throws InterruptedException {
        // Moves the looper past any uptime-based guard before the click.
        idle(600);
        // Sleeps in real time until 510 ms have passed since the previous tap. A tap 200 ms after
        // the last one sleeps 310 ms; one 600 ms after does not sleep. lastTap starts at 0, so the
        // first tap never sleeps.
        Thread.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        view.performClick();
        // Lets the click's posted work, such as fragment transactions, run before the caller looks
        // at the screen.
        idle(600);
    }

    /** Taps the menu row with this id (ids from MainActivity's menu items). */
    @SuppressWarnings("unchecked")
    private static void menu(MainActivity main, int id) throws Exception {
        idle(600);
        // The index found in the private menuItems list is clicked as the list position, which
        // holds only while both keep the same order.
        ListView list = (ListView) main.findViewById(R.id.function_list);
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("menuItems");
        f.setAccessible(true);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) f.get(main);
        for (int i = 0; i < rows.size(); i++) {
            // Each row map keeps its id under "id" as an Integer, unboxed here for the comparison.
            if (((Integer) rows.get(i).get("id")) == id) {
                list.performItemClick(null, i, i);
                idle(600);
                return;
            }
        }
        // Names the rows actually present, so a missing id shows which menu was on screen.
        throw new AssertionError("no menu row " + id + " in " + rows);
    }

    private static DeviceManagerFragment deviceManager(MainActivity main) throws Exception {
        // The cast below fails unless menu row 3 puts a DeviceManagerFragment into main_fragment.
        menu(main, 3);
        return (DeviceManagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static Fragment rightPane(DeviceManagerFragment page) {
        return page.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    /** The scanner opened by this intent reads the image; returns the scanner. */
    private static CaptureActivity scan(Intent request, Bitmap image) {
        // Starts the scanner with the exact intent MainActivity sent, so it sees the same extras,
        // such as type.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        if ("resetPwd".equals(request.getStringExtra("type"))) { // its notice first
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the dismissed notice time to close before decoding.
            idle(200);
        }
        // decode returns false when it finds no code in the image, so the test fails here rather
        // than in a later step.
        assertTrue("a code is read", ((ZxingView) capture.findViewById(R.id.zxing_view)).decode(image));
        // idle(0) runs the tasks already due without moving the clock, so the scanner's queued
        // work completes before the finishing check.
        idle(0);
        assertTrue(capture.isFinishing());
        return capture;
    }

    @Test
    public void devicesSharedAsAQrCodeAreImportedByAnotherAppScanningIt() throws Exception {
        DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        ChannelManager.getInstance().addChannel(nvr.getId(), 4, "Cam ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceManagerFragment page = deviceManager(main);
        tap(page.getView().findViewById(R.id.devicemanager_qrcode_btn));
        DeviceCardFragment cards = (DeviceCardFragment) rightPane(page);
        ListView list = (ListView) cards.getView().findViewById(R.id.common_list);
        list.performItemClick(null, 1, 1); // below the list's header
        tap(cards.getView().findViewById(R.id.confirm_parent));
        // The confirm button starts QRCodeActivity through MainActivity. The test builds that
        // activity from the intent to take the code bitmap off its image view.
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), show.getComponent().getClassName());
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, show).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();

        StandIn.reset(); // another app: no devices stored
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = deviceManager(main);
        tap(page.getView().findViewById(R.id.devicemanager_adddevice_btn));
        tap(rightPane(page).getView().findViewById(R.id.title_right));
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        // The bitmap made in the first app is scanned here, carrying the device from one store
        // into the other.
        CaptureActivity capture = scan(request, code);
        // Hands the scanner's result code and intent to MainActivity as if the scanner had
        // returned; this triggers the import.
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle(0);

        List<DeviceInfo> devices = DeviceManager.getInstance().getDeviceList(0);
        assertEquals(1, devices.size());
        assertEquals("Recorder", devices.get(0).getName());
        // The import restores the password and all four channels, not just the name.
        assertEquals("admin123", devices.get(0).getPassword());
        assertEquals(4, ChannelManager.getInstance().getChannelCount(devices.get(0).getId()));
        // Header and footer views are subtracted because the list counts them as items.
        ListView shown = (ListView) page.getView().findViewById(R.id.devicemanager_listview);
        assertEquals("the list is reloaded", 1, shown.getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());
    }

    @Test
    public void cloudAccountLoginImportsItsDevicesAndShowsTheAccount() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceManagerFragment page = deviceManager(main);
        tap(page.getView().findViewById(R.id.devicemanager_inportdevice_btn));
        Fragment login = rightPane(page);
        assertTrue(login instanceof DeviceImportCloudFragment);
        ((EditText) login.getView().findViewById(R.id.devicemanager_username_edittext)).setText("demo@example.com");
        ((EditText) login.getView().findViewById(R.id.devicemanager_password_edittext)).setText("demo123");
        tap(login.getView().findViewById(R.id.devicemanager_login_btn));
        // The login runs off the main thread, so the test waits for the toast that follows the
        // device refresh before reading the store.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.ddns_dev_refresh).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        List<DeviceInfo> devices = DeviceManager.getInstance().getDeviceList(0);
        assertEquals(1, devices.size());
        // The imported device's address is the serial number of the one device on StandIn's cloud
        // account.
        assertEquals("STANDINNVR001", devices.get(0).getAddress());
        assertEquals(4, ChannelManager.getInstance().getChannelCount(devices.get(0).getId()));
        // The import button also serves as the header row; after import, its description shows the
        // logged-in account.
        View header = page.getView().findViewById(R.id.devicemanager_inportdevice_btn);
        assertEquals("demo@example.com", ((TextView) header.findViewById(R.id.device_item_desc)).getText().toString());
    }

    @Test
    public void devicePasswordIsResetFromItsQrCode() throws Exception {
        DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three menu rows are tapped in this order. The last one starts the scanner, whose
        // intent is read next.
        menu(main, -1);
        menu(main, 13);
        menu(main, 22);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("resetPwd", request.getStringExtra("type"));
        // The code is encoded from the serial text instead of being taken off a screen.
        CaptureActivity capture = scan(request, EncoderManager.encodeToQR("SN:STANDINNVR001", 400));
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The reset request runs asynchronously, so the test waits for its success toast before
        // trying the old password.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.more_reset_request_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("uninitialised: the old password no longer logs in", 0,
                DeviceLoginManager.getInstance().login(nvr).handle);
    }
}
