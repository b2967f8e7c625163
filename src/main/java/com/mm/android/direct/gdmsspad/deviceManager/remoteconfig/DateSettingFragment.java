/*
 * Lets the user pick a start and end time of day with two 24-hour pickers and hands the range back
 * to the fragment that opened it. onCreateView themes the inflater, lets the base class build the
 * view, wires the buttons in initViews, and only then runs loadArguments, which needs the pickers
 * to exist. The "time" argument is read as "HH:mm:ss-HH:mm:ss". On confirm the range is checked
 * and rebuilt in the same form with seconds forced to 00 and 59. It is then passed to the target
 * by its concrete type, and the back stack is popped.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanSettingFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.Locale;

/**
 * 设置每周的一天中的一个时间段
 *
 */
public class DateSettingFragment extends BaseFragment {
    
    /**
     * Slot position taken from the "index" argument (0 when absent) and passed back unchanged so
     * the target knows which slot to update.
     */
    private int index;
    
    private TimePicker startPicker;
    private TimePicker endPicker;
    
    private int startHour;
    private int startMinute;
    
    private int endHour;
    private int endMinute;
    
    /**
     * Held only as a field set by newInstance, not in the arguments; when it is null or of no
     * listed type, the OK button just closes the fragment.
     */
    private Fragment targetFragment;
    
    public static DateSettingFragment newInstance(Fragment targetFragment) {
        
        DateSettingFragment fragment = new DateSettingFragment();
        fragment.targetFragment = targetFragment;
        
        return fragment;
    }
    
    //关闭当前Fragment
    private void closeFragment() {
        // The back button also ends here, so leaving that way reports nothing and the target keeps
        // its old time.
        getFragmentManager().popBackStack();
    }
    
    private void initViews(View parent) {
        TextView centerText = (TextView)parent.findViewById(R.id.title_center);
        centerText.setText(R.string.remote_detect_time);
        //标题栏左边的按钮
        ImageView leftBtn = (ImageView)parent.findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        
        startPicker = (TimePicker)parent.findViewById(R.id.timePicker);
        startPicker.setIs24HourView(true);
        
        endPicker = (TimePicker)parent.findViewById(R.id.timePicker2);
        endPicker.setIs24HourView(true);
        
        // Turning off state saving keeps the framework from restoring picker values over the ones
        // loadArguments sets from the arguments.
        startPicker.setSaveEnabled(false);
        endPicker.setSaveEnabled(false);
        
        Button okBtn = (Button)parent.findViewById(R.id.date_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            //确定按钮
            @Override
            public void onClick(View v) {
                
                // Clearing focus commits a value still being typed into a picker field, so the
                // reads below see it.
                startPicker.clearFocus();
                endPicker.clearFocus();
                startPicker.invalidate();
                endPicker.invalidate();
                
                startHour = startPicker.getCurrentHour();
                startMinute = startPicker.getCurrentMinute();
                
                endHour = endPicker.getCurrentHour();
                endMinute = endPicker.getCurrentMinute();
                
                // Example: 08:30 to 08:30 is rejected as zero length, and 23:00 to 01:00 is
                // rejected because a range cannot cross midnight.
                if (!isTimeRangeValid()) {
                    showToast(R.string.pb_time_restrict);
                }else {
                    //根据之前传入的上级Fragment来决定如何处理日期
                    if(targetFragment != null && targetFragment instanceof DetectSettingFragment) {
                        //移动侦测设置的时间选择，直接形成目标格式的字符串
                        String timeRange = String.format(Locale.US, "%02d:%02d:00-%02d:%02d:59", 
                                startHour, startMinute, endHour, endMinute);
                        ((DetectSettingFragment)targetFragment).setTimeRange(index, timeRange);
                    }else if(targetFragment != null && targetFragment instanceof RecordPlanSettingFragment) {
                        //录像计划设置的时间选择，直接形成目标格式的字符串
                        String timeRange = String.format(Locale.US, "%02d:%02d:00-%02d:%02d:59", 
                                startHour, startMinute, endHour, endMinute);
                        ((RecordPlanSettingFragment)targetFragment).onTimeChanged(index, timeRange);
                    }else if(targetFragment != null && targetFragment instanceof FlashlightConfigFragment) {
                        // All three branches build the same string. For example, 8:05 to 17:30
                        // becomes "08:05:00-17:30:59", so the whole end minute is included.
                        String timeRange = String.format(Locale.US, "%02d:%02d:00-%02d:%02d:59", 
                                startHour, startMinute, endHour, endMinute);
                        ((FlashlightConfigFragment)targetFragment).setTimeRange(index, timeRange);
                    }
                    
                    //关闭当前Fragment
                    closeFragment();
                }
                
            }
        });
        
    }
    
    //加载初始数据
    private void loadArguments() {
        
        try {
            // A missing argument, a range without "-" or a non-numeric part throws here and is
            // only printed. The fields and pickers then keep whatever was set before the failure.
            index = getArguments().getInt("index", 0);
            String timeRange = getArguments().getString("time");
            
            // Only hour and minute of each half are used, seconds are ignored: "08:05:00-17:30:59"
            // gives 8, 5, 17, 30.
            String[] times = timeRange.split("-");
            String[] startTimes = times[0].split(":");
            String[] endTimes = times[1].split(":");
            
            startHour = Integer.valueOf(startTimes[0]);
            startMinute = Integer.valueOf(startTimes[1]);
            
            endHour = Integer.valueOf(endTimes[0]);
            endMinute = Integer.valueOf(endTimes[1]);
            
            startPicker.setCurrentHour(startHour);
            startPicker.setCurrentMinute(startMinute);
            
            endPicker.setCurrentHour(endHour);
            endPicker.setCurrentMinute(endMinute);
        }catch(Exception ex) {
            
            ex.printStackTrace();
        }
        
    }
    
    /**
     * 时间段是不是有效
     */
    private boolean isTimeRangeValid() {
        
        // Valid only when end is strictly after start: a positive hour difference, or the same
        // hour with a larger minute. For example, 10:50 to 11:10 gives hour 1 and minute -40,
        // which is valid.
        int hour = endHour - startHour;
        int minute = endMinute - startMinute;
        
        if (hour > 0 || (hour == 0 && minute > 0)) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void handleMessege(Message msg) {

    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        
        View parentView = inflater.inflate(R.layout.date_setting, parent, false);
        
        return parentView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        
        //使用Theme_holo主题
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), R.style.Theme_holo);
        // The cloned inflater carries the themed context into the base class, so the layout
        // inflated in onCreateChildView gets that theme.
        inflater = inflater.cloneInContext(themedContext);
        
        View parentView = super.onCreateView(inflater, parent, savedInstanceState);
        
        initViews(parentView);
        
        // Must run after initViews because it writes into the pickers that initViews looks up.
        loadArguments();
        
        return parentView;
    }
}
