/*
 * Robolectric tests that open DeviceManagerFragment inside MainActivity on a landscape
 * tablet-sized screen and check which fragment fills its right_fragment pane. StandIn is reset
 * before each test, so devices added by one test never reach another. A test that wants a device
 * registers it before opening the manager.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.diskInfo.DeviceDiskInfoListFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The right pane of the device manager: the empty pane and a device's disks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeviceManagerPanesTest {
    private DeviceManagerFragment manager;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    /**
     * Builds and starts MainActivity, swaps the manager in, and idles the main looper so the
     * pending fragment transaction commits before any lookup.
     */
    private void openDeviceManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = new DeviceManagerFragment();
        activity.replaceFragment(manager);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first because clicks replace the child fragment through posted transactions; without
     * this, a lookup could still return the previous pane.
     */
    private Fragment rightPane() {
        ShadowLooper.idleMainLooper();
        return manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    @Test
    public void withoutDevicesTheRightPaneIsEmpty() {
        openDeviceManager();
        Fragment pane = rightPane();
        // With no stored device, the manager shows DeviceEmptyFragment instead of the device
        // settings.
        assertTrue(pane instanceof DeviceEmptyFragment);
        assertEquals(View.VISIBLE, pane.getView().findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void diskPageListsTheDisksTheDeviceReports() throws Exception {
        StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        openDeviceManager();
        assertTrue(rightPane() instanceof DeviceSettingFragment);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a click right after start counts as a double click
        rightPane().getView().findViewById(R.id.devicemanager_hdd_layout).performClick();
        // The disk page loads asynchronously, so the test polls until it replaces the settings
        // pane rather than idling for a fixed time.
        StandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return rightPane() instanceof DeviceDiskInfoListFragment;
            }
        });
        ListView disks = (ListView) rightPane().getView().findViewById(R.id.common_list);
        // The device reports two disks. Row 1 is the second one, and its second line holds two
        // values separated by " / ".
        assertEquals(2, disks.getAdapter().getCount());
        View row = disks.getAdapter().getView(1, null, disks);
        assertEquals("Hard disk 2", ((TextView) row.findViewById(R.id.device_item_desc)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.device_item_second_desc)).getText().toString().contains(" / "));
    }
}
