/*
 * Edits a weekly schedule of seven days by six slots, each an enabled flag and a time range, and
 * returns it to the DetectShowFragment that opened it. The "time" argument list is parsed into
 * schedule, and one day is shown at a time in six rows. Child fragments opened in the right pane
 * call back into setTimeRange, selectDay and setCopiedDays: DateSettingFragment edits a slot's
 * range, and WeekdayChooseFragment picks a day or the days to copy to. Edits live only in the row
 * views until save. Save writes the shown day into schedule, copies it to any chosen days,
 * flattens all 42 slots into strings and hands them to the target.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

/**
 * 移动侦测的时间段设置，每天一共6个时间段可以设置
 *
 */
public class DetectSettingFragment extends BaseFragment {
    
    //该类主要用来表示一个时间段，其中包括时间的启用状态和时间字符串
    private class TimeSlot {
        
        /**
         * "1" means on; any other value is shown and saved as off.
         */
        public String enabled = "0";
        /**
         * Range text in the "HH:mm:ss-HH:mm:ss" form that DateSettingFragment reads and writes.
         */
        public String timeRange = null;
    }
    
    //上级Fragment的对象
    private DetectShowFragment targetFragment;
    
    /**
     * Indexed by day 0 to 6, so the week_short array needs at least seven entries.
     */
    private String[] weekNames;
    
    //保存每星期用户设置的时间段
    private TimeSlot schedule[][] = new TimeSlot[7][6];
    
    //把所有时间段的布局作为一个数组来处理
    private View[] canLayouts = new View[6];
    //保存时间的输入框
    private TextView[] canTimes = new TextView[6];
    //保存时间说明的第一个字段
    private TextView[] canNames = new TextView[6];
    //打开或关闭checkbox
    private ImageView[] checkBoxes = new ImageView[6];
    
    /**
     * The four id arrays run in parallel: index i in each names a part of slot row i.
     */
    private static final int[] layoutIds = new int[]{R.id.detect_time1_layout, R.id.detect_time2_layout
        , R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout, R.id.detect_time6_layout};
    
    private static final int[] timeIds = new int[]{R.id.detect_time1, R.id.detect_time2
        , R.id.detect_time3, R.id.detect_time4, R.id.detect_time5, R.id.detect_time6};
    
    private static final int[] textIds = new int[]{R.id.detect_time1_text, R.id.detect_time2_text
        , R.id.detect_time3_text, R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text};
    
    //选择框
    private static final int[] checkIds = new int[]{R.id.detect_time1_check, R.id.detect_time2_check
        , R.id.detect_time3_check, R.id.detect_time4_check, R.id.detect_time5_check, R.id.detect_time6_check};
    
    //当前显示的星期
    private int currentDay;
    
    //日期层
    private View dateLayout;
    
    //星期标题
    private TextView dateText;
    
    //拷贝星期层
    private View copyLayout;
    //复制到日期层
    private TextView copyText;
    
    //保存用户拷贝其他天的设置
    private ArrayList<Integer> selectedDays;
    
    public DetectSettingFragment() {
    }
    
    public static DetectSettingFragment newInstance(DetectShowFragment target) {
        
        DetectSettingFragment fragment = new DetectSettingFragment();
        fragment.targetFragment = target;
        return fragment;
    }
    
    private void loadSchedule() {
        
        // Expects 42 strings in day order: entry i*6+j is day i, slot j.
        ArrayList<String> dateTimes = getArguments().getStringArrayList("time");
        
        //解析每天的时间字符串
        parseSchedule(dateTimes);
        
        weekNames = getResources().getStringArray(R.array.week_short);
        
        //默认显示第一天
        currentDay = 0;
        // Runs after weekNames is loaded because showDay reads the day name from it.
        showDay(currentDay);
    }
    
