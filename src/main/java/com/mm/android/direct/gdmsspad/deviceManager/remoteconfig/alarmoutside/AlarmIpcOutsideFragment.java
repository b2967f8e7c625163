/*
 * Edits one external alarm input's configuration on a device and sends it back, as a fragment
 * holding a CFG_EXALARMINPUT_INFO in alarmInfo. The arguments supply the device, the input and
 * output counts and a first config. onCreateView runs loadData, which builds name arrays and posts
 * handler messages, and then initViews, which wires each row either to a local switch or to a
 * child fragment. The delay, channel and time-section fragments call back into onDelayChanged,
 * onChannelChosen and setTimeSections, which write straight into alarmInfo. save copies the switch
 * tags in and hands the whole config to ExAlarmInputConfigManager, whose results come back through
 * the listener methods, while a disconnect broadcast is reconciled with pause state under a shared
 * lock.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.exalarm.ExAlarmInputConfigManager;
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
 * Receives fetch and save results as an ExAlarmInputConfigListener; it adds itself as a listener
 * in onResume, so replies are only routed here once the page has resumed.
 */
public class AlarmIpcOutsideFragment extends BaseFragment implements ExAlarmInputConfigManager.ExAlarmInputConfigListener {
    private AppManager appManager;
    /**
     * Set in loadData from alarmInCount, true only when the device has more than one alarm input;
     * when false, message 101 hides the per-channel rows.
     */
    private boolean multiAlarmIn = true;
    private View flashlightLayout;
    private ImageView flashlightIcon;
    private TextView flashlightDelayText;
    private View flashlightDelayLayout;
    /**
     * Zero-based index of the chosen alarm input, sent as arg2 of message 100 and shown as index
     * plus one.
     */
    private int alarmInIndex = 0;
    private TextView alarmInText;
    private View alarmInLayout;
    private DisconnectReceiver disconnectReceiver;
    /**
     * The config being edited; edits are written into it as they are made, and a successful fetch
     * replaces the whole object.
     */
    private CFG_EXALARMINPUT_INFO alarmInfo;
    private View recordLayout;
    private ImageView recordIcon;
    private TextView recordDelayText;
    private TextView recordChannelText;
    private View recordDelayLayout;
    private View recordChannelLayout;
    private TextView detectText;
    private View detectLayout;
    private TextView dejitterText;
    private View dejitterLayout;
    private View sensorLayout;
    private ImageView sensorIcon;
    private View alarmOutLayout;
    private ImageView alarmOutIcon;
    private TextView alarmOutDelayText;
    private TextView alarmOutChannelText;
    private View alarmOutDelayLayout;
    private View alarmOutChannelLayout;
    /**
     * Index into channelNames for the chosen channel; it is used both when fetching and when
     * saving, and -1 is mapped to 0 before use.
     */
    private int alarmChannel = 0;
    private View alarmChannelLayout;
    private TextView alarmChannelText;
    private int deviceId;
    private int dvrType;
    private String[] channelNames;
    private String[] alarmInNames;
    private Animation showAnim;
    private Animation hideAnim;
    private View startupLayout;
    private ImageView startupIcon;
    private ImageView detailIcon;
    private View detailLayout;
    private View detailParent;
    private Fragment targetFragment;
    private DeviceInfo deviceInfo;
    private String[] alarmOutNames;
    /**
     * Boxed counts filled from int arguments; comparisons and array sizes unbox them.
     */
    private Integer alarmInCount = 0;
    private Integer alarmOutCount = 0;
    /**
     * Starts from the "flashLightInfo" argument and is forced to false whenever the loaded config
     * has abFlashEn false; when false, updateViews hides both flashlight rows.
     */
    private boolean flashLightEnabled = true;
    private View snapLayout;
    private View snapChannelChooseLayout;
    private TextView snapChannelText;
    private ImageView snapIcon;
    /**
     * Null until the first onPause or onResume; the receiver treats null like Resume and shows its
     * dialog at once.
     */
    private PageState pageState;
    /**
     * Set by the receiver when a disconnect arrives while paused, so onResume can show the dialog
     * then.
     */
    private boolean disconnectedWhilePaused = false;
    /**
     * One-byte array used only as a monitor, guarding pageState and disconnectedWhilePaused
     * between lifecycle calls and the receiver.
     */
    private byte[] lock = new byte[1];

