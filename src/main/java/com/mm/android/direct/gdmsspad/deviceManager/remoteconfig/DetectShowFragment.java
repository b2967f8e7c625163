/*
 * Shows a weekly detection schedule read-only and hands it back to the fragment that opened it.
 * The schedule arrives as a flat list of strings under the "time" argument, six slots per day for
 * seven days. parseTimePeriod turns each enabled slot into a TimePeriod, and the periods are
 * grouped under each weekday label in an ordered map that DetectView draws. The edit button pushes
 * DetectSettingFragment with the same list and this fragment as its parent, and setTimes replaces
 * the list and redraws it. Back forwards the current list to the parent through a type-specific
 * method and pops the back stack.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePeriod;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePoint;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DetectShowFragment extends BaseFragment {

    /**
     * Drawing target for the grouped schedule; it is set in initViews and must exist before
     * loadTimes or setTimes runs.
     */
    private DetectView detectView;

    /**
     * Receives the final list on back. It is kept only in this field, not in the arguments, so a
     * fragment built any other way than newInstance has none, and back only pops the stack.
     */
    private Fragment parentFragment;
    
    /**
     * Maps each weekday short name to that day's enabled periods; LinkedHashMap keeps the days in
     * array order for the view.
     */
    private LinkedHashMap<String, List<TimePeriod>> timesByDay;
    /**
     * Raw flat schedule of 42 expected entries, where entry i * 6 + p is slot p of day i; this is
     * the list applyAndClose hands back.
     */
    private ArrayList<String> times;

    public static DetectShowFragment newInstance(Fragment parentFragment) {
        DetectShowFragment fragment = new DetectShowFragment();
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must come first because loadTimes writes into detectView.
        initViews(view);
        loadTimes();
        return view;
    }

    private void loadTimes() {
        // Without a "time" list nothing is drawn and times stays null, which back then forwards as
        // is.
        times = getArguments().getStringArrayList("time");
        
        if (null != times) {
            String[] weeks = getResources().getStringArray(R.array.week_short);
            timesByDay = new LinkedHashMap<String, List<TimePeriod>>();
            // Needs at least 42 entries and seven week labels, or the indexing throws; for
            // example, slot 2 of day 1 reads entry 8.
            for (int i = 0; i < 7; i++) {
                List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
                for (int p = 0; p < 6; p++) {
                    TimePeriod timePeriod = parseTimePeriod(times.get(i * 6 + p));
                    // Disabled slots parse to null and are dropped, so a day can map to an empty
                    // list.
                    if (null != timePeriod) {
                        timePeriods.add(timePeriod);
                    }
                }
                
                timesByDay.put(weeks[i], timePeriods);
            }
            
            detectView.setTimes(timesByDay);
        }
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detect_show, container, false);
    }

    private void initViews(View parent) {
        TextView titleText = (TextView) parent.findViewById(R.id.title_center);
        titleText.setText(R.string.remote_detect_time);

        ImageView back = (ImageView) parent.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                applyAndClose();
            }
        });
        
        ImageView edit = (ImageView) parent.findViewById(R.id.title_right_image);
        edit.setBackgroundResource(R.drawable.title_btn_modify);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        
        detectView = (DetectView) parent.findViewById(R.id.detect_view);
    }

    @Override
    public void handleMessege(Message msg) {
    }

    private void applyAndClose() {
        // Only the first matching parent type gets the list, each through its own method; with no
        // parent or no match the list is not passed on.
        if (null != parentFragment && parentFragment instanceof MotionDetectConfigFragment) {
            ((MotionDetectConfigFragment) parentFragment).onTimeSectionsChanged(times);
        }
        else if (null != parentFragment && parentFragment instanceof BlindDetectConfigFragment) {
            ((BlindDetectConfigFragment) parentFragment).saveTimeSections(times);
        }
        else if(null != parentFragment && parentFragment instanceof AlarmIpcOutsideFragment){
            ((AlarmIpcOutsideFragment) parentFragment).setTimeSections(times);
        }else if(null != parentFragment && parentFragment instanceof AlarmIpcOutlineFragment){
            ((AlarmIpcOutlineFragment) parentFragment).setTimeSections(times);
        }else if(null != parentFragment && parentFragment instanceof AlarmNetFragment){
            ((AlarmNetFragment) parentFragment).setTimeSections(times);
        }else if(null != parentFragment && parentFragment instanceof AlarmMotionFragment){
            ((AlarmMotionFragment) parentFragment).setTimeSections(times);
        }
        
        // Closes this screen whether or not a parent took the list.
        getFragmentManager().popBackStack();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // Adds on top instead of replacing, so popping the back stack shows this fragment again.
        trans.add(R.id.right_fragment, fragment);
        trans.addToBackStack(DetectShowFragment.class.getName());
        // Lets the transaction go through even after the activity has saved its state, at the cost
        // of losing it if that state is later restored.
        trans.commitAllowingStateLoss();
    }
    
    private void openSettings() {
        Bundle detailBundle = new Bundle();
        // The editor gets the same list object that this fragment holds.
        detailBundle.putStringArrayList("time", times);
        Fragment fragment = DetectSettingFragment.newInstance(this);
        fragment.setArguments(detailBundle);
        showFragment(fragment);
    }

    /**
     * Expects "flag start-end" with H:M:S times, and only flag "1" yields a period; any other flag
     * gives null. For example, "1 08:00:00-12:30:00" gives TimePoint(8,0,0) to TimePoint(12,30,0).
     * A malformed enabled entry throws from the array indexing or from Integer.parseInt.
     */
    private TimePeriod parseTimePeriod(String timeString) {
        TimePeriod timePeriod = null;
        
        String[] temp = timeString.split(" ");
        if (temp[0].equals("1")) {
            String[] times = temp[1].split("-");
            
            String[] time1 = times[0].split(":");
            TimePoint time1p = new TimePoint(Integer.parseInt(time1[0]), Integer.parseInt(time1[1]), Integer.parseInt(time1[2]));
            String[] time2 = times[1].split(":");
            TimePoint time2p = new TimePoint(Integer.parseInt(time2[0]), Integer.parseInt(time2[1]), Integer.parseInt(time2[2]));
            timePeriod = new TimePeriod(time1p, time2p);
        }
        
        return timePeriod;
    }

    /**
     * Applies the same grouping as loadTimes to a list supplied after creation, and the new list
     * also becomes what back returns. Passing null clears the list but leaves the drawn schedule
     * unchanged.
     */
    public void setTimes(ArrayList<String> newTimes) {
        this.times = newTimes;
        
        if (null != times) {
            String[] weeks = getResources().getStringArray(R.array.week_short);
            timesByDay = new LinkedHashMap<String, List<TimePeriod>>();
            for (int i = 0; i < 7; i++) {
                List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
                for (int p = 0; p < 6; p++) {
                    TimePeriod timePeriod = parseTimePeriod(times.get(i * 6 + p));
                    if (null != timePeriod) {
                        timePeriods.add(timePeriod);
                    }
                }
                
                timesByDay.put(weeks[i], timePeriods);
            }
            
            detectView.setTimes(timesByDay);
        }
    }
}
