/*
 * Shows and edits one device channel's network-monitor-abort alarm settings, held in the
 * CFG_NET_MONITOR_ABORT_INFO struct netAbortInfo. The struct first comes from the fragment
 * arguments and is redrawn through the handler message 100. Choosing another channel replaces it
 * with a fresh copy fetched through NetMonitorAbortConfigManager. Child fragments for delay,
 * channel choice and schedule call back into updateLatchValue, applyChannelChoice and
 * setTimeSections, which write straight into netAbortInfo. The switch tags are copied in only when
 * saving, and then the whole struct is sent to the device. A disconnect broadcast either shows a
 * closing dialog at once or defers it until onResume, coordinated through a shared lock.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.netabort.NetMonitorAbortConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmIpcOutlineFragment
  extends BaseFragment
  implements NetMonitorAbortConfigManager.NetMonitorAbortConfigListener
{
  /**
   * Derived in loadSettings: true only when alarmInCount is above 1. When false, message 101 hides
   * the per-channel rows.
   */
  private boolean hasMultipleAlarmIn = true;
  private AppManager cacheHelper;
  private int deviceId;
  private DeviceInfo device;
  private int dvrType;
  /**
   * Index of the video channel being edited. It is set by the chooser (request 108) and passed to
   * both the fetch and the save calls.
   */
  private int channel = 0;
  /**
   * Zero-based alarm input index. It only changes the alarm-in label in refreshSummary, not which
   * data is fetched.
   */
  private int currentAlarmIn = 0;
  private Integer alarmInCount = 0;
  private Integer alarmOutCount = 0;
  /**
   * Once cleared because stuEventHandler.abFlashEn is false, nothing in this class sets it back to
   * true. The flash rows then stay hidden for the rest of the page's life.
   */
  private boolean flashLightSupported = true;
  /**
   * The working copy that every edit writes into and that saveSettings sends. A successful fetch
   * in onGetNetMonitorAbortConfig replaces it, dropping unsaved edits.
   */
  private CFG_NET_MONITOR_ABORT_INFO netAbortInfo;
  private DisconnectReceiver disconnectReceiver;
  /**
   * Monitor shared by the lifecycle callbacks and DisconnectReceiver, so lifecycleState and
   * disconnectedWhilePaused are read and written together.
   */
  private byte[] lock = new byte[1];
  private Fragment parentFragment;
  private Animation slideOutAnimation;
  private Animation slideInAnimation;
  private String[] channelNames;
  private String[] alarmInNames;
  /**
   * Stays null if loadSettings built it from an empty array. showAlarmOutChannels then tries again
   * with the channels it is given.
   */
  private String[] alarmOutNames;
  /**
   * Null until the first onPause or onResume. A null value is not Pause, so a disconnect before
   * then shows the dialog immediately.
   */
  private AlarmIpcOutlineFragment.LifecycleState lifecycleState;
  /**
   * Set by the receiver when a disconnect arrives while paused. It makes onResume show the
   * disconnect dialog.
   */
  private boolean disconnectedWhilePaused = false;
  private ImageView alarmStartup;
  private View alarmStartupLayout;
  private ImageView alarmDetail;
  private View alarmDetailLayout;
  private View alarmDetailParent;
  private ImageView alarmFlashLight;
  private View alarmFlashlightDelayLayout;
  private TextView alarmFlashlightDelay;
  private View alarmFlashlightLayout;
  private ImageView alarmRecord;
  private View alarmRecordDelayLayout;
  private TextView alarmRecordDelay;
  private View alarmRecordLayout;
  private TextView alarmRecordChannel;
  private View alarmRecordChannelLayout;
  private ImageView alarmAlarmOut;
  private View alarmAlarmOutDelayLayout;
  private TextView alarmAlarmOutDelay;
  private View alarmAlarmOutLayout;
  private TextView alarmAlarmOutChannel;
  private View alarmAlarmOutChannelLayout;
  private ImageView alarmSnap;
  private View alarmSnapLayout;
  private TextView snapChannel;
  private View alarmSnapChannelChooseLayout;
  private TextView alarmDejitter;
  private View alarmDejitterLayout;
  private ImageView alarmSensor;
  private View alarmSensorLayout;
  private TextView alarmIn;
  private View alarmInLayout;
  private View alarmChannelLayout;
  private TextView alarmChannel;
  private View alarmDetectLayout;
  private TextView alarmDetect;

  /**
   * The parent is kept in a field rather than in the arguments, so that exitPage can hand the
   * config listener back to it.
   */
  public static AlarmIpcOutlineFragment newInstance(Fragment parent)
  {
    AlarmIpcOutlineFragment fragment = new AlarmIpcOutlineFragment();
    fragment.parentFragment = parent;
    return fragment;
  }

  /**
   * Reads the Bundle keys set by the caller, looks up the device by id, and prepares the detail
   * panel animations. Missing keys fall back to defaults, such as deviceId -1 and both counts 0.
   */
  private void initArguments()
  {
    this.cacheHelper = new AppManager();
    this.flashLightSupported = getArguments().getBoolean("flashLightInfo", true);
    this.deviceId = getArguments().getInt("deviceId", -1);
    this.dvrType = getArguments().getInt("dvrType", 0);
    this.alarmInCount = getArguments().getInt("alarmInCount", 0);
    this.alarmOutCount = getArguments().getInt("alarmOutCount", 0);
    this.netAbortInfo = ((CFG_NET_MONITOR_ABORT_INFO)getArguments().getSerializable("alamrNetInfo"));
    this.device = DeviceManager.getInstance().getDevice(this.deviceId);
    this.slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
    this.slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
    // The slide-out animation only hides the panel when it ends (8 is GONE). This lets the panel
    // animate out before it disappears, while toggleDetailPanel makes it visible before sliding
    // in.
    this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationStart(Animation animation)
      {
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationEnd(Animation animation)
      {
        AlarmIpcOutlineFragment.this.alarmDetailParent.setVisibility(8);
      }
    });
  }

  /**
   * Names are one-based and zero-padded. For example, count 3 gives the prefix followed by " 01",
   * " 02" and " 03".
   */
  private void loadAlarmInNames(int count)
  {
    String prefix = getString(R.string.remote_alarm_in);
    this.alarmInNames = new String[count];
    for (int i = 0; i < count; i++)
    {
      String alarmInName = prefix + String.format(Locale.US, " %02d", i + 1);
      this.alarmInNames[i] = alarmInName;
    }
  }

  /**
   * The type code (103 to 106) comes back unchanged through updateLatchValue, where it picks which
   * latch field to update. min and max bound the values offered.
   */
  private void showDelaySetting(int type, int delay, int min, int max, String title)
  {
    Fragment delaySettingFragment = DelaySettingFragment.newInstance(this);
    Bundle args = new Bundle();
    args.putInt("delay", delay);
    args.putInt("min", min);
    args.putInt("max", max);
    args.putString("configTitle", title);
    args.putInt("index", type);
    delaySettingFragment.setArguments(args);
    showFragment(delaySettingFragment);
  }

  /**
   * When useCache is true, the netAbortInfo already held is shown without asking the device.
   * When it is false, the config for channel channelIndex is fetched, and the result comes back
   * through onGetNetMonitorAbortConfig.
   */
  private void requestChannelConfig(int channelIndex, int alarmInIndex, boolean useCache)
  {
    if (!useCache)
    {
      showProgressDialog(R.string.common_msg_wait, false);
      NetMonitorAbortConfigManager.getInstance().requestNetMonitorAbortConfig(this.device, channelIndex);
      return;
    }
    // The cached struct can also switch the flash rows off, the same way a fetched one does.
    if (!this.netAbortInfo.stuEventHandler.abFlashEn)
      this.flashLightSupported = false;
    Message msg = new Message();
    // A channel index of -1 is shown as channel 0.
    if (channelIndex == -1)
      channelIndex = 0;
    msg.what = 100;
    msg.arg1 = channelIndex;
    msg.arg2 = alarmInIndex;
    this.mHandler.sendMessage(msg);
  }

  /**
   * Runs on the UI thread and skips the dialog once the fragment is detached. The dialog cannot be
   * cancelled. With autoClose, confirming it leaves the page through exitPage. Any exception
   * thrown while building or showing the dialog is only printed.
   */
  private void showErrorDialog(final int errorRes, final boolean autoClose)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (!AlarmIpcOutlineFragment.this.isDetached())
        {
          try
          {
            new AlertDialog.Builder(AlarmIpcOutlineFragment.this.getActivity()).setTitle(R.string.common_msg_title).setMessage(errorRes).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                if (autoClose)
                  AlarmIpcOutlineFragment.this.exitPage();
              }
            }).show();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Binds every row and sets its click action. Switch rows flip their tag, delay rows open
   * DelaySettingFragment with types 103 to 106, and chooser rows open ChannelChooseFragment with
   * request codes 108 to 112. The detect and dejitter rows start hidden.
   */
  private void initViews(View view)
  {
    ((TextView)view.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc_outline);
    ImageView imageBack = (ImageView)view.findViewById(R.id.title_left_image);
    imageBack.setBackgroundResource(R.drawable.title_btn_back);
    imageBack.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.exitPage();
      }
    });
    ImageView imageSave = (ImageView)view.findViewById(R.id.title_right_image);
    imageSave.setBackgroundResource(R.drawable.title_save_btn);
    // 0 is VISIBLE. The save button is hidden unless it is shown here.
    imageSave.setVisibility(0);
    imageSave.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.saveSettings();
      }
    });
    this.alarmChannel = ((TextView)view.findViewById(R.id.alarm_channel));
    this.alarmChannelLayout = view.findViewById(R.id.alarm_channel_layout);
    this.alarmChannelLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(108);
      }
    });
    this.alarmStartup = ((ImageView)view.findViewById(R.id.alarm_startup));
    this.alarmStartupLayout = view.findViewById(R.id.alarm_startup_layout);
    this.alarmStartupLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmStartup);
      }
    });
    this.alarmDetail = ((ImageView)view.findViewById(R.id.alarm_detail));
    this.alarmDetailLayout = view.findViewById(R.id.alarm_detail_layout);
    this.alarmDetailLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleDetailPanel();
      }
    });
    this.alarmDetailParent = view.findViewById(R.id.alarm_detail_parent);
    this.alarmIn = ((TextView)view.findViewById(R.id.alarm_in));
    this.alarmInLayout = view.findViewById(R.id.alarm_in_layout);
    this.alarmInLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(110);
      }
    });
    this.alarmDetect = ((TextView)view.findViewById(R.id.alarm_detect));
    this.alarmDetectLayout = view.findViewById(R.id.alarm_detect_layout);
    this.alarmDetectLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.openDetectSchedule();
      }
    });
    this.alarmDetectLayout.setBackgroundResource(R.color.colour_title_background_n);
    this.alarmDetectLayout.setVisibility(8);
    this.alarmDejitter = ((TextView)view.findViewById(R.id.alarm_dejitter));
    this.alarmDejitterLayout = view.findViewById(R.id.alarm_dejitter_layout);
    this.alarmDejitterLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The dejitter upper bound depends only on dvrType. It is 100 when dvrType is 20 and 600
        // otherwise, with a lower bound of 0.
        int maxLatch = 20 == AlarmIpcOutlineFragment.this.dvrType ? 100 : 600;
        int delay = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nEventLatch;
        AlarmIpcOutlineFragment.this.showDelaySetting(103, delay, 0, maxLatch, AlarmIpcOutlineFragment.this.getString(R.string.remote_dejitter));
      }
    });
    this.alarmDejitterLayout.setVisibility(8);
    this.alarmSensor = ((ImageView)view.findViewById(R.id.alarm_sensor));
    this.alarmSensorLayout = view.findViewById(R.id.alarm_sensor_layout);
    this.alarmSensorLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmSensor);
      }
    });
    this.alarmSensorLayout.setVisibility(8);
    this.alarmFlashLight = ((ImageView)view.findViewById(R.id.alarm_flash_light));
    this.alarmFlashlightLayout = view.findViewById(R.id.alarm_flashlight_layout);
    this.alarmFlashlightLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmFlashLight);
      }
    });
    this.alarmFlashlightDelay = ((TextView)view.findViewById(R.id.alarm_flashlight_delay));
    this.alarmFlashlightDelayLayout = view.findViewById(R.id.alarm_flashlight_delay_layout);
    this.alarmFlashlightDelayLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int delay = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nFlashLatch;
        // Flash and record delays are limited to 10 to 300, while the alarm-out delay below allows
        // 0 to 300.
        AlarmIpcOutlineFragment.this.showDelaySetting(104, delay, 10, 300, AlarmIpcOutlineFragment.this.getString(R.string.remote_delay));
      }
    });
    this.alarmRecord = ((ImageView)view.findViewById(R.id.alarm_record));
    this.alarmRecordLayout = view.findViewById(R.id.alarm_record_layout);
    this.alarmRecordLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmRecord);
      }
    });
    this.alarmRecordDelay = ((TextView)view.findViewById(R.id.alarm_record_delay));
    this.alarmRecordDelayLayout = view.findViewById(R.id.alarm_record_delay_layout);
    this.alarmRecordDelayLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int delay = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nRecordLatch;
        AlarmIpcOutlineFragment.this.showDelaySetting(105, delay, 10, 300, AlarmIpcOutlineFragment.this.getString(R.string.remote_delay));
      }
    });
    this.alarmRecordChannel = ((TextView)view.findViewById(R.id.alarm_record_channel));
    this.alarmRecordChannelLayout = view.findViewById(R.id.alarm_record_channel_layout);
    this.alarmRecordChannelLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(109);
      }
    });
    this.alarmAlarmOut = ((ImageView)view.findViewById(R.id.alarm_alarmout));
    this.alarmAlarmOutLayout = view.findViewById(R.id.alarm_alarmout_layout);
    this.alarmAlarmOutLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmAlarmOut);
      }
    });
    this.alarmAlarmOutDelay = ((TextView)view.findViewById(R.id.alarm_alarmout_delay));
    this.alarmAlarmOutDelayLayout = view.findViewById(R.id.alarm_alarmout_delay_layout);
    this.alarmAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int delay = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nAlarmOutLatch;
        AlarmIpcOutlineFragment.this.showDelaySetting(106, delay, 0, 300, AlarmIpcOutlineFragment.this.getString(R.string.remote_delay));
      }
    });
    this.alarmAlarmOutChannel = ((TextView)view.findViewById(R.id.alarm_alarmout_channel));
    this.alarmAlarmOutChannelLayout = view.findViewById(R.id.alarm_alarmout_channel_layout);
    this.alarmAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(111);
      }
    });
    this.alarmSnap = ((ImageView)view.findViewById(R.id.alarm_alarmout_snap));
    this.snapChannel = ((TextView)view.findViewById(R.id.snap_channel));
    this.alarmSnapLayout = view.findViewById(R.id.alarm_alarmout_snap_layout);
    this.alarmSnapLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmSnap);
      }
    });
    this.alarmSnapChannelChooseLayout = view.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
    this.alarmSnapChannelChooseLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(112);
      }
    });
    // This check relies on loadSettings having already filled channelNames. With a single channel,
    // the snapshot chooser row is hidden because there is nothing to choose.
    if ((this.channelNames != null) && (this.channelNames.length == 1))
      this.alarmSnapChannelChooseLayout.setVisibility(8);
  }

  /**
   * The string tag "on" or "off" holds the switch state that saveSettings reads, and the selected
   * flag drives the drawable. Any tag other than "off" turns the switch off, and a null tag would
   * throw.
   */
  private void toggleSwitch(ImageView switchIcon)
  {
    if (switchIcon.getTag().equals("off"))
    {
      switchIcon.setTag("on");
      switchIcon.setSelected(true);
      return;
    }
    switchIcon.setTag("off");
    switchIcon.setSelected(false);
  }

  private void setSwitch(ImageView switchIcon, boolean state)
  {
    if (state)
    {
      switchIcon.setTag("on");
      switchIcon.setSelected(true);
      return;
    }
    switchIcon.setTag("off");
    switchIcon.setSelected(false);
  }

  /**
   * Parses one entry written by openDetectSchedule, for example "1 08:00:00-17:30:00". The part
   * before the space becomes dwRecordMask, and the rest splits on "-" and ":" into begin and end
   * hour, minute and second. A malformed entry throws from split indexing or parseInt.
   */
  private void parseTimeSection(String timeSetting, CFG_TIME_SECTION section)
  {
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
   * Indices at or beyond channelNames.length are skipped. Each name is followed by a space, so {0,
   * 2} over names A, B, C shows "A C ".
   */
  private void showRecordChannels(int[] channels)
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < channels.length; i++)
    {
      int ch = channels[i];
      if (ch < this.channelNames.length)
        text.append(this.channelNames[ch] + " ");
    }
    this.alarmRecordChannel.setText(text.toString());
  }

  /**
   * With one or no alarm input, the channel rows are hidden. The record delay row gets the
   * last-item background so it draws as the end of its table.
   */
  private void hideDisabledRows()
  {
    if (!this.hasMultipleAlarmIn)
    {
      this.alarmChannelLayout.setVisibility(8);
      this.alarmRecordChannelLayout.setVisibility(8);
      this.alarmRecordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
      this.alarmAlarmOutChannelLayout.setVisibility(8);
    }
  }

  /**
   * The chooser gets the current selection as indices. For 108 and 110 this is a one-element array
   * with type 100. For 109, 111 and 112 it is every index set in the matching mask. Any other code
   * sends null arrays.
   */
  private void showChannelChooser(int requestCode)
  {
    String[] items = null;
    Bundle args = new Bundle();
    CFG_ALARM_MSG_HANDLE handle = this.netAbortInfo.stuEventHandler;
    int[] channelIndexes;
    switch (requestCode)
    {
    case 108:
      args.putInt("type", 100);
      channelIndexes = new int[] { this.channel };
      items = this.channelNames;
      break;
    case 109:
      channelIndexes = DataUtils.bitmaskToIndices(handle.dwRecordMask);
      items = this.channelNames;
      break;
    case 110:
      args.putInt("type", 100);
      channelIndexes = new int[] { this.currentAlarmIn };
      items = this.alarmInNames;
      break;
    case 111:
      channelIndexes = DataUtils.bitmaskToIndices(handle.dwAlarmOutMask);
      items = this.alarmOutNames;
      break;
    case 112:
      channelIndexes = DataUtils.bitmaskToIndices(handle.dwSnapshot);
      items = this.channelNames;
      break;
    default:
      channelIndexes = null;
      break;
    }
    args.putIntArray("usefulChannel", channelIndexes);
    args.putStringArray("channelNames", items);
    args.putInt("requestCode", requestCode);
    Fragment channelChooseFragment = ChannelChooseFragment.newInstance(this);
    channelChooseFragment.setArguments(args);
    showFragment(channelChooseFragment);
  }

  /**
   * Copies netAbortInfo into the views. alarmInIndex only builds the label, for example index 0
   * gives the prefix plus " 01". When flash is unsupported the flash rows are hidden and their
   * switch is not set.
   */
  private void refreshSummary(int channelIndex, int alarmInIndex)
  {
    CFG_ALARM_MSG_HANDLE handle = this.netAbortInfo.stuEventHandler;
    // channelIndex indexes channelNames directly, so it must be below the channel count.
    this.alarmChannel.setText(this.channelNames[channelIndex]);
    setSwitch(this.alarmStartup, this.netAbortInfo.bEnable);
    // The alarm-in label is built from the same prefix and " %02d" pattern as loadAlarmInNames, so
    // it matches the chooser's names.
    this.alarmIn.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmInIndex + 1));
    String second = getString(R.string.remote_second);
    this.alarmDetect.setText("");
    this.alarmDejitter.setText(String.valueOf(handle.nEventLatch) + second);
    if (this.flashLightSupported)
    {
      setSwitch(this.alarmFlashLight, handle.bFlashEnable);
      this.alarmFlashlightDelay.setText(handle.nFlashLatch + second);
    }
    else
    {
      this.alarmFlashlightLayout.setVisibility(8);
      this.alarmFlashlightDelayLayout.setVisibility(8);
    }
    setSwitch(this.alarmRecord, handle.bRecordEnable);
    this.alarmRecordDelay.setText(handle.nRecordLatch + second);
    showRecordChannels(DataUtils.bitmaskToIndices(handle.dwRecordMask));
    setSwitch(this.alarmAlarmOut, handle.bAlarmOutEn);
    this.alarmAlarmOutDelay.setText(handle.nAlarmOutLatch + second);
    showAlarmOutChannels(DataUtils.bitmaskToIndices(handle.dwAlarmOutMask));
    showSnapChannels(DataUtils.bitmaskToIndices(handle.dwSnapshot));
    setSwitch(this.alarmSnap, handle.bSnapshotEn);
  }

  /**
   * Each child page is added over R.id.right_fragment and put on the back stack under this class
   * name, so popping the stack returns here. Committing allows state loss, so the transaction
   * still goes through after the state has been saved.
   */
  private void showFragment(Fragment fragment)
  {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(R.id.right_fragment, fragment);
    transaction.addToBackStack(AlarmIpcOutlineFragment.class.getName());
    transaction.commitAllowingStateLoss();
  }

  /**
   * Fills the 7 by 6 section grid row by row from a list of at least 42 entries. Entry i*6+j goes
   * to sections[i][j], so i=2, j=3 reads entry 15.
   */
  private void parseTimeSections(ArrayList<String> times)
  {
    CFG_TIME_SECTION[][] sections = this.netAbortInfo.stuEventHandler.stuTimeSection.stuTimeSection;
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 6; j++)
        parseTimeSection(times.get(i * 6 + j), sections[i][j]);
  }

  private void showSnapChannels(int[] channels)
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < channels.length; i++)
    {
      int ch = channels[i];
      if (ch < this.channelNames.length)
        text.append(this.channelNames[ch] + " ");
    }
    this.snapChannel.setText(text.toString());
  }

  /**
   * Uses the same on/off tag convention as toggleSwitch, but also shows or hides the detail panel.
   * Hiding is finished by the slide-out listener set in initArguments.
   */
  private void toggleDetailPanel()
  {
    if (this.alarmDetail.getTag().equals("off"))
    {
      this.alarmDetail.setTag("on");
      this.alarmDetail.setSelected(true);
      this.alarmDetailParent.setVisibility(View.VISIBLE);
      this.alarmDetailParent.startAnimation(this.slideInAnimation);
      return;
    }
    this.alarmDetail.setTag("off");
    this.alarmDetail.setSelected(false);
    this.alarmDetailParent.startAnimation(this.slideOutAnimation);
  }

  /**
   * Builds the name table from these channels if none exists yet. If both the table and the
   * channels are empty, the label is left unchanged. Entries beyond the table length are skipped.
   */
  private void showAlarmOutChannels(int[] channels)
  {
    if (this.alarmOutNames == null)
      buildAlarmOutNames(channels);
    if (this.alarmOutNames != null)
    {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < channels.length; i++)
      {
        int ch = channels[i];
        if (ch < this.alarmOutNames.length)
          text.append(this.alarmOutNames[ch] + " ");
      }
      this.alarmAlarmOutChannel.setText(text.toString());
    }
  }

  /**
   * Flattens the 7 by 6 schedule grid into 42 strings in day-major order, in the format
   * parseTimeSection reads back. The edited list returns through setTimeSections.
   */
  private void openDetectSchedule()
  {
    ArrayList<String> times = new ArrayList<String>();
    CFG_TIME_SECTION[][] sections = this.netAbortInfo.stuEventHandler.stuTimeSection.stuTimeSection;
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 6; j++)
      {
        Object[] formatArgs = new Object[7];
        formatArgs[0] = sections[i][j].dwRecordMask;
        formatArgs[1] = sections[i][j].nBeginHour;
        formatArgs[2] = sections[i][j].nBeginMin;
        formatArgs[3] = sections[i][j].nBeginSec;
        formatArgs[4] = sections[i][j].nEndHour;
        formatArgs[5] = sections[i][j].nEndMin;
        formatArgs[6] = sections[i][j].nEndSec;
        times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", formatArgs));
      }
    Fragment detectShowFragment = DetectShowFragment.newInstance(this);
    Bundle args = new Bundle();
    args.putStringArrayList("time", times);
    detectShowFragment.setArguments(args);
    showFragment(detectShowFragment);
  }

  /**
   * Names use the channel values themselves, not their positions. loadSettings passes {1, 2, 3}
   * for three outputs, giving " 01" to " 03". An empty array leaves alarmOutNames as it was.
   */
  private void buildAlarmOutNames(int[] channels)
  {
    int count = channels.length;
    if (count > 0)
    {
      String prefix = getString(R.string.fun_alarm_out);
      this.alarmOutNames = new String[count];
      for (int j = 0; j < count; j++)
      {
        String alarmOutName = prefix + String.format(Locale.US, " %02d", channels[j]);
        this.alarmOutNames[j] = alarmOutName;
      }
    }
  }

  /**
   * Without a device it only shows a toast, and channelNames and the name tables stay unset.
   * Otherwise it queues 101 before the cached config is drawn by 100, so rows are hidden first.
   * The views those messages touch are assigned later in initViews, so they must be handled after
   * onCreateView returns.
   */
  private void loadSettings()
  {
    if (this.device == null)
    {
      showToast(R.string.common_msg_connect_timeout);
      return;
    }
    if (this.alarmInCount.intValue() > 1)
      this.hasMultipleAlarmIn = true;
    else
      this.hasMultipleAlarmIn = false;
    this.mHandler.sendEmptyMessage(101);
    // One entry per alarm output, numbered from 1. A count of 3 gives {1, 2, 3}.
    int[] usefulChannels = new int[this.alarmOutCount.intValue()];
    for (int i = 0; i < this.alarmOutCount.intValue(); i++)
      usefulChannels[i] = (i + 1);
    loadAlarmInNames(this.alarmInCount.intValue());
    buildAlarmOutNames(usefulChannels);
    this.channelNames = ChannelManager.getInstance().getChannelNames(this.deviceId).toArray(new String[0]);
    requestChannelConfig(0, 0, true);
  }

  /**
   * Latches, masks and the schedule are already in netAbortInfo from the child callbacks. Only the
   * switch states are copied in from their tags here, and the flash tag is read even when its rows
   * are hidden.
   */
  private void saveSettings()
  {
    showProgressDialog(R.string.common_msg_wait, false);
    CFG_ALARM_MSG_HANDLE handle = this.netAbortInfo.stuEventHandler;
    this.netAbortInfo.bEnable = this.alarmStartup.getTag().equals("on");
    handle.bFlashEnable = this.alarmFlashLight.getTag().equals("on");
    handle.bRecordEnable = this.alarmRecord.getTag().equals("on");
    handle.bAlarmOutEn = this.alarmAlarmOut.getTag().equals("on");
    handle.bSnapshotEn = this.alarmSnap.getTag().equals("on");
    // Sends the whole struct for the currently selected channel. The result arrives in
    // onSetNetMonitorAbortConfig.
    NetMonitorAbortConfigManager.getInstance().setNetMonitorAbortConfig(this.device, this.channel, this.netAbortInfo);
  }

  private void releaseResources()
  {
  }

  /**
   * Called from both exitPage and onDestroy. The receiver step is null-guarded, so a second call
   * leaves it alone.
   */
  private void release()
  {
    this.cacheHelper.clear();
    releaseResources();
    unregisterDisconnectReceiver();
  }

  private void exitPage()
  {
    release();
    // onResume made this fragment the NetMonitorAbortConfigManager listener. The parent list gets
    // registerListeners called before the back stack is popped.
    if ((this.parentFragment != null) && ((this.parentFragment instanceof TeleConfigListFragment)))
    {
      ((TeleConfigListFragment)this.parentFragment).registerListeners();
      getFragmentManager().popBackStack();
      return;
    }
    getFragmentManager().popBackStack();
  }

  private void unregisterDisconnectReceiver()
  {
    if (this.disconnectReceiver != null)
    {
      getActivity().unregisterReceiver(this.disconnectReceiver);
      this.disconnectReceiver = null;
    }
  }

  @Override
  protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.alarm_motion_config, container, false);
    initArguments();
    return view;
  }

  /**
   * The type codes match those given to showDelaySetting. Each one updates the label and the
   * matching latch field. Unknown types return from the default branch, and 106 falls out of the
   * switch to set the alarm-out latch.
   */
  public void updateLatchValue(int type, int latch)
  {
    CFG_ALARM_MSG_HANDLE handle = this.netAbortInfo.stuEventHandler;
    String second = getString(R.string.remote_second);
    switch (type)
    {
    default:
      return;
    case 103:
      this.alarmDejitter.setText(latch + second);
      handle.nEventLatch = latch;
      return;
    case 104:
      this.alarmFlashlightDelay.setText(latch + second);
      handle.nFlashLatch = latch;
      return;
    case 105:
      this.alarmRecordDelay.setText(latch + second);
      handle.nRecordLatch = latch;
      return;
    case 106:
    }
    this.alarmAlarmOutDelay.setText(latch + second);
    handle.nAlarmOutLatch = latch;
  }

  /**
   * Single-choice codes change the page's state. 108 fetches the new channel's config, and 110
   * only relabels and redraws. Mask codes rebuild the mask from the chosen indices. The ab flag is
   * set only when at least one index was chosen, and an empty choice leaves it as it was.
   */
  public void applyChannelChoice(int requestCode, int[] channels, int selected)
  {
    CFG_ALARM_MSG_HANDLE handle = this.netAbortInfo.stuEventHandler;
    switch (requestCode)
    {
    case 108:
      this.channel = selected;
      requestChannelConfig(this.channel, this.currentAlarmIn, false);
      break;
    case 109:
      handle.dwRecordMask = DataUtils.indicesToBitmask(channels, handle.dwRecordMask);
      if (channels.length > 0)
        handle.abRecordMask = true;
      showRecordChannels(channels);
      break;
    case 110:
      this.alarmIn.setText(this.alarmInNames[selected]);
      this.currentAlarmIn = selected;
      refreshSummary(this.channel, this.currentAlarmIn);
      break;
    case 111:
      handle.dwAlarmOutMask = DataUtils.indicesToBitmask(channels, handle.dwAlarmOutMask);
      if (channels.length > 0)
        handle.abAlarmOutMask = true;
      showAlarmOutChannels(channels);
      break;
    case 112:
      handle.dwSnapshot = DataUtils.indicesToBitmask(channels, handle.dwSnapshot);
      if (channels.length > 0)
        handle.abSnapshot = true;
      showSnapChannels(channels);
      break;
    default:
      break;
    }
  }

  /**
   * Receives the 42 schedule strings from the schedule page, in the order openDetectSchedule
   * produced them.
   */
  public void setTimeSections(ArrayList<String> times)
  {
    parseTimeSections(times);
  }

  /**
   * On result 0, the fetched struct replaces netAbortInfo and message 100 redraws the current
   * channel and alarm input. Any other result keeps the old struct and shows a failure toast. The
   * progress dialog is hidden in both cases.
   */
  @Override
  public void onGetNetMonitorAbortConfig(int result, LoginHandle loginHandle, Integer alarmInCount, Integer alarmOutCount, CFG_NET_MONITOR_ABORT_INFO info)
  {
    hindProgressDialog();
    if (result == 0)
    {
      this.netAbortInfo = info;
      if (!this.netAbortInfo.stuEventHandler.abFlashEn)
        this.flashLightSupported = false;
      Message msg = new Message();
      if (this.channel == -1)
        this.channel = 0;
      msg.what = 100;
      msg.arg1 = this.channel;
      msg.arg2 = this.currentAlarmIn;
      this.mHandler.sendMessage(msg);
      return;
    }
    showToast(R.string.common_msg_get_cfg_failed);
  }

  /**
   * Result 0 means the save succeeded, and any other value is reported as a failure.
   */
  @Override
  public void onSetNetMonitorAbortConfig(int result)
  {
    hindProgressDialog();
    if (result == 0)
    {
      showToast(R.string.common_msg_save_cfg_success);
      return;
    }
    showToast(R.string.common_msg_save_cfg_failed);
  }

  @Override
  public void handleMessege(Message msg)
  {
    // Queued messages are dropped once the fragment is removed, since they touch its views.
    if (isAdded())
    {
      // 100: show the loaded configuration, 101: hide rows not needed for a single alarm input
      switch (msg.what)
      {
      case 100:
        refreshSummary(msg.arg1, msg.arg2);
        break;
      case 101:
        hideDisabledRows();
        break;
      default:
        break;
      }
    }
  }

  /**
   * loadSettings must run before initViews because initViews checks channelNames. The disconnect
   * receiver is registered last and is removed by release or by itself after the first disconnect.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    loadSettings();
    initViews(view);
    IntentFilter filter = new IntentFilter();
    filter.addAction(DeviceLoginManager.ACTION_DISCONNECT);
    this.disconnectReceiver = new DisconnectReceiver();
    getActivity().registerReceiver(this.disconnectReceiver, filter);
    return view;
  }

  @Override
  public void onDestroy()
  {
    release();
    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    // Taking the lock ensures that a disconnect arriving while pausing is either shown now or
    // deferred, never lost.
    synchronized (this.lock)
    {
      this.lifecycleState = AlarmIpcOutlineFragment.LifecycleState.Pause;
    }
    super.onPause();
  }

  @Override
  public void onResume()
  {
    synchronized (this.lock)
    {
      this.lifecycleState = AlarmIpcOutlineFragment.LifecycleState.Resume;
      // A disconnect seen while paused is shown now. The dialog closes the page when confirmed.
      if (this.disconnectedWhilePaused)
        showErrorDialog(R.string.dev_state_disconnected, true);
    }
    // Registers as the config listener again each time the page resumes, for example after a child
    // page is popped.
    NetMonitorAbortConfigManager.getInstance().addListener(this);
    super.onResume();
  }

  private enum LifecycleState
  {
    Pause,
    Resume
  }

  /**
   * Handles only the disconnect action. Under the lock, it defers the dialog while paused and
   * shows it otherwise. It then unregisters itself, so at most one disconnect is handled per
   * registration.
   */
  private class DisconnectReceiver extends BroadcastReceiver
  {
    private DisconnectReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals(DeviceLoginManager.ACTION_DISCONNECT))
      {
        synchronized (AlarmIpcOutlineFragment.this.lock)
        {
          if (AlarmIpcOutlineFragment.this.lifecycleState == AlarmIpcOutlineFragment.LifecycleState.Pause)
            AlarmIpcOutlineFragment.this.disconnectedWhilePaused = true;
          else
            AlarmIpcOutlineFragment.this.showErrorDialog(R.string.dev_state_disconnected, true);
        }
        AlarmIpcOutlineFragment.this.unregisterDisconnectReceiver();
      }
    }
  }
}
