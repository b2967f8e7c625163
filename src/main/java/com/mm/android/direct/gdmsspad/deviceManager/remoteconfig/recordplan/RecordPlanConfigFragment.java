/*
 * Shows one channel's weekly recording plan as a schedule and lets the user switch channels or
 * open RecordPlanSettingFragment to edit it. initData takes the device and an initial plan from
 * the arguments. refreshView then turns the plan's 7 by 6 grid of time sections into per-day lists
 * of RecordTimeSlot for the schedule view. Picking a channel goes through onChannelSelected and
 * loadRecordConfig to RecordConfigManager, whose answer in onGetRecordConfig replaces the plan and
 * the shown channel. The setting page receives the current plan in its arguments and hands the
 * edited plan back through onRecordInfoChanged.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.IntentFilter;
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
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePeriod;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.model.TimePoint;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.record.RecordConfigManager;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 录像计划配置 */
public class RecordPlanConfigFragment extends BaseFragment implements RecordConfigManager.RecordConfigListener
{
    private TextView channelText;
    private RelativeLayout channelChooseLayout;
    
    private RecordScheduleView scheduleView;
    
    private String[] channelNames;
    /**
     * Maps each day name to that day's slots. The LinkedHashMap keeps insertion order, so days
     * reach the schedule view in the order of the week_short array.
     */
    private Map<String, List<RecordTimeSlot>> weekTimes;
    private CFG_RECORD_INFO recordInfo;
    private DeviceInfo deviceInfo;
    /**
     * When this is 1, the channel chooser row is hidden.
     */
    private int channelCount;
    /**
     * Index into channelNames of the channel whose plan is shown; it is passed to the setting page
     * as channelNum.
     */
    private int channelIndex;
    /**
     * The channel asked for by the latest load; it is copied into channelIndex only when that load
     * succeeds.
     */
    private int requestChannel;
    
    private ProgressDialog progressDialog;
    
    /** 转换成RecordTimeSlot对象 */
    private RecordTimeSlot parseTimeSlot(CFG_TIME_SECTION timeSection)
    {
        // 时间段移动侦测录像
        TimePeriod motionPeriod =
                new TimePeriod(new TimePoint(timeSection.nBeginHour, timeSection.nBeginMin, timeSection.nBeginSec),
                    new TimePoint(timeSection.nEndHour, timeSection.nEndMin, timeSection.nEndSec));
        
        // 告警录像与普通录像共用同一时间段对象
        TimePeriod alarmPeriod = motionPeriod;
        // One TimePeriod is shared by all three kinds, and each kind whose mask bit is clear has
        // its reference nulled: bit 1 is motion, bit 2 alarm and bit 4 normal. For dwRecordMask 5,
        // normal and motion keep the period and alarm is null. RecordPlanSettingFragment uses the
        // same bit meanings.
        TimePeriod normalPeriod = motionPeriod;
        
        if ((timeSection.dwRecordMask & 4) != 4)
        {
            normalPeriod = null;
        }
        if ((timeSection.dwRecordMask & 1) != 1)
        {
            motionPeriod = null;
        }
        if ((timeSection.dwRecordMask & 2) != 2)
        {
            alarmPeriod = null;
        }
        // A slot is returned for every section, even one with no bits set, in which case all three
        // periods are null.
        return new RecordTimeSlot(normalPeriod, motionPeriod, alarmPeriod);
    }
    
    /** 设置按钮事件 */
    private void initViews(View view)
    {
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.remote_type_storage_time);
        
