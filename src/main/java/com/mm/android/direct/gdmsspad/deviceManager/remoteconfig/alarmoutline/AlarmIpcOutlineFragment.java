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

/**
 * Edits one channel's alarm configuration. Values load from the fragment arguments or the device
 * into netAbortInfo, edits are made in place there, and saveSettings sends the whole struct back.
 */
public class AlarmIpcOutlineFragment
  extends BaseFragment
  implements NetMonitorAbortConfigManager.NetMonitorAbortConfigListener
{
  private boolean hasMultipleAlarmIn = true;
  private AppManager cacheHelper;
  private int deviceId;
  private DeviceInfo device;
  private int dvrType;
  private int channel = 0;
  private int currentAlarmIn = 0;
  private Integer alarmInCount = Integer.valueOf(0);
  private Integer alarmOutCount = Integer.valueOf(0);
  private boolean flashLightSupported = true;
  private CFG_NET_MONITOR_ABORT_INFO netAbortInfo;
  private DisconnectReceiver disconnectReceiver;
  private byte[] lock = new byte[1];
  private Fragment parentFragment;
  private Animation slideOutAnimation;
  private Animation slideInAnimation;
  private String[] channelNames;
  private String[] alarmInNames;
  private String[] alarmOutNames;
  private AlarmIpcOutlineFragment.LifecycleState lifecycleState;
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
  private TextView alarmChannel2;
  private View alarmDetectLayout;
  private TextView alarmDetect;

  /**
   * The parent is kept so exitPage can hand control back to it.
   */
  public static AlarmIpcOutlineFragment newInstance(Fragment paramFragment)
  {
    AlarmIpcOutlineFragment localAlarmIpcOutlineFragment = new AlarmIpcOutlineFragment();
    localAlarmIpcOutlineFragment.parentFragment = paramFragment;
    return localAlarmIpcOutlineFragment;
  }

  private void initArguments()
  {
    this.cacheHelper = new AppManager();
    // The key names must match those used by the caller, including "alamrNetInfo" below. A missing
    // deviceId gives -1.
    this.flashLightSupported = getArguments().getBoolean("flashLightInfo", true);
    this.deviceId = getArguments().getInt("deviceId", -1);
    this.dvrType = getArguments().getInt("dvrType", 0);
    this.alarmInCount = Integer.valueOf(getArguments().getInt("alarmInCount", 0));
    this.alarmOutCount = Integer.valueOf(getArguments().getInt("alarmOutCount", 0));
    // Without this entry netAbortInfo is null until a config load succeeds.
    this.netAbortInfo = ((CFG_NET_MONITOR_ABORT_INFO)getArguments().getSerializable("alamrNetInfo"));
    this.device = DeviceManager.getInstance().getDevice(this.deviceId);
    this.slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
    this.slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
    this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationStart(Animation paramAnonymousAnimation)
      {
      }

      public void onAnimationRepeat(Animation paramAnonymousAnimation)
      {
      }

      public void onAnimationEnd(Animation paramAnonymousAnimation)
      {
        // The panel is hidden only when the slide-out ends, so it stays visible while the
        // animation plays.
        AlarmIpcOutlineFragment.this.alarmDetailParent.setVisibility(8);
      }
    });
  }

  private void loadAlarmInNames(int paramInt)
  {
    String str1 = getString(R.string.remote_alarm_in);
    this.alarmInNames = new String[paramInt];
    for (int i = 0; i < paramInt; i++)
    {
      // Inputs are numbered from 1 with two digits. A count of 3 gives "... 01", "... 02", "...
      // 03", and a count of 0 gives an empty array.
      String str2 = str1 + String.format(Locale.US, " %02d", new Object[] { Integer.valueOf(i + 1) });
      this.alarmInNames[i] = str2;
    }
  }

  private void showDelaySetting(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString)
  {
    Fragment localDelaySettingFragment = DelaySettingFragment.newInstance(this);
    Bundle localBundle = new Bundle();
    localBundle.putInt("delay", paramInt2);
    localBundle.putInt("min", paramInt3);
    localBundle.putInt("max", paramInt4);
    localBundle.putString("configTitle", paramString);
    localBundle.putInt("index", paramInt1);
    localDelaySettingFragment.setArguments(localBundle);
    showFragment(localDelaySettingFragment);
  }

  /**
   * When paramBoolean is true, the netAbortInfo already held is shown without asking the device.
   * When it is false, the config for channel paramInt1 is fetched, and the result comes back
   * through onGetNetMonitorAbortConfig.
   */
  private void requestChannelConfig(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      showProgressDialog(R.string.common_msg_wait, false);
      NetMonitorAbortConfigManager.getInstance().requestNetMonitorAbortConfig(this.device, paramInt1);
      return;
    }
    // Flash support can only be switched off here, never back on. Once hidden, the flash rows stay
    // hidden for the life of this page.
    if (!this.netAbortInfo.stuEventHandler.abFlashEn)
      this.flashLightSupported = false;
    Message localMessage = new Message();
    // A channel of -1 is shown as channel 0.
    if (paramInt1 == -1)
      paramInt1 = 0;
    localMessage.what = 100;
    localMessage.arg1 = paramInt1;
    localMessage.arg2 = paramInt2;
    this.mHandler.sendMessage(localMessage);
  }

  private void showErrorDialog(final int paramInt, final boolean paramBoolean)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (!AlarmIpcOutlineFragment.this.isDetached())
        {
          try
          {
            new AlertDialog.Builder(AlarmIpcOutlineFragment.this.getActivity()).setTitle(R.string.common_msg_title).setMessage(paramInt).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
              {
                if (paramBoolean)
                  AlarmIpcOutlineFragment.this.exitPage();
              }
            }).show();
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
      }
    });
  }

  private void initViews(View paramView)
  {
    ((TextView)paramView.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc_outline);
    ImageView localImageView1 = (ImageView)paramView.findViewById(R.id.title_left_image);
    localImageView1.setBackgroundResource(R.drawable.title_btn_back);
    localImageView1.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.exitPage();
      }
    });
    ImageView localImageView2 = (ImageView)paramView.findViewById(R.id.title_right_image);
    localImageView2.setBackgroundResource(R.drawable.title_save_btn);
    localImageView2.setVisibility(0);
    localImageView2.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.saveSettings();
      }
    });
    this.alarmChannel2 = ((TextView)paramView.findViewById(R.id.alarm_channel));
    this.alarmChannelLayout = paramView.findViewById(R.id.alarm_channel_layout);
    this.alarmChannelLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(108);
      }
    });
    this.alarmStartup = ((ImageView)paramView.findViewById(R.id.alarm_startup));
    this.alarmStartupLayout = paramView.findViewById(R.id.alarm_startup_layout);
    this.alarmStartupLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmStartup);
      }
    });
    this.alarmDetail = ((ImageView)paramView.findViewById(R.id.alarm_detail));
    this.alarmDetailLayout = paramView.findViewById(R.id.alarm_detail_layout);
    this.alarmDetailLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleDetailPanel();
      }
    });
    this.alarmDetailParent = paramView.findViewById(R.id.alarm_detail_parent);
    this.alarmIn = ((TextView)paramView.findViewById(R.id.alarm_in));
    this.alarmInLayout = paramView.findViewById(R.id.alarm_in_layout);
    this.alarmInLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(110);
      }
    });
    this.alarmDetect = ((TextView)paramView.findViewById(R.id.alarm_detect));
    this.alarmDetectLayout = paramView.findViewById(R.id.alarm_detect_layout);
    this.alarmDetectLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.openDetectSchedule();
      }
    });
    this.alarmDetectLayout.setBackgroundResource(R.color.colour_title_background_n);
    this.alarmDetectLayout.setVisibility(8);
    this.alarmDejitter = ((TextView)paramView.findViewById(R.id.alarm_dejitter));
    this.alarmDejitterLayout = paramView.findViewById(R.id.alarm_dejitter_layout);
    this.alarmDejitterLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // The dejitter range is 0 to 100 when dvrType is 20, and 0 to 600 otherwise.
        int i = 20 == AlarmIpcOutlineFragment.this.dvrType ? 100 : 600;
        int j = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nEventLatch;
        AlarmIpcOutlineFragment.this.showDelaySetting(103, j, 0, i, AlarmIpcOutlineFragment.this.getString(R.string.remote_dejitter));
      }
    });
    this.alarmDejitterLayout.setVisibility(8);
    this.alarmSensor = ((ImageView)paramView.findViewById(R.id.alarm_sensor));
    this.alarmSensorLayout = paramView.findViewById(R.id.alarm_sensor_layout);
    this.alarmSensorLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmSensor);
      }
    });
    this.alarmSensorLayout.setVisibility(8);
    this.alarmFlashLight = ((ImageView)paramView.findViewById(R.id.alarm_flash_light));
    this.alarmFlashlightLayout = paramView.findViewById(R.id.alarm_flashlight_layout);
    this.alarmFlashlightLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmFlashLight);
      }
    });
    this.alarmFlashlightDelay = ((TextView)paramView.findViewById(R.id.alarm_flashlight_delay));
    this.alarmFlashlightDelayLayout = paramView.findViewById(R.id.alarm_flashlight_delay_layout);
    this.alarmFlashlightDelayLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        int i = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nFlashLatch;
        // Flash delay range is 10 to 300.
        AlarmIpcOutlineFragment.this.showDelaySetting(104, i, 10, 300, AlarmIpcOutlineFragment.this.getString(R.string.remote_delay));
      }
    });
    this.alarmRecord = ((ImageView)paramView.findViewById(R.id.alarm_record));
    this.alarmRecordLayout = paramView.findViewById(R.id.alarm_record_layout);
    this.alarmRecordLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmRecord);
      }
    });
    this.alarmRecordDelay = ((TextView)paramView.findViewById(R.id.alarm_record_delay));
    this.alarmRecordDelayLayout = paramView.findViewById(R.id.alarm_record_delay_layout);
    this.alarmRecordDelayLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        int i = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nRecordLatch;
        AlarmIpcOutlineFragment.this.showDelaySetting(105, i, 10, 300, AlarmIpcOutlineFragment.this.getString(R.string.remote_delay));
      }
    });
    this.alarmRecordChannel = ((TextView)paramView.findViewById(R.id.alarm_record_channel));
    this.alarmRecordChannelLayout = paramView.findViewById(R.id.alarm_record_channel_layout);
    this.alarmRecordChannelLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(109);
      }
    });
    this.alarmAlarmOut = ((ImageView)paramView.findViewById(R.id.alarm_alarmout));
    this.alarmAlarmOutLayout = paramView.findViewById(R.id.alarm_alarmout_layout);
    this.alarmAlarmOutLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmAlarmOut);
      }
    });
    this.alarmAlarmOutDelay = ((TextView)paramView.findViewById(R.id.alarm_alarmout_delay));
    this.alarmAlarmOutDelayLayout = paramView.findViewById(R.id.alarm_alarmout_delay_layout);
    this.alarmAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        int i = AlarmIpcOutlineFragment.this.netAbortInfo.stuEventHandler.nAlarmOutLatch;
        // Alarm-out delay range is 0 to 300. Record delay above uses 10 to 300.
        AlarmIpcOutlineFragment.this.showDelaySetting(106, i, 0, 300, AlarmIpcOutlineFragment.this.getString(R.string.remote_delay));
      }
    });
    this.alarmAlarmOutChannel = ((TextView)paramView.findViewById(R.id.alarm_alarmout_channel));
    this.alarmAlarmOutChannelLayout = paramView.findViewById(R.id.alarm_alarmout_channel_layout);
    this.alarmAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(111);
      }
    });
    this.alarmSnap = ((ImageView)paramView.findViewById(R.id.alarm_alarmout_snap));
    this.snapChannel = ((TextView)paramView.findViewById(R.id.snap_channel));
    this.alarmSnapLayout = paramView.findViewById(R.id.alarm_alarmout_snap_layout);
    this.alarmSnapLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.toggleSwitch(AlarmIpcOutlineFragment.this.alarmSnap);
      }
    });
    this.alarmSnapChannelChooseLayout = paramView.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
    this.alarmSnapChannelChooseLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        AlarmIpcOutlineFragment.this.showChannelChooser(112);
      }
    });
    // With exactly one channel there is nothing to choose, so the snapshot channel row is hidden.
    if ((this.channelNames != null) && (this.channelNames.length == 1))
      this.alarmSnapChannelChooseLayout.setVisibility(8);
  }

  private void toggleSwitch(ImageView paramImageView)
  {
    // The on or off state lives in the view tag as "on" or "off". A view with no tag throws
    // NullPointerException here.
    if (paramImageView.getTag().equals("off"))
    {
      paramImageView.setTag("on");
      paramImageView.setSelected(true);
      return;
    }
    paramImageView.setTag("off");
    paramImageView.setSelected(false);
  }

  private void setSwitch(ImageView paramImageView, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      paramImageView.setTag("on");
      paramImageView.setSelected(true);
      return;
    }
    paramImageView.setTag("off");
    paramImageView.setSelected(false);
  }

  private void parseTimeSection(String paramString, CFG_TIME_SECTION paramCFG_TIME_SECTION)
  {
    // Expects the "mask HH:MM:SS-HH:MM:SS" form that openDetectSchedule builds, e.g. "1
    // 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. A missing part throws
    // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
    String[] arrayOfString1 = paramString.split(" ");
    paramCFG_TIME_SECTION.dwRecordMask = Integer.parseInt(arrayOfString1[0]);
    String[] arrayOfString2 = arrayOfString1[1].split("-");
    String[] arrayOfString3 = arrayOfString2[0].split(":");
    String[] arrayOfString4 = arrayOfString2[1].split(":");
    paramCFG_TIME_SECTION.nBeginHour = Integer.parseInt(arrayOfString3[0]);
    paramCFG_TIME_SECTION.nBeginMin = Integer.parseInt(arrayOfString3[1]);
    paramCFG_TIME_SECTION.nBeginSec = Integer.parseInt(arrayOfString3[2]);
    paramCFG_TIME_SECTION.nEndHour = Integer.parseInt(arrayOfString4[0]);
    paramCFG_TIME_SECTION.nEndMin = Integer.parseInt(arrayOfString4[1]);
    paramCFG_TIME_SECTION.nEndSec = Integer.parseInt(arrayOfString4[2]);
  }

  private void showRecordChannels(int[] paramArrayOfInt)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramArrayOfInt.length; i++)
    {
      int j = paramArrayOfInt[i];
      // Indexes at or above the channel count are skipped. Each name is followed by a space.
      if (j < this.channelNames.length)
        localStringBuffer.append(this.channelNames[j] + " ");
    }
    this.alarmRecordChannel.setText(localStringBuffer.toString());
  }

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

  private void showChannelChooser(int paramInt)
  {
    String[] arrayOfString = null;
    Bundle localBundle = new Bundle();
    CFG_ALARM_MSG_HANDLE localCFG_ALARM_MSG_HANDLE = this.netAbortInfo.stuEventHandler;
    int[] channelIndexes;
    switch (paramInt)
    {
    case 108:
      // Only the channel and alarm-input pickers pass type 100. The mask-based pickers leave it
      // out.
      localBundle.putInt("type", 100);
      channelIndexes = new int[] { this.channel };
      arrayOfString = this.channelNames;
      break;
    case 109:
      channelIndexes = DataUtils.bitmaskToIndices(localCFG_ALARM_MSG_HANDLE.dwRecordMask);
      arrayOfString = this.channelNames;
      break;
    case 110:
      localBundle.putInt("type", 100);
      channelIndexes = new int[] { this.currentAlarmIn };
      arrayOfString = this.alarmInNames;
      break;
    case 111:
      channelIndexes = DataUtils.bitmaskToIndices(localCFG_ALARM_MSG_HANDLE.dwAlarmOutMask);
      arrayOfString = this.alarmOutNames;
      break;
    case 112:
      channelIndexes = DataUtils.bitmaskToIndices(localCFG_ALARM_MSG_HANDLE.dwSnapshot);
      arrayOfString = this.channelNames;
      break;
    default:
      // An unknown code opens the chooser with null indexes and null names.
      channelIndexes = null;
      break;
    }
    localBundle.putIntArray("usefulChannel", channelIndexes);
    localBundle.putStringArray("channelNames", arrayOfString);
    localBundle.putInt("requestCode", paramInt);
    Fragment localChannelChooseFragment = ChannelChooseFragment.newInstance(this);
    localChannelChooseFragment.setArguments(localBundle);
    showFragment(localChannelChooseFragment);
  }

  private void refreshSummary(int paramInt1, int paramInt2)
  {
    CFG_ALARM_MSG_HANDLE localCFG_ALARM_MSG_HANDLE = this.netAbortInfo.stuEventHandler;
    // paramInt1 indexes channelNames directly, so it must be below the channel count.
    this.alarmChannel2.setText(this.channelNames[paramInt1]);
    setSwitch(this.alarmStartup, this.netAbortInfo.bEnable);
    // The label is built from the index rather than taken from alarmInNames. With input index 0 it
    // reads "... 01".
    this.alarmIn.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", new Object[] { Integer.valueOf(paramInt2 + 1) }));
    String str = getString(R.string.remote_second);
    this.alarmDetect.setText("");
    this.alarmDejitter.setText(String.valueOf(localCFG_ALARM_MSG_HANDLE.nEventLatch) + str);
    if (this.flashLightSupported)
    {
      setSwitch(this.alarmFlashLight, localCFG_ALARM_MSG_HANDLE.bFlashEnable);
      this.alarmFlashlightDelay.setText(localCFG_ALARM_MSG_HANDLE.nFlashLatch + str);
    }
    else
    {
      // Hiding uses GONE, so the rows also give up their space.
      this.alarmFlashlightLayout.setVisibility(8);
      this.alarmFlashlightDelayLayout.setVisibility(8);
    }
    setSwitch(this.alarmRecord, localCFG_ALARM_MSG_HANDLE.bRecordEnable);
    this.alarmRecordDelay.setText(localCFG_ALARM_MSG_HANDLE.nRecordLatch + str);
    showRecordChannels(DataUtils.bitmaskToIndices(localCFG_ALARM_MSG_HANDLE.dwRecordMask));
    setSwitch(this.alarmAlarmOut, localCFG_ALARM_MSG_HANDLE.bAlarmOutEn);
    this.alarmAlarmOutDelay.setText(localCFG_ALARM_MSG_HANDLE.nAlarmOutLatch + str);
    showAlarmOutChannels(DataUtils.bitmaskToIndices(localCFG_ALARM_MSG_HANDLE.dwAlarmOutMask));
    showSnapChannels(DataUtils.bitmaskToIndices(localCFG_ALARM_MSG_HANDLE.dwSnapshot));
    setSwitch(this.alarmSnap, localCFG_ALARM_MSG_HANDLE.bSnapshotEn);
  }

  private void showFragment(Fragment paramFragment)
  {
    FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
    // add rather than replace, so this page and its unsaved edits stay under the child page. Back
    // brings it back unchanged.
    localFragmentTransaction.add(R.id.right_fragment, paramFragment);
    localFragmentTransaction.addToBackStack(AlarmIpcOutlineFragment.class.getName());
    // Allows the commit even after state has been saved, at the cost of losing the transaction if
    // the activity is recreated.
    localFragmentTransaction.commitAllowingStateLoss();
  }

  private void parseTimeSections(ArrayList<String> paramArrayList)
  {
    CFG_TIME_SECTION[][] arrayOfCFG_TIME_SECTION = this.netAbortInfo.stuEventHandler.stuTimeSection.stuTimeSection;
    // The list is flat, 7 rows of 6 sections, read at i * 6 + j. Row 2, section 3 is entry 15. A
    // list shorter than 42 entries throws IndexOutOfBoundsException.
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 6; j++)
        parseTimeSection((String)paramArrayList.get(i * 6 + j), arrayOfCFG_TIME_SECTION[i][j]);
  }

  private void showSnapChannels(int[] paramArrayOfInt)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramArrayOfInt.length; i++)
    {
      int j = paramArrayOfInt[i];
      if (j < this.channelNames.length)
        localStringBuffer.append(this.channelNames[j] + " ");
    }
    this.snapChannel.setText(localStringBuffer.toString());
  }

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

  private void showAlarmOutChannels(int[] paramArrayOfInt)
  {
    // Names are built lazily from the indexes in hand when loadSettings built none.
    if (this.alarmOutNames == null)
      buildAlarmOutNames(paramArrayOfInt);
    if (this.alarmOutNames != null)
    {
      StringBuffer localStringBuffer = new StringBuffer();
      for (int i = 0; i < paramArrayOfInt.length; i++)
      {
        int j = paramArrayOfInt[i];
        if (j < this.alarmOutNames.length)
          localStringBuffer.append(this.alarmOutNames[j] + " ");
      }
      this.alarmAlarmOutChannel.setText(localStringBuffer.toString());
    }
  }

  private void openDetectSchedule()
  {
    ArrayList<String> localArrayList = new ArrayList<String>();
    CFG_TIME_SECTION[][] arrayOfCFG_TIME_SECTION = this.netAbortInfo.stuEventHandler.stuTimeSection.stuTimeSection;
    // Same 7 by 6 walk as parseTimeSections, so list position i * 6 + j maps back to the same
    // section.
    for (int i = 0; i < 7; i++)
      for (int j = 0; j < 6; j++)
      {
        Object[] arrayOfObject = new Object[7];
        arrayOfObject[0] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].dwRecordMask);
        arrayOfObject[1] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].nBeginHour);
        arrayOfObject[2] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].nBeginMin);
        arrayOfObject[3] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].nBeginSec);
        arrayOfObject[4] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].nEndHour);
        arrayOfObject[5] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].nEndMin);
        arrayOfObject[6] = Integer.valueOf(arrayOfCFG_TIME_SECTION[i][j].nEndSec);
        // Locale.US keeps the digits ASCII, so parseTimeSection can read these strings back with
        // Integer.parseInt.
        localArrayList.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", arrayOfObject));
      }
    Fragment localDetectShowFragment = DetectShowFragment.newInstance(this);
    Bundle localBundle = new Bundle();
    localBundle.putStringArrayList("time", localArrayList);
    localDetectShowFragment.setArguments(localBundle);
    showFragment(localDetectShowFragment);
  }

  private void buildAlarmOutNames(int[] paramArrayOfInt)
  {
    int i = paramArrayOfInt.length;
    // With no indexes, the array is left as it was, which may be null.
    if (i > 0)
    {
      String str = getString(R.string.fun_alarm_out);
      this.alarmOutNames = new String[i];
      for (int j = 0; j < i; j++)
      {
        // The label number is the index value, not its position. In loadSettings the indexes are 1
        // to alarmOutCount, so the labels read "01" upward.
        String str2 = str + String.format(Locale.US, " %02d", new Object[] { Integer.valueOf(paramArrayOfInt[j]) });
        this.alarmOutNames[j] = str2;
      }
    }
  }

  private void loadSettings()
  {
    if (this.device == null)
    {
      showToast(R.string.common_msg_connect_timeout);
      return;
    }
    // The rows for choosing channel, record channel and alarm-out channel are kept only when there
    // is more than one alarm input.
    if (this.alarmInCount.intValue() > 1)
      this.hasMultipleAlarmIn = true;
    else
      this.hasMultipleAlarmIn = false;
    this.mHandler.sendEmptyMessage(101);
    int[] arrayOfInt = new int[this.alarmOutCount.intValue()];
    for (int i = 0; i < this.alarmOutCount.intValue(); i++)
      arrayOfInt[i] = (i + 1);
    loadAlarmInNames(this.alarmInCount.intValue());
    buildAlarmOutNames(arrayOfInt);
    this.channelNames = ((String[])ChannelManager.getInstance().getChannelNames(this.deviceId).toArray(new String[0]));
    requestChannelConfig(0, 0, true);
  }

  private void saveSettings()
  {
    showProgressDialog(R.string.common_msg_wait, false);
    CFG_ALARM_MSG_HANDLE localCFG_ALARM_MSG_HANDLE = this.netAbortInfo.stuEventHandler;
    // Switch states are copied from the tags only at save time. Delays, masks and time sections
    // were already written into netAbortInfo as each was edited.
    this.netAbortInfo.bEnable = this.alarmStartup.getTag().equals("on");
    localCFG_ALARM_MSG_HANDLE.bFlashEnable = this.alarmFlashLight.getTag().equals("on");
    localCFG_ALARM_MSG_HANDLE.bRecordEnable = this.alarmRecord.getTag().equals("on");
    localCFG_ALARM_MSG_HANDLE.bAlarmOutEn = this.alarmAlarmOut.getTag().equals("on");
    localCFG_ALARM_MSG_HANDLE.bSnapshotEn = this.alarmSnap.getTag().equals("on");
    // Sends the whole struct for the currently selected channel. The result arrives in
    // onSetNetMonitorAbortConfig.
    NetMonitorAbortConfigManager.getInstance().setNetMonitorAbortConfig(this.device, this.channel, this.netAbortInfo);
  }

  private void releaseResources()
  {
  }

  private void release()
  {
    this.cacheHelper.clear();
    releaseResources();
    unregisterDisconnectReceiver();
  }

  private void exitPage()
  {
    // Runs before the pop, while getActivity is still available for unregistering the receiver.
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
      // Nulling the field makes a second call a no-op. release runs from both exitPage and
      // onDestroy, and unregistering the same receiver twice throws IllegalArgumentException.
      this.disconnectReceiver = null;
    }
  }

  @Override
  protected View onCreateChildView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.alarm_motion_config, paramViewGroup, false);
    initArguments();
    return localView;
  }

  public void updateLatchValue(int paramInt1, int paramInt2)
  {
    CFG_ALARM_MSG_HANDLE localCFG_ALARM_MSG_HANDLE = this.netAbortInfo.stuEventHandler;
    String str = getString(R.string.remote_second);
    switch (paramInt1)
    {
    default:
      return;
    case 103:
      this.alarmDejitter.setText(paramInt2 + str);
      localCFG_ALARM_MSG_HANDLE.nEventLatch = paramInt2;
      return;
    case 104:
      this.alarmFlashlightDelay.setText(paramInt2 + str);
      localCFG_ALARM_MSG_HANDLE.nFlashLatch = paramInt2;
      return;
    case 105:
      this.alarmRecordDelay.setText(paramInt2 + str);
      localCFG_ALARM_MSG_HANDLE.nRecordLatch = paramInt2;
      return;
    // Code 106 leaves the switch without returning, so it is the only code that reaches the
    // alarm-out lines below. Any other unknown code returns at default.
    case 106:
    }
    // Only reached for code 106, the alarm-out delay.
    this.alarmAlarmOutDelay.setText(paramInt2 + str);
    localCFG_ALARM_MSG_HANDLE.nAlarmOutLatch = paramInt2;
  }

  public void applyChannelChoice(int paramInt1, int[] paramArrayOfInt, int paramInt2)
  {
    CFG_ALARM_MSG_HANDLE localCFG_ALARM_MSG_HANDLE = this.netAbortInfo.stuEventHandler;
    switch (paramInt1)
    {
    case 108:
      this.channel = paramInt2;
      // Changing the channel fetches that channel's config from the device, and edits not yet
      // saved are replaced when it loads.
      requestChannelConfig(this.channel, this.currentAlarmIn, false);
      break;
    case 109:
      localCFG_ALARM_MSG_HANDLE.dwRecordMask = DataUtils.indicesToBitmask(paramArrayOfInt, localCFG_ALARM_MSG_HANDLE.dwRecordMask);
      // The ab flag is set only when at least one index was chosen, and nothing here clears it.
      if (paramArrayOfInt.length > 0)
        localCFG_ALARM_MSG_HANDLE.abRecordMask = true;
      showRecordChannels(paramArrayOfInt);
      break;
    case 110:
      this.alarmIn.setText(this.alarmInNames[paramInt2]);
      this.currentAlarmIn = paramInt2;
      // Changing the alarm input only redraws the display, and no new config is fetched.
      refreshSummary(this.channel, this.currentAlarmIn);
      break;
    case 111:
      localCFG_ALARM_MSG_HANDLE.dwAlarmOutMask = DataUtils.indicesToBitmask(paramArrayOfInt, localCFG_ALARM_MSG_HANDLE.dwAlarmOutMask);
      if (paramArrayOfInt.length > 0)
        localCFG_ALARM_MSG_HANDLE.abAlarmOutMask = true;
      showAlarmOutChannels(paramArrayOfInt);
      break;
    case 112:
      localCFG_ALARM_MSG_HANDLE.dwSnapshot = DataUtils.indicesToBitmask(paramArrayOfInt, localCFG_ALARM_MSG_HANDLE.dwSnapshot);
      if (paramArrayOfInt.length > 0)
        localCFG_ALARM_MSG_HANDLE.abSnapshot = true;
      showSnapChannels(paramArrayOfInt);
      break;
    default:
      break;
    }
  }

  public void setTimeSections(ArrayList<String> paramArrayList)
  {
    parseTimeSections(paramArrayList);
  }

  @Override
  public void onGetNetMonitorAbortConfig(int paramInt1, LoginHandle paramLoginHandle, Integer paramInteger1, Integer paramInteger2, CFG_NET_MONITOR_ABORT_INFO paramCFG_NET_MONITOR_ABORT_INFO)
  {
    hindProgressDialog();
    // Only a result of 0 replaces netAbortInfo. On failure the previous values stay on screen.
    if (paramInt1 == 0)
    {
      this.netAbortInfo = paramCFG_NET_MONITOR_ABORT_INFO;
      if (!this.netAbortInfo.stuEventHandler.abFlashEn)
        this.flashLightSupported = false;
      Message localMessage = new Message();
      if (this.channel == -1)
        this.channel = 0;
      localMessage.what = 100;
      localMessage.arg1 = this.channel;
      localMessage.arg2 = this.currentAlarmIn;
      this.mHandler.sendMessage(localMessage);
      return;
    }
    showToast(R.string.common_msg_get_cfg_failed);
  }

  @Override
  public void onSetNetMonitorAbortConfig(int paramInt)
  {
    hindProgressDialog();
    if (paramInt == 0)
    {
      showToast(R.string.common_msg_save_cfg_success);
      return;
    }
    showToast(R.string.common_msg_save_cfg_failed);
  }

  @Override
  public void handleMessege(Message paramMessage)
  {
    // Queued messages are dropped once the fragment is detached, since they touch its views.
    if (!isDetached())
    {
      // 100: show the loaded configuration, 101: hide rows not needed for a single alarm input
      switch (paramMessage.what)
      {
      case 100:
        refreshSummary(paramMessage.arg1, paramMessage.arg2);
        break;
      case 101:
        hideDisabledRows();
        break;
      default:
        break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    // loadSettings must run before initViews, because initViews reads channelNames, which
    // loadSettings fills. The 101 and 100 messages that loadSettings sends go through mHandler,
    // and the handler touches the row views only when it runs them.
    loadSettings();
    initViews(localView);
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("disconnect");
    this.disconnectReceiver = new DisconnectReceiver();
    getActivity().registerReceiver(this.disconnectReceiver, localIntentFilter);
    return localView;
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
      // Shows the disconnect that arrived while paused. The dialog's confirm button leaves the
      // page.
      if (this.disconnectedWhilePaused)
        showErrorDialog(R.string.dev_state_disconnected, true);
    }
    NetMonitorAbortConfigManager.getInstance().addListener(this);
    super.onResume();
  }

  private enum LifecycleState
  {
    Pause,
    Resume
  }

  private class DisconnectReceiver extends BroadcastReceiver
  {
    private DisconnectReceiver()
    {
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      if (paramIntent.getAction().equals("disconnect"))
      {
        synchronized (AlarmIpcOutlineFragment.this.lock)
        {
          // While paused, the disconnect is only recorded, and onResume shows the dialog. The
          // shared lock keeps this check and onResume's state change from interleaving.
          if (AlarmIpcOutlineFragment.this.lifecycleState == AlarmIpcOutlineFragment.LifecycleState.Pause)
            AlarmIpcOutlineFragment.this.disconnectedWhilePaused = true;
          else
            AlarmIpcOutlineFragment.this.showErrorDialog(R.string.dev_state_disconnected, true);
        }
        // The receiver removes itself after the first disconnect, so at most one dialog is raised
        // or deferred per registration.
        AlarmIpcOutlineFragment.this.unregisterDisconnectReceiver();
      }
    }
  }
}
