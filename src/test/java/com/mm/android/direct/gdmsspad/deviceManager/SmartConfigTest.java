/*
 * Robolectric tests of SmartConfigFragment's Wi-Fi steps against StandIn devices. Each test places
 * the fragment where a device editor would, with the device passed under "device", fills in the
 * first child step and taps next. The fragment then works asynchronously, so tests poll with
 * StandIn.await for the next step or screen. A camera found ready is stored and ends at
 * Step3Fragment with a preview button. A camera given no password goes on to InitPwdFragment. A
 * door station is stored in list 1, subscribed, and previewed in DoorActivity.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.DoorPreviewFragment;
import com.mm.android.direct.gdmsspad.init.InitPwdFragment;
import com.mm.android.direct.gdmsspad.init.InitStep1Fragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.gdmsspad.smartconfig.Step3Fragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** Wi-Fi smart config: the steps send the Wi-Fi to the camera and go on once it joined. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class SmartConfigTest {
    /**
     * The activity built by sendWifi, kept so tests can check its fragments and its result.
     */
    private AddDeviceActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    /** Opens smart config from the live-view add popup as the device editor does for a Wi-Fi camera and sends the Wi-Fi. */
    private SmartConfigFragment sendWifi(String password) {
        activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // Type 5: the address is its serial number.
        DeviceInfo device = new DeviceInfo();
        device.setName("Wi-Fi camera");
        device.setAddress("STANDINIPC003");
        device.setUsername("admin");
        device.setPassword(password);
        Bundle args = new Bundle();
        args.putInt("titleTheme", 2);
        args.putSerializable("device", device);
        SmartConfigFragment config = new SmartConfigFragment();
        config.setArguments(args);
        // Puts the fragment into the activity's right_fragment pane and idles so its first child
        // step is attached.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.right_fragment, config).commit();
        ShadowLooper.idleMainLooper();
        Fragment step1 = config.getChildFragmentManager().findFragmentById(R.id.fragment_comment);
        // The first step is InitStep1Fragment, which takes the Wi-Fi password.
        assertTrue(step1 instanceof InitStep1Fragment);
        ((EditText) step1.getView().findViewById(R.id.wifi_pwd)).setText("secret");
        // There is no idle after the click: the steps continue in the background, and callers wait
        // for the outcome themselves.
        step1.getView().findViewById(R.id.next).performClick();
        return config;
    }

    @Test
    public void cameraThatJoinedTheWifiIsStoredAndPreviewed() throws Exception {
        // The camera was initialised before: the search finds it ready.
        File copy = File.createTempFile("standin", ".properties");
        copy.deleteOnExit();
        // Copies the bundled device list and appends two keys, leaving the shared stubs file
        // unchanged. The copy is named through the standin.devices system property.
        String devices = new String(Files.readAllBytes(Paths.get("stubs/standin-devices.properties")), "UTF-8");
        Files.write(copy.toPath(), (devices + "\nwifi.initialised=true\nwifi.password=admin123\n").getBytes("UTF-8"));
        System.setProperty("standin.devices", copy.getPath());
        // The device password matches the appended wifi.password.
        final SmartConfigFragment config = sendWifi("admin123");

        // Step3Fragment replacing the first step shows the camera joined and was stored.
        StandIn.await(() -> config.getChildFragmentManager().findFragmentById(R.id.fragment_comment) instanceof Step3Fragment);
        List<DeviceInfo> stored = DeviceManager.getInstance().getDeviceList(0);
        assertEquals(1, stored.size());
        assertEquals("STANDINIPC003", stored.get(0).getAddress());
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(stored.get(0).getId());
        // A single-channel camera gets exactly one channel.
        assertEquals(1, channels.size());

        config.getView().findViewById(R.id.start_preview).performClick();
        StandIn.await(() -> activity.isFinishing());
        // The activity finishes with result code 110 and the list of channel ids to preview, here
        // the one channel just stored.
        assertEquals(110, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(channels.get(0).getId()),
                shadowOf(activity).getResultIntent().getIntegerArrayListExtra("channelIds"));
    }

    @Test
    public void cameraThatJoinedTheWifiGoesOnToItsFirstPassword() throws Exception {
        // With an empty password, the flow leaves smart config for InitPwdFragment in the
        // activity's own pane, and nothing is stored yet.
        sendWifi("");
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.right_fragment) instanceof InitPwdFragment);
        assertTrue(DeviceManager.getInstance().getDeviceList(0).isEmpty());
    }

    @Test
    public void doorStationThatJoinedTheWifiIsStoredSubscribedAndPreviewedInTheDoorApp() throws Exception {
        // Mounts external storage with free space before DoorActivity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        final DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        // The page shown by showFunction(2, null) must host right_fragment in its child fragment
        // manager, as the transaction below needs.
        door.showFunction(2, null);
        ShadowLooper.idleMainLooper();
        // As the door device editor opens it in the device manager's right pane.
        ModuleDeviceInfo device = new ModuleDeviceInfo();
        device.setName("Door station");
        device.setAddress("STANDINVTO001");
        device.setUserName("admin");
        device.setPassword("admin123");
        device.setSubscribe(1);
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        // The subscription is passed both on the device and as deviceSubscribe.
        args.putInt("deviceSubscribe", 1);
        final SmartConfigFragment config = new SmartConfigFragment();
        config.setArguments(args);
        door.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().beginTransaction()
                .replace(R.id.right_fragment, config).commit();
        ShadowLooper.idleMainLooper();
        // Taps next on the first step without typing a Wi-Fi password.
        config.getChildFragmentManager().findFragmentById(R.id.fragment_comment).getView().findViewById(R.id.next).performClick();

        StandIn.await(() -> config.getChildFragmentManager().findFragmentById(R.id.fragment_comment) instanceof Step3Fragment);
        // The door station is read from device list 1, while the cameras above are read from list
        // 0.
        final int id = DeviceManager.getInstance().getDeviceList(1).get(0).getId();
        config.getView().findViewById(R.id.start_preview).performClick();
        StandIn.await(() -> door.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DoorPreviewFragment);
        // The preview receives the station's id under gIds.
        assertEquals(id, door.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("gIds"));
        assertEquals(1, ((ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(id)).getSubscribeState());
        DeviceInfo stored = DeviceManager.getInstance().getDeviceById(id);
        long handle = DeviceLoginManager.getInstance().login(stored).handle;
        // Logs into the station again and reads PushService.CONFIG from it; a null result would
        // mean no subscription was written.
        assertNotNull("the station holds the app's subscription", INetSDK.GetDevConfig(handle, PushService.CONFIG, 0));
    }
}
