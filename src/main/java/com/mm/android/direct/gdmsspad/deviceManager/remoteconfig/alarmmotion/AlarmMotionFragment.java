/*
 * Edits one device's alarm-in settings on screen and writes them back to the device. onCreateView
 * first runs the base view creation, then initData (names, channel list, first local refresh) and
 * then bindViews, which wires every row to a switch toggle or to a child screen opened by
 * pushFragment. Child screens get this fragment as their target and report back through
 * updateDelayLatch, applyChannelMask and setTimeSections, which edit mAlarmInfo directly.
 * AlarmInConfigManager replies through onGetAlarmInConfig and onSetAlarmInConfig. Screen refreshes
 * go through mHandler to handleMessege, and a disconnect broadcast ends the screen through an
 * error dialog.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.alarm.AlarmInConfigManager;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.utility.DataUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits one alarm-in configuration held in mAlarmInfo. Switches, delays and channel masks change
 * only this local copy. Nothing reaches the device until the save button calls saveConfig, and a
 * later onGetAlarmInConfig replaces the whole object, dropping unsaved edits.
 */
public class AlarmMotionFragment extends BaseFragment implements AlarmInConfigManager.AlarmInConfigListener {

    /**
     * The single object every edit writes into. Delays and channel masks are written at once; the
     * switch states live in the image tags and are copied in only by saveConfig.
     */
    private CFG_ALARMIN_INFO mAlarmInfo;
    private int mDeviceID;
    /**
     * Only the value 20 is checked: it lowers the dejitter maximum from 600 to 100.
     */
    private int mDvrType;

    private DeviceInfo mDeviceInfo;
    /**
     * Built in initData with one label per alarm output, numbered from 1. showAlarmOutChannels
     * looks labels up by channel index.
     */
    private String[] mAlarmOutNames;
    /**
     * One label per alarm input, so its length equals mAlarmInCount. It serves both the channel
     * chooser and the alarm-in chooser.
     */
    private String[] mAlarmInNames;
    /**
     * Channel names from ChannelManager, used for the record and snapshot channel lists. It stays
     * null when initData returns early for a missing device.
     */
    private String[] mChannelNames;
    /**
     * Recomputed in initData as mAlarmInCount > 1. When false, hideChannelRows removes the
     * channel-related rows.
     */
    private boolean mMultiAlramIn = true;

    // channel
    private TextView mChannelText;
    private View mChannelLayout;
    private ImageView mStartupImage;
    // alarm-in
    private View mDetailParent, mDetailLayout, mAlarmInLayout, mDetectLayout, mDejitterLayout;
    private TextView mAlarmInText, mDetectText, mDejitterText;
    private ImageView mDetailImage;
    /**
     * Index chosen through MSG_ID_ALARM_CHANNEL. It is the channel passed to both
     * requestAlarmInConfig and setAlarmInConfig.
     */
    private int mAlarmChannel = 0;
    /**
     * Used only to label the alarm-in row in refreshViews. It is not sent to the device.
     */
    private int mAlarmInIndex = 0;
    // alarm-out
    private View mAlarmOutLayout;
    private ImageView mAlarmOutImage;
    private TextView mAlarmOutDelayText, mAlarmOutChannelText;
    private View mAlarmOutDelayLayout, mAlarmOutChannelLayout;
    // alarm-out -- snap
    private View mSnapLayout;
    private View mSnapChooseLayout;
    private ImageView mSanpImage;
    private TextView mSnapChannelText;
    // action
    private ImageView mFLashLightImage;
    private ImageView mSensorImage;
    private ImageView mRecordImage;
    private TextView mRecordDelayText, mRecordChannelText;
    private TextView mFlashLightDelayText;
    private View mFlashLightLayout, mFlashLightDelayLayout;
    private View mSensorLayout;
    private View mRecordLayout, mRecordDelayLayout, mRecordChannelLayout;
    // To save -- button
    private ImageView mSaveButton;
    // Animation
    private Animation mInAnimation, mOutAnimation;

    /**
     * Read from the arguments, defaulting to 0. A count of 0 leaves the name arrays empty, or null
     * for the outputs.
     */
    private Integer mAlarmInCount = 0, mAlarmOutCount = 0;
    /**
     * Created in loadArguments and cleared in cleanup.
     */
    private AppManager mConfigHelper;
    /**
     * Set only through newInstance. goBack checks it for null before notifying the parent.
     */
    private Fragment mParentFragment;
    /**
     * Starts from the "flashLightInfo" argument and can only be switched off, once the loaded
     * handler reports abFlashEn false. While false, refreshViews hides both flash rows.
     */
    private boolean mInfraredLightEnable = true;

