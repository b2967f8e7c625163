/*
 * Robolectric tests of the remote-config pages for two devices added in setUp: a camera with one
 * channel and a recorder with four. Each test opens the tele_config list for a device and walks
 * down to one page. It changes values there and saves, then reads the config back from the device
 * through INetSDK or through the page itself. Helpers idle the main looper and poll with
 * StandIn.await, because loads and saves answer from background work. Some tests also check what
 * the pages refuse: ranges, a password mismatch and a list item that is hidden.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.StandInDevice;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.account.ModifyPasswordFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanSettingFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.buss.login.DeviceLoginManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Remote config through the device page: the list from tele_config, then one page per kind,
 * each saved to the stand-in camera and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class RemoteConfigPagesTest {
    private DeviceInfo camera;
    private DeviceInfo recorder;
    private DeviceManagerFragment manager;

    @Before
    public void setUp() throws Exception {
        // Clears what the previous test stored, so each test sees only these two devices.
        StandIn.reset();
        camera = StandIn.device("Camera", "localhost", "37778", "admin123");
        // Adds one channel with the "Channel " prefix; the recorder test below reads names like
        // "Channel 1" from the same call.
        ChannelManager.getInstance().addChannel(camera.getId(), 1, "Channel ");
        recorder = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
        ChannelManager.getInstance().addChannel(recorder.getId(), 4, "Channel ");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = new DeviceManagerFragment();
        activity.replaceFragment(manager);
        Field lastClick = DensityUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0); // the clock starts again with each test; the last click is from the one before
        // One second of clock takes the next click past the double-click guard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The pane shows the camera here, the first device in name order, so the config list opens
        // for the camera.
        pane().getView().findViewById(R.id.devicemanager_remoteconfig_layout).performClick();
        await(TeleConfigListFragment.class);
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the device's abilities are in
    }

    private Fragment pane() {
        ShadowLooper.idleMainLooper();
        return manager.getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    /**
     * Waits for the pane to become the given page and returns it typed, so a test can use its
     * views.
     */
    private <T> T await(Class<T> page) throws Exception {
        StandIn.await(() -> page.isInstance(pane()));
        return page.cast(pane());
    }

    private ListView list() {
        return (ListView) pane().getView().findViewById(android.R.id.list);
    }

    /** Taps the list row showing the given text; false when there is none. */
    private boolean tap(int text) {
        ListView list = list();
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        // Each row view is built from the adapter, so a row counts even if the list has not laid
        // it out. A match on either the channel-name or the device-name text is enough.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (wanted.equals(((TextView) row.findViewById(R.id.changel_item_cname)).getText().toString())
                    || wanted.equals(((TextView) row.findViewById(R.id.changel_item_dname)).getText().toString())) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    private void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Idles so the fragment change or the save the click starts gets under way before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    private void awaitToast(int text) throws Exception {
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        // A prefix match, so a toast with text after the resource string still counts.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(wanted));
    }

    /**
     * Logs in to the camera and reads the named config for channel 0.
     */
    private Object stored(String config) {
        return INetSDK.GetDevConfig(DeviceLoginManager.getInstance().login(camera).handle, config, 0);
    }

    @Test
    public void motionDetectEnableAndSensitivityAreSavedWithinTheCameraRanges() throws Exception {
        assertTrue(tap(R.string.remote_type_video_detect));
        assertTrue(tap(R.string.remote_type_video_detect_motion));
        MotionDetectConfigFragment page = await(MotionDetectConfigFragment.class);
        // Toggles motion detection on; it is read back as enabled after the save.
        click(page, R.id.motion_enable_layout);
        click(page, R.id.more_config_btn_layout);
        click(page, R.id.dejitter_layout);
        DelaySettingFragment dejitter = await(DelaySettingFragment.class);
        // The SeekBar max is the range of the device shown, here a camera's 100.
        assertEquals(100, ((SeekBar) dejitter.getView().findViewById(R.id.seek)).getMax()); // a camera's range
        click(dejitter, R.id.title_left_image);
        click(page, R.id.level_layout);
        DelaySettingFragment level = await(DelaySettingFragment.class);
        ((SeekBar) level.getView().findViewById(R.id.seek)).setProgress(4); // range 1..6
        click(level, R.id.title_left_image);
        assertEquals("5", ((TextView) page.getView().findViewById(R.id.level_text)).getText().toString());
        click(page, R.id.title_right_image);
        awaitToast(R.string.common_msg_save_cfg_success);
        CFG_MOTION_INFO saved = (CFG_MOTION_INFO) stored("MotionDetect");
        assertTrue(saved.bEnable);
        assertEquals(5, saved.nSenseLevel);
    }

    @Test
    public void tamperDetectRecordAndAlarmOutChannelsAreStoredAsBitsAndShownAgain() throws Exception {
        ListView devices = (ListView) manager.getView().findViewById(R.id.devicemanager_listview);
        // Row 2 is the recorder: row 0 is the header and row 1 the camera, in name order.
        devices.performItemClick(devices.getAdapter().getView(2, null, devices), 2, 2); // the recorder, below the header
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the double-click guard of the tap in setUp
        click(pane(), R.id.devicemanager_remoteconfig_layout);
        await(TeleConfigListFragment.class);
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tap(R.string.remote_type_video_detect));
        assertTrue(tap(R.string.remote_type_video_detect_blind));
        BlindDetectConfigFragment page = await(BlindDetectConfigFragment.class);
        click(page, R.id.more_config_btn_layout);
        // In both choosers, rows 0 and 1 are picked. That sets bits 0 and 1, so each mask is
        // checked as 0b11.
        for (int row : new int[] { R.id.record_channel_layout, R.id.alarmout_channel_layout }) {
            click(page, row);
            ChannelChooseFragment chooser = await(ChannelChooseFragment.class);
            ListView channels = list();
            channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
            channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
            click(chooser, R.id.title_right_image);
        }
        click(await(BlindDetectConfigFragment.class), R.id.title_right_image);
        awaitToast(R.string.common_msg_save_cfg_success);
        CFG_SHELTER_INFO saved = (CFG_SHELTER_INFO) INetSDK.GetDevConfig(
                DeviceLoginManager.getInstance().login(recorder).handle, "BlindDetect", 0);
        assertEquals(0b11, saved.stuEventHandler.dwRecordMask[0]);
        assertEquals(0b11, saved.stuEventHandler.dwAlarmOutMask[0]);
        // Going back and opening the page again makes it read the saved config from the device.
        click(page, R.id.title_left_image);
        assertTrue(tap(R.string.remote_type_video_detect_blind));
        page = await(BlindDetectConfigFragment.class);
        String comma = RuntimeEnvironment.getApplication().getString(R.string.common_title_comma);
        assertEquals("Channel 1" + comma + "Channel 2",
                ((TextView) page.getView().findViewById(R.id.record_channel_text)).getText().toString());
        String out = RuntimeEnvironment.getApplication().getString(R.string.remote_chn_num);
        // Alarm outputs are labelled with the remote_chn_num text and a two-digit number, joined
        // by the same comma string.
        assertEquals(out + " 01" + comma + out + " 02",
                ((TextView) page.getView().findViewById(R.id.alarmout_channel_text)).getText().toString());

        // Another channel is chosen and the page is left before the recorder (held busy) answers:
        // the late answer finds the page gone.
        StandInDevice nvr = null;
        for (StandInDevice d : StandInDevice.all()) {
            nvr = "STANDINNVR001".equals(d.serial) ? d : nvr;
        }
        // While this thread holds the device's monitor, its answer to the channel switch waits, so
        // the page is left before the answer comes.
        synchronized (nvr) {
            click(page, R.id.channel_choose_layout);
            await(ChannelChooseFragment.class);
            ListView channels = list();
            channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the double-click guard of the last back
            click(await(BlindDetectConfigFragment.class), R.id.title_left_image);
            await(TeleConfigListFragment.class);
        }
        // Lets the held answer and any other pending task finish; the pane must still be the list,
        // so the late answer changed no page.
        StandIn.awaitTasks();
        assertTrue(pane() instanceof TeleConfigListFragment);
    }

    @Test
    public void alarmListDropsTheInfraredItemAndTheLocalInputIsSaved() throws Exception {
        assertTrue(tap(R.string.remote_type_alarm));
        // The infrared item must not be in the alarm list at all.
        assertFalse(tap(R.string.remote_type_alarm_PIR));
        assertTrue(tap(R.string.remote_type_alarm_local));
        AlarmMotionFragment page = await(AlarmMotionFragment.class);
        click(page, R.id.alarm_startup_layout);
        click(page, R.id.alarm_detail_layout);
        // The three rows are tapped, and the enable and record flags are read back as true below.
        click(page, R.id.alarm_record_layout);
        click(page, R.id.title_right_image);
        awaitToast(R.string.common_msg_save_cfg_success);
        CFG_ALARMIN_INFO saved = (CFG_ALARMIN_INFO) stored("AlarmIn");
        assertTrue(saved.bEnable);
        assertTrue(saved.stuEventHandler.bRecordEnable);
    }

    @Test
    public void encodeBitRateOutOfRangeIsRefusedAndAValidOneSaved() throws Exception {
        assertTrue(tap(R.string.remote_type_camera));
        assertTrue(tap(R.string.remote_chn_cfg));
        ChannelConfigFragment page = await(ChannelConfigFragment.class);
        EditText bitRate = (EditText) page.getView().findViewById(R.id.bitrate_text);
        // Waits until the page has loaded the bit rate, so the load cannot overwrite the text set
        // next.
        StandIn.await(() -> bitRate.getText().length() > 0);
        bitRate.setText("99999");
        click(page, R.id.title_right_image);
        // 99999 is refused with the range toast, and nothing is saved.
        awaitToast(R.string.remote_chn_bit_rate_range);
        bitRate.setText("768");
        ((EditText) page.getView().findViewById(R.id.channel_name_text)).setText("Gate");
        click(page, R.id.title_right_image);
        awaitToast(R.string.common_msg_save_cfg_success);
        assertEquals(768, ((CFG_ENCODE_INFO) stored("Encode")).stuExtraStream[0].stuVideoFormat.nBitRate);
        // The channel name is saved as its own config, apart from the encode settings.
        assertEquals("Gate", stored("ChannelTitle"));
    }

    @Test
    public void recordPlanSwitchOfOnePeriodIsSaved() throws Exception {
        assertTrue(tap(R.string.remote_type_storage));
        assertTrue(tap(R.string.remote_type_storage_time));
        // The plan page's right title button opens the period setting page.
        click(await(RecordPlanConfigFragment.class), R.id.title_right_image);
        RecordPlanSettingFragment setting = await(RecordPlanSettingFragment.class);
        click(setting, R.id.time1_motion);
        click(setting, R.id.title_right_image);
        awaitToast(R.string.common_msg_save_cfg_success);
        CFG_RECORD_INFO plan = (CFG_RECORD_INFO) stored("Record");
        // The first entry of the first row gains bit 1 on top of the 4 it had. The first entry of
        // the next row keeps 4 alone, so only that one period changed.
        assertEquals(4 | 1, plan.stuTimeSection[0][0].dwRecordMask);
        assertEquals(4, plan.stuTimeSection[1][0].dwRecordMask);
    }

    @Test
    public void accountPasswordChangeIsCheckedThenTheDeviceTakesTheNewOne() throws Exception {
        assertTrue(tap(R.string.remote_type_account));
        assertTrue(tap(R.string.remote_type_account_pwd_modify));
        ModifyPasswordFragment page = await(ModifyPasswordFragment.class);
        ((EditText) page.getView().findViewById(R.id.password_old_text)).setText("admin123");
        ((EditText) page.getView().findViewById(R.id.password_new_text)).setText("Next-pass1");
        ((EditText) page.getView().findViewById(R.id.password_confirm_text)).setText("Next-pass2");
        click(page, R.id.title_right_image);
        // Confirmation differs from the new password, so the page shows the mismatch toast and
        // sends nothing.
        awaitToast(R.string.common_msg_pwd_modify_dif_pwd);
        ((EditText) page.getView().findViewById(R.id.password_confirm_text)).setText("Next-pass1");
        click(page, R.id.title_right_image);
        awaitToast(R.string.common_msg_pwd_modify_success);
        DeviceInfo stored = DeviceManager.getInstance().getDeviceById(camera.getId());
        assertEquals("Next-pass1", stored.getPassword());
        // The stored device now logs in with the new password.
        assertNotEquals(0, DeviceLoginManager.getInstance().login(stored).handle);
        DeviceLoginManager.getInstance().logout(camera.getId());
        // Once the held session is dropped, logging in through the object from setUp must fail
        // with exactly this error code.
        assertEquals(-2147483548, DeviceLoginManager.getInstance().login(camera).errorCode);
    }
}
