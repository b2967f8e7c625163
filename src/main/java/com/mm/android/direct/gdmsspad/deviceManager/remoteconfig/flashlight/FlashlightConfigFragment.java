/*
 * Lets the user edit an alarm-light configuration for one device: turn it on or off, pick
 * weekdays, and set one daily time range. initData reads the device id and a CFG_FLASH_LIGHT from
 * the arguments, and refreshView then fills the screen from that object. The weekday and time
 * pickers are pushed as child fragments. They report back through setUsefulDays and setTimeRange,
 * which write straight into the same config object. Save sends that object through ConfigManager,
 * and onConfigSaved ends the save; the listener is registered in initData and removed in
 * onDestroy.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DateSettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.WeekdayChooseFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.config.ConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;

/**
 * Every edit changes flashLightConfig in place, so the object sent on save holds all changes made
 * since the screen opened.
 */
public class FlashlightConfigFragment extends BaseFragment implements View.OnClickListener, ConfigManager.ConfigListener {

    private CFG_FLASH_LIGHT flashLightConfig;
    private DeviceInfo      device;

    private String[]        weekNames;

    private ImageView       enableBtn;

    private RelativeLayout  dateLayout;
    private TextView        dateText;

    private RelativeLayout  timeLayout;
    private TextView        timeText;

    /**
     * Set only through newInstance; goBack uses it to hand listener registration back to the list
     * screen this fragment was opened from.
     */
    private Fragment        callerFragment;
    
    /**
     * Guards against a second setConfig call while one is still pending; saveConfig sets it and
     * onConfigSaved clears it.
     */
    private boolean saving = false;