    /**
     * Set to null after unregistering, so cleanup, goBack and onReceive can all call
     * unregisterDisconnectReceiver without unregistering twice.
     */
    private DisconnectReceiver mReceiver;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_motion_config, container, false);
        loadArguments();
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData and bindViews depend on the fields loadArguments fills during view creation,
        // such as mDeviceInfo, the counts and the animations.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initData runs before bindViews because bindViews reads mChannelNames to decide whether
        // the snap chooser is shown.
        initData();
        bindViews(view);
        // intent filter for monitoring onDisconnect
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceLoginManager.ACTION_DISCONNECT);
        mReceiver = new DisconnectReceiver();
        // Registered on the activity, so it must be unregistered by this fragment. That happens in
        // cleanup or after the first disconnect broadcast.
        getActivity().registerReceiver(mReceiver, filter);
        return view;
    }

    @Override
    public void onDestroy() {
        // cleanup unregisters the receiver if it is still registered. This also runs after goBack,
        // where the second unregister is skipped because mReceiver is already null.
        cleanup();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The state is changed under mStateLock so DisconnectReceiver reads mState and sets the
        // flag as one step against this change.
        synchronized (mStateLock) {
            mState = ScreenState.Pause;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        synchronized (mStateLock) {
            mState = ScreenState.Resume;
            // A disconnect received while paused only set this flag. The dialog is shown on
            // return, and confirming it goes back.
            if (mDisConnectedWhenPause) {
                showErrorDialog(R.string.dev_state_disconnected, true);
            }
        }
        // Registration is what lets the replies to requestAlarmInConfig and setAlarmInConfig reach
        // onGetAlarmInConfig and onSetAlarmInConfig.
        AlarmInConfigManager.getInstance().addListener(this);
        super.onResume();
    }

    /**
     * The caller still has to set the arguments bundle, using the keys loadArguments reads. The
     * parent reference is kept only in the field.
     */
    public static AlarmMotionFragment newInstance(Fragment parentFragment) {
        AlarmMotionFragment mFragment = new AlarmMotionFragment();
        mFragment.mParentFragment = parentFragment;
        return mFragment;
    }

    /**
     * Handle the arguments passed by father fragment
     */
    private void loadArguments() {
        mConfigHelper = new AppManager();
        // Missing keys fall back to these defaults; "deviceId" becomes -1. "alarmMotionInfo" has
        // no default, and refreshViews and the row handlers dereference mAlarmInfo.
        mInfraredLightEnable = getArguments().getBoolean("flashLightInfo", true);
        mDeviceID = getArguments().getInt("deviceId", -1);
        mDvrType = getArguments().getInt("dvrType", 0);
        mAlarmInCount = getArguments().getInt("alarmInCount", 0);
        mAlarmOutCount = getArguments().getInt("alarmOutCount", 0);
        mAlarmInfo = (CFG_ALARMIN_INFO) getArguments().getSerializable("alarmMotionInfo");
        mDeviceInfo = DeviceManager.getInstance().getDeviceById(mDeviceID);
        mInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
        mOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
        // The detail panel is hidden only when the slide-out ends, so the animation stays visible.
        // toggleDetailPanel makes it visible before sliding in.
        mOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDetailParent.setVisibility(View.GONE);
            }

        });
    }

    private void buildAlarmInNames(int count) {

        String AlramInStr = getString(R.string.remote_alarm_in);
        mAlarmInNames = new String[count];
        String temp = "";
        for (int i = 0; i < count; i++) {
            // For example, count 3 gives the label text followed by " 01", " 02" and " 03".
            // Locale.US keeps the digits ASCII whatever the device locale.
            temp = String.format(Locale.US, " %02d", (i + 1));
            temp = AlramInStr + temp;
            mAlarmInNames[i] = temp;
        }
    }

    /**
     * parameter config and navigate to configuration fragment
     *
     * @param configId ID of items selected by user
     * @param min      minimum
     * @param max      maximum
     * @param defValue current value
     * @param title    title of configuration interface
     */
    private void showDelaySetting(int configId, int min, int max, int defValue, String title) {
        // configId is one of the MSG_ID delay codes, which updateDelayLatch switches on when the
        // chosen value comes back. min and max bound the values the setting screen offers.
        Bundle mBundle = new Bundle();
        mBundle.putInt("delay", defValue);
        mBundle.putInt("min", min);
        mBundle.putInt("max", max);
        mBundle.putString("configTitle", title);
        mBundle.putInt("index", configId);
        Fragment mFragment = DelaySettingFragment.newInstance(this);
        mFragment.setArguments(mBundle);
        pushFragment(mFragment);
    }

    /**
     * load the alarm configuration from the device or show the local one
     *
     * @param channel  alarm channel
     * @param alarmIn  alarm-in index
     * @param getLocal whether to show the local configuration
     */
    private void loadChannelConfig(int channel, int alarmIn, boolean getLocal) {

        // true, get local data
        if (!getLocal) {
            // The device reply arrives through onGetAlarmInConfig, which hides this dialog and
            // refreshes the views.
            showProgressDialog(R.string.common_msg_wait, false);
            // call this function to get the configurations
            AlarmInConfigManager.getInstance().requestAlarmInConfig(
                    mDeviceInfo, channel);
        } else {
            // show the local configuration through the handler
            if (!mAlarmInfo.stuEventHandler.abFlashEn) {
                // Once the loaded config lacks abFlashEn, the flash rows stay hidden for the rest
                // of this fragment's life.
                mInfraredLightEnable = false;
            }
            Message msg = new Message();
            // A channel of -1 is mapped to 0 so refreshViews indexes a real label. For example,
            // (-1, 2) refreshes channel 0 with alarm-in 2.
            if (channel == -1) {
                channel = 0;
            }
            msg.what = MSG_LOCAL_CONFIG;
            msg.arg1 = channel;
            msg.arg2 = alarmIn;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * prompt for occurrence of some errors
     *
     * @param message message string resource
     * @param isback  whether to go back after confirming
     */
    private void showErrorDialog(final int message, final boolean isback) {
        // The work is posted to the UI thread because a dialog must be built there. isDetached
        // skips it once the fragment has left, and any exception from show() is only printed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDetached()) {
                    try {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.common_msg_title)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(
                                        R.string.common_confirm,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (isback) {
                                                    goBack();
                                                }
                                            }
                                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * initialize this class variables
     *
     * @param rootView root view
     */
    private void bindViews(View rootView) {
        // set the title bar
        TextView mTitleText = (TextView) rootView.findViewById(R.id.title_center);
        mTitleText.setText(R.string.remote_type_alarm_local);

        ImageView mLeftImage = (ImageView) rootView.findViewById(R.id.title_left_image);
        mLeftImage.setBackgroundResource(R.drawable.title_btn_back);

        mLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // save button
        mSaveButton = (ImageView) rootView.findViewById(R.id.title_right_image);
        mSaveButton.setBackgroundResource(R.drawable.title_save_btn);
        mSaveButton.setVisibility(View.VISIBLE);
        // This is the only path that sends edits to the device. Leaving by the back image discards
        // them.
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        // channel
        mChannelText = (TextView) rootView.findViewById(R.id.alarm_channel);
        mChannelLayout = rootView.findViewById(R.id.alarm_channel_layout);
        mChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChannelChooser(MSG_ID_ALARM_CHANNEL);
            }
        });

        // switch
        mStartupImage = (ImageView) rootView.findViewById(R.id.alarm_startup);
        mStartupLayout = rootView.findViewById(R.id.alarm_startup_layout);
        mStartupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(mStartupImage);
            }
        });


        // alarm-in-channel
        mDetailImage = (ImageView) rootView.findViewById(R.id.alarm_detail);
        mDetailLayout = rootView.findViewById(R.id.alarm_detail_layout);
        mDetailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleDetailPanel();
            }
        });
        mDetailParent = rootView.findViewById(R.id.alarm_detail_parent);
        mAlarmInText = (TextView) rootView.findViewById(R.id.alarm_in);
        mAlarmInLayout = rootView.findViewById(R.id.alarm_in_layout);
        mAlarmInLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChannelChooser(MSG_ID_ALARM_IN);
            }
        });
        mDetectText = (TextView) rootView.findViewById(R.id.alarm_detect);
        mDetectLayout = rootView.findViewById(R.id.alarm_detect_layout);
        mDetectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetectShow();
            }
        });
        mDejitterText = (TextView) rootView.findViewById(R.id.alarm_dejitter);
        mDejitterLayout = rootView.findViewById(R.id.alarm_dejitter_layout);
        mDejitterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dejitter range is 0 to 600, or 0 to 100 when mDvrType is 20, and it starts
                // at the current nEventLatch.
                int max = 600;
                if (20 == mDvrType) {
                    max = 100;
                }
                int currentValue = mAlarmInfo.stuEventHandler.nEventLatch;

                showDelaySetting(MSG_ID_ALARM_DUJITTER, 0, max, currentValue,
                        getString(R.string.remote_dejitter));
            }
        });

        mSensorImage = (ImageView) rootView.findViewById(R.id.alarm_sensor);
        mSensorLayout = rootView.findViewById(R.id.alarm_sensor_layout);
        mSensorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(mSensorImage);
            }
        });
        mFLashLightImage = (ImageView) rootView.findViewById(R.id.alarm_flash_light);
        mFlashLightLayout = rootView.findViewById(R.id.alarm_flashlight_layout);
        mFlashLightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(mFLashLightImage);
            }
        });
        mFlashLightDelayText = (TextView) rootView.findViewById(R.id.alarm_flashlight_delay);
        // click to set delay
        mFlashLightDelayLayout = rootView.findViewById(R.id.alarm_flashlight_delay_layout);
        mFlashLightDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flash delay range is 10 to 300, starting at nFlashLatch. The record delay
                // below uses the same range.
                int currentValue = mAlarmInfo.stuEventHandler.nFlashLatch;
                // for flash light
                showDelaySetting(MSG_ID_FLASH, 10, 300, currentValue,
                        getString(R.string.remote_delay));
            }
        });

        // record switch
        mRecordImage = (ImageView) rootView.findViewById(R.id.alarm_record);
        mRecordLayout = rootView.findViewById(R.id.alarm_record_layout);
        mRecordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(mRecordImage);
            }
        });
        // set record delay
        mRecordDelayText = (TextView) rootView.findViewById(R.id.alarm_record_delay);
        mRecordDelayLayout = rootView.findViewById(R.id.alarm_record_delay_layout);
        mRecordDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentValue = mAlarmInfo.stuEventHandler.nRecordLatch;
                // for record
                showDelaySetting(MSG_ID_RECORD, 10, 300, currentValue, getString(R.string.remote_delay));
            }
        });
        //set record channel
        mRecordChannelText = (TextView) rootView.findViewById(R.id.alarm_record_channel);
        mRecordChannelLayout = rootView.findViewById(R.id.alarm_record_channel_layout);
        mRecordChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChannelChooser(MSG_ID_RECORD_CHANNEL);
            }
        });

        // alarm-out switch
        mAlarmOutImage = (ImageView) rootView.findViewById(R.id.alarm_alarmout);
        mAlarmOutLayout = rootView.findViewById(R.id.alarm_alarmout_layout);
        mAlarmOutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(mAlarmOutImage);
            }
        });
        //alarm-out time delay
        mAlarmOutDelayText = (TextView) rootView.findViewById(R.id.alarm_alarmout_delay);
        mAlarmOutDelayLayout = rootView.findViewById(R.id.alarm_alarmout_delay_layout);
        mAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The alarm-out delay allows 0 to 300, unlike the flash and record delays, which
                // start at 10.
                int currentValue = mAlarmInfo.stuEventHandler.nAlarmOutLatch;
                showDelaySetting(MSG_ID_ALARMOUT, 0, 300, currentValue,
                        getString(R.string.remote_delay));
            }
        });
        mAlarmOutChannelText = (TextView) rootView.findViewById(R.id.alarm_alarmout_channel);
        mAlarmOutChannelLayout = rootView.findViewById(R.id.alarm_alarmout_channel_layout);
        // set alarm-out channel
        mAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChannelChooser(MSG_ID_ALARMOUT_CHANNEL);
            }
        });
        mSanpImage = (ImageView) rootView.findViewById(R.id.alarm_alarmout_snap);
        mSnapChannelText = (TextView) rootView.findViewById(R.id.snap_channel);
        mSnapLayout = rootView.findViewById(R.id.alarm_alarmout_snap_layout);
        mSnapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(mSanpImage);
            }
        });
        mSnapChooseLayout = rootView.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        mSnapChooseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChannelChooser(MSG_ID_SNAP_CHANNEL);
            }
        });
        // hide the snap channel chooser when there is only one channel
        if (null != mChannelNames && mChannelNames.length == 1) {
            mSnapChooseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Request codes echoed back by ChannelChooseFragment to applyChannelMask. showChannelChooser
     * and applyChannelMask switch on the same five values.
     */
    private static final int MSG_ID_ALARM_CHANNEL = 108;
    private static final int MSG_ID_RECORD_CHANNEL = 109;
    private static final int MSG_ID_ALARM_IN = 110;
    private static final int MSG_ID_ALARMOUT_CHANNEL = 111;
    private static final int MSG_ID_SNAP_CHANNEL = 112;


    /**
     * Ids echoed back by DelaySettingFragment to updateDelayLatch. They are kept apart from the
     * channel request codes 108 to 112.
     */
    private static final int MSG_ID_ALARM_DUJITTER = 103;
    private static final int MSG_ID_FLASH = 104;
    private static final int MSG_ID_RECORD = 105;
    private static final int MSG_ID_ALARMOUT = 106;


    /**
     * control switch button
     *
     * @param imgView target button
     */
    private void toggleSwitch(ImageView imgView) {
        // The tag string "on" or "off" is the switch state itself, and saveConfig reads it. Any
        // tag other than "off" counts as on here and flips to "off".
        if (imgView.getTag().equals("off")) {
            imgView.setTag("on");
            imgView.setSelected(true);
        } else {
            imgView.setTag("off");
            imgView.setSelected(false);
        }
    }

    /**
     * set switch button to on or off
     *
     * @param imgView target button
     * @param on      On?
     */
    private void setSwitchState(ImageView imgView, boolean on) {
        // Keeps tag and selected state together, as toggleSwitch does, so saveConfig reads the
        // state that is shown.
        if (on) {
            imgView.setTag("on");
            imgView.setSelected(true);
        } else {
            imgView.setTag("off");
            imgView.setSelected(false);
        }
    }

    /**
     * parse time segment string and save to target index
     *
     * @param timeSecStr formatted: mask hour_start:minute_start:second_start-hour_stop:minute_stop:second_stop
     * @param timeSec    target time_section to save to
     */
    private void parseTimeSection(String timeSecStr, CFG_TIME_SECTION timeSec) {
        // mask and time range
        String[] timerPart = timeSecStr.split(" ");

        // For example, "1 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. Malformed
        // text throws partway, leaving the fields parsed before it already written.
        timeSec.dwRecordMask = Integer.parseInt(timerPart[0]);

        String[] timeTotal = timerPart[1].split("-");

        String[] timeStart = timeTotal[0].split(":");
        String[] timeEnd = timeTotal[1].split(":");

        timeSec.nBeginHour = Integer.parseInt(timeStart[0]);
        timeSec.nBeginMin = Integer.parseInt(timeStart[1]);
        timeSec.nBeginSec = Integer.parseInt(timeStart[2]);
        timeSec.nEndHour = Integer.parseInt(timeEnd[0]);
        timeSec.nEndMin = Integer.parseInt(timeEnd[1]);
        timeSec.nEndSec = Integer.parseInt(timeEnd[2]);
    }

    /**
     * set channel names for recording
     *
     * @param array channel number array
     */
    private void showRecordChannels(int[] array) {
        StringBuffer channels = new StringBuffer();
        // Indices beyond mChannelNames are skipped, and each name gets a trailing space. For
        // example, indices {0, 2} with names A, B, C show "A C ".
        for (int i = 0; i < array.length; i++) {
            int currentChannel = array[i];
            if (currentChannel >= mChannelNames.length) {
                continue;
            }
            channels.append(mChannelNames[currentChannel] + " ");
        }

        mRecordChannelText.setText(channels.toString());
    }

    /**
     * hide channel row
     */
    private void hideChannelRows() {
        // With one alarm input or none, the channel rows are hidden. The record delay row then
        // gets the last-item background because it ends its group.
        if(!mMultiAlramIn){
            mChannelLayout.setVisibility(View.GONE);
            mRecordChannelLayout.setVisibility(View.GONE);
            mRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            mAlarmOutChannelLayout.setVisibility(View.GONE);
        }
    }


    /**
     * util function: navigate to channel choosing dialog by target item
     *
     * @param index ID of items selected by user
     */
    private void showChannelChooser(int index) {

        int[] usefulChannel = null;
        String[] channelNames = null;

        Bundle mBundle = new Bundle();
        CFG_ALARM_MSG_HANDLE eventHandle = mAlarmInfo.stuEventHandler;
        // Single-choice targets (type 100) preselect the current index. Mask targets preselect the
        // indices taken from the mask. An unknown index sends null arrays.
        switch (index) {
            case MSG_ID_ALARM_CHANNEL:
                mBundle.putInt("type", 100);
                channelNames = mAlarmInNames;
                usefulChannel = new int[]{mAlarmChannel};
                break;
            case MSG_ID_ALARM_IN:
                mBundle.putInt("type", 100);
                channelNames = mAlarmInNames;
                usefulChannel = new int[]{mAlarmInIndex};
                break;
            case MSG_ID_RECORD_CHANNEL:
                channelNames = mChannelNames;
                usefulChannel = DataUtils.bitmaskToIndices(
                        eventHandle.dwRecordMask);
                break;
            case MSG_ID_ALARMOUT_CHANNEL:
                channelNames = mAlarmOutNames;
                usefulChannel = DataUtils.bitmaskToIndices(
                        eventHandle.dwAlarmOutMask);
                break;
            case MSG_ID_SNAP_CHANNEL:
                channelNames = mChannelNames;
                usefulChannel = DataUtils.bitmaskToIndices(
                        eventHandle.dwSnapshot);
                break;
            default:
                break;
        }
        mBundle.putIntArray("usefulChannel", usefulChannel);
        mBundle.putStringArray("channelNames", channelNames);
        // The request code is what applyChannelMask uses later to route the chosen channels.
        mBundle.putInt("requestCode", index);
        Fragment mFragment = ChannelChooseFragment.newInstance(this);
        mFragment.setArguments(mBundle);
        pushFragment(mFragment);
    }

    /**
     * update config information
     *
     * @param channel alarm channel
     * @param alarmIn alarm-in index
     */
    private void refreshViews(int channel, int alarmIn) {
        CFG_ALARM_MSG_HANDLE eventHandle = mAlarmInfo.stuEventHandler;

        // channel combo selected
        if (channel < mAlarmInNames.length) {
            mChannelText.setText(mAlarmInNames[channel]);
        }
        // startup switch
        setSwitchState(mStartupImage, mAlarmInfo.bEnable);
        // alarm-in-channel
        mAlarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", (alarmIn + 1)));
        String timeUnit = getString(R.string.remote_second);

        mDetectText.setText("");
        //detail
        mDejitterText.setText(eventHandle.nEventLatch + timeUnit);
        // alarm type
        boolean sendEmail = mAlarmInfo.nAlarmType == 1;
        setSwitchState(mSensorImage, sendEmail);

        // The flash rows are hidden but never made visible again here.
        if (mInfraredLightEnable) {
            // flash light
            setSwitchState(mFLashLightImage, eventHandle.bFlashEnable);
            mFlashLightDelayText.setText(eventHandle.nFlashLatch + timeUnit);
        } else {
            mFlashLightLayout.setVisibility(View.GONE);
            mFlashLightDelayLayout.setVisibility(View.GONE);
        }
        setSwitchState(mRecordImage, eventHandle.bRecordEnable);
        mRecordDelayText.setText(eventHandle.nRecordLatch + timeUnit);
        showRecordChannels(DataUtils.bitmaskToIndices(
                eventHandle.dwRecordMask));

        setSwitchState(mAlarmOutImage, eventHandle.bAlarmOutEn);
        mAlarmOutDelayText.setText(eventHandle.nAlarmOutLatch + timeUnit);
        showAlarmOutChannels(DataUtils.bitmaskToIndices(eventHandle.dwAlarmOutMask));
        showSnapChannels(DataUtils.bitmaskToIndices(
                eventHandle.dwSnapshot));
        // sanpshot
        setSwitchState(mSanpImage, eventHandle.bSnapshotEn);
    }

    /**
     * push fragment to child fragment manager and show it at remote device overview fragment
     *
     * @param fragment current fragment to be pushed
     */
    private void pushFragment(Fragment fragment) {
        // The child is added over R.id.right_fragment and put on the back stack, so popping
        // returns to this screen. commitAllowingStateLoss lets the push happen even after state
        // has been saved.
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.right_fragment, fragment);
        ft.addToBackStack(AlarmMotionFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * parse all time_section strings
     *
     * @param timeStrList formatted: mask hour_start:minute_start:second_start-hour_stop:minute_stop:second_stop list
     */
    private void parseTimeSections(ArrayList<String> timeStrList) {
        // The layout is 7 rows of 6 sections, taken in row order: list entry 7 goes to [1][1]. The
        // list needs at least 42 entries in the order openDetectShow writes them.
        CFG_TIME_SECTION[][] timeSection = mAlarmInfo.stuTimeSection;
        // parse 42 times
        int index = 0;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                parseTimeSection(timeStrList.get(index), timeSection[i][j]);
                index++;
            }
        }
    }

    /**
     * set channel names for snapping
     *
     * @param array channel number array
     */
    private void showSnapChannels(int[] array) {
        StringBuffer channels = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            int currentChannel = array[i];
            if (currentChannel >= mChannelNames.length) {
                continue;
            }
            channels.append(mChannelNames[currentChannel] + " ");
        }

        mSnapChannelText.setText(channels.toString());
    }

    /**
     * show advanced configuration panel
     */
    private void toggleDetailPanel() {
        if (mDetailImage.getTag().equals("off")) {
            mDetailImage.setTag("on");
            mDetailImage.setSelected(true);
            mDetailParent.setVisibility(View.VISIBLE);
            mDetailParent.startAnimation(mInAnimation);
        } else {
            mDetailImage.setTag("off");
            mDetailImage.setSelected(false);
            mDetailParent.startAnimation(mOutAnimation);
        }
    }

    /**
     * set channel names for alarming
     *
     * @param array alarm out channel array
     */
    private void showAlarmOutChannels(int[] array) {
        // Builds the labels lazily from the given array when initData left them null, that is when
        // mAlarmOutCount was 0. With an empty array they stay null and the text is left unchanged.
        if (null == mAlarmOutNames) {
            buildAlarmOutNames(array);
        }

        if (null == mAlarmOutNames) {
            return;
        }

        StringBuffer channels = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            int curChannel = array[i];
            if (curChannel >= mAlarmOutNames.length) {
                continue;
            }
            channels.append(mAlarmOutNames[curChannel] + " ");
        }

        mAlarmOutChannelText.setText(channels.toString());
    }

    /**
     * navigate into detect show fragment
     */
    private void openDetectShow() {
        // Each section becomes one string that parseTimeSection can read back. For example, mask 3
        // from 0:0:0 to 23:59:59 gives "3 00:00:00-23:59:59".
        ArrayList<String> time = new ArrayList<String>();
        CFG_TIME_SECTION[][] timeSection = mAlarmInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // join the time for each item
                time.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeSection[i][j].dwRecordMask,
                        timeSection[i][j].nBeginHour,
                        timeSection[i][j].nBeginMin,
                        timeSection[i][j].nBeginSec,
                        timeSection[i][j].nEndHour,
                        timeSection[i][j].nEndMin,
                        timeSection[i][j].nEndSec));
            }
        }
        Bundle mBundle = new Bundle();
        mBundle.putStringArrayList("time", time);
        Fragment mFragment = DetectShowFragment.newInstance(this);
        mFragment.setArguments(mBundle);
        pushFragment(mFragment);
    }

    /**
     * get alarm out tip string
     *
     * @param array alarm out channel array
     */
    private void buildAlarmOutNames(int[] array) {

        // Labels are numbered by the array values, not by their positions. initData passes
        // 1..count, so {1, 2} gives " 01" and " 02". An empty array builds nothing.
        int length = array.length;
        if (length > 0) {
            String ALRAMOUTSTR = getString(R.string.fun_alarm_out);
            String temp = "";
            mAlarmOutNames = new String[length];
            for (int i = 0; i < length; i++) {
                temp = String.format(Locale.US, " %02d", array[i]);
                temp = ALRAMOUTSTR + temp;
                mAlarmOutNames[i] = temp;
            }
        }
    }

    /**
     * initialize data member
     */
    private void initData() {
        // With no device, every name array and the channel list stay unset, and no refresh is
        // queued.
        if (null == mDeviceInfo) {
            showToast(R.string.common_msg_connect_timeout);
            return;
        }
        if (mAlarmInCount > 1) {
            mMultiAlramIn = true;
        } else {
            mMultiAlramIn = false;
        }

        // Queued rather than run now: hideChannelRows needs the row views that bindViews assigns
        // after initData returns.
        mHandler.sendEmptyMessage(MSG_ID_INIT);

        // Outputs are numbered from 1, so a count of 3 gives {1, 2, 3}.
        int[] temp = new int[mAlarmOutCount];
        for (int i = 0; i < mAlarmOutCount; i++) {
            temp[i] = i + 1;
        }
        buildAlarmInNames(mAlarmInCount);
        buildAlarmOutNames(temp);
        mChannelNames = ChannelManager.getInstance().getChannelNames(mDeviceID).toArray(new String[0]);
        // The first display uses the passed-in config for channel 0 and alarm-in 0, without asking
        // the device.
        loadChannelConfig(0, 0, true);
    }

    /**
     * save configs to device through SDK interface
     */
    private void saveConfig() {
        // The dialog stays up until onSetAlarmInConfig hides it.
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE eventHandle = mAlarmInfo.stuEventHandler;
        // Only the switch states are copied here. Delays, masks and time sections were already
        // written into mAlarmInfo as they were edited.
        mAlarmInfo.bEnable = mStartupImage.getTag().equals("on");
        // save alarm-in
        mAlarmInfo.nAlarmType = mSensorImage.getTag().equals("on") ? 1 : 0;

        // save alarm action configs
        eventHandle.bFlashEnable = mFLashLightImage.getTag().equals("on");
        eventHandle.bRecordEnable = mRecordImage.getTag().equals("on");
        eventHandle.bAlarmOutEn = mAlarmOutImage.getTag().equals("on");
        eventHandle.bSnapshotEn = mSanpImage.getTag().equals("on");
        AlarmInConfigManager.getInstance().setAlarmInConfig(mDeviceInfo,mAlarmChannel,mAlarmInfo);
    }

    private void releaseResources() {

    }

    private void cleanup() {
        mConfigHelper.clear();
        releaseResources();
        unregisterDisconnectReceiver();
    }

    private void goBack() {
        cleanup();
        // Re-registers the parent's listeners before this screen is popped, so the list screen
        // gets its callbacks again.
        if (null != mParentFragment && mParentFragment instanceof TeleConfigListFragment) {
            ((TeleConfigListFragment) mParentFragment).registerListeners();
        }
        getFragmentManager().popBackStack();
    }

    private void unregisterDisconnectReceiver() {
        if (null != mReceiver) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    /**
     * update alarm dejitter count
     */
    public void updateDelayLatch(int index, int count) {

        // An index outside the four delay codes changes neither the text nor the config.
        String time = "";

        CFG_ALARM_MSG_HANDLE alarmHandler = mAlarmInfo.stuEventHandler;
        switch (index) {
            case MSG_ID_FLASH:
                // The same unit suffix as refreshViews, so for example 30 shows as "30" plus the
                // seconds string.
                time = count + getString(R.string.remote_second);
                mFlashLightDelayText.setText(time);
                alarmHandler.nFlashLatch = count;
                break;
            case MSG_ID_RECORD:
                time = count + getString(R.string.remote_second);
                mRecordDelayText.setText(time);
                alarmHandler.nRecordLatch = count;
                break;
            case MSG_ID_ALARMOUT:
                time = count + getString(R.string.remote_second);
                mAlarmOutDelayText.setText(time);
                alarmHandler.nAlarmOutLatch = count;
                break;
            case MSG_ID_ALARM_DUJITTER:
                time = count + getString(R.string.remote_second);
                mDejitterText.setText(time);
                alarmHandler.nEventLatch = count;
                break;
        }
    }

    /**
     * handle load config info
     *
     * @param nResult  result
     * @param device   device handle
     * @param channel  channel
     * @param reserved reserverd
     * @param info     alarm motion information
     */

    @Override
    public void onGetAlarmInConfig(int nResult, LoginHandle device, Integer channel, Integer reserved, CFG_ALARMIN_INFO info) {
        // The dialog is hidden whatever the result. On failure, mAlarmInfo and the views keep
        // their previous content.
        hindProgressDialog();

        if (nResult == 0) {
            mAlarmInfo = info;

            // The same flash rule and -1 mapping as the local path of loadChannelConfig, so both
            // paths refresh views the same way.
            if (!mAlarmInfo.stuEventHandler.abFlashEn) {
                mInfraredLightEnable = false;
            }
            Message msg = new Message();
            if (mAlarmChannel == -1) {
                mAlarmChannel = 0;
            }
            msg.what = MSG_LOCAL_CONFIG;
            msg.arg1 = mAlarmChannel;
            msg.arg2 = mAlarmInIndex;
            mHandler.sendMessage(msg);
        } else {
            showToast(R.string.common_msg_get_cfg_failed);
        }
    }


    /**
     * bind processed channel bitmask to configuration
     *
     * @param requestCode request code
     * @param channels    channels
     * @param ch          selected index
     */
    public void applyChannelMask(int requestCode, int[] channels, int ch) {
        // Choosing a new alarm channel fetches that channel's config from the device. The other
        // codes only edit the local masks and labels.
        CFG_ALARM_MSG_HANDLE alarmHandler = mAlarmInfo.stuEventHandler;
        switch (requestCode) {
            case MSG_ID_ALARM_CHANNEL:
                mAlarmChannel = ch;
                loadChannelConfig(mAlarmChannel, mAlarmInIndex, false);
                break;
            case MSG_ID_RECORD_CHANNEL:
                alarmHandler.dwRecordMask = (DataUtils.indicesToBitmask(channels,
                        alarmHandler.dwRecordMask));
                // The presence flag is set only for a non-empty selection. Clearing every channel
                // keeps the flag's earlier value.
                if (channels.length > 0) {
                    alarmHandler.abRecordMask = true;
                }
                showRecordChannels(channels);
                break;
            case MSG_ID_ALARM_IN:
                // The new alarm-in is only relabeled and the views refreshed from the same
                // mAlarmInfo. No device request is made.
                mAlarmInText.setText(mAlarmInNames[ch]);
                mAlarmInIndex = ch;
                refreshViews(mAlarmChannel, mAlarmInIndex);
                break;
            case MSG_ID_ALARMOUT_CHANNEL:
                alarmHandler.dwAlarmOutMask = (DataUtils.indicesToBitmask(channels,
                        alarmHandler.dwAlarmOutMask));
                if (channels.length > 0) {
                    alarmHandler.abAlarmOutMask = true;
                }
                showAlarmOutChannels(channels);
                break;
            case MSG_ID_SNAP_CHANNEL:
                alarmHandler.dwSnapshot = (DataUtils.indicesToBitmask(channels,
                        alarmHandler.dwSnapshot));
                if (channels.length > 0) {
                    alarmHandler.abSnapshot = true;
                }
                showSnapChannels(channels);
                break;
            default:
                break;
        }
    }

    /**
     * pass time_section to configs
     *
     * @param timeList to parse
     */
    public void setTimeSections(ArrayList<String> timeList) {
        // The parsed sections go into mAlarmInfo and reach the device only on the next save.
        parseTimeSections(timeList);
    }

    @Override
    public void onSetAlarmInConfig(int nResult) {
        hindProgressDialog();
        // nResult 0 means success, the same test onGetAlarmInConfig uses.
        if (nResult == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(R.string.common_msg_save_cfg_failed);
        }
    }

    @Override
    public void handleMessege(Message msg) {
        // Late handler messages after removal are dropped so no view of a removed fragment is
        // touched.
        if (!isAdded()) {
            return;
        }
        // MSG_LOCAL_CONFIG carries the channel in arg1 and the alarm-in in arg2.
        switch (msg.what) {
            case MSG_LOCAL_CONFIG:
                refreshViews(msg.arg1, msg.arg2);
                break;
            case MSG_ID_INIT:
                hideChannelRows();
                break;
            default:
                break;
        }
    }

    /**
     * Handler message codes, separate from the chooser and delay ids, which are never sent to
     * mHandler.
     */
    private static final int MSG_ID_INIT = 101;
    private static final int MSG_LOCAL_CONFIG = 100;

    private enum ScreenState {
        Pause,
        Resume
    }

    /**
     * Null until the first onPause or onResume. A disconnect before then is treated as resumed, so
     * the dialog shows at once.
     */
    private ScreenState mState;

    private View mStartupLayout;
    private boolean mDisConnectedWhenPause = false;
    /**
     * Lock object shared by the lifecycle methods and DisconnectReceiver around mState and
     * mDisConnectedWhenPause.
     */
    private byte mStateLock[] = new byte[1];

    /**
     * This class represent a broadcast receiver.
     */
    private class DisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // sent when the device is disconnected
            if (action.equals(DeviceLoginManager.ACTION_DISCONNECT)) {
                synchronized (mStateLock) {
                    if (mState == ScreenState.Pause) {
                        mDisConnectedWhenPause = true;
                    } else {
                        showErrorDialog(R.string.dev_state_disconnected, true);
                    }
                }
                // Unregisters after the first disconnect, so at most one disconnect dialog,
                // immediate or deferred, comes from this receiver.
                unregisterDisconnectReceiver();
            }
        }
    }

}
