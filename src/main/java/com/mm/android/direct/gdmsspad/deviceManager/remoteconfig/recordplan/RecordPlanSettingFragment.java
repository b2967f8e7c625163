/*
 * Edits a weekly recording plan one day at a time: six rows per day, each with a time range and
 * switches for normal, motion and alarm recording, all written into
 * recordInfo.stuTimeSection[selectedDay]. After each edit, copySelectedDays mirrors the whole day
 * onto any days picked in the copy picker, so those days follow the shown day until another day is
 * selected. Sub-pages for picking the day, the copy days and a row's time report back through
 * onDaySelected, onWeekdaysChosen and onTimeChanged. Saving sends the plan to the device through
 * RecordConfigManager, and going back hands recordInfo to the RecordPlanConfigFragment that opened
 * this page.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DateSettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.WeekdayChooseFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.logic.utility.TimeUtils;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.record.RecordConfigManager;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

/** 录像计划设置页 */
public class RecordPlanSettingFragment extends BaseFragment implements RecordConfigManager.RecordConfigListener
{
    /**
     * Each of these id arrays has six entries, and entry i across all of them belongs to row i,
     * matching the six sections per day.
     */
    private static final int[] timeLayoutIds =
    { R.id.detect_time1_layout, R.id.detect_time2_layout, R.id.detect_time3_layout, R.id.detect_time4_layout,
            R.id.detect_time5_layout, R.id.detect_time6_layout };
    
    private static final int[] timeIds =
    { R.id.detect_time1, R.id.detect_time2, R.id.detect_time3, R.id.detect_time4, R.id.detect_time5,
            R.id.detect_time6 };
    private static final int[] timeTextIds =
    { R.id.detect_time1_text, R.id.detect_time2_text, R.id.detect_time3_text, R.id.detect_time4_text,
            R.id.detect_time5_text, R.id.detect_time6_text };
    private static final int[] normalIds =
    { R.id.time1_normal, R.id.time2_normal, R.id.time3_normal, R.id.time4_normal, R.id.time5_normal, R.id.time6_normal };
    private static final int[] motionIds =
    { R.id.time1_motion, R.id.time2_motion, R.id.time3_motion, R.id.time4_motion, R.id.time5_motion, R.id.time6_motion };
    private static final int[] alarmIds =
    { R.id.time1_alarm, R.id.time2_alarm, R.id.time3_alarm, R.id.time4_alarm, R.id.time5_alarm, R.id.time6_alarm };
    
    /**
     * Filled by initViews from the id arrays and indexed by row.
     */
    private View[] timeLayouts = new View[6];
    private TextView[] timeTexts = new TextView[6];
    private TextView[] timeLabels = new TextView[6];
    private TextView[] normalSwitches = new TextView[6];
    private TextView[] motionSwitches = new TextView[6];
    private TextView[] alarmSwitches = new TextView[6];
    
    private TextView dateText;
    private RelativeLayout dateLayout;
    private View copyLayout;
    private TextView copyText;
    
    /**
     * The day being edited, 0 to 6; it indexes both stuTimeSection and weekNames.
     */
    private int selectedDay;
    /**
     * Days the current day is copied onto. It is null until a copy choice is made and is emptied
     * when another day is selected.
     */
    private ArrayList<Integer> selectedDays;
    
    private String[] weekNames;
    
    private CFG_RECORD_INFO recordInfo;
    /**
     * Set only by newInstance; goBack reports the edited plan to it.
     */
    private Fragment parentFragment;
    
    private DeviceInfo deviceInfo;
    private int channelNum;
    
    public static Fragment newInstance(Fragment parentFragment)
    {
        Fragment fragment = new RecordPlanSettingFragment();
        ((RecordPlanSettingFragment) fragment).parentFragment = parentFragment;
        return fragment;
    }
    
    /** 获取传入的计划信息 */
    private void loadData()
    {
        // Reads the keys written by RecordPlanConfigFragment.openSettingPage.
        int deviceId = getArguments().getInt("deviceId", -1);
        deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
        
        channelNum = getArguments().getInt("channelNum", 0);
        recordInfo = (CFG_RECORD_INFO) getArguments().getSerializable("time");
        weekNames = getResources().getStringArray(R.array.week_short);
        
        // Editing starts on the first day of the week_short array.
        selectedDay = 0;
        showDay(selectedDay);
    }
    