    private enum PageState {
        Pause, Resume
    }

    /**
     * The target is kept only in a field and not in the arguments; closeFragment uses it to call
     * registerListeners on a TeleConfigListFragment.
     */
    public static AlarmIpcOutsideFragment newInstance(Fragment targetFrgm) {
        AlarmIpcOutsideFragment fragment = new AlarmIpcOutsideFragment();
        fragment.targetFragment = targetFrgm;
        return fragment;
    }

    /**
     * Needs non-null arguments. A missing deviceId gives -1, and a device lookup that returns null
     * is later treated by loadData as a lost connection.
     */
    private void init() {
        appManager = new AppManager();

        flashLightEnabled = getArguments().getBoolean("flashLightInfo", true);
        deviceId = getArguments().getInt("deviceId", -1);
        dvrType = getArguments().getInt("dvrType");
        alarmInCount = getArguments().getInt("alarmInCount");
        alarmOutCount = getArguments().getInt("alarmOutCount");
        // The key must match the one the caller used exactly, spelling included; a missing config
        // leaves alarmInfo null, and the cache path of refreshAlarmIn then dereferences it.
        alarmInfo = (CFG_EXALARMINPUT_INFO) getArguments().getSerializable("alamrNetInfo");
        deviceInfo = DeviceManager.getInstance().getDevice(deviceId);

        showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
        hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
        // Hiding is deferred to the end of the animation so the collapse can play; showing, in
        // toggleDetail, sets the view visible before the animation starts.
        hideAnim.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds names such as prefix plus " 01", " 02", " 03" for nums 3; Locale.US keeps the digits
     * ASCII, and nums 0 gives an empty array.
     */
    private void setAlarmInNames(int nums) {
        String alarm_in = getString(R.string.remote_alarm_in);
        alarmInNames = new String[nums];
        for (int i = 0; i < alarmInNames.length; i++) {
            String alarmName = alarm_in + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = alarmName;
        }

    }

    /**
     * The type code is passed as "index" so the delay screen can report back to onDelayChanged
     * with the same code, which chooses the field to write.
     */
    private void showDelaySetting(int type, int delay, int min, int max, String title) {
        Fragment detailFragment;
        Bundle bundle = new Bundle();
        bundle.putInt("delay", delay);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        bundle.putString("configTitle", title);
        bundle.putInt("index", type);

        detailFragment = DelaySettingFragment.newInstance(this);

        detailFragment.setArguments(bundle);
        showFragment(detailFragment);
    }

    /**
     * With useCache false it fetches from the device and returns at once; the reply lands in
     * onGetExAlarmInputConfig, which reads the alarmChannel and alarmInIndex fields rather than
     * these parameters. With useCache true it redraws from the current alarmInfo by posting
     * message 100.
     */
    private void refreshAlarmIn(int channel, int alarmIn, boolean useCache) {
        if (!useCache) {
            showProgressDialog(R.string.common_msg_wait, false);
            ExAlarmInputConfigManager.getInstance().requestExAlarmInputConfig(deviceInfo, channel);
        } else {
            // Mirrors the check in onGetExAlarmInputConfig, so a cached config without flash
            // support also hides the flash rows.
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }
            Message msg = new Message();
            // A channel of -1 becomes 0 so that updateViews can index channelNames with it.
            if (channel == -1) {
                channel = 0;
            }
            msg.what = 100;
            msg.arg1 = channel;
            msg.arg2 = alarmIn;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected View onCreateChildView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                     Bundle bundle) {
        // init runs here, before loadData in onCreateView reads the arguments and deviceInfo it
        // sets.
        View v = layoutInflater.inflate(R.layout.alarm_motion_config, viewGroup,
                false);
        init();
        return v;
    }

    /**
     * Posts to the UI thread and does nothing if the fragment is detached. The dialog cannot be
     * cancelled, so the user must press confirm, and with autoClose the confirm also closes this
     * fragment; any exception while showing is caught and printed.
     */
    private void showErrorDialog(final int errorRes, final boolean autoClose) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (isDetached()) {
                    return;
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.common_msg_title)
                            .setMessage(errorRes)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (autoClose) {
                                                closeFragment();
                                            }
                                        }
                                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds every row. Switch rows flip icon tags that save reads later; delay rows open
     * DelaySettingFragment with type codes 103 to 106; chooser rows open ChannelChooseFragment
     * with codes 108 to 112.
     */
    private void initViews(View v) {
        TextView textTitle = (TextView) v.findViewById(R.id.title_center);
        textTitle.setText(R.string.remote_type_alarm_ipc_outside);
        final ImageView imageBack = (ImageView) v.findViewById(R.id.title_left_image);
        imageBack.setBackgroundResource(R.drawable.title_btn_back);
        imageBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closeFragment();
            }
        });
        ImageView imgSave = (ImageView) v.findViewById(R.id.title_right_image);
        imgSave.setBackgroundResource(R.drawable.title_save_btn);
        imgSave.setVisibility(View.VISIBLE);
        imgSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });

        alarmChannelText = (TextView) v.findViewById(R.id.alarm_channel);
        alarmChannelLayout = v.findViewById(R.id.alarm_channel_layout);
        alarmChannelLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Code 108 picks the video channel; onChannelChosen answers it by fetching that
                // channel's config from the device again.
                openChannelChooser(108);
            }
        });

        startupIcon = (ImageView) v.findViewById(R.id.alarm_startup);
        startupLayout = v.findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(startupIcon);
            }
        });

        // toggleDetail reads detailIcon's tag, which no code here sets, so the tag has to be
        // present before the first tap.
        detailIcon = (ImageView) v.findViewById(R.id.alarm_detail);
        detailLayout = v.findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleDetail();
            }
        });
        detailParent = v.findViewById(R.id.alarm_detail_parent);
        alarmInText = (TextView) v.findViewById(R.id.alarm_in);
        alarmInLayout = v.findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Code 110 picks the alarm input from alarmInNames; the answer only redraws from
                // the current alarmInfo.
                openChannelChooser(110);
            }
        });

        detectText = (TextView) v.findViewById(R.id.alarm_detect);
        detectLayout = v.findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openDetectTimes();
            }
        });

        dejitterText = (TextView) v.findViewById(R.id.alarm_dejitter);
        dejitterLayout = v.findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dejitter range is 0 to 600, or 0 to 100 when dvrType is 20. The 103 to 106
                // type codes must match the cases in onDelayChanged.
                int maxLatch = 600;
                if (20 == dvrType) {
                    maxLatch = 100;
                }
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nEventLatch;

                showDelaySetting(103, delay, 0, maxLatch,
                        getString(R.string.remote_dejitter));
            }
        });

        sensorIcon = (ImageView) v.findViewById(R.id.alarm_sensor);
        sensorLayout = v.findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(sensorIcon);
            }
        });

        flashlightIcon = (ImageView) v.findViewById(R.id.alarm_flash_light);
        flashlightLayout = v.findViewById(R.id.alarm_flashlight_layout);
        flashlightLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(flashlightIcon);
            }
        });

        flashlightDelayText = (TextView) v.findViewById(R.id.alarm_flashlight_delay);
        flashlightDelayLayout = v.findViewById(R.id.alarm_flashlight_delay_layout);
        flashlightDelayLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nFlashLatch;
                // The flashlight delay uses type 104 with a range of 10 to 300.
                showDelaySetting(104, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });

        recordIcon = (ImageView) v.findViewById(R.id.alarm_record);
        recordLayout = v.findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(recordIcon);
            }
        });

        recordDelayText = (TextView) v.findViewById(R.id.alarm_record_delay);
        recordDelayLayout = v.findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nRecordLatch;
                // The record delay uses type 105 with a range of 10 to 300.
                showDelaySetting(105, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });

        recordChannelText = (TextView) v.findViewById(R.id.alarm_record_channel);
        recordChannelLayout = v.findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Code 109 is a multi-choice over the video channels, preselected from
                // dwRecordMask.
                openChannelChooser(109);
            }
        });

        alarmOutIcon = (ImageView) v.findViewById(R.id.alarm_alarmout);
        alarmOutLayout = v.findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleSwitch(alarmOutIcon);
            }
        });

        alarmOutDelayText = (TextView) v.findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = v.findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nAlarmOutLatch;
                // The alarm-out delay uses type 106 with a range of 0 to 300, so unlike the record
                // and flash delays it may be zero.
                showDelaySetting(106, delay, 0, 300,
                        getString(R.string.remote_delay));
            }
        });

        alarmOutChannelText = (TextView) v.findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = v.findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Code 111 chooses over alarmOutNames, which are labelled from 1 upward.
                openChannelChooser(111);
            }
        });

        snapIcon = (ImageView) v.findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) v.findViewById(R.id.snap_channel);
        snapLayout = v.findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(snapIcon);
            }
        });
        snapChannelChooseLayout = v.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelChooseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(112);
            }
        });
        // channelNames is filled by loadData, which runs before initViews; it stays null when
        // deviceInfo was missing, and in that case the snap chooser row stays visible.
        if (channelNames != null && channelNames.length == 1) {
            snapChannelChooseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag string is what save reads and setSelected drives the drawable; any tag other than
     * "off" switches to off, and a null tag throws.
     */
    private void toggleSwitch(ImageView switchIcon) {
        if (switchIcon.getTag().equals("off")) {
            switchIcon.setTag("on");
            switchIcon.setSelected(true);
        } else {
            switchIcon.setTag("off");
            switchIcon.setSelected(false);
        }
    }

    /**
     * Sets tag and selection together so a later save reads the value shown on screen.
     */
    private void setSwitch(ImageView switchIcon, boolean state) {
        if (state) {
            switchIcon.setTag("on");
            switchIcon.setSelected(true);
        } else {
            switchIcon.setTag("off");
            switchIcon.setSelected(false);
        }
    }

    /**
     * Reached from both closeFragment and onDestroy, so it can run twice;
     * unregisterDisconnectReceiver nulls its field, which makes the second unregister a no-op.
     */
    private void cleanup() {
        appManager.release();
        clearState();
        unregisterDisconnectReceiver();
    }

    /**
     * Android throws IllegalArgumentException when a receiver is unregistered twice; nulling the
     * field after the first call prevents that, including after the receiver has unregistered
     * itself.
     */
    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            getActivity().unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    private void clearState() {
    }

    /**
     * Uses add rather than replace on the right_fragment container, so this fragment stays
     * underneath; the back-stack entry lets popBackStack remove the child, and
     * commitAllowingStateLoss lets the commit go through even after state is saved.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.right_fragment, fragment);
        transaction.addToBackStack(AlarmIpcOutsideFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reads the format written by openDetectTimes, "mask HH:MM:SS-HH:MM:SS". For example "1
     * 08:00:00-17:30:00" gives mask 1, a begin of 8:0:0 and an end of 17:30:0; malformed text
     * throws NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    private void parseTimeSection(String timeSetting, CFG_TIME_SECTION section) {
        String[] args = timeSetting.split(" ");
        section.dwRecordMask = Integer.parseInt(args[0]);

        String[] times = args[1].split("-");
        String[] beginTime = times[0].split(":");
        String[] endTime = times[1].split(":");
        section.nBeginHour = Integer.parseInt(beginTime[0]);
        section.nBeginMin = Integer.parseInt(beginTime[1]);
        section.nBeginSec = Integer.parseInt(beginTime[2]);
        section.nEndHour = Integer.parseInt(endTime[0]);
        section.nEndMin = Integer.parseInt(endTime[1]);
        section.nEndSec = Integer.parseInt(endTime[2]);
    }

    /**
     * Takes back the edited time list and writes it into alarmInfo; nothing reaches the device
     * until save.
     */
    public void setTimeSections(ArrayList<String> times) {
        parseTimeSections(times);
    }

    /**
     * Needs at least 42 strings ordered day by day and then slot by slot, with entry i*6+j; for
     * example day 2, slot 3 reads entry 15. A shorter list throws IndexOutOfBoundsException.
     */
    private void parseTimeSections(ArrayList<String> times) {
        CFG_TIME_SECTION[][] secs = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                parseTimeSection(times.get(i * 6 + j), secs[i][j]);
            }
        }
    }

    /**
     * Indices past the end of channelNames are skipped; names are joined with a trailing space,
     * and an empty array clears the text.
     */
    private void showRecordChannels(int[] channels) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int ch = channels[i];
            if (ch < channelNames.length) {
                text.append(channelNames[ch] + " ");
            }
        }
        recordChannelText.setText(text.toString());
    }

    /**
     * Works like showRecordChannels but fills the snapshot text.
     */
    private void showSnapChannels(int[] channels) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int ch = channels[i];
            if (ch < channelNames.length) {
                text.append(channelNames[ch] + " ");
            }
        }
        snapChannelText.setText(text.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // loadData needs deviceInfo from init and has to run before initViews, which reads
        // channelNames; it only posts messages, and the view fields those messages use are
        // assigned by initViews straight after.
        loadData();
        initViews(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceLoginManager.ACTION_DISCONNECT);
        disconnectReceiver = new DisconnectReceiver();
        // The receiver stays registered until the first disconnect broadcast or until cleanup.
        getActivity().registerReceiver(disconnectReceiver, filter);
        return view;
    }

    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * Reads and writes the detail icon's tag in the same "on" and "off" scheme as toggleSwitch;
     * the panel is hidden only by the hideAnim listener set up in init.
     */
    private void toggleDetail() {
        if (detailIcon.getTag().equals("off")) {
            detailIcon.setTag("on");
            detailIcon.setSelected(true);
            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(showAnim);
        } else {
            detailIcon.setTag("off");
            detailIcon.setSelected(false);
            detailParent.startAnimation(hideAnim);
        }
    }

    /**
     * Each request code here must match a case in onChannelChosen. Only 108 and 110 pass "type"
     * 100. Any other code leaves both arrays null in the bundle.
     */
    private void openChannelChooser(int code) {
        Bundle args = new Bundle();
        String[] items = null;
        int[] usefulChannels = null;
        // The multi-choice codes turn the stored bitmasks into index arrays so the chooser can
        // preselect the current channels.
        CFG_ALARM_MSG_HANDLE handle = alarmInfo.stuAlarmIn.stuEventHandler;
        switch (code) {
            case 108:
                args.putInt("type", 100);
                // The single-choice codes preselect the current value as a one-element array.
                usefulChannels = new int[]{alarmChannel};
                items = channelNames;
                break;
            case 110:
                usefulChannels = new int[]{alarmInIndex};
                args.putInt("type", 100);
                items = alarmInNames;
                break;

            case 109:
                usefulChannels = DataUtils.bitmaskToIndices(handle.dwRecordMask);
                items = channelNames;
                break;

            case 111:
                usefulChannels = DataUtils.bitmaskToIndices(handle.dwAlarmOutMask);
                items = alarmOutNames;
                break;
            case 112:
                usefulChannels = DataUtils.bitmaskToIndices(handle.dwSnapshot);
                items = channelNames;
                break;
            default:
                break;

        }
        args.putIntArray("usefulChannel", usefulChannels);
        args.putStringArray("channelNames", items);
        args.putInt("requestCode", code);
        Fragment channellChooseFragment = ChannelChooseFragment
                .newInstance(this);
        channellChooseFragment.setArguments(args);
        showFragment(channellChooseFragment);
    }

    /**
     * selected is used only by the single-choice codes 108 and 110, and channels only by the
     * multi-choice codes 109, 111 and 112; unknown codes are ignored.
     */
    public void onChannelChosen(int requestCode, int[] channels, int selected) {
        CFG_ALARM_MSG_HANDLE handle = alarmInfo.stuAlarmIn.stuEventHandler;
        switch (requestCode) {
            case 108:
                alarmChannel = selected;
                // Changing the channel triggers a device fetch; the views are redrawn in
                // onGetExAlarmInputConfig, and nothing changes here if that fetch fails.
                refreshAlarmIn(alarmChannel, alarmInIndex, false);
                break;
            case 110:
                alarmInText.setText(alarmInNames[selected]);
                alarmInIndex = selected;
                // updateViews overwrites alarmInText with its own formatted name, index plus one,
                // right after this.
                updateViews(alarmChannel, alarmInIndex);
                break;

            case 109:
                // The old mask is passed along with the new indices. The enable flag is raised
                // only when at least one channel is chosen, so an empty choice leaves it as it
                // was.
                handle.dwRecordMask = DataUtils.indicesToBitmask(channels, handle.dwRecordMask);
                if (channels.length > 0) {
                    handle.abRecordMask = true;
                }
                showRecordChannels(channels);
                break;

            case 111:
                handle.dwAlarmOutMask = DataUtils.indicesToBitmask(channels, handle.dwAlarmOutMask);
                if (channels.length > 0) {
                    handle.abAlarmOutMask = true;
                }
                showAlarmOutChannels(channels);
                break;
            case 112:
                handle.dwSnapshot = DataUtils.indicesToBitmask(channels, handle.dwSnapshot);
                if (channels.length > 0) {
                    handle.abSnapshot = true;
                }
                showSnapChannels(channels);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the names lazily from the given channels when none exist yet; with no names and no
     * channels it returns and leaves the text unchanged.
     */
    private void showAlarmOutChannels(int[] channels) {
        if (alarmOutNames == null) {
            buildAlarmOutNames(channels);
        }
        if (alarmOutNames == null) {
            return;
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int ch = channels[i];
            if (ch < alarmOutNames.length) {
                text.append(alarmOutNames[ch] + " ");
            }
        }
        alarmOutChannelText.setText(text.toString());
    }

    /**
     * Labels come from the channel values as given; loadData passes 1 to alarmOutCount, so a count
     * of 2 gives prefix plus " 01" at index 0 and prefix plus " 02" at index 1. An empty array
     * leaves alarmOutNames as it was.
     */
    private void buildAlarmOutNames(int[] channels) {
        int count = channels.length;
        if (count > 0) {
            String prefix = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[count];
            for (int i = 0; i < count; i++) {
                String alarmOutName = prefix + String.format(Locale.US, " %02d", channels[i]);
                alarmOutNames[i] = alarmOutName;
            }
        }
    }

    private void loadData() {
        // 无deviceInfo，则表示已断开连接
        if (null == deviceInfo) {
            showToast(R.string.common_msg_connect_timeout);
        } else {
            // 根据alarmInCount判断是否显示多路报警相关的view
            if (alarmInCount > 1) {
                multiAlarmIn = true;
            } else {
                multiAlarmIn = false;
            }
            // Message 101 runs hideMultiAlarmViews once the handler delivers it.
            mHandler.sendEmptyMessage(101);

            // 构建报警输入通道名称列表和报警输出通道号列表
            int[] usefulChannels = new int[alarmOutCount];
            for (int i = 0; i < alarmOutCount; i++) {
                usefulChannels[i] = i + 1;
            }
            setAlarmInNames(alarmInCount);
            buildAlarmOutNames(usefulChannels);
            channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);

            // Uses the config passed in the arguments and does not fetch, drawing channel 0 and
            // input 0.
            refreshAlarmIn(0, 0, true);
        }
    }

    /**
     * channel must be a valid index into channelNames, or this throws. Every switch and text is
     * rewritten from alarmInfo, so any edit not yet saved but written into alarmInfo survives a
     * redraw.
     */
    private void updateViews(int channel, int alarmIn) {
        CFG_ALARM_MSG_HANDLE handle = alarmInfo.stuAlarmIn.stuEventHandler;
        alarmChannelText.setText(channelNames[channel]);
        setSwitch(startupIcon, alarmInfo.stuAlarmIn.bEnable);
        alarmInText.setText(getString(R.string.remote_alarm_in)
                + String.format(Locale.US, " %02d", alarmIn + 1));
        String second = getString(R.string.remote_second);
        // The detect row shows no summary; its time sections are edited through openDetectTimes.
        detectText.setText("");
        dejitterText.setText(String.valueOf(handle.nEventLatch) + second);

        // nAlarmType 1 is shown as the sensor switch being on, and save writes it back as 1 or 0.
        boolean isTurnSensor = alarmInfo.stuAlarmIn.nAlarmType == 1;
        setSwitch(sensorIcon, isTurnSensor);

        /*只支持闪光灯时才显示*/
        if (flashLightEnabled) {
            setSwitch(flashlightIcon, handle.bFlashEnable);
            flashlightDelayText.setText(String.valueOf(handle.nFlashLatch) + second);
        } else {
            // The flash rows are only ever set to GONE here, so once hidden they stay hidden while
            // this view exists.
            flashlightLayout.setVisibility(View.GONE);
            flashlightDelayLayout.setVisibility(View.GONE);
        }

        setSwitch(recordIcon, handle.bRecordEnable);
        recordDelayText.setText(String.valueOf(handle.nRecordLatch) + second);

        int[] recordChannels = DataUtils.bitmaskToIndices(handle.dwRecordMask);

        showRecordChannels(recordChannels);

        setSwitch(alarmOutIcon, handle.bAlarmOutEn);
        alarmOutDelayText.setText(String.valueOf(handle.nAlarmOutLatch) + second);

        int[] alarmOutChannels = DataUtils.bitmaskToIndices(handle.dwAlarmOutMask);
        showAlarmOutChannels(alarmOutChannels);

        int[] snapChannels = DataUtils.bitmaskToIndices(handle.dwSnapshot);
        showSnapChannels(snapChannels);
        setSwitch(snapIcon, handle.bSnapshotEn);
    }

    /**
     * Runs only when multiAlarmIn is false; it hides the alarm channel, record channel and
     * alarm-out channel rows and gives the record delay row the last-item background.
     */
    private void hideMultiAlarmViews() {
        if (!multiAlarmIn) {
            alarmChannelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens 7 days of 6 slots into 42 strings that parseTimeSection can read back; for example
     * mask 3 from 8:05 to 12:00 becomes "3 08:05:00-12:00:00".
     */
    private void openDetectTimes() {
        ArrayList<String> times = new ArrayList<String>();
        CFG_TIME_SECTION[][] secs = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        secs[i][j].dwRecordMask,
                        secs[i][j].nBeginHour,
                        secs[i][j].nBeginMin,
                        secs[i][j].nBeginSec,
                        secs[i][j].nEndHour,
                        secs[i][j].nEndMin,
                        secs[i][j].nEndSec));
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList("time", times);
        Fragment fragment = DetectShowFragment.newInstance(this);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Uses the same codes that initViews passes to showDelaySetting; it updates both the text and
     * alarmInfo, and ignores any other code.
     */
    public void onDelayChanged(int type, int latch) {
        CFG_ALARM_MSG_HANDLE handle = alarmInfo.stuAlarmIn.stuEventHandler;
        String second = getString(R.string.remote_second);
        switch (type) {
            case 106:
                alarmOutDelayText.setText(latch + second);
                handle.nAlarmOutLatch = latch;
                break;
            case 103:
                dejitterText.setText(latch + second);
                handle.nEventLatch = latch;
                break;
            case 104:
                flashlightDelayText.setText(latch + second);
                handle.nFlashLatch = latch;
                break;
            case 105:
                recordDelayText.setText(latch + second);
                handle.nRecordLatch = latch;
                break;
        }
    }

    /**
     * Delays, masks and time sections were already written into alarmInfo as they were chosen.
     * Only the switch states are copied here, from the icon tags. The progress dialog is dismissed
     * in onSetExAlarmInputConfig.
     */
    private void save() {
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE handle = alarmInfo.stuAlarmIn.stuEventHandler;
        // Icon tags hold the latest switch choices, and they are copied now because toggleSwitch
        // never touches alarmInfo.
        alarmInfo.stuAlarmIn.bEnable = startupIcon.getTag().equals("on");
        alarmInfo.stuAlarmIn.nAlarmType = sensorIcon.getTag().equals("on") ? 1 : 0;
        handle.bFlashEnable = flashlightIcon.getTag().equals("on");
        handle.bRecordEnable = recordIcon.getTag().equals("on");
        handle.bAlarmOutEn = alarmOutIcon.getTag().equals("on");
        handle.bSnapshotEn = snapIcon.getTag().equals("on");
        // The config is saved for alarmChannel; the outcome arrives in onSetExAlarmInputConfig.
        ExAlarmInputConfigManager.getInstance().setExAlarmInputConfig(deviceInfo, alarmChannel, alarmInfo);
    }

    private void closeFragment() {
        // cleanup runs before popBackStack; onDestroy calls it again later.
        cleanup();
        if (targetFragment != null && targetFragment instanceof TeleConfigListFragment) {
            ((TeleConfigListFragment) targetFragment).registerListeners();
        }
        getFragmentManager().popBackStack();
    }

    /**
     * On success the fetched config replaces alarmInfo and the redraw is posted as message 100
     * with the alarmChannel and alarmInIndex fields; the channelId and alamrInId parameters are
     * not read. On failure the old config and views remain.
     */
    @Override
    public void onGetExAlarmInputConfig(int result, LoginHandle handle, Integer channelId,
                                  Integer alamrInId, CFG_EXALARMINPUT_INFO alarmInfo) {
        hindProgressDialog();
        if (result == 0) {
            this.alarmInfo = alarmInfo;
            /*配置为不支持闪光灯*/
            if (!this.alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                flashLightEnabled = false;
            }
            Message msg = new Message();
            if (alarmChannel == -1) {
                alarmChannel = 0;
            }
            msg.what = 100;
            msg.arg1 = alarmChannel;
            msg.arg2 = alarmInIndex;
            mHandler.sendMessage(msg);
        } else {
            showToast(R.string.common_msg_get_cfg_failed);
        }
    }

    @Override
    public void onSetExAlarmInputConfig(int result) {
        // Dismisses the progress dialog that save showed, for both success and failure.
        hindProgressDialog();
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(R.string.common_msg_save_cfg_failed);
        }
    }

    /**
     * Code 100 carries the channel in arg1 and the alarm input in arg2. Code 101 only hides rows.
     * Messages arriving after removal are ignored.
     */
    @Override
    public void handleMessege(Message msg) {
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case 100:
                updateViews(msg.arg1, msg.arg2);
                break;
            case 101:
                hideMultiAlarmViews();
                break;
        }
    }

    @Override
    public void onPause() {
        // Done under the lock so a disconnect broadcast cannot slip between the state check and
        // the update.
        synchronized (lock) {
            pageState = PageState.Pause;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        synchronized (lock) {
            pageState = PageState.Resume;
            // A disconnect seen while paused is shown on resume; the dialog's confirm closes the
            // fragment.
            if (disconnectedWhilePaused) {
                showErrorDialog(R.string.dev_state_disconnected, true);
            }
        }
        // addListener is called on every resume, which is what routes fetch and save replies to
        // this fragment.
        ExAlarmInputConfigManager.getInstance().addListener(this);
        super.onResume();
    }

    /**
     * One-shot: after the first disconnect it unregisters itself, either showing the closing
     * dialog at once or leaving the flag for onResume when the page is paused.
     */
    private class DisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DeviceLoginManager.ACTION_DISCONNECT)) {
                synchronized (lock) {
                    if (pageState == PageState.Pause) {
                        disconnectedWhilePaused = true;
                    } else {
                        showErrorDialog(R.string.dev_state_disconnected, true);
                    }
                }
                unregisterDisconnectReceiver();
            }
        }
    }
}