    /**
     * A day counts as chosen only when the mask of its first time section equals exactly 0x1; any
     * other value, including other set bits, leaves it out. For example, masks 1,0,0,1,0,0,0 give
     * [0, 3].
     */
    private ArrayList<Integer> getUsefulDays(CFG_TIME_SECTION[][] stuTimeSection) {
        ArrayList<Integer> usefulDays = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            if (stuTimeSection[i][0].dwRecordMask == 0x1) {
                usefulDays.add(i);
            }
        }
        return usefulDays;
    }

    private void initData() {
        // Registered here and removed in onDestroy, so onConfigSaved is only delivered while this
        // fragment exists.
        ConfigManager.getInstance().addListener(this);
        int deviceId = getArguments().getInt("deviceId", -1);
        device = DeviceManager.getInstance().getDeviceById(deviceId);
        flashLightConfig = (CFG_FLASH_LIGHT) getArguments().getSerializable("flashLightInfo");
        weekNames = getResources().getStringArray(R.array.week_short);
    }

    private void initViews(View view) {
        TextView centerTitleView = (TextView) view.findViewById(R.id.title_center);
        centerTitleView.setText(R.string.remote_type_alarm_light);
        ImageView leftBtn = (ImageView) view.findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(this);
        ImageView rightBtn = (ImageView) view.findViewById(R.id.title_right_image);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.title_save_btn);
        rightBtn.setOnClickListener(this);

        enableBtn = (ImageView) view.findViewById(R.id.enable_btn);
        view.findViewById(R.id.enable_layout).setOnClickListener(this);
        dateLayout = (RelativeLayout) view.findViewById(R.id.date_choose);
        dateText = (TextView) view.findViewById(R.id.date_text);
        dateLayout.setOnClickListener(this);
        timeLayout = (RelativeLayout) view.findViewById(R.id.time_choose);
        timeText = (TextView) view.findViewById(R.id.time_text);
        timeLayout.setOnClickListener(this);

    }

    /**
     * The null check lets the screen open with empty fields when no config was passed. Only the
     * first section of day 0 is shown, because setTimeRange keeps every day's first section the
     * same.
     */
    private void refreshView() {
        if (flashLightConfig != null) {
            dateText.setText(buildWeekSummary());
            enableBtn.setSelected(flashLightConfig.bEnable);
            String timeStr = TimeUtils.formatTimeSection(flashLightConfig.stuTimeSection[0][0]);
            timeText.setText(timeStr);
        }
    }

    public static FlashlightConfigFragment newInstance(Fragment callerFragment) {
        FlashlightConfigFragment flashlightConfigFragment = new FlashlightConfigFragment();
        flashlightConfigFragment.callerFragment = callerFragment;
        return flashlightConfigFragment;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flashlight_config, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout through onCreateChildView. Data must be loaded before
        // views are bound, and views must exist before refreshView writes into them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initData();
        initViews(view);
        refreshView();
        return view;
    }

    @Override
    public void handleMessege(Message msg) {

    }

    /**
     * The picker is added on top of the right_fragment container rather than replacing it, so this
     * screen and its edits stay alive underneath. commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.right_fragment, fragment);
        transaction.addToBackStack(FlashlightConfigFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    private void goBack() {
        // The list screen gets its listeners back before this fragment is popped.
        if (callerFragment != null && callerFragment instanceof TeleConfigListFragment) {
            ((TeleConfigListFragment) callerFragment).registerListeners();
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Each chosen day is followed by the comma string, except index 6. For example, with days 0, 2
     * and 6 chosen the result is weekNames[0] + comma + weekNames[2] + comma + weekNames[6].
     * Returns an empty string when there is no config.
     */
    private String buildWeekSummary() {
        StringBuffer sb = new StringBuffer();
        if (flashLightConfig == null) {
            return sb.toString();
        } else {
            for (int i = 0; i < 7; i++) {
                if (flashLightConfig.stuTimeSection[i][0].dwRecordMask == 0x1) {
                    if (i == 6) {
                        sb.append(weekNames[i]);
                    } else {
                        sb.append(weekNames[i] + getString(R.string.common_title_comma));
                    }
                }

            }
            return sb.toString();
        }
    }

    /**
     * The button's selected state is the source of truth; the config flag is forced to match it on
     * every toggle.
     */
    private void toggleEnable() {
        if (enableBtn.isSelected()) {
            enableBtn.setSelected(false);
            flashLightConfig.bEnable = false;
        } else {
            enableBtn.setSelected(true);
            flashLightConfig.bEnable = true;
        }
    }

    private void openWeekChooser() {
        Bundle args = new Bundle();
        // type 2 is passed unchanged to the weekday chooser; the chosen days come back through
        // setUsefulDays.
        args.putIntegerArrayList("usefulDays", getUsefulDays(flashLightConfig.stuTimeSection));
        args.putInt("type", 2);
        Fragment fragment = WeekdayChooseFragment.newInstance(this);
        fragment.setArguments(args);
        addFragment(fragment);
    }

    private void openTimeSetting() {
        Bundle args = new Bundle();
        // The picker receives the text currently shown, so it starts from the last range set with
        // setTimeRange.
        args.putString("time", timeText.getText().toString());
        Fragment fragment = DateSettingFragment.newInstance(this);
        fragment.setArguments(args);
        addFragment(fragment);
    }

    private void saveConfig() {
    	if (!saving) {
    		saving = true;
    		// The dialog stays up until onConfigSaved hides it.
    		showProgressDialog(R.string.common_msg_save_cfg, false);
    		ConfigManager.getInstance().setConfig(device, 0, "FlashLight",
                    flashLightConfig);
    	}
    }

    /**
     * Expects "H:M:S-H:M:S", for example "08:00:00-18:30:00". That gives begin 8, 0, 0 and end 18,
     * 30, 0, copied into the first section of all seven days. The text is shown before parsing, so
     * the label changes even if parsing fails.
     */
    public void setTimeRange(int chn, String timeRange) {
        timeText.setText(timeRange);
        String[] timeParts = timeRange.split("-");
        String startTimeStr = timeParts[0];
        String endTimeStr = timeParts[1];
        String[] start = startTimeStr.split(":");
        String[] end = endTimeStr.split(":");
        CFG_TIME_SECTION[][] stuTimeSection = flashLightConfig.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            stuTimeSection[i][0].nBeginHour = Integer.valueOf(start[0]);
            stuTimeSection[i][0].nBeginMin = Integer.valueOf(start[1]);
            stuTimeSection[i][0].nBeginSec = Integer.valueOf(start[2]);
            stuTimeSection[i][0].nEndHour = Integer.valueOf(end[0]);
            stuTimeSection[i][0].nEndMin = Integer.valueOf(end[1]);
            stuTimeSection[i][0].nEndSec = Integer.valueOf(end[2]);
        }
    }

    /**
     * Rewrites the mask of every day, not just the ones that changed: chosen days get 0x1 and all
     * others get 0. The summary is then rebuilt from the new masks.
     */
    public void setUsefulDays(ArrayList<Integer> usefulDays) {
        for (int i = 0; i < 7; i++) {
            if (usefulDays.contains(i)) {
                flashLightConfig.stuTimeSection[i][0].dwRecordMask = 0x1;
            } else {
                flashLightConfig.stuTimeSection[i][0].dwRecordMask = 0;
            }
        }
        dateText.setText(buildWeekSummary());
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
        case R.id.enable_layout:
            toggleEnable();
            break;
        case R.id.date_choose:
            openWeekChooser();
            break;
        case R.id.time_choose:
            openTimeSetting();
            break;
        default:
            break;
        }
    }

    @Override
    public void onGetConfig(int id, int type, Object info) {

    }

    @Override
    public void onConfigSaved(int msg) {
        // Zero means success; any other result shows the message looked up for code 20004,
        // whatever the actual code.
        if (msg == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorMessages.getErrorMessage(20004, getActivity()));
        }
        hindProgressDialog();
        // Cleared only after the dialog is hidden, so a new save can start once the user sees the
        // result.
        saving = false;
    }

    @Override
    public void onDestroy() {
        ConfigManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