    /** 设置Switch的状态 */
    private void setSwitches(int index, CFG_TIME_SECTION section)
    {
        // Uses the same bit meanings as RecordPlanConfigFragment.parseTimeSlot: 4 is normal, 1
        // motion and 2 alarm.
        setSwitchState(normalSwitches[index], (section.dwRecordMask & 4) != 0);
        setSwitchState(motionSwitches[index], (section.dwRecordMask & 1) != 0);
        setSwitchState(alarmSwitches[index], (section.dwRecordMask & 2) != 0);
    }
    
    /** 获取所有按钮的引用 */
    private void initViews(View view)
    {
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.remote_record);
        
        ImageView backImage = (ImageView) view.findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
        
        ImageView saveImage = (ImageView) view.findViewById(R.id.title_right_image);
        saveImage.setBackgroundResource(R.drawable.title_save_btn);
        saveImage.setVisibility(View.VISIBLE);
        saveImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveConfig();
            }
        });
        
        dateText = (TextView) view.findViewById(R.id.detect_date);
        dateLayout = (RelativeLayout) view.findViewById(R.id.detect_date_layout);
        dateLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDayPicker(selectedDay);
            }
        });
        
        copyText = (TextView) view.findViewById(R.id.detect_copy);
        copyLayout = view.findViewById(R.id.detect_copy_layout);
        copyLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCopyPicker(selectedDay);
            }
        });
        
        for (int i = 0; i < 6; i++)
        {
            // Captured by the row's listeners so each one acts on its own row.
            final int index = i;
            timeLayouts[index] = view.findViewById(timeLayoutIds[index]);
            
            timeTexts[index] = (TextView) view.findViewById(timeIds[index]);
            timeLabels[index] = (TextView) view.findViewById(timeTextIds[index]);
            
            normalSwitches[index] = (TextView) view.findViewById(normalIds[index]);
            motionSwitches[index] = (TextView) view.findViewById(motionIds[index]);
            alarmSwitches[index] = (TextView) view.findViewById(alarmIds[index]);
            
            normalSwitches[index].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The order matters: toggleSwitch updates the tag, updateSection reads the
                    // tags into the mask, and only then is the updated day copied.
                    toggleSwitch((TextView) v);
                    updateSection(index);
                    copySelectedDays();
                }
            });
            motionSwitches[index].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleSwitch((TextView) v);
                    updateSection(index);
                    copySelectedDays();
                }
            });
            alarmSwitches[index].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleSwitch((TextView) v);
                    updateSection(index);
                    copySelectedDays();
                }
            });
            
            // Appends the row number, 1 to 6, to the label text from the layout.
            timeLabels[index].setText(timeLabels[index].getText() + " " + (index + 1));
            
            timeLayouts[index].setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the row's shown text as the starting value. The new time arrives
                    // later through onTimeChanged, which copies again.
                    String time = timeTexts[index].getText().toString();
                    showDateSetting(index, time);
                    copySelectedDays();
                }
            });
        }
    }
    
    /** 切换switch按钮的状态 */
    private void toggleSwitch(TextView switchButton)
    {
        // Any tag other than "off" turns the switch off. The tag must already be set, which
        // showDay does through setSwitchState during loadData.
        boolean checked = switchButton.getTag().equals("off");
        setSwitchState(switchButton, checked);
    }
    
    /** 设置switch按钮的状态 */
    private void setSwitchState(TextView switchButton, boolean checked)
    {
        // The tag string is the switch's only state, and updateSection reads it back.
        switchButton.setTag(checked ? "on" : "off");
        int resId = checked ? R.drawable.devicemanager_check_on : R.drawable.devicemanager_check_off;
        switchButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
    
    /** 将当前数据复制到所有选中项 */
    private void copySelectedDays()
    {
        // For every chosen day other than the current one, all seven fields of each of its six
        // sections are overwritten from the current day. For example, with selectedDay 0 and
        // selectedDays [0, 2, 4], days 2 and 4 become copies of day 0 and day 0 is skipped.
        if (selectedDays != null)
        {
            for (int i = 0; i < selectedDays.size(); i++)
            {
                // The Integer unboxes to int here, so values are compared, not references.
                if (selectedDays.get(i) != selectedDay)
                {
                    for (int j = 0; j < 6; j++)
                    {
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].dwRecordMask =
                                recordInfo.stuTimeSection[selectedDay][j].dwRecordMask;
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].nBeginHour =
                                recordInfo.stuTimeSection[selectedDay][j].nBeginHour;
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].nBeginMin =
                                recordInfo.stuTimeSection[selectedDay][j].nBeginMin;
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].nBeginSec =
                                recordInfo.stuTimeSection[selectedDay][j].nBeginSec;
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].nEndHour =
                                recordInfo.stuTimeSection[selectedDay][j].nEndHour;
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].nEndMin =
                                recordInfo.stuTimeSection[selectedDay][j].nEndMin;
                        recordInfo.stuTimeSection[selectedDays.get(i)][j].nEndSec =
                                recordInfo.stuTimeSection[selectedDay][j].nEndSec;
                    }
                }
            }
        }
    }
    
    /** 保存时间设置 */
    private void saveTimeRange(int index, String timeString)
    {
        // 00:00:00-23:59:59
        String[] times = timeString.split("-");
        // Expects two "HH:MM:SS" parts joined by "-". For example, "08:30:00-17:00:00" sets begin
        // 8, 30, 0 and end 17, 0, 0. Text without a "-" or without three numeric parts on each
        // side throws.
        String[] time0 = times[0].split(":");
        String[] time1 = times[1].split(":");
        recordInfo.stuTimeSection[selectedDay][index].nBeginHour = Integer.valueOf(time0[0]);
        recordInfo.stuTimeSection[selectedDay][index].nBeginMin = Integer.valueOf(time0[1]);
        recordInfo.stuTimeSection[selectedDay][index].nBeginSec = Integer.valueOf(time0[2]);
        recordInfo.stuTimeSection[selectedDay][index].nEndHour = Integer.valueOf(time1[0]);
        recordInfo.stuTimeSection[selectedDay][index].nEndMin = Integer.valueOf(time1[1]);
        recordInfo.stuTimeSection[selectedDay][index].nEndSec = Integer.valueOf(time1[2]);
    }
    
    private void showFragment(Fragment fragment)
    {
        // Added over R.id.right_fragment on the back stack, so closing the sub-page returns here.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(RecordPlanSettingFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    @Override
    public void handleMessege(Message msg)
    {
        
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.record_plan_setting, container, false);
        return view;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run before loadData, because showDay writes into the views and sets the
        // switch tags that clicks depend on.
        initViews(view);
        loadData();
        return view;
    }
    
    private void goBack()
    {
        // The edited plan is handed back before the page is popped, so the config page redraws
        // with it; edits that were never saved are passed back too.
        if (parentFragment != null && parentFragment instanceof RecordPlanConfigFragment)
        {
            ((RecordPlanConfigFragment) parentFragment).onRecordInfoChanged(recordInfo);
        }
        getFragmentManager().popBackStack();
    }
    
    /** 显示一天的各个时间段的设置情况 */
    private void showDay(int position)
    {
        dateText.setText(weekNames[position]);
        // Only refreshes views from the stored sections and changes no data.
        CFG_TIME_SECTION[] dayTimes = recordInfo.stuTimeSection[position];
        for (int i = 0; i < 6; i++)
        {
            setSwitches(i, dayTimes[i]);
            
            timeTexts[i].setText(TimeUtils.formatTimeSection(dayTimes[i]));
        }
    }
    
    /** 显示时间设置页 */
    private void showDateSetting(int index, String time)
    {
        Bundle bundle = new Bundle();
        // onTimeChanged takes a row index and time text in the same form.
        bundle.putInt("index", index);
        bundle.putString("time", time);
        Fragment dateSetting = DateSettingFragment.newInstance(this);
        dateSetting.setArguments(bundle);
        showFragment(dateSetting);
    }
    
    /** 保存录像配置 */
    private void saveConfig()
    {
        // The dialog stays up until onSetRecordConfig closes it.
        showProgressDialog(R.string.common_msg_save_cfg, false);
        // Sends the whole plan for channelNum. The outcome arrives in onSetRecordConfig.
        RecordConfigManager.getInstance().setRecordConfig(deviceInfo, channelNum, recordInfo, this);
    }
    
    private void updateSection(int index)
    {
        // Reads the tags back, where "on" means enabled.
        boolean isNormal = normalSwitches[index].getTag().equals("on");
        boolean isMotion = motionSwitches[index].getTag().equals("on");
        boolean isAlarm = alarmSwitches[index].getTag().equals("on");
        int normal = isNormal ? 1 : 0;
        int motion = isMotion ? 1 : 0;
        int alarm = isAlarm ? 1 : 0;
        CFG_TIME_SECTION section = recordInfo.stuTimeSection[selectedDay][index];
        // Each line sets or clears one bit and leaves the others unchanged. For example, mask 5
        // with motion turned off gives 5 & ~1 = 4, and then turning alarm on gives 4 | 2 = 6.
        section.dwRecordMask = (motion != 0) ? (section.dwRecordMask | 1) : (section.dwRecordMask & ~1);
        section.dwRecordMask = (alarm != 0) ? (section.dwRecordMask | 2) : (section.dwRecordMask & ~2);
        section.dwRecordMask = (normal != 0) ? (section.dwRecordMask | 4) : (section.dwRecordMask & ~4);
    }
    
    /** 显示拷贝选择页 */
    private void showCopyPicker(int day)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("index", day);
        // Type 3, with the current day as index, opens the picker for copy targets, whose choice
        // returns through onWeekdaysChosen.
        bundle.putInt("type", 3);
        Fragment copyPicker = WeekdayChooseFragment.newInstance(this);
        copyPicker.setArguments(bundle);
        showFragment(copyPicker);
    }
    
    /** 显示选择星期几页 */
    private void showDayPicker(int day)
    {
        Bundle bundle = new Bundle();
        
        ArrayList<Integer> days = new ArrayList<Integer>();
        days.add(day);
        bundle.putIntegerArrayList("usefulDays", days);
        // Type 1 opens single-day selection, with the current day marked in usefulDays.
        bundle.putInt("type", 1);
        Fragment dayPicker = WeekdayChooseFragment.newInstance(this);
        dayPicker.setArguments(bundle);
        showFragment(dayPicker);
    }
    
    /** 设置结果的处理 */
    @Override
    public void onSetRecordConfig(int result)
    {
        // 0 is success and -2147483623 is shown as a permission message; any other code gets the
        // generic failure text. The dialog closes in every case.
        if (result == 0)
        {
            showToast(R.string.common_msg_save_cfg_success);
        }
        else if (result == -2147483623)
        {
            showToast(getString(R.string.common_msg_no_permission)
                + ","
                + ErrorMessages.getMessage(20003, getActivity()));
        }
        else
        {
            showToast(ErrorMessages.getMessage(20004, getActivity()));
        }
        hindProgressDialog();
    }
    
    public void onDaySelected(int day)
    {
        this.selectedDay = day;
        dateText.setText(weekNames[this.selectedDay]);
        copyText.setText("");
        showDay(this.selectedDay);
        // Clearing the copy targets and their label keeps edits to the new day from spreading to
        // days chosen for the old one.
        if (selectedDays != null)
        {
            selectedDays.clear();
        }
    }
    
    public void onTimeChanged(int index, String time)
    {
        // Updates the row text, stores the parsed range into the current day and mirrors it to the
        // copy targets.
        timeTexts[index].setText(time);
        saveTimeRange(index, time);
        copySelectedDays();
    }
    
    public void onWeekdaysChosen(ArrayList<Integer> selectedDays)
    {
        // Keeps the caller's list; the label lists each chosen day's short name followed by a
        // space.
        this.selectedDays = selectedDays;
        
        // 拷贝日期文本显示
        StringBuffer labels = new StringBuffer();
        for (Integer integer : this.selectedDays)
        {
            labels.append(weekNames[integer] + " ");
        }
        copyText.setText(labels.toString());
        
        // Copies at once, so the chosen days match the current day even without further edits.
        copySelectedDays();
    }
}
