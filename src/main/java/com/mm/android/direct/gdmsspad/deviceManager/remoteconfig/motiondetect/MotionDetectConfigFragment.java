/*
 * Edits one channel's motion-detection alarm config, held in a single CFG_MOTION_INFO, through a
 * settings screen. onCreate reads the arguments (device id, device type, the config passed in,
 * alarm-output count and the flashlight flag) before onCreateView binds the views and refreshUi
 * fills them, so those fields are ready before any view is written. Clicks go through onClick
 * either to toggles that change motionInfo through the MotionDetectConfig singleton, or to child
 * fragments pushed on the back stack. Those child fragments report back through onValueChanged,
 * onChannelsChosen, onRegionSelected and onTimeSectionsChanged, keyed by request codes. Choosing
 * another channel reloads the config asynchronously into onGetMotionConfig, and the save button
 * sends motionInfo out, with the result arriving in onSetMotionConfig.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.motion.MotionConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MotionDetectConfigFragment extends BaseFragment implements View.OnClickListener,
        MotionConfigManager.MotionConfigListener {

    /**
     * Value labels on the settings rows, written by refreshUi and by the callbacks that receive
     * edited values.
     */
    private TextView channelChooseText, dejitterTimeText, levelText, flashlightDelayText, recordChannelText,
            recordTimeText, alarmOutChannelText, alarmOutTimeText;
    /**
     * Toggle buttons use their selected state as the on/off value, and each toggle method flips
     * it.
     */
    private ImageView enableBtn, moreConfigBtn, flashlightEnableBtn, recordEnableBtn, alarmOutEnableBtn, snapEnableBtn;
    private LinearLayout moreConfigLayout;
    private RelativeLayout channelChooseLayout, motionEnableLayout, moreConfigBtnLayout, detectTimeLayout,
            dejitterLayout, levelLayout, regionLayout, flashlightEnableLayout, flashlightTimeLayout,
            recordEnableLayout, recordChannelLayout, recordTimeLayout, alarmOutEnableLayout, alarmOutChannelLayout,
            alarmOutTimeLayout;
    /**
     * Falls back to -1 when the argument is absent, and is used for DeviceManager and
     * ChannelManager lookups.
     */
    private int deviceId;
    /**
     * The config being edited. Null means nothing is loaded, and almost every action then returns
     * early.
     */
    private CFG_MOTION_INFO motionInfo;
    /**
     * channelNames is indexed by channel number from ChannelManager. alarmOutChannelNames holds
     * generated labels, one per alarm output.
     */
    private String[] channelNames, alarmOutChannelNames;
    /**
     * The initial true is always overwritten in loadArguments, which defaults it to false.
     */
    private boolean flashLightEnabled = true;
    /**
     * selectedChannel indexes both channelNames and ChannelManager's channel list for this device.
     */
    private int selectedChannel, alarmChannelCount;
    private DeviceInfo deviceInfo;
    /**
     * A value of 20 lowers the dejitter maximum offered in onClick from 600 to 100.
     */
    private int dvrType;
    private View snapChannelLayout;
    private TextView snapChannelText;

    /**
     * 加载参数
     */
    private void loadArguments() {
        // getArguments() must return a Bundle here, so the fragment has to be created with
        // arguments set.
        deviceId = getArguments().getInt("deviceId", -1);
        dvrType = getArguments().getInt("dvrType", 0);
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        // The passed config may be absent. refreshUi then clears the screen and blocks editing
        // until a load succeeds.
        motionInfo = (CFG_MOTION_INFO) getArguments().getSerializable("motionDetect");
        List<String> channelNameList = ChannelManager.getInstance().getChannelNames(deviceId);
        // toArray(new String[0]) lets the list size the result array, so channelNames.length
        // equals the channel count.
        channelNames = channelNameList.toArray(new String[0]);

        // The count sizes the label array. A count of 0 leaves it empty, and refreshUi then hides
        // every alarm-output row.
        alarmChannelCount = getArguments().getInt("alarmChannels", 0);
        alarmOutChannelNames = new String[alarmChannelCount];
        // The screen always starts on channel index 0.
        selectedChannel = 0;
        for (int i = 0; i < alarmChannelCount; i++) {
            // %02d pads the 1-based number, so a count of 3 gives labels ending in " 01", " 02"
            // and " 03".
            String alarmOutChannelName = getString(R.string.remote_chn_num) + " "
                    + String.format("%02d", i + 1);
            alarmOutChannelNames[i] = alarmOutChannelName;
        }

        flashLightEnabled = getArguments().getBoolean("flashLightInfo", false);
    }

    /**
     * 获取简单子窗口的内容View
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the caller decides where the view is attached.
        return inflater.inflate(R.layout.motiondetect_config, container, false);
    }

    /**
     * 加载界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before refreshUi, because refreshUi writes to the view fields that
        // bindViews assigns.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(v);
        refreshUi();
        return v;
    }

    /**
     * 创建对象
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the arguments are already in the fields when the
        // UI is first filled.
        loadArguments();
    }

    /**
     * Parses the "mask HH:MM:SS-HH:MM:SS" form that showDetectTime writes. For example, "1
     * 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. Input in another shape makes a
     * parse or index call throw.
     */
    private CFG_TIME_SECTION parseTimeSection(String value) {
        CFG_TIME_SECTION section = new CFG_TIME_SECTION();

        String[] tmp = value.split(" ");
        section.dwRecordMask = Integer.valueOf(tmp[0]);

        String time = tmp[1];
        tmp = time.split("-");
        String[] time1 = tmp[0].split(":");
        String[] time2 = tmp[1].split(":");

        section.nBeginHour = Integer.parseInt(time1[0]);
        section.nBeginMin = Integer.parseInt(time1[1]);
        section.nBeginSec = Integer.parseInt(time1[2]);
        section.nEndHour = Integer.parseInt(time2[0]);
        section.nEndMin = Integer.parseInt(time2[1]);
        section.nEndSec = Integer.parseInt(time2[2]);

        return section;
    }

    /**
     * Returns the names for the given indices, joined with the comma string resource. Indices not
     * below channelNames.length are dropped first, so {0, 2, 5} with three names gives the names
     * at 0 and 2. An empty array gives "".
     */
    private String joinChannelNames(int[] channelArray, String[] channelNames) {

        /* 根据该DVR的通道名，适当地调整聚合数量，避免索引越界 */
        List<Integer> channelList = new ArrayList<Integer>();
        for (int i = 0; i < channelArray.length; i++) {
            if (channelArray[i] < channelNames.length) {
                channelList.add(channelArray[i]);
            }
        }

        /* 通道名按","连接 */
        StringBuffer channelNamesStr = new StringBuffer();
        // The separator goes only between names, never after the last one.
        for (int i = 0; i < channelList.size(); i++) {
            int channel = channelList.get(i);
            if (i == channelList.size() - 1) {
                channelNamesStr.append(channelNames[channel]);
            } else {
                channelNamesStr.append(channelNames[channel] + getString(R.string.common_title_comma));
            }
        }

        return channelNamesStr.toString();
    }

    /**
     * 绑定控件
     */
    private void bindViews(View v) {
        // The title bar's left image acts as back and the right image as save. Both are dispatched
        // by id in onClick.
        TextView mTitleCenter = (TextView) v.findViewById(R.id.title_center);
        mTitleCenter.setText(R.string.remote_type_video_detect_motion);
        ImageView mLeftImage = (ImageView) v.findViewById(R.id.title_left_image);
        mLeftImage.setBackgroundResource(R.drawable.title_btn_back);
        mLeftImage.setOnClickListener(this);
        ImageView mRightImage = (ImageView) v.findViewById(R.id.title_right_image);
        mRightImage.setVisibility(View.VISIBLE);
        mRightImage.setBackgroundResource(R.drawable.title_save_btn);
        mRightImage.setOnClickListener(this);

        moreConfigLayout = (LinearLayout) v.findViewById(R.id.more_config_layout);
        channelChooseLayout = (RelativeLayout) v.findViewById(R.id.channel_choose_layout);
        channelChooseText = (TextView) v.findViewById(R.id.channel_choose_text);
        motionEnableLayout = (RelativeLayout) v.findViewById(R.id.motion_enable_layout);
        enableBtn = (ImageView) v.findViewById(R.id.enable_btn);
        moreConfigBtn = (ImageView) v.findViewById(R.id.more_config_btn);
        moreConfigBtnLayout = (RelativeLayout) v.findViewById(R.id.more_config_btn_layout);
        detectTimeLayout = (RelativeLayout) v.findViewById(R.id.detect_time_layout);
        dejitterLayout = (RelativeLayout) v.findViewById(R.id.dejitter_layout);
        dejitterTimeText = (TextView) v.findViewById(R.id.dejitter_time);
        levelLayout = (RelativeLayout) v.findViewById(R.id.level_layout);
        levelText = (TextView) v.findViewById(R.id.level_text);
        regionLayout = (RelativeLayout) v.findViewById(R.id.region_layout);
        flashlightEnableLayout = (RelativeLayout) v.findViewById(R.id.flashlight_enable_layout);
        flashlightEnableBtn = (ImageView) v.findViewById(R.id.flashlight_enable_btn);
        flashlightTimeLayout = (RelativeLayout) v.findViewById(R.id.flashlight_time_layout);
        flashlightDelayText = (TextView) v.findViewById(R.id.flashlight_delay_time);
        recordEnableLayout = (RelativeLayout) v.findViewById(R.id.record_enable_layout);
        recordEnableBtn = (ImageView) v.findViewById(R.id.record_enable_btn);
        recordChannelLayout = (RelativeLayout) v.findViewById(R.id.record_channel_layout);
        recordChannelText = (TextView) v.findViewById(R.id.record_channel_text);
        recordTimeLayout = (RelativeLayout) v.findViewById(R.id.record_time_layout);
        recordTimeText = (TextView) v.findViewById(R.id.record_time_text);
        alarmOutEnableLayout = (RelativeLayout) v.findViewById(R.id.alarmout_enable_layout);
        alarmOutEnableBtn = (ImageView) v.findViewById(R.id.alarmout_enable_btn);
        alarmOutChannelLayout = (RelativeLayout) v.findViewById(R.id.alarmout_channel_layout);
        alarmOutChannelText = (TextView) v.findViewById(R.id.alarmout_channel_text);
        alarmOutTimeLayout = (RelativeLayout) v.findViewById(R.id.alarmout_time_layout);
        alarmOutTimeText = (TextView) v.findViewById(R.id.alarmout_time_text);
        // Kept only as a local variable because it is needed just to attach the click listener
        // below.
        View snapCaptLayout = v.findViewById(R.id.snapt_layout);
        snapEnableBtn = (ImageView) v.findViewById(R.id.snapt_enable);
        snapChannelLayout = v.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelText = (TextView) v.findViewById(R.id.snap_channel);
         /* 抓图通道选择按钮 */
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bypasses onClick and opens the snapshot chooser directly with request code 112.
                showSnapChannelChooser(112);
            }
        });

        // Every row below shares onClick, which tells them apart by view id.
        channelChooseLayout.setOnClickListener(this);
        motionEnableLayout.setOnClickListener(this);
        motionEnableLayout.setOnClickListener(this);
        moreConfigBtnLayout.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        dejitterLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        flashlightEnableLayout.setOnClickListener(this);
        flashlightTimeLayout.setOnClickListener(this);
        recordEnableLayout.setOnClickListener(this);
        recordChannelLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
        alarmOutEnableLayout.setOnClickListener(this);
        alarmOutChannelLayout.setOnClickListener(this);
        alarmOutTimeLayout.setOnClickListener(this);
        snapCaptLayout.setOnClickListener(this);
    }

    /**
     * 显示抓图通道名
     */
    private void showSnapChannels(int[] showChannels) {
        // Unlike joinChannelNames, this joins with a trailing space after each name. Out-of-range
        // indices are skipped in the same way.
        StringBuffer chnStr = new StringBuffer();
        for (int i = 0; i < showChannels.length; i++) {
            int channel = showChannels[i];
            if (channel < channelNames.length) {
                chnStr.append(channelNames[channel] + " ");
            }
        }
        snapChannelText.setText(chnStr.toString());
    }

    private void refreshUi() {
        // Set before the null check, so the channel label shows even when no config is loaded.
        channelChooseText.setText(joinChannelNames(new int[]{selectedChannel}, channelNames));

        // With no config, the value fields are blanked and nothing else on the screen is touched.
        if (motionInfo == null) {
            clearMotionInfo();
            return;
        }

        if (motionInfo.bEnable) {
            enableBtn.setSelected(true);
        } else {
            enableBtn.setSelected(false);
        }

        // The unit suffix added to every latch and delay value shown below.
        String timeStr = getString(R.string.remote_second);

        CFG_ALARM_MSG_HANDLE stuEventHandler = motionInfo.stuEventHandler;

        dejitterTimeText.setText(stuEventHandler.nEventLatch + timeStr);

        // With abDetectRegion set, sensitivity comes from the first region entry. Otherwise it
        // comes from the top-level field. The level_layout click and onRegionSelected make the
        // same choice.
        if (motionInfo.abDetectRegion) {
            levelText.setText(motionInfo.stuRegion[0].nSenseLevel + "");
        } else {
            levelText.setText(motionInfo.nSenseLevel + "");
        }


        // When the flag is false the flashlight rows are hidden, and nothing in this class makes
        // them visible again.
        if (flashLightEnabled) {
            flashlightEnableBtn.setSelected(stuEventHandler.bFlashEnable);
            flashlightDelayText.setText(stuEventHandler.nFlashLatch + timeStr);
        } else {
            flashlightEnableLayout.setVisibility(View.GONE);
            flashlightTimeLayout.setVisibility(View.GONE);
        }

        recordEnableBtn.setSelected(stuEventHandler.bRecordEnable);
        int[] recordChannelMask = stuEventHandler.dwRecordMask;
        // DataUtils.bitmaskToIndices turns the mask array into channel indices, which
        // joinChannelNames then maps to names.
        int[] recordChannels = DataUtils.bitmaskToIndices(recordChannelMask);
        recordChannelText.setText(joinChannelNames(recordChannels, channelNames));
        recordTimeText.setText(stuEventHandler.nRecordLatch + timeStr);


        // alarmOutChannelNames is rebuilt by onGetMotionConfig, so visibility follows the most
        // recent load.
        if (alarmOutChannelNames.length == 0) {
            alarmOutEnableLayout.setVisibility(View.GONE);
            alarmOutTimeLayout.setVisibility(View.GONE);
            alarmOutChannelLayout.setVisibility(View.GONE);
        } else {
            alarmOutEnableBtn.setSelected(stuEventHandler.bAlarmOutEn);
            int[] alarmOutChannelMask = stuEventHandler.dwAlarmOutMask;
            int[] alarmOutChannels = DataUtils.bitmaskToIndices(alarmOutChannelMask);
            alarmOutChannelText.setText(joinChannelNames(alarmOutChannels,
                    alarmOutChannelNames));
            alarmOutTimeText.setText(stuEventHandler.nAlarmOutLatch + timeStr);
        }


        // Snapshot channels are listed with showSnapChannels rather than joinChannelNames, so
        // their label uses spaces.
        int[] snapChannelMask = stuEventHandler.dwSnapshot;
        int[] snapChannels = DataUtils.bitmaskToIndices(snapChannelMask);
        showSnapChannels(snapChannels);

        snapEnableBtn.setSelected(stuEventHandler.bSnapshotEn);

        // With a single channel there is nothing to choose, so every channel picker row is hidden.
        if (channelNames.length == 1) {
            channelChooseLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            alarmOutChannelLayout.setVisibility(View.GONE);
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示在报警触发图片上传的通道选择窗口
     */
    private void showSnapChannelChooser(int requestCode) {
        // Without a loaded config there is no snapshot mask to preselect, so no chooser is opened.
        if (motionInfo == null) {
            return;
        }
        String[] channelNames = null;
        int[] selectedChannels = null;
        Intent intent = new Intent();
        CFG_ALARM_MSG_HANDLE stuEventHandler = motionInfo.stuEventHandler;

        // Only 112 is handled. Any other code would send null arrays to the chooser.
        switch (requestCode) {
            case 112:
                selectedChannels = DataUtils.bitmaskToIndices(stuEventHandler.dwSnapshot);
                channelNames = this.channelNames;
                break;
        }
        Bundle mBundle = new Bundle();
        mBundle.putIntArray("usefulChannel", selectedChannels);
        // 传通道的名字
        mBundle.putStringArray("channelNames", channelNames);
        mBundle.putInt("requestCode", requestCode);
        // Request code 112 is the one that onChannelsChosen treats as snapshot channels.
        Fragment mChannelChooseFragment = ChannelChooseFragment.newInstance(this);
        mChannelChooseFragment.setArguments(mBundle);
        pushFragment(mChannelChooseFragment);

    }

    /**
     * 清空设置信息，报警项不可设置
     */
    private void clearMotionInfo() {
        // Nulling the config makes every guarded edit, chooser and save a no-op until a later load
        // succeeds.
        motionInfo = null;

        // Only these value fields and buttons are reset. The channel label stays as it was.
        dejitterTimeText.setText("");
        levelText.setText("");
        recordEnableBtn.setSelected(false);
        recordChannelText.setText("");
        recordTimeText.setText("");
        alarmOutEnableBtn.setSelected(false);
        alarmOutChannelText.setText("");
        alarmOutTimeText.setText("");
        snapEnableBtn.setSelected(false);
    }

    private void goBack() {
        // Pops the top back-stack entry. pushFragment also records its child screens on this back
        // stack.
        getFragmentManager().popBackStack();
    }

    /**
     * The saving flag blocks a second save until onSetMotionConfig clears it. Nothing is sent while no
     * config is loaded.
     */
    private void saveConfig() {
        if (motionInfo == null || saving) {
            return;
        }
        saving = true;
        // The dialog stays up until onSetMotionConfig hides it.
        showProgressDialog(R.string.common_msg_save_cfg, false);
        // Asynchronous. The listener is this fragment, so the outcome arrives in
        // onSetMotionConfig.
        MotionDetectConfig.getInstance().setMotionConfig(deviceInfo, selectedChannel, motionInfo, this);
    }

    /**
     * Declared below its first use, but as a field it holds for the whole fragment, not just this
     * method.
     */
    private boolean saving = false;

    /**
     * 警报开关
     */
    private void toggleMotionEnable() {
        if (motionInfo == null) {
            return;
        }

        // The new state is the inverse of the button's current selection. It changes only the
        // local config, and nothing reaches the device until save.
        boolean enable = !enableBtn.isSelected();
        enableBtn.setSelected(enable);
        MotionDetectConfig.getInstance().setEnable(motionInfo, enable);
    }

    /**
     * 更多按钮
     */
    private void toggleMoreConfig() {
        if (motionInfo == null) {
            return;
        }

        // The button's selected state records whether the extra settings are currently expanded.
        boolean moreConfigShow = moreConfigBtn.isSelected();
        if (moreConfigShow) {
            moreConfigBtn.setSelected(false);
            moreConfigLayout.setVisibility(View.GONE);
        } else {
            moreConfigBtn.setSelected(true);
            moreConfigLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示警报时间
     */
    private void showDetectTime() {
        if (motionInfo == null) {
            return;
        }

        // Flattens 7 days × 6 sections into 42 strings in row-major order, index i*6+j, which
        // onTimeSectionsChanged reads back in the same order.
        ArrayList<String> time = new ArrayList<String>();
        // stuTimeSection must be at least 7 by 6, or the loops below go out of bounds.
        CFG_TIME_SECTION[][] timeSection = motionInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // Locale.US keeps the digits ASCII so parseTimeSection can read them back. Mask 1
                // from 00:00:00 to 23:59:59 becomes "1 00:00:00-23:59:59".
                String timeString = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeSection[i][j].dwRecordMask,
                        timeSection[i][j].nBeginHour, timeSection[i][j].nBeginMin, timeSection[i][j].nBeginSec,
                        timeSection[i][j].nEndHour, timeSection[i][j].nEndMin, timeSection[i][j].nEndSec);
                time.add(timeString);
            }
        }

        Bundle mBundle = new Bundle();
        mBundle.putStringArrayList("time", time);
        Fragment mDetectShowFragment = DetectShowFragment.newInstance(this);
        mDetectShowFragment.setArguments(mBundle);
        pushFragment(mDetectShowFragment);
    }

    /**
     * 显示警报区域
     */
    private void showDetectRegion() {
        if (motionInfo == null) {
            return;
        }

        Bundle mBundle = new Bundle();
        // The whole config is passed so the region screen can read the current region data.
        mBundle.putSerializable("motionDetect", motionInfo);
        // selectedChannel must be a valid index into ChannelManager's channel list for this
        // device, not only into channelNames.
        mBundle.putInt("channelId", ChannelManager.getInstance().getChannels(deviceId).get(selectedChannel).getId());
        Fragment mDetectAreaFragment = DetectAreaFragment.newInstance(this);
        mDetectAreaFragment.setArguments(mBundle);
        pushFragment(mDetectAreaFragment);
    }

    /**
     * Same inverse-of-selection pattern as toggleMotionEnable, applied to the flashlight setting.
     */
    private void toggleFlashlight() {
        if (motionInfo == null) {
            return;
        }

        boolean enable = !flashlightEnableBtn.isSelected();
        flashlightEnableBtn.setSelected(enable);
        MotionDetectConfig.getInstance().setFlashEnable(motionInfo, enable);
    }

    /**
     * Flips the record setting in the local config only.
     */
    private void toggleRecord() {
        if (motionInfo == null) {
            return;
        }

        boolean enable = !recordEnableBtn.isSelected();
        recordEnableBtn.setSelected(enable);
        MotionDetectConfig.getInstance().setRecordEnable(motionInfo, enable);
    }

    /**
     * Flips the alarm-output setting in the local config only.
     */
    private void toggleAlarmOut() {
        if (motionInfo == null) {
            return;
        }

        boolean enable = !alarmOutEnableBtn.isSelected();
        alarmOutEnableBtn.setSelected(enable);
        MotionDetectConfig.getInstance().setAlarmOutEnable(motionInfo, enable);
    }

    /**
     * Flips the snapshot setting in the local config only.
     */
    private void toggleSnapshot() {
        if (motionInfo == null) {
            return;
        }

        boolean enable = !snapEnableBtn.isSelected();
        snapEnableBtn.setSelected(enable);
        MotionDetectConfig.getInstance().setSnapshotEnable(motionInfo, enable);
    }


    @Override
    public void onSetMotionConfig(int result) {
        // 0 is success. One specific result code gets the no-permission text in front of the
        // generic save-failure message. Any other code shows only that message.
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else if (result == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + ","
                    + ErrorMessages.getErrorMessage(
                    20004, getActivity()));
        } else {
            showToast(ErrorMessages.getErrorMessage(20004,
                    getActivity()));
        }

        // Runs on every path, so the dialog closes and another save is allowed whatever the
        // result.
        hindProgressDialog();
        saving = false;
    }

    /**
     * The field codes match the request codes given to showDelaySetting: 105 dejitter, 106
     * sensitivity, 107 flash delay, 108 record delay, 109 alarm-output delay. Any other code is
     * ignored.
     */
    public void onValueChanged(int field, int value) {
        String timeString = getString(R.string.remote_second);

        switch (field) {
            case 105:
                // Each case updates the visible label and the config together, so the screen
                // matches what save will send.
                dejitterTimeText.setText(value + timeString);
                MotionDetectConfig.getInstance().setEventLatch(motionInfo, value);
                break;
            case 106:
                levelText.setText(String.valueOf(value));
                // setSenseLevel takes care of where the value is stored, whether that is the
                // region entry or the top-level field.
                MotionDetectConfig.getInstance().setSenseLevel(motionInfo, value);
                break;
            case 107:
                flashlightDelayText.setText(value + timeString);
                MotionDetectConfig.getInstance().setFlashLatch(motionInfo, value);
                break;
            case 108:
                recordTimeText.setText(value + timeString);
                MotionDetectConfig.getInstance().setRecordLatch(motionInfo, value);
                break;
            case 109:
                alarmOutTimeText.setText(value + timeString);
                MotionDetectConfig.getInstance().setAlarmOutLatch(motionInfo, value);
                break;
        }
    }

    @Override
    public void onGetMotionConfig(final int result, LoginHandle loginHandle, int channel, CFG_MOTION_INFO motionInfo) {
        // Once removed, getString and the views cannot be used, so only the dialog is dismissed.
        if (!isAdded()) {
            hindProgressDialog();
            return;
        }

        // Replaced even when the load failed. The failure branch then nulls it through
        // clearMotionInfo.
        this.motionInfo = motionInfo;

        // The channel argument is taken as the alarm-output count, and the labels are rebuilt the
        // same way loadArguments builds them.
        alarmChannelCount = channel;
        alarmOutChannelNames = new String[alarmChannelCount];
        for (int i = 0; i < alarmChannelCount; i++) {
            String alarmOutChannelName = getString(R.string.remote_chn_num) + " "
                    + String.format("%02d", i + 1);
            alarmOutChannelNames[i] = alarmOutChannelName;
        }

        // 0 means success and redraws the screen. Any other result blanks the fields and shows the
        // load-failure message for 20003.
        if (result == 0) {
            refreshUi();
        } else {
            clearMotionInfo();

            showToast(ErrorMessages.getErrorMessage(20003, getActivity()));
        }
        hindProgressDialog();
    }

    /**
     * The request codes are 100 for the edited channel, 101 for record channels, 102 for
     * alarm-output channels and 112 for snapshot channels.
     */
    public void onChannelsChosen(int requestCode, int[] selectedChannels, int selected) {
        switch (requestCode) {
            case 100:
                // Shown before the asynchronous request starts, and hidden by onGetMotionConfig.
                showProgressDialog(R.string.common_msg_get_cfg, false);
                this.selectedChannel = selected;
                channelChooseText.setText(channelNames[selectedChannel]);
                // Reloads the whole config for the new channel asynchronously. The result replaces
                // motionInfo in onGetMotionConfig, which also dismisses the progress dialog shown
                // above.
                MotionDetectConfig.getInstance().getMotionConfig(deviceInfo, selectedChannel, this);

                break;
            case 101:
                // Marks the record mask as present before the new channel list is written into it.
                motionInfo.stuEventHandler.abRecordMask = true;
                MotionDetectConfig.getInstance().setRecordMask(motionInfo, selectedChannels);
                recordChannelText.setText(joinChannelNames(selectedChannels, channelNames));
                break;
            case 102:
                MotionDetectConfig.getInstance().setAlarmOutMask(motionInfo, selectedChannels);
                // The labels come from the generated alarm-output names, not from the video
                // channel names.
                alarmOutChannelText.setText(joinChannelNames(selectedChannels, alarmOutChannelNames));
                break;
            case 112: {
                CFG_ALARM_MSG_HANDLE stuEventHandler = motionInfo.stuEventHandler;
                //用户选择的是该通道号
                stuEventHandler.dwSnapshot = DataUtils
                        .indicesToBitmask(selectedChannels, stuEventHandler.dwSnapshot);
                // The flag is set only when at least one channel is chosen. An empty choice leaves
                // it as it was.
                if (selectedChannels.length > 0) {
                    stuEventHandler.abSnapshot = true;
                }
                showSnapChannels(selectedChannels);
            }
            break;
        }
    }

    public void onRegionSelected(CFG_MOTION_INFO newInfo) {
        // Mirrors the sensitivity choice in refreshUi. With regions, the first region's data is
        // copied from the returned info. Otherwise the top-level region is copied.
        if (motionInfo.abDetectRegion) {
            MotionDetectConfig.getInstance().setDetectRegion(motionInfo, newInfo.stuRegion[0].byRegion);
        } else {
            MotionDetectConfig.getInstance().setDetectRegion(motionInfo, newInfo.byRegion);
        }
    }

    public void onTimeSectionsChanged(ArrayList<String> sectionStrings) {
        // When sectionStrings is null, the 7 by 6 array stays full of nulls and is still passed to
        // setTimeSection.
        CFG_TIME_SECTION[][] section = new CFG_TIME_SECTION[7][6];
        if (sectionStrings != null) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    // Reads the same order showDetectTime writes, so day 1 section 2 comes from
                    // index 8.
                    String sectionString = sectionStrings.get(i * 6 + j);
                    section[i][j] = parseTimeSection(sectionString);
                }
            }
        }

        MotionDetectConfig.getInstance().setTimeSection(motionInfo, section);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // The device channel picker uses 100 as both the type and the request code. The
                // other pickers pass -1 as the type.
                showChannelChooser(100,
                        channelNames, new int[]{selectedChannel},
                        100);
                break;
            case R.id.motion_enable_layout:
                toggleMotionEnable();
                break;
            case R.id.more_config_btn_layout:
                toggleMoreConfig();
                break;
            case R.id.detect_time_layout:
                showDetectTime();
                break;
            case R.id.dejitter_layout:
                if (motionInfo != null) {
                    // The dejitter range is 0 to 600 seconds, lowered to 0 to 100 when dvrType is
                    // 20.
                    int maxLength = 600;
                    if (20 == dvrType) {
                        maxLength = 100;
                    }

                    showDelaySetting(105,
                            motionInfo.stuEventHandler.nEventLatch, 0, maxLength,
                            getString(R.string.remote_dejitter));
                }
                break;
            case R.id.level_layout:
                if (motionInfo != null) {
                    int value, start, end;
                    // The sensitivity range is 0 to 100 for region-based configs and 1 to 6
                    // otherwise, and the value comes from the same place refreshUi reads.
                    if (motionInfo.abDetectRegion) {
                        value = motionInfo.stuRegion[0].nSenseLevel;
                        start = 0;
                        end = 100;
                    } else {
                        value = motionInfo.nSenseLevel;
                        start = 1;
                        end = 6;
                    }

                    showDelaySetting(106,
                            value, start, end,
                            getString(R.string.remote_sensitivity));
                }
                break;
            case R.id.region_layout:
                showDetectRegion();
                break;
            case R.id.flashlight_enable_layout:
                toggleFlashlight();
                break;
            case R.id.flashlight_time_layout:
                if (motionInfo != null) {
                    // The flash delay is offered from 10 to 300 seconds.
                    showDelaySetting(107,
                            motionInfo.stuEventHandler.nFlashLatch, 10, 300,
                            getString(R.string.remote_delay));
                }
                break;
            case R.id.record_enable_layout:
                toggleRecord();
                break;
            case R.id.record_channel_layout:
                if (motionInfo != null) {
                    // The current mask is turned into indices so the chooser opens with the
                    // present record channels selected.
                    int[] recordMask = motionInfo.stuEventHandler.dwRecordMask;
                    int[] selectedChannels = DataUtils.bitmaskToIndices(recordMask);
                    showChannelChooser(-1,
                            channelNames,
                            selectedChannels, 101);
                }
                break;
            case R.id.record_time_layout:
                if (motionInfo != null) {
                    // The record delay is offered from 10 to 300 seconds.
                    showDelaySetting(108,
                            motionInfo.stuEventHandler.nRecordLatch, 10, 300,
                            getString(R.string.remote_delay));
                }
                break;
            case R.id.alarmout_enable_layout:
                toggleAlarmOut();
                break;
            case R.id.alarmout_channel_layout:
                if (motionInfo != null) {
                    // The alarm-output mask is read the same way as the record mask, but offered
                    // against the alarm-output labels.
                    int[] mask = motionInfo.stuEventHandler.dwAlarmOutMask;
                    int[] selectedChannels = DataUtils.bitmaskToIndices(mask);
                    showChannelChooser(-1,
                            alarmOutChannelNames, selectedChannels,
                            102);
                }
                break;
            case R.id.alarmout_time_layout:
                if (motionInfo != null) {
                    // The alarm-output delay is offered from 0 to 300 seconds, so unlike the other
                    // delays it can be zero.
                    showDelaySetting(109,
                            motionInfo.stuEventHandler.nAlarmOutLatch, 0, 300,
                            getString(R.string.remote_delay));
                }
                break;
            case R.id.snapt_layout:
                toggleSnapshot();
                break;
        }
    }

    private void showDelaySetting(int requestCode, int value, int min, int max,
                                  String title) {
        // Also guards direct callers, so the value screen never opens without a config to write
        // into.
        if (motionInfo == null) {
            return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putInt("delay", value);
        mBundle.putInt("min", min);
        mBundle.putInt("max", max);
        // The request code is stored under "index". onValueChanged switches on the same codes, 105
        // to 109.
        mBundle.putInt("index", requestCode);
        mBundle.putString("configTitle", title);
        Fragment mDelaySettingFragment = DelaySettingFragment.newInstance(this);
        mDelaySettingFragment.setArguments(mBundle);
        pushFragment(mDelaySettingFragment);
    }

    /**
     * 显示通道选择窗口
     *
     * @param type                 选择类型
     * @param channelChooseStrings 可以选的通道名
     * @param usefulChannel        当前选中的通道号
     * @param requestCode          区分是通道设置、录像通道还是外联输出触发的设置
     */
    private void showChannelChooser(int type, String[] channelChooseStrings,
                                    int[] usefulChannel, int requestCode) {
        // There is no config check here, so the channel picker (100) still opens after a failed
        // load. The other callers check before calling.
        Bundle mBundle = new Bundle();
        mBundle.putInt("type", type);
        mBundle.putStringArray("channelNames", channelChooseStrings);
        mBundle.putIntArray("usefulChannel", usefulChannel);
        mBundle.putInt("requestCode", requestCode);
        Fragment mChannelChooseFragment = ChannelChooseFragment.newInstance(this);
        mChannelChooseFragment.setArguments(mBundle);
        pushFragment(mChannelChooseFragment);
    }

    private void pushFragment(Fragment mFragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // The child is added over this fragment, not swapped in, so this fragment and its state
        // stay in place underneath.
        fragmentTransaction.add(R.id.right_fragment, mFragment);
        // The back-stack entry is what lets goBack, or the system back key, remove the child and
        // return here.
        fragmentTransaction.addToBackStack(MotionDetectConfigFragment.class.getName());
        // commitAllowingStateLoss lets the push go through even after state has been saved, though
        // the transaction may then be dropped when state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Messages passed to the base class hook are ignored on this screen.
     */
    @Override
    public void handleMessege(Message msg) {
    }

}
