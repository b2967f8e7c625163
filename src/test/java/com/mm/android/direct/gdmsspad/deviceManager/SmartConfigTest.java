package com.mm.android.direct.gdmsspad.deviceManager;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.mm.android.direct.gdmsspad.init.InitPwdFragment;
import com.mm.android.direct.gdmsspad.init.InitStep1Fragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.data.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Wi-Fi smart config (job A16): the steps send the Wi-Fi to the camera and go on once it joined. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class SmartConfigTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void cameraThatJoinedTheWifiGoesOnToItsFirstPassword() throws Exception {
        AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // As the device editor opens it for a Wi-Fi camera (type 5: the address is its serial number).
        DeviceInfo device = new DeviceInfo();
        device.setName("Wi-Fi camera");
        device.setAddress("STANDINIPC003");
        Bundle args = new Bundle();
        args.putInt("titleTheme", 2);
        args.putSerializable("device", device);
        SmartConfigFragment config = new SmartConfigFragment();
        config.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.right_fragment, config).commit();
        ShadowLooper.idleMainLooper();
        Fragment step1 = config.getChildFragmentManager().findFragmentById(R.id.fragment_comment);
        assertTrue(step1 instanceof InitStep1Fragment);
        ((EditText) step1.getView().findViewById(R.id.wifi_pwd)).setText("secret");
        step1.getView().findViewById(R.id.next).performClick();

        for (int i = 0; i < 300 && !(activity.getSupportFragmentManager().findFragmentById(R.id.right_fragment)
                instanceof InitPwdFragment); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.right_fragment) instanceof InitPwdFragment);
    }
}