    private void showFragment(Fragment fragment) {
        
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        //把上层对话框定位在最右边显示
        ft.add(R.id.right_fragment, fragment);
        // Being on the back stack lets the child's own popBackStack remove it and return here;
        // commitAllowingStateLoss lets the commit go ahead even after state was saved.
        ft.addToBackStack(DetectSettingFragment.class.getName());
        ft.commitAllowingStateLoss();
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
                goBack();
            }
        });
        
        //标题栏右边的按钮
        ImageView rightBtn = (ImageView)parent.findViewById(R.id.title_right_image);
        rightBtn.setBackgroundResource(R.drawable.title_save_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                saveSchedule();
            }
        });
        
        //星期的标题等
        dateText = (TextView)parent.findViewById(R.id.detect_date);
        dateLayout = parent.findViewById(R.id.detect_date_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                openDayPicker(currentDay);
            }
        });
        
        copyText = (TextView)parent.findViewById(R.id.detect_copy);
        copyLayout = parent.findViewById(R.id.detect_copy_layout);
        copyLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                openCopyPicker(currentDay);
            }
        });
        
        for (int i = 0; i < 6; i++) {
            
            canLayouts[i] = parent.findViewById(layoutIds[i]);
            canTimes[i] = (TextView)parent.findViewById(timeIds[i]);
            canNames[i] = (TextView)parent.findViewById(textIds[i]);
            checkBoxes[i] = (ImageView)parent.findViewById(checkIds[i]);
            checkBoxes[i].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    toggleCheck((ImageView)v);
                }
            });
            
            // Appends the slot number 1 to 6 to the label already in the layout, for example
            // "<label> 3".
            canNames[i].setText(canNames[i].getText() + " " + (i+1));
            
            //记录点击的是第几个时间段
            final int index = i;
            canLayouts[i].setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // Sends the range currently shown in the row, including unsaved edits, not the
                    // value stored in schedule.
                    String timeRange = canTimes[index].getText().toString();
                    //打开相应的时间段
                    openDateSetting(index, timeRange);
                }
            });
        }
    }
    
    private void toggleCheck(ImageView check) {
        
        // Relies on the tag that setCheckState gives each box during showDay; the tag, not the
        // selected state, is what saveSchedule reads.
        if(check.getTag().equals("off")) {
            check.setTag("on");
            check.setSelected(true);
        }else {
            check.setTag("off");
            check.setSelected(false);
        }
    }
    
    private void setCheckState(ImageView check, String state) {
        
        if (state.equals("1")) {
            check.setTag("on");
            check.setSelected(true);
        }else {
            check.setTag("off");
            check.setSelected(false);
        }
    }
    
    //保存设置的时间段
    private void saveSchedule() {
        
        // Only the displayed day takes its values from the rows; other days keep what schedule
        // already holds.
        TimeSlot[] daySchedule = schedule[currentDay];
        for(int i = 0; i < 6; i++) {
            
            if (checkBoxes[i].getTag().equals("on")) {
                daySchedule[i].enabled = "1";
            }else {
                daySchedule[i].enabled = "0";
            }
            
            daySchedule[i].timeRange = canTimes[i].getText().toString();
        }
        
        //还需要应用到已选中的天中去
        if (selectedDays != null) {
            for(Integer day : selectedDays) {
                // Copies the values rather than the TimeSlot objects, so days stay independent;
                // the current day is skipped.
                if (day != currentDay) {
                    
                    TimeSlot[] timeSlots = schedule[day];
                    
                    for (int i = 0; i < 6; i++) {
                        timeSlots[i].enabled = daySchedule[i].enabled;
                        timeSlots[i].timeRange = daySchedule[i].timeRange;
                    }
                }
            }
        }
        
        //把所有天的时间字符串都保存在arraylist中，并传递给上层fragment
        ArrayList<String> dateTimes = new ArrayList<String>();
        
        for (int i = 0; i < 7; i++) {
            
            for (int j = 0; j < 6; j++) {
                TimeSlot timeSlot = schedule[i][j];
                // Example: "1" and "08:00:00-17:59:59" become "1 08:00:00-17:59:59", the same form
                // parseSchedule splits on the space.
                String eachTime = timeSlot.enabled + " " + timeSlot.timeRange;
                dateTimes.add(eachTime);
            }
        }
        
        //传递给上级Fragment处理
        if (targetFragment != null && targetFragment instanceof DetectShowFragment) {
            // The field is already typed DetectShowFragment, so the instanceof test only guards
            // against null.
            targetFragment.setTimes(dateTimes);
        }
        
        //点击保存之后就关闭本窗口
        goBack();
    }
    
    private void showDay(int day) {
        
        dateText.setText(weekNames[day]);
        
        TimeSlot[] daySchedule = schedule[day];
        for (int j = 0; j < 6; j++) {
            
            // Resets each row's box and text from schedule, which drops any unsaved edits in the
            // rows.
            setCheckState(checkBoxes[j], daySchedule[j].enabled);
            canTimes[j].setText(daySchedule[j].timeRange);
        }
    }
    
    //Time Layout点击之后打开对应的Fragment
    private void openDateSetting(int index, String timeRange) {
        
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("time", timeRange);
        
        DateSettingFragment fragment = DateSettingFragment.newInstance(this);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }
    
    private void parseSchedule(ArrayList<String> dateTimes) {
        
        if (dateTimes != null) {
            
            for(int i = 0; i < 7; i++) {
                
                for(int j = 0; j < 6; j++) {
                    // Fewer than 42 entries throws here. split(" ") keeps only the text up to the
                    // next space as the range, so a range must contain no spaces.
                    String dateTime = dateTimes.get(i * 6 + j);
                    
                    TimeSlot timeSlot = new TimeSlot();
                    String[] parts = dateTime.split(" ");
                    timeSlot.enabled = parts[0];
                    timeSlot.timeRange = parts[1];
                    
                    schedule[i][j] = timeSlot;
                }
            }
        }
    }
    
    private void goBack() {
        getFragmentManager().popBackStack();
    }
    
    //表示用哪种方式打开星期选择
    private static final int CHOOSE_TYPE_FOR_SINGLE = 1;
    private static final int CHOOSE_TYPE_FOR_COPY = 3;

    //打开星期选择，选择要显示哪一天的设置
    private void openDayPicker(int day) {
        
        Bundle bundle = new Bundle();
        //可用日期
        ArrayList<Integer> usefulDays = new ArrayList<Integer>();
        // Only the current day is passed as "usefulDays".
        usefulDays.add(day);
        bundle.putIntegerArrayList("usefulDays", usefulDays);
        bundle.putInt("type", CHOOSE_TYPE_FOR_SINGLE);
        
        Fragment fragment = WeekdayChooseFragment.newInstance(this);
        fragment.setArguments(bundle);
        
        showFragment(fragment);
    }
    
    //把当前这天的时间设置应用到什么地方
    private void openCopyPicker(int day) {
        
        Bundle bundle = new Bundle();
        //拷贝不需要可用日期
        bundle.putInt("index", day);
        // Passed as "type" so WeekdayChooseFragment knows which mode it was opened in; the copy
        // mode sends the current day as "index" instead of a usefulDays list.
        bundle.putInt("type", CHOOSE_TYPE_FOR_COPY);
        
        Fragment fragment = WeekdayChooseFragment.newInstance(this);
        fragment.setArguments(bundle);
        
        showFragment(fragment);
    }
    
    //从上层对话框中传递过来的选择对象
    public void selectDay(int day) {
        
        // Redraws from schedule, so unsaved edits on the previous day are not kept. The copy
        // label and selectedDays are both cleared, so the next save copies to no other day.
        currentDay = day;
        selectedDays = null;
        dateText.setText(weekNames[currentDay]);
        //清空复制到的日期
        copyText.setText("");
        
        //显示对应day的设置
        showDay(currentDay);
    }
    
    //时间段数据的变化通知
    public void setTimeRange(int index, String timeRange) {
        
        // Changes only the row and turns its slot on; schedule itself changes only when saved.
        canTimes[index].setText(timeRange);
        setCheckState(checkBoxes[index], "1");
    }

    public void setCopiedDays(ArrayList<Integer> selectedDays) {
        
        //记录到用户选择的星期中去
        this.selectedDays = selectedDays;
        
        //在界面上显示
        StringBuffer buffer = new StringBuffer();
        // Each chosen day's short name followed by a space; the list must not be null and is kept
        // by reference for saveSchedule.
        for (Integer day : selectedDays) {
            buffer.append(weekNames[day] + " ");
        }
        
        copyText.setText(buffer.toString());
    }
    
    @Override
    public void handleMessege(Message msg) {

    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        
        View parentView = inflater.inflate(R.layout.detect_setting, parent, false);
        
        return parentView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        
        View parentView = super.onCreateView(inflater, parent, savedInstanceState);
        
        initViews(parentView);
        
        // Runs after initViews because showDay writes into the rows and labels that initViews
        // looks up.
        loadSchedule();
        
        return parentView;
    }
}
