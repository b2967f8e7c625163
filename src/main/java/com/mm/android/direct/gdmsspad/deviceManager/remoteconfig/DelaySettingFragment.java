/*
 * Shows a seek bar for choosing one whole-number delay between the "min" and "max" arguments and
 * reports it to the opening fragment when the user goes back. initViews reads the arguments, maps
 * the value onto a zero-based bar, and keeps delay and its label in step as the bar moves. There
 * is no separate confirm step: the back button both applies and closes. It calls whichever update
 * method matches the target's concrete type, passing the "index" argument and the delay.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

/**
 * 通用的延迟时间设置
 * 调用需要把 delay最小最大最初配置设置好
 */
public class DelaySettingFragment extends BaseFragment {
    
    private SeekBar seekBar;
    
    private TextView progressText;
    
    //临时数据
    private int delay = 0;
    
    private int minValue = 0;
    private int maxValue = 0;
    private String configTitle = null;
    
    /**
     * Set only through newInstance; if it is null or none of the six listed types, going back
     * closes without reporting anything.
     */
    private Fragment targetFragment;
    
    public static DelaySettingFragment newInstance(Fragment targetFragment) {
        DelaySettingFragment fragment = new DelaySettingFragment();
        fragment.targetFragment = targetFragment;
        return fragment;
    }
    
    //点击返回之后应用延迟时间并关闭当前Fragment
    private void applyDelayAndClose() {
        
        // Every branch sends the same "index" argument (0 when absent) and the current delay, only
        // the method name differs per target type.
        if (targetFragment != null && targetFragment instanceof MotionDetectConfigFragment) {
            ((MotionDetectConfigFragment)targetFragment).onValueChanged(
                    getArguments().getInt("index"), delay);
            
        }else if(targetFragment != null && targetFragment instanceof BlindDetectConfigFragment) {
            ((BlindDetectConfigFragment)targetFragment).applyDelay(
                    getArguments().getInt("index"), delay);
        }else if(targetFragment != null && targetFragment instanceof AlarmIpcOutsideFragment) {
            ((AlarmIpcOutsideFragment)targetFragment).onDelayChanged(
                    getArguments().getInt("index"), delay);
        }else if(targetFragment != null && targetFragment instanceof AlarmIpcOutlineFragment) {
            ((AlarmIpcOutlineFragment)targetFragment).updateLatchValue(
                    getArguments().getInt("index"), delay);
        }else if(targetFragment != null && targetFragment instanceof AlarmNetFragment) {
            ((AlarmNetFragment)targetFragment).updateLatch(
                    getArguments().getInt("index"), delay);
        }else if(targetFragment != null && targetFragment instanceof AlarmMotionFragment) {
            ((AlarmMotionFragment)targetFragment).updateDelayLatch(
                    getArguments().getInt("index"), delay);
        }
        
        // Popped after reporting, so the target's update method runs while this fragment is still
        // on the stack.
        getFragmentManager().popBackStack();
    }
    
    private void initViews(View parent) {
        
        // All three numbers default to 0 when missing, so without "max" the bar has no range to
        // move in.
        minValue = getArguments().getInt("min", 0);
        maxValue = getArguments().getInt("max", 0);
        delay = getArguments().getInt("delay", 0);
        configTitle = getArguments().getString("configTitle");
        
        //标题栏左边的按钮
        ImageView leftBtn = (ImageView)parent.findViewById(R.id.title_left_image);
        
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                applyDelayAndClose();
            }
        });
        
        TextView remoteTitle = (TextView)parent.findViewById(R.id.title_center);
        remoteTitle.setText(configTitle);
        
        progressText = (TextView)parent.findViewById(R.id.progress);
        progressText.setText(String.valueOf(delay));
        
        //延迟时间的滑动条
        seekBar = (SeekBar)parent.findViewById(R.id.seek);
        // The bar counts from 0, so values are offset by min. Example: min 5, max 60 and delay 10
        // give a bar max of 55 and a progress of 5.
        seekBar.setMax(maxValue - minValue);
        // The listener is attached after this, so the first setProgress does not change delay; a
        // starting delay outside min to max stays as is until the bar moves.
        seekBar.setProgress(delay - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverse mapping: progress 5 with min 5 gives delay 10. fromUser is ignored, so
                // changes made in code also update delay.
                delay = progress + minValue;
                progressText.setText(String.valueOf(delay));
            }
        });
        
    }

    @Override
    public void handleMessege(Message msg) {

    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        
        View parentView = inflater.inflate(R.layout.setting_layout_ptz, parent, false);
        return parentView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        
        View parentView = super.onCreateView(inflater, parent, savedInstanceState);
        
        initViews(parentView);
        
        return parentView;
    }
}
