/*
 * Edits the blind (shelter) detection config of one device channel. The config object, the device
 * id and the alarm-output count come from the arguments; onCreate reads them and onCreateView
 * later fills the views from them. Tapping a row either flips a flag in motionDetectInfo through
 * BlindDetectConfig or adds a chooser, delay or schedule fragment over R.id.right_fragment. Those
 * fragments report back through onChannelSelected, applyDelay and saveTimeSections, using the
 * request codes given here. Choosing another channel requests that channel's config, which arrives
 * in onGetShelterConfig. Saving sends the whole config and gets its answer in onSetShelterConfig.
 * While motionDetectInfo is null, every editing action does nothing.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect;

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
import com.company.NetSDK.CFG_SHELTER_INFO;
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
import com.mm.buss.shelter.ShelterConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlindDetectConfigFragment extends BaseFragment implements
        View.OnClickListener, ShelterConfigManager.ShelterConfigListener {
    private LinearLayout moreConfigLayout;
    private TextView channelChooseText;
    private RelativeLayout channelChooseLayout, blindEnableLayout;
    private ImageView enableBtn;
    private ImageView moreConfigBtn;
    private RelativeLayout moreConfigBtnLayout, detectTimeLayout;

    /**
     * Names of the device's video channels, indexed by channel number; selected indices and
     * bitmask indices are looked up in this array.
     */
    private String[] channelNames;
    /**
     * Labels for alarm outputs only, built from a string resource plus a two-digit number; an
     * empty array hides the alarm-out rows.
     */
    private String[] alarmChannelNames;
    /**
     * Channel whose config is currently shown and saved; starts at 0 and changes only when the
     * main channel chooser returns.
     */
    private int channelIndex;

    private RelativeLayout recordChannelLayout, recordTimeLayout;
    private ImageView recordEnableBtn;
    private TextView recordChannelText, recordTimeText;

    private RelativeLayout alarmOutEnableLayout, alarmOutChannelLayout,
            alarmOutTimeLayout;
    private ImageView alarmOutEnableBtn;
    private TextView alarmOutChannelText, alarmOutTimeText;

    private View snapChannelLayout;
    private TextView snapChannelText;
    private ImageView snapEnableBtn;

    private DeviceInfo device;
    private CFG_SHELTER_INFO motionDetectInfo;
    private int alarmChannelCount;

    /**
     * Set while a save request is outstanding so extra taps on save are ignored; only
     * onSetShelterConfig clears it.
     */
    private boolean saving = false;

    /**
     * Reads back the format written by openTimeSchedule: "mask HH:MM:SS-HH:MM:SS". For example, "1
     * 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. Input missing a space, dash or
     * colon throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    private CFG_TIME_SECTION parseTimeSection(String timeRange) {
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
        String[] lines = timeRange.split(" ");
        timeSection.dwRecordMask = Integer.valueOf(lines[0]);
        String[] times = lines[1].split("-");
        String[] starts = times[0].split(":");
        String[] ends = times[1].split(":");
        timeSection.nBeginHour = Integer.parseInt(starts[0]);
        timeSection.nBeginMin = Integer.parseInt(starts[1]);
        timeSection.nBeginSec = Integer.parseInt(starts[2]);
        timeSection.nEndHour = Integer.parseInt(ends[0]);
        timeSection.nEndMin = Integer.parseInt(ends[1]);
        timeSection.nEndSec = Integer.parseInt(ends[2]);
        return timeSection;
    }

    /**
     * Indices at or past the end of channelNames are dropped first, so the separator is placed
     * only between kept names. For example, indices {0, 2, 5} with three names give name0, the
     * comma resource, then name2, with no separator at the end.
     */
    private String joinChannelNames(int[] channelIndices, String[] channelNames) {
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < channelIndices.length; i++) {
            final int channelIndex = channelIndices[i];
            if (channelIndex < channelNames.length) {
                indices.add(channelIndex);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indices.size(); i++) {
            final int channelIndex = indices.get(i);
            if (i == indices.size() - 1) {
                sb.append(channelNames[channelIndex]);
            } else {
                sb.append(channelNames[channelIndex]
                        + getString(R.string.common_title_comma));
            }
        }
        return sb.toString();
    }

    private void readArguments() {
        int deviceId = getArguments().getInt("deviceId", -1);
        device = DeviceManager.getInstance().getDeviceById(deviceId);
        motionDetectInfo = (CFG_SHELTER_INFO) getArguments().getSerializable(
                "motionDetect");
        // The channel list comes from ChannelManager, not from the arguments, so its length sets
        // how many channels can be named.
        channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
        alarmChannelCount = getArguments().getInt("alarmChannels", 0);
        alarmChannelNames = new String[alarmChannelCount];
        channelIndex = 0;
        // With two outputs this yields labels ending "01" and "02"; the numbers start at 1 while
        // the array index starts at 0.
        for (int i = 0; i < alarmChannelCount; i++) {
            String item = getString(R.string.remote_chn_num)
                    + " "
                    + String.format("%02d", (i + 1));

            alarmChannelNames[i] = item;
        }
    }

    /**
     * requestCode goes into the bundle as "index"; the codes used here (108 and 109) are the cases
     * applyDelay handles. min and max bound the allowed delay in seconds.
     */
    private void showDelaySetting(int requestCode, int delaySeconds,
            int minDelay, int maxDelay, String title) {
        if (motionDetectInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("delay", delaySeconds);
            bundle.putInt("min", minDelay);
            bundle.putInt("max", maxDelay);
            bundle.putInt("index", requestCode);
            bundle.putString("configTitle", title);
            Fragment fragment = DelaySettingFragment.newInstance(this);
            fragment.setArguments(bundle);
            addFragment(fragment);
        }
    }

    /**
     * requestCode is the value onChannelSelected switches on (100, 101 or 102). The main channel
     * chooser passes type 100 and the other choosers pass -1.
     */
    private void showChannelChooser(int type, String[] channelNames,
            int[] selectedIndices, int requestCode) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putStringArray("channelNames", channelNames);
        args.putIntArray("usefulChannel", selectedIndices);
        args.putInt("requestCode", requestCode);
        Fragment fragment = ChannelChooseFragment.newInstance(this);
        fragment.setArguments(args);
        addFragment(fragment);
    }

    /**
     * The fragment is added over the right pane and the transaction goes on the back stack, so
     * goBack pops it again. commitAllowingStateLoss avoids the exception a plain commit throws
     * after the activity state has been saved.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.right_fragment, fragment);
        ft.addToBackStack(BlindDetectConfigFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    private void initViews(View contentView) {
        ((TextView) contentView.findViewById(R.id.title_center))
                .setText(R.string.remote_type_video_detect_blind);
        ImageView backImage = (ImageView)contentView.findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(this);
        ImageView saveImage = (ImageView)contentView.findViewById(R.id.title_right_image);
        saveImage.setVisibility(View.VISIBLE);
        saveImage.setBackgroundResource(R.drawable.title_save_btn);
        saveImage.setOnClickListener(this);
        moreConfigLayout = (LinearLayout)contentView.findViewById(R.id.more_config_layout);
        channelChooseLayout = (RelativeLayout)contentView.findViewById(R.id.channel_choose_layout);
        channelChooseText = (TextView)contentView.findViewById(R.id.channel_choose_text);
        blindEnableLayout = (RelativeLayout)contentView.findViewById(R.id.blind_enable_layout);
        enableBtn = (ImageView)contentView.findViewById(R.id.enable_btn);
        moreConfigBtn = (ImageView)contentView.findViewById(R.id.more_config_btn);
        moreConfigBtnLayout = (RelativeLayout)contentView.findViewById(R.id.more_config_btn_layout);
        detectTimeLayout = (RelativeLayout)contentView.findViewById(R.id.detect_time_layout);
        RelativeLayout recordLayout = (RelativeLayout)contentView.findViewById(R.id.record_layout);
        recordEnableBtn = (ImageView)contentView.findViewById(R.id.record_enable_btn);
        recordChannelLayout = (RelativeLayout)contentView.findViewById(R.id.record_channel_layout);
        recordChannelText = (TextView)contentView.findViewById(R.id.record_channel_text);
        recordTimeLayout = (RelativeLayout)contentView.findViewById(R.id.record_time_layout);
        recordTimeText = (TextView)contentView.findViewById(R.id.record_time_text);
        alarmOutEnableLayout = (RelativeLayout)contentView.findViewById(R.id.alarmout_enable_layout);
        alarmOutEnableBtn = (ImageView)contentView.findViewById(R.id.alarmout_enable_btn);
        alarmOutChannelLayout = (RelativeLayout)contentView.findViewById(R.id.alarmout_channel_layout);
        alarmOutChannelText = (TextView)contentView.findViewById(R.id.alarmout_channel_text);
        alarmOutTimeLayout = (RelativeLayout)contentView.findViewById(R.id.alarmout_time_layout);
        alarmOutTimeText = (TextView)contentView.findViewById(R.id.alarmout_time_text);
        View snapLayout = contentView.findViewById(R.id.snapt_layout);
        snapEnableBtn = (ImageView)contentView.findViewById(R.id.snapt_enable);
        snapChannelLayout = contentView
                .findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelText = (TextView)contentView.findViewById(R.id.snap_channel);
        // The snap channel row uses its own listener rather than onClick, and opens the chooser
        // through openChannelChooser with request code 112.
        snapChannelLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (motionDetectInfo != null) {
                            openChannelChooser(112);
                        }
                    }
                }
        );
        channelChooseLayout.setOnClickListener(this);
        blindEnableLayout.setOnClickListener(this);
        blindEnableLayout.setOnClickListener(this);
        moreConfigBtnLayout.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        recordChannelLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
        alarmOutEnableLayout.setOnClickListener(this);
        alarmOutChannelLayout.setOnClickListener(this);
        alarmOutTimeLayout.setOnClickListener(this);
        snapLayout.setOnClickListener(this);
    }

    /**
     * Unlike joinChannelNames, names are separated by spaces, and a space follows every name
     * including the last; out-of-range indices are skipped.
     */
    private void showSnapChannels(int[] channels) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int index = channels[i];
            if (index < channelNames.length) {
                sb.append(channelNames[index] + " ");
            }
        }
        snapChannelText.setText(sb.toString());
    }

    /**
     * The channel name is set before the null check, so the selected channel shows even when its
     * config could not be loaded.
     */
    private void updateViews() {
        channelChooseText.setText(joinChannelNames(
                new int[] { channelIndex }, channelNames));
        if (motionDetectInfo == null) {
            clearConfig();
            return;
        }
        if (motionDetectInfo.bEnable) {
            enableBtn.setSelected(true);
        } else {
            enableBtn.setSelected(false);
        }
        String second = getString(R.string.remote_second);
        // alarm handle
        CFG_ALARM_MSG_HANDLE handle = motionDetectInfo.stuEventHandler;
        recordEnableBtn.setSelected(handle.bRecordEnable);
        recordChannelText.setText(joinChannelNames(
                DataUtils.bitmaskToIndices(handle.dwRecordMask), channelNames));
        recordTimeText.setText(String.valueOf(handle.nRecordLatch) + second);
        // Without alarm outputs all three alarm-out rows are hidden and their texts are left as
        // they were.
        if (alarmChannelNames.length == 0) {
            alarmOutEnableLayout.setVisibility(View.GONE);
            alarmOutTimeLayout.setVisibility(View.GONE);
            alarmOutChannelLayout.setVisibility(View.GONE);
        } else {
            alarmOutEnableBtn.setSelected(handle.bAlarmOutEn);
            alarmOutChannelText.setText(joinChannelNames(
                    DataUtils.bitmaskToIndices(handle.dwAlarmOutMask),
                    alarmChannelNames));
            alarmOutTimeText.setText(String.valueOf(handle.nAlarmOutLatch)
                    + second);
        }
        showSnapChannels(DataUtils.bitmaskToIndices(handle.dwSnapshot));
        snapEnableBtn.setSelected(handle.bSnapshotEn);
        // With one channel there is nothing to choose, so every channel chooser row is hidden.
        if (channelNames.length == 1) {
            channelChooseLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            alarmOutChannelLayout.setVisibility(View.GONE);
            snapChannelLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Only request code 112 (snapshot channels) is handled. Any other code leaves both arrays null
     * and still opens the chooser. Unlike showChannelChooser, no "type" is put in the bundle.
     */
    private void openChannelChooser(int index) {
        int[] selectedIndices = null;
        String[] names = null;
        // alarm handle
        CFG_ALARM_MSG_HANDLE handle = motionDetectInfo.stuEventHandler;
        switch (index) {
        case 112:
            selectedIndices = DataUtils.bitmaskToIndices(handle.dwSnapshot);
            names = channelNames;
            break;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("usefulChannel", selectedIndices);
        bundle.putStringArray("channelNames", names);
        bundle.putInt("requestCode", index);
        Fragment fragment = ChannelChooseFragment.newInstance(this);
        fragment.setArguments(bundle);
        addFragment(fragment);
    }

    /**
     * Clearing motionDetectInfo makes every toggle, chooser, delay and schedule action a no-op
     * until onGetShelterConfig delivers a config. enableBtn is not reset here.
     */
    private void clearConfig() {
        motionDetectInfo = null;
        recordEnableBtn.setSelected(false);
        recordChannelText.setText("");
        recordTimeText.setText("");
        alarmOutEnableBtn.setSelected(false);
        alarmOutChannelText.setText("");
        alarmOutTimeText.setText("");
        snapEnableBtn.setSelected(false);
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Skipped with no config or while a save is pending. The progress dialog stays until
     * onSetShelterConfig.
     */
    private void saveConfig() {
        if (motionDetectInfo != null && !saving) {
            saving = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            BlindDetectConfig.getInstance().requestShelterConfig(device,
                    channelIndex, motionDetectInfo, this);
        }
    }

    /**
     * The button's selected state is the source of truth for the flip, and the new value is
     * written into the config at once; nothing reaches the device until saveConfig. The alarm-out
     * and snapshot toggles below follow the same pattern.
     */
    private void toggleRecord() {
        if (motionDetectInfo != null) {
            boolean isEnable = !recordEnableBtn.isSelected();
            recordEnableBtn.setSelected(isEnable);
            BlindDetectConfig.getInstance().setRecordEnable(motionDetectInfo,
                    isEnable);
        }
    }

    private void toggleAlarmOut() {
        if (motionDetectInfo != null) {
            boolean isEnable = !alarmOutEnableBtn.isSelected();
            alarmOutEnableBtn.setSelected(isEnable);
            BlindDetectConfig.getInstance().setAlarmOutEnable(motionDetectInfo,
                    isEnable);
        }
    }

    private void toggleSnap() {
        if (motionDetectInfo != null) {
            boolean isEnable = !snapEnableBtn.isSelected();
            snapEnableBtn.setSelected(isEnable);
            BlindDetectConfig.getInstance().setSnapshotEnable(motionDetectInfo,
                    isEnable);
        }
    }

    /**
     * Only shows or hides the extra rows; it writes nothing to the config.
     */
    private void toggleMoreConfig() {
        if (motionDetectInfo != null) {
            if (moreConfigBtn.isSelected()) {
                moreConfigBtn.setSelected(false);
                moreConfigLayout.setVisibility(View.GONE);
            } else {
                moreConfigBtn.setSelected(true);
                moreConfigLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleEnable() {
        if (motionDetectInfo != null) {
            boolean isEnable = !enableBtn.isSelected();
            enableBtn.setSelected(isEnable);
            BlindDetectConfig.getInstance()
                    .setEnable(motionDetectInfo, isEnable);
        }
    }

    /**
     * Flattens the 7 by 6 time-section grid into 42 strings in row order, so entry i*6+j is day i,
     * section j, which is the order saveTimeSections reads back. Locale.US keeps the digits ASCII
     * so parseTimeSection can parse them. For example, mask 1 from 8:00 to 17:30 becomes "1
     * 08:00:00-17:30:00".
     */
    private void openTimeSchedule() {
        if (motionDetectInfo != null) {
            ArrayList<String> strTimeSection = new ArrayList<String>();
            CFG_TIME_SECTION[][] stuTimeSection = motionDetectInfo.stuTimeSection;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String time = String.format(Locale.US,
                            "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            stuTimeSection[i][j].dwRecordMask,
                            stuTimeSection[i][j].nBeginHour,
                            stuTimeSection[i][j].nBeginMin,
                            stuTimeSection[i][j].nBeginSec,
                            stuTimeSection[i][j].nEndHour,
                            stuTimeSection[i][j].nEndMin,
                            stuTimeSection[i][j].nEndSec);
                    strTimeSection.add(time);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("time", strTimeSection);
            Fragment fragment = DetectShowFragment.newInstance(this);
            fragment.setArguments(bundle);
            addFragment(fragment);
        }
    }

    @Override
    public void handleMessege(Message message) {

    }

    /**
     * Any non-zero result other than the no-permission code shows the fixed error 20004, not the
     * returned code. The progress dialog is hidden and the saving flag is cleared on every path,
     * so save can be tried again.
     */
    @Override
    public void onSetShelterConfig(final int result) {
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        }else if(result == -2147483623){
            this.showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorString(20004, this.getActivity()));
        }
        else{
             showToast(ErrorMessages.getErrorString(20004, getActivity()));
        }
        hindProgressDialog();
        saving = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_image:
            goBack();
            break;
        case R.id.title_right_image:
            saveConfig();
            break;
        // The current channel is passed as the only preselected index; the choice returns as
        // request code 100.
        case R.id.channel_choose_layout:
            showChannelChooser(100, channelNames,
                    new int[] { channelIndex }, 100);
            break;
        case R.id.blind_enable_layout:
            toggleEnable();
            break;
        case R.id.more_config_btn_layout:
            toggleMoreConfig();
            break;
        case R.id.detect_time_layout:
            openTimeSchedule();
            break;
        case R.id.record_layout:
            toggleRecord();
            break;
        case R.id.record_time_layout:
            if (motionDetectInfo != null) {
                // Record delay may be set from 10 to 300 seconds; the alarm-out delay below allows
                // 0 to 300.
                showDelaySetting(
                        108,
                        motionDetectInfo.stuEventHandler.nRecordLatch, 10, 300,
                        getString(R.string.remote_delay));
            }
            break;
        case R.id.record_channel_layout:
            if (motionDetectInfo != null) {
                int[] selectedRecodeChannels = DataUtils
                        .bitmaskToIndices(motionDetectInfo.stuEventHandler.dwRecordMask);
                showChannelChooser(-1, channelNames, selectedRecodeChannels,
                        101);
            }
            break;
        case R.id.alarmout_enable_layout:
            toggleAlarmOut();
            break;
        case R.id.alarmout_time_layout:
            if (motionDetectInfo != null) {
                showDelaySetting(109,
                        motionDetectInfo.stuEventHandler.nAlarmOutLatch, 0,
                        300, getString(R.string.remote_delay));
            }
            break;
        case R.id.alarmout_channel_layout:
            if (motionDetectInfo != null) {
                int[] selectedAlarmChannels = DataUtils
                        .bitmaskToIndices(motionDetectInfo.stuEventHandler.dwAlarmOutMask);
                showChannelChooser(-1, alarmChannelNames, selectedAlarmChannels,
                        102);
            }
            break;
        case R.id.snapt_layout:
            toggleSnap();
            break;
        default:
            break;
        }
    }

    /**
     * index is the request code given to showDelaySetting. The text and the config are updated
     * together, and codes other than 108 and 109 are ignored.
     */
    public void applyDelay(int index, int delaySeconds) {
        String second = getString(R.string.remote_second);
        switch (index) {
        case 108:
            recordTimeText.setText(delaySeconds + second);
            BlindDetectConfig.getInstance().setRecordLatch(motionDetectInfo,
                    delaySeconds);
            break;
        case 109:
            alarmOutTimeText.setText(delaySeconds + second);
            BlindDetectConfig.getInstance().setAlarmOutLatch(motionDetectInfo,
                    delaySeconds);
            break;
        }
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
      View view = inflater
                .inflate(R.layout.blinddetect_config, container, false);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        updateViews();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so channelNames and alarmChannelNames
        // exist when updateViews runs.
        readArguments();
    }

    /**
     * When removed, only the progress dialog is dismissed and the result is dropped. Otherwise
     * the config and alarm channel names are replaced even on failure. clearConfig then nulls the
     * config and the error is shown.
     */
    @Override
    public void onGetShelterConfig(final int result, LoginHandle handle,int chl, final CFG_SHELTER_INFO motionConfig) {
        if (!isAdded()) {
            hindProgressDialog();
            return;
        } else {
            motionDetectInfo = motionConfig;
            // chl replaces the alarm-output count, and the labels are rebuilt the same way
            // readArguments builds them.
            alarmChannelCount = chl;
            alarmChannelNames = new String[alarmChannelCount];
            for (int i = 0; i < alarmChannelCount; i++) {
                String item = getString(R.string.remote_chn_num)
                        + " "
                        + String.format("%02d", (i + 1));

                alarmChannelNames[i] = item;
            }
            if (result == 0) {
                updateViews();
            } else {
                clearConfig();
                showToast(ErrorMessages.getErrorString(
                        20003, getActivity()));
            }
            hindProgressDialog();
        }
    }

    /**
     * requestCode picks the target as set by the chooser that was opened. Cases 101, 102 and 112
     * use selectedIndices and write the config straight away, so they need motionDetectInfo to be
     * non-null. Case 100 uses only index.
     */
    public void onChannelSelected(int requestCode, int[] selectedIndices,
            int index) {
        switch (requestCode) {

        case 112:
            CFG_ALARM_MSG_HANDLE handle = motionDetectInfo.stuEventHandler;
            // The existing mask is passed along with the new indices. abSnapshot is set only when
            // at least one channel was chosen, and it is never cleared here.
            handle.dwSnapshot = DataUtils.indicesToBitmask(selectedIndices,
                    handle.dwSnapshot);
            if (selectedIndices.length > 0) {
                handle.abSnapshot = true;
            }
            showSnapChannels(selectedIndices);
            break;
        case 100:
            // Stays up until onGetShelterConfig dismisses it.
            showProgressDialog(R.string.common_msg_get_cfg, false);
            channelIndex = index;
            // index is used to look up channelNames with no range check.
            channelChooseText.setText(channelNames[channelIndex]);
            BlindDetectConfig.getInstance().requestShelterInfo(device,
                    channelIndex, this);
            break;
        case 101:
            // onRecordChannelSelected
            BlindDetectConfig.getInstance().setRecordMask(motionDetectInfo,
                    selectedIndices);
            recordChannelText.setText(joinChannelNames(selectedIndices,
                    channelNames));
            break;
        case 102:
            // onAlarmOutChannelSelected
            BlindDetectConfig.getInstance().setAlarmOutMask(motionDetectInfo,
                    selectedIndices);
            alarmOutChannelText.setText(joinChannelNames(selectedIndices,
                    alarmChannelNames));
            break;
        }
    }

    /**
     * Expects at least 42 strings in the order openTimeSchedule writes them; fewer throws
     * IndexOutOfBoundsException. With a null list the 7 by 6 array still goes to setTimeSection,
     * but every entry is null.
     */
    public void saveTimeSections(ArrayList<String> timeSections) {
        CFG_TIME_SECTION[][] schedule = new CFG_TIME_SECTION[7][6];
        if (timeSections != null) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String timeSection = timeSections.get(i * 6 + j);
                    schedule[i][j] = parseTimeSection(timeSection);
                }
            }
        }
        BlindDetectConfig.getInstance().setTimeSection(motionDetectInfo,
                schedule);
    }

}