        ImageView leftImage = (ImageView) view.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closePage();
            }
        });
        
        ImageView rightImage = (ImageView) view.findViewById(R.id.title_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.title_btn_modify);
        rightImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the editor, which does nothing until a plan has been loaded or passed in.
                openSettingPage();
            }
        });
        
        channelChooseLayout = (RelativeLayout) view.findViewById(R.id.channel_choose_layout);
        channelChooseLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openChannelChooser();
            }
        });
        
        channelText = (TextView) view.findViewById(R.id.channel_choose_text);
        
        scheduleView = (RecordScheduleView) view.findViewById(R.id.record_plan_view);
    }
    
    /** 打开录像计划设置页 */
    private void openSettingPage()
    {
        // Without a plan there is nothing to edit, so the tap is ignored.
        if (recordInfo != null)
        {
            Bundle bundle = new Bundle();
            // These are the keys RecordPlanSettingFragment.loadData reads.
            bundle.putInt("deviceId", deviceInfo.getId());
            bundle.putSerializable("time", recordInfo);
            bundle.putInt("channelNum", channelIndex);
            Fragment settingFragment = RecordPlanSettingFragment.newInstance(this);
            settingFragment.setArguments(bundle);
            showFragment(settingFragment);
        }
    }
    
    /** 打开通道选择页 */
    private void openChannelChooser()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putStringArray("channelNames", channelNames);
        bundle.putIntArray("usefulChannel", new int[] { channelIndex });
        // requestCode 100 is the value onChannelSelected acts on; the current channel is passed as
        // the only entry of usefulChannel.
        bundle.putInt("requestCode", 100);
        Fragment nextFragment = ChannelChooseFragment.newInstance(this);
        nextFragment.setArguments(bundle);
        showFragment(nextFragment);
    }
    
    @Override
    public void handleMessege(Message msg)
    {
        
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.record_plan_config, container, false);
        return view;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must come first, because initData ends with refreshView, which writes into the
        // views found there.
        initViews(view);
        initData();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceLoginManager.ACTION_DISCONNECT);
        
        return view;
    }
    
    @Override
    public void onGetRecordConfig(int result, CFG_RECORD_INFO info)
    {
        // On success, both the plan and the shown channel switch to the requested one. On failure,
        // a toast is shown and the previous plan and channel stay. The dialog is closed and the
        // view refreshed in both cases.
        if (result == 0)
        {
            recordInfo = info;
            channelIndex = requestChannel;
        }
        else
        {
            showToast(ErrorMessages.getMessage(20004, getActivity()));
        }
        hindProgressDialog();
        
        refreshView();
    }
    
    /** 处理通道选择结果 */
    public void onChannelSelected(int requestCode, int[] selectedChannels, int channel)
    {
        switch(requestCode)
        {
            case 100:
                // The chosen channel takes effect once loadRecordConfig has loaded its plan,
                // which then updates channelIndex.
                loadRecordConfig(channel);
            break;
        }
    }
    
    /** 设置录像计划 */
    private void setRecordInfo(CFG_RECORD_INFO recordInfo)
    {
        this.recordInfo = recordInfo;
        refreshView();
    }
    
    /** 初始化数据 */
    private void initData()
    {
        // Falls back to -1 when no device id was passed.
        int deviceId = getArguments().getInt("deviceId", -1);
        deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
        
        Collection<String> names = ChannelManager.getInstance().getChannelNames(deviceId);
        // Channel order follows the collection from ChannelManager, and channel 0 is shown first.
        channelNames = names.toArray(new String[0]);
        channelCount = channelNames.length;
        channelIndex = 0;
        
        // May be null when no plan was passed; refreshView then shows only the channel name until
        // a load succeeds.
        recordInfo = (CFG_RECORD_INFO) getArguments().getSerializable("recordPlan");
        
        refreshView();
    }
    
    /** 刷新界面显示的数据 */
    private void refreshView()
    {
        // Set before the null check, so the channel name updates even when no plan is available.
        channelText.setText(channelNames[channelIndex]);
        if (recordInfo != null)
        {
            String[] dayNames = getResources().getStringArray(R.array.week_short);
            weekTimes = new LinkedHashMap<String, List<RecordTimeSlot>>();
            // Walks all 7 days and the 6 sections of each day in stuTimeSection, so week_short
            // needs at least 7 entries. The map is rebuilt from scratch on each refresh.
            for (int i = 0; i < 7; i++)
            {
                List<RecordTimeSlot> times = new ArrayList<RecordTimeSlot>();
                // 每天6个时间段
                for (int j = 0; j < 6; j++)
                {
                    RecordTimeSlot timeSlot = parseTimeSlot(recordInfo.stuTimeSection[i][j]);
                    if (timeSlot != null)
                    {
                        times.add(timeSlot);
                    }
                    
                }
                weekTimes.put(dayNames[i], times);
            }
            scheduleView.setTimes(weekTimes);
            
            // The chooser is hidden only once a plan is shown and the device has exactly one
            // channel.
            if (channelCount == 1)
            {
                channelChooseLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Called by RecordPlanSettingFragment when the user leaves it, with the plan it edited.
     */
    public void onRecordInfoChanged(CFG_RECORD_INFO recordInfo)
    {
        setRecordInfo(recordInfo);
    }
    
    /** 加载录像配置 */
    private void loadRecordConfig(int channel)
    {
        // Shown while the request runs; onGetRecordConfig closes it.
        showProgressDialog(R.string.common_msg_get_cfg, false);
        // channelIndex follows the requested channel only when its plan loads successfully.
        requestChannel = channel;
        RecordConfigManager.getInstance().getRecordConfig(deviceInfo, channel, this);
    }
    
    /** 关闭取数据的进度显示 */
    private void hideProgress()
    {
        dismissProgressDialog();
    }
    
    /** 关闭当前功能页面 */
    private void closePage()
    {
        // Dismisses before popping, so no dialog outlives the page.
        hideProgress();
        getFragmentManager().popBackStack();
    }
    
    private void showFragment(Fragment fragment)
    {
        // Adds the new page over R.id.right_fragment on the back stack, so going back returns
        // here. commitAllowingStateLoss also commits after the activity's state was saved, at the
        // cost that the transaction may not be restored.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.right_fragment, fragment);
        fragmentTransaction.addToBackStack(RecordPlanConfigFragment.class.getName());
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    private void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
