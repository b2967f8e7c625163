/*
 * Shows and edits one device's network alarm-input settings, all held in a single
 * CFG_NETALARMIN_INFO object taken from the fragment arguments. On view creation, loadConfig
 * builds the name lists and posts messages that handleMessege turns into hideOptionalRows and
 * showConfig, while initViews wires each row to a switch toggle or a child fragment. The child
 * fragments pushed by openDelaySetting, openChannelChooser and openDetectShow report back through
 * updateLatch, onChannelsSelected and setTimeSections, which change netAlarmInfo in place. Switch
 * rows keep their state only in view tags until saveConfig copies them into netAlarmInfo and hands
 * it to NetAlarmInConfigManager, whose results come back in onGetNetAlarmInConfig and
 * onSetNetAlarmInConfig. A disconnect broadcast shows a dialog that leaves the screen, held back
 * until onResume if the fragment is paused.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet;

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
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DelaySettingFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.DetectShowFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.buss.netalarm.NetAlarmInConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits the network alarm-in config of one device. It reads the config from the arguments, lets
 * child fragments change delays, channels and time sections, and writes the config back through
 * NetAlarmInConfigManager.
 */
public class AlarmNetFragment extends BaseFragment implements NetAlarmInConfigManager.NetAlarmInConfigListener {
	/**
	 * Last lifecycle step recorded by onPause or onResume, read by DisconnectReceiver under
	 * stateLock; it is null until the first onResume, which the receiver treats like Resume.
	 */
	private enum LifecycleState {
		Pause, Resume
	}

	/**
	 * Tag values kept on every switch ImageView; toggleSwitch, toggleDetail and saveConfig call
	 * getTag().equals on them, so each switch needs a non-null tag before it is tapped or saved.
	 */
	private static final String ON = "on";
	private static final String OFF = "off";
	/**
	 * The one action DisconnectReceiver listens for, registered in onCreateView.
	 */
	private static final String ACTION_DISCONNECT = "disconnect";

	// 延时设置请求码
	private static final int DEJITTER = 103;
	/**
	 * These codes, DEJITTER included, go to DelaySettingFragment as "index" and return as
	 * updateLatch's index, which picks the latch field to change.
	 */
	private static final int FLASH_DELAY = 104;
	private static final int RECORD_DELAY = 105;
	private static final int ALARM_DELAY = 106;

	// 通道选择请求码
	private static final int REQ_ALARM_CHANNEL = 108;
	/**
	 * These codes, REQ_ALARM_CHANNEL included, go to ChannelChooseFragment as "requestCode" and
	 * return in onChannelsSelected to pick the mask or index to update.
	 */
	private static final int REQ_RECORD_CHANNEL = 109;
	private static final int REQ_ALARM_IN = 110;
	private static final int REQ_ALARM_OUT_CHANNEL = 111;
	private static final int REQ_SNAP_CHANNEL = 112;

	/**
	 * handleMessege maps 100 to showConfig with arg1 as alarm channel and arg2 as alarm-in index,
	 * and 101 to hideOptionalRows; sendAlarmIn and onGetNetAlarmInConfig post the literal 100, so
	 * it has to keep matching MSG_SHOW_CONFIG.
	 */
	private static final int MSG_SHOW_CONFIG = 100;
	private static final int MSG_HIDE_OPTIONAL_ROWS = 101;

	private TextView alarmChannelText;
	private View alarmChannelLayout;
	private ImageView startupIcon;
	private View startupLayout;
	private ImageView detailIcon;
	private View detailLayout;
	private View detailParent;
	private TextView alarmInText;
	private View alarmInLayout;
	private TextView detectText;
	private View detectLayout;
	private TextView dejitterText;
	private View dejitterLayout;
	private ImageView sensorIcon;
	private View sensorLayout;
	private ImageView flashLightIcon;
	private View flashLightLayout;
	private TextView flashDelayText;
	private View flashDelayLayout;
	private ImageView recordIcon;
	private View recordLayout;
	private TextView recordDelayText;
	private View recordDelayLayout;
	private TextView recordChannelText;
	private View recordChannelLayout;
	private ImageView alarmOutIcon;
	private View alarmOutLayout;
	private TextView alarmOutDelayText;
	private View alarmOutDelayLayout;
	private TextView alarmOutChannelText;
	private View alarmOutChannelLayout;
	private ImageView snapIcon;
	private View snapLayout;
	private TextView snapChannelText;
	private View snapChannelChooseLayout;
	/**
	 * pushOutAnimation's listener hides detailParent when it ends, so the collapse stays visible
	 * until the slide finishes.
	 */
	private Animation pushInAnimation;
	private Animation pushOutAnimation;

	/**
	 * Filled by loadConfig from ChannelManager; the record and snapshot masks are turned into
	 * indices into this array.
	 */
	private String[] channelNames;// 所有通道名字
	private String[] alarmInNames;// 所有电平探测器名字
	/**
	 * Built in loadConfig from 1-based numbers; stays null when alarmOutCount is 0.
	 */
	private String[] alarmOutNames;// 所有告警输出名字

	private int deviceId;// 当前选定的设备id
	private DeviceInfo deviceInfo;// 当前选定设备的详细信息
	private int dvrType;// 设备类型查询返回
	/**
	 * Created in loadArguments and released in release.
	 */
	private AppManager configSession;

	/**
	 * Set only by newInstance; when the fragment is built any other way it stays null and goBack
	 * skips re-registering the parent.
	 */
	private Fragment parentFragment;
	/**
	 * Index into alarmInNames; it is also the channel that saveConfig and remote fetches send to
	 * NetAlarmInConfigManager.
	 */
	private int alarmChannelIndex = 0;// 当前选中的电平通道
	private int alarmInIndex = 0;// 当前选中的电平探测器
	private Integer alarmInCount = 0;// 电平探测器数量
	private Integer alarmOutCount = 0;// 告警输出数量
	/**
	 * The one config object every callback edits; a successful onGetNetAlarmInConfig replaces it,
	 * which drops any unsaved edits.
	 */
	private CFG_NETALARMIN_INFO netAlarmInfo;

	/**
	 * Starts from the argument and, after loadArguments, only ever goes to false, when
	 * stuEventHandler.abFlashEn is false; once false, showConfig hides both flash rows.
	 */
	private boolean flashLightSupported = true;// 是否支持闪光灯
	private DisconnectReceiver disconnectReceiver;// 设备连接断开监听器
	private boolean disconnectedWhilePaused = false;
	private LifecycleState lifecycleState;
	/**
	 * Used only as a monitor, so lifecycleState and disconnectedWhilePaused change together
	 * between the receiver and the lifecycle callbacks.
	 */
	private byte[] stateLock = new byte[1];
	private boolean hasMultipleAlarmIn = true;

	/**
	 * No arguments are set here; the caller must call setArguments with the keys loadArguments
	 * reads before the view is created.
	 */
	public static AlarmNetFragment newInstance(Fragment logicParentFragment) {
		AlarmNetFragment fragment = new AlarmNetFragment();
		fragment.parentFragment = logicParentFragment;
		return fragment;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_motion_config, container, false);
		// loadConfig in onCreateView reads deviceInfo, the counts and netAlarmInfo set here, so
		// this has to run first.
		loadArguments();// 加载传入的参数
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The messages loadConfig posts are handled only after this method returns, so
		// hideOptionalRows and showConfig find the views that initViews binds; initViews also
		// reads the channelNames set by loadConfig.
		loadConfig();// 加载配置
		initViews(view);// 初始化界面
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DISCONNECT);
		disconnectReceiver = new DisconnectReceiver();
		// Unregistered in release, or by the receiver itself after the first disconnect.
		getActivity().registerReceiver(disconnectReceiver, intentFilter);
		return view;
	}

	@Override
	public void onDestroy() {
		release();// 释放所有资源
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Written under the lock so a broadcast arriving at the same time sees either the old
		// state or the new one.
		synchronized (stateLock) {
			lifecycleState = LifecycleState.Pause;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		synchronized (stateLock) {
			lifecycleState = LifecycleState.Resume;
			// A disconnect that arrived while paused is shown now, and the dialog's button leaves
			// the screen.
			if (disconnectedWhilePaused) {
				showErrorDialog(R.string.dev_state_disconnected, true);
			}
		}
		// NetAlarmInConfigManager callbacks are pointed at this fragment on every resume. goBack lets the
		// parent re-register before popping.
		NetAlarmInConfigManager.getInstance().addListener(this);
		super.onResume();
	}

	/**
	 * 加载传入的参数
	 */
	private void loadArguments() {
		configSession = new AppManager();
		// Keys must match the caller's spelling exactly, including "alamrNetInfo"; absent keys
		// fall back to the defaults given.
		flashLightSupported = getArguments().getBoolean("flashLightInfo", true);
		deviceId = getArguments().getInt("deviceId", -1);
		dvrType = getArguments().getInt("dvrType", 0);
		alarmInCount = getArguments().getInt("alarmInCount", 0);
		alarmOutCount = getArguments().getInt("alarmOutCount", 0);
		netAlarmInfo = (CFG_NETALARMIN_INFO) getArguments().getSerializable("alamrNetInfo");

		deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
		pushInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
		pushOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
		pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs only when the collapse animation ends; toggleDetail starts the animation
				// but leaves the view visible.
				detailParent.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 构建电平探测器名字
	 * 
	 * @param alarmInCount
	 */
	private void buildAlarmInNames(int alarmInCount) {
		String alarmIn = getString(R.string.remote_alarm_in);
		// Example: with alarmInCount 3 the names are the label followed by " 01", " 02" and " 03";
		// a count of 0 gives an empty array.
		alarmInNames = new String[alarmInCount];
		for (int i = 0; i < alarmInCount; i++) {
			String temp = alarmIn + String.format(Locale.US, " %02d", i + 1);
			alarmInNames[i] = temp;
		}
	}

	/**
	 * 打开时间设置界面
	 * 
	 * @param requestCode
	 * @param delay
	 * @param min
	 * @param max
	 * @param configTitle
	 */
	private void openDelaySetting(int requestCode, int delay, int min, int max, String configTitle) {
		Bundle bundle = new Bundle();
		bundle.putInt("delay", delay);
		bundle.putInt("min", min);
		bundle.putInt("max", max);
		bundle.putString("configTitle", configTitle);
		// The request code travels as "index" so updateLatch knows which field the returned value
		// belongs to.
		bundle.putInt("index", requestCode);
		Fragment fragement = DelaySettingFragment.newInstance(this);
		fragement.setArguments(bundle);
		pushFragment(fragement);
	}

	private void sendAlarmIn(int channelIndex, int alarmInIndex, boolean fromCache) {
		// With fromCache false the config is fetched again and arrives later in
		// onGetNetAlarmInConfig behind a progress dialog; with true the current netAlarmInfo is
		// shown straight away.
		if (!fromCache) {
			showProgressDialog(R.string.common_msg_wait, false);
			NetAlarmInConfigManager.getInstance().requestNetAlarmInConfig(deviceInfo, channelIndex);
		} else {
			if (!netAlarmInfo.stuEventHandler.abFlashEn) {
				flashLightSupported = false;
			}
			Message message = new Message();
			// A channel of -1 is shown as channel 0; for example sendAlarmIn(-1, 2, true) posts
			// arg1 0 and arg2 2.
			int c = channelIndex == -1 ? 0 : channelIndex;
			message.what = 100;
			message.arg1 = c;
			message.arg2 = alarmInIndex;
			mHandler.sendMessage(message);
		}
	}

	private void showErrorDialog(final int messageId, final boolean exitWhenDismiss) {
		// Called from the broadcast receiver and from onResume, so the dialog is always built on
		// the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Skips the dialog once the fragment is detached, and any exception from building
				// or showing it is only printed.
				if (!isDetached()) {
					try {
						// Not cancelable, so the only way out is the button, which calls goBack
						// when exitWhenDismiss is set.
						new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title).setMessage(messageId)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (exitWhenDismiss) {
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

	private void initViews(View view) {
		TextView titleText = (TextView) view.findViewById(R.id.title_center);
		titleText.setText(R.string.remote_type_alarm_network);

		ImageView backImage = (ImageView) view.findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		ImageView saveImage = (ImageView) view.findViewById(R.id.title_right_image);
		saveImage.setBackgroundResource(R.drawable.title_save_btn);
		saveImage.setVisibility(View.VISIBLE);
		saveImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});

		alarmChannelText = (TextView) view.findViewById(R.id.alarm_channel);
		alarmChannelLayout = view.findViewById(R.id.alarm_channel_layout);
		alarmChannelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(REQ_ALARM_CHANNEL);
			}
		});

		startupIcon = (ImageView) view.findViewById(R.id.alarm_startup);
		startupLayout = view.findViewById(R.id.alarm_startup_layout);
		startupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(startupIcon);
			}
		});

		detailIcon = (ImageView) view.findViewById(R.id.alarm_detail);
		detailLayout = view.findViewById(R.id.alarm_detail_layout);
		detailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetail();
			}
		});
		detailParent = view.findViewById(R.id.alarm_detail_parent);

		alarmInText = (TextView) view.findViewById(R.id.alarm_in);
		alarmInLayout = view.findViewById(R.id.alarm_in_layout);
		alarmInLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(REQ_ALARM_IN);
			}
		});

		detectText = (TextView) view.findViewById(R.id.alarm_detect);
		detectLayout = view.findViewById(R.id.alarm_detect_layout);
		detectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetectShow();
			}
		});
		detectLayout.setBackgroundResource(R.color.colour_title_background_n);

		dejitterText = (TextView) view.findViewById(R.id.alarm_dejitter);
		dejitterLayout = view.findViewById(R.id.alarm_dejitter_layout);
		dejitterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int max = 600;
				// Dejitter can be 0 to 600, or 0 to 100 when dvrType is 20.
				if (20 == dvrType) {
					max = 100;
				}
				int delay = netAlarmInfo.stuEventHandler.nEventLatch;
				int min = 0;
				openDelaySetting(DEJITTER, delay, min, max, getString(R.string.remote_dejitter));
			}
		});
		// Hidden here and not shown again by this code, yet its value still shows in dejitterText
		// and can be changed through updateLatch.
		dejitterLayout.setVisibility(View.GONE);
		sensorIcon = (ImageView) view.findViewById(R.id.alarm_sensor);
		sensorLayout = view.findViewById(R.id.alarm_sensor_layout);
		sensorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(sensorIcon);
			}
		});
		// Hidden, but showConfig still sets sensorIcon from nAlarmType and saveConfig writes
		// nAlarmType back from it.
		sensorLayout.setVisibility(View.GONE);
		flashLightIcon = (ImageView) view.findViewById(R.id.alarm_flash_light);
		flashLightLayout = view.findViewById(R.id.alarm_flashlight_layout);
		flashLightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(flashLightIcon);
			}
		});

		flashDelayText = (TextView) view.findViewById(R.id.alarm_flashlight_delay);
		flashDelayLayout = view.findViewById(R.id.alarm_flashlight_delay_layout);
		flashDelayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int delay = netAlarmInfo.stuEventHandler.nFlashLatch;
				int max = 300;
				// Flash and record delays both range from 10 to 300; the alarm-out delay below
				// ranges from 0 to 300.
				int min = 10;
				openDelaySetting(FLASH_DELAY, delay, min, max, getString(R.string.remote_delay));
			}
		});
		recordIcon = (ImageView) view.findViewById(R.id.alarm_record);
		recordLayout = view.findViewById(R.id.alarm_record_layout);
		recordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(recordIcon);
			}
		});

		recordDelayText = (TextView) view.findViewById(R.id.alarm_record_delay);
		recordDelayLayout = view.findViewById(R.id.alarm_record_delay_layout);
		recordDelayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int delay = netAlarmInfo.stuEventHandler.nRecordLatch;
				int max = 300;
				int min = 10;
				openDelaySetting(RECORD_DELAY, delay, min, max, getString(R.string.remote_delay));
			}
		});
		recordChannelText = (TextView) view.findViewById(R.id.alarm_record_channel);
		recordChannelLayout = view.findViewById(R.id.alarm_record_channel_layout);
		recordChannelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(REQ_RECORD_CHANNEL);
			}
		});

		alarmOutIcon = (ImageView) view.findViewById(R.id.alarm_alarmout);
		alarmOutLayout = view.findViewById(R.id.alarm_alarmout_layout);
		alarmOutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(alarmOutIcon);
			}
		});

		alarmOutDelayText = (TextView) view.findViewById(R.id.alarm_alarmout_delay);
		alarmOutDelayLayout = view.findViewById(R.id.alarm_alarmout_delay_layout);
		alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int delay = netAlarmInfo.stuEventHandler.nAlarmOutLatch;
				int max = 300;
				int min = 0;
				openDelaySetting(ALARM_DELAY, delay, min, max, getString(R.string.remote_delay));
			}
		});

		alarmOutChannelText = (TextView) view.findViewById(R.id.alarm_alarmout_channel);
		alarmOutChannelLayout = view.findViewById(R.id.alarm_alarmout_channel_layout);
		alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(REQ_ALARM_OUT_CHANNEL);
			}
		});

		snapIcon = (ImageView) view.findViewById(R.id.alarm_alarmout_snap);
		snapChannelText = (TextView) view.findViewById(R.id.snap_channel);
		snapLayout = view.findViewById(R.id.alarm_alarmout_snap_layout);
		snapLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSwitch(snapIcon);
			}
		});

		snapChannelChooseLayout = view.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
		snapChannelChooseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChannelChooser(REQ_SNAP_CHANNEL);
			}
		});

		// With exactly one channel there is nothing to choose, so the snapshot chooser row is
		// hidden; channelNames is null when loadConfig returned early, and then the row stays.
		if (channelNames != null && channelNames.length == 1) {
			snapChannelChooseLayout.setVisibility(View.GONE);// 隐藏快照通道设置
		}
	}

	private void toggleSwitch(ImageView imageView) {
		// Only a tag equal to OFF turns the switch on; any other tag, ON included, turns it off.
		if (imageView.getTag().equals(OFF)) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}

	private void setSwitch(ImageView imageView, boolean onOrOff) {
		if (onOrOff) {
			imageView.setTag(ON);
			imageView.setSelected(true);
		} else {
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}

	// 格式: "mask HH:mm:ss-HH:mm:ss"
	private void parseTimeSection(String timeSection, CFG_TIME_SECTION section) {
		// Example: "3 08:00:00-17:30:00" gives mask 3, begin 8:00:00 and end 17:30:00; any other
		// shape throws from split indexing or parseInt, and nothing here catches it.
		String[] mediator = timeSection.split(" ");
		section.dwRecordMask = Integer.parseInt(mediator[0]);
		String[] times = mediator[1].split("-");
		String[] separator = times[0].split(":");
		String[] endSeparator = times[1].split(":");
		section.nBeginHour = Integer.parseInt(separator[0]);
		section.nBeginMin = Integer.parseInt(separator[1]);
		section.nBeginSec = Integer.parseInt(separator[2]);
		section.nEndHour = Integer.parseInt(endSeparator[0]);
		section.nEndMin = Integer.parseInt(endSeparator[1]);
		section.nEndSec = Integer.parseInt(endSeparator[2]);
	}

	private void showRecordChannels(int[] channels) {
		int num = channels.length;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < num; i++) {
			int index = channels[i];
			// Indices outside channelNames are skipped, and each name is followed by a space; an
			// empty array clears the text.
			if (index < channelNames.length) {
				sb.append(channelNames[index] + " ");
			}

		}
		recordChannelText.setText(sb.toString());
	}

	/**
	 * 报警通道，报警输入为只有一个通道时，无相关联的类型，在这里隐藏了这几个控件
	 */
	private void hideOptionalRows() {
		if (!hasMultipleAlarmIn) {
			alarmChannelLayout.setVisibility(View.GONE);
			recordChannelLayout.setVisibility(View.GONE);
			// With the record channel row hidden, the record delay row becomes the last in its
			// group and takes the last-item background.
			recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
			alarmOutChannelLayout.setVisibility(View.GONE);
		}
	}

	private void openChannelChooser(int requestCode) {
		String[] names = null;
		int[] useful = null;
		Bundle bundle = new Bundle();
		CFG_ALARM_MSG_HANDLE handler = netAlarmInfo.stuEventHandler;
		// Only the two single-choice cases put "type"; the mask cases turn the current bitmask
		// into the pre-selected indices.
		switch (requestCode) {
		case REQ_ALARM_CHANNEL:
			bundle.putInt("type", 100);
			useful = new int[] { alarmChannelIndex };
			names = alarmInNames;

			break;
		case REQ_RECORD_CHANNEL:
			useful = DataUtils.bitmaskToIndices(handler.dwRecordMask);
			names = channelNames;
			break;

		case REQ_ALARM_IN:
			bundle.putInt("type", 100);
			useful = new int[] { alarmInIndex };
			names = alarmInNames;
			break;

		case REQ_ALARM_OUT_CHANNEL:
			useful = DataUtils.bitmaskToIndices(handler.dwAlarmOutMask);
			names = alarmOutNames;
			break;

		case REQ_SNAP_CHANNEL:
			useful = DataUtils.bitmaskToIndices(handler.dwSnapshot);
			names = channelNames;
			break;
		}
		bundle.putIntArray("usefulChannel", useful);
		bundle.putStringArray("channelNames", names);
		bundle.putInt("requestCode", requestCode);
		Fragment fragement = ChannelChooseFragment.newInstance(this);
		fragement.setArguments(bundle);
		pushFragment(fragement);
	}

	private void showConfig(int alarmChannelIndex, int alarmIn) {

		CFG_ALARM_MSG_HANDLE handler = netAlarmInfo.stuEventHandler;
		// alarmChannelIndex must be within alarmInNames, which holds alarmInCount entries.
		alarmChannelText.setText(alarmInNames[alarmChannelIndex]);
		setSwitch(startupIcon, netAlarmInfo.bEnable);

		// The alarm-in label is built from the number itself, so it shows alarmIn + 1, for example
		// " 03" for index 2.
		alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmIn + 1));
		String s = getString(R.string.remote_second);
		detectText.setText("");

		dejitterText.setText(String.valueOf(handler.nEventLatch) + s);
		// The sensor switch is on only when nAlarmType is exactly 1, which matches what saveConfig
		// writes back.
		boolean openSensor = netAlarmInfo.nAlarmType == 1;
		setSwitch(sensorIcon, openSensor);

		if (flashLightSupported) {
			setSwitch(flashLightIcon, handler.bFlashEnable);
			flashDelayText.setText(handler.nFlashLatch + s);
		} else {
			flashLightLayout.setVisibility(View.GONE);
			flashDelayLayout.setVisibility(View.GONE);
		}

		setSwitch(recordIcon, handler.bRecordEnable);
		recordDelayText.setText(handler.nRecordLatch + s);
		showRecordChannels(DataUtils.bitmaskToIndices(handler.dwRecordMask));
		setSwitch(alarmOutIcon, handler.bAlarmOutEn);
		alarmOutDelayText.setText(handler.nAlarmOutLatch + s);
		showAlarmOutChannels(DataUtils.bitmaskToIndices(handler.dwAlarmOutMask));
		showSnapChannels(DataUtils.bitmaskToIndices(handler.dwSnapshot));
		setSwitch(snapIcon, handler.bSnapshotEn);
	}

	private void pushFragment(Fragment fragement) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The child is added over this fragment, not put in its place, so this fragment keeps its
		// fields and views while the child is open.
		ft.add(R.id.right_fragment, fragement);
		ft.addToBackStack(AlarmNetFragment.class.getName());
		// Allows the commit even after state is saved; the transaction can then be lost if the
		// activity is later restored.
		ft.commitAllowingStateLoss();
	}

	private void parseTimeSections(ArrayList<String> detectShows) {
		CFG_TIME_SECTION[][] sections = netAlarmInfo.stuTimeSection;
		// Reads 7 days × 6 slots = 42 strings at i * 6 + j, for example day 2, slot 3 at 15, in
		// the order openDetectShow writes them; a shorter list throws.
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				String timeSection = detectShows.get(i * 6 + j);
				// Writes into the existing section objects, so the change reaches the device only
				// on the next saveConfig.
				parseTimeSection(timeSection, sections[i][j]);
			}
		}
	}

	private void showSnapChannels(int[] channels) {
		int num = channels.length;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < num; i++) {
			int index = channels[i];
			if (index < channelNames.length) {
				sb.append(channelNames[index] + " ");
			}

		}
		snapChannelText.setText(sb.toString());
	}

	private void toggleDetail() {
		if (detailIcon.getTag().equals(OFF)) {
			detailIcon.setTag(ON);
			detailIcon.setSelected(true);
			// Made visible before the slide-in starts; collapsing relies on pushOutAnimation's
			// listener to hide it.
			detailParent.setVisibility(View.VISIBLE);
			detailParent.startAnimation(pushInAnimation);
		} else {
			detailIcon.setTag(OFF);
			detailIcon.setSelected(false);
			detailParent.startAnimation(pushOutAnimation);
		}
	}

	private void showAlarmOutChannels(int[] channels) {
		// If loadConfig built no names, they are built now from these same indices; if the array
		// is empty they stay null and the text is left unchanged.
		if (alarmOutNames == null) {
			buildAlarmOutNames(channels);
		}
		if (alarmOutNames == null) {
			return;
		}
		int num = channels.length;
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < num; i++) {
			int index = channels[i];
			if (index < alarmOutNames.length) {
				sBuffer.append(alarmOutNames[index] + " ");
			}

		}
		alarmOutChannelText.setText(sBuffer.toString());

	}

	private void openDetectShow() {
		ArrayList<String> details = new ArrayList<String>();
		CFG_TIME_SECTION[][] sections = netAlarmInfo.stuTimeSection;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				// Example: mask 3 from 8:00:00 to 17:30:00 becomes "3 08:00:00-17:30:00", the same
				// shape parseTimeSection reads back after DetectShowFragment returns the list.
				String timeSection = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
						sections[i][j].dwRecordMask, sections[i][j].nBeginHour, sections[i][j].nBeginMin,
						sections[i][j].nBeginSec, sections[i][j].nEndHour, sections[i][j].nEndMin,
						sections[i][j].nEndSec);

				details.add(timeSection);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("time", details);
		Fragment fragement = DetectShowFragment.newInstance(this);
		fragement.setArguments(bundle);
		pushFragment(fragement);
	}

	private void buildAlarmOutNames(int[] cfg_alarm_out) {
		int length = cfg_alarm_out.length;
		// An empty array leaves alarmOutNames as it was, null if never built; with loadConfig's
		// {1, 2} the names end in " 01" and " 02".
		if (length > 0) {
			String temp = getString(R.string.fun_alarm_out);
			alarmOutNames = new String[length];
			for (int i = 0; i < length; i++) {
				String string = temp + String.format(Locale.US, " %02d", cfg_alarm_out[i]);
				alarmOutNames[i] = string;
			}

		}
	}

	private void loadConfig() {
		// With no device nothing is posted and no names are built, so channelNames and
		// alarmInNames stay null.
		if (deviceInfo == null) {
			showToast(R.string.common_msg_connect_timeout);
			return;
		}

		if (alarmInCount > 1) {
			hasMultipleAlarmIn = true;
		} else {
			hasMultipleAlarmIn = false;
		}

		// Posted before sendAlarmIn's show message, so the optional rows are hidden before the
		// first showConfig on the same handler.
		mHandler.sendEmptyMessage(MSG_HIDE_OPTIONAL_ROWS);
		// Alarm outputs are numbered from 1; alarmOutCount 3 gives {1, 2, 3}.
		int[] cfg_alarm_out = new int[alarmOutCount];
		for (int i = 0; i < alarmOutCount; i++) {
			cfg_alarm_out[i] = i + 1;
		}
		buildAlarmInNames(alarmInCount);
		buildAlarmOutNames(cfg_alarm_out);
		channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
		// The first display uses the passed-in config for alarm channel 0 and alarm-in 0, without
		// a device round trip.
		sendAlarmIn(0, 0, true);
	}

	private void saveConfig() {
		showProgressDialog(R.string.common_msg_wait, false);
		CFG_ALARM_MSG_HANDLE handler = netAlarmInfo.stuEventHandler;
		// Only the switches are copied here; delays, masks and time sections were already written
		// into netAlarmInfo by the child callbacks.
		netAlarmInfo.bEnable = startupIcon.getTag().equals(ON);
		boolean nt = sensorIcon.getTag().equals(ON);
		netAlarmInfo.nAlarmType = nt ? 1 : 0;
		handler.bFlashEnable = flashLightIcon.getTag().equals(ON);
		handler.bRecordEnable = recordIcon.getTag().equals(ON);
		handler.bAlarmOutEn = alarmOutIcon.getTag().equals(ON);
		handler.bSnapshotEn = snapIcon.getTag().equals(ON);

		// Saved for the current alarmChannelIndex; the progress dialog shown above is hidden in
		// onSetNetAlarmInConfig.
		NetAlarmInConfigManager.getInstance().setNetAlarmInConfig(deviceInfo, alarmChannelIndex, netAlarmInfo);
	}

	@Override
	public void handleMessege(Message msg) {
		// Messages still queued after removal are dropped.
		if (isAdded()) {

			switch (msg.what) {
			case MSG_SHOW_CONFIG: {
				int alarmChannelIndex = msg.arg1;
				int alarmIn = msg.arg2;
				showConfig(alarmChannelIndex, alarmIn);
				break;
			}
			case MSG_HIDE_OPTIONAL_ROWS:
				hideOptionalRows();
				break;
			default:
				break;
			}
		}
	}

	private void clearState() {
	}

	/**
	 * Runs from goBack and again from onDestroy; the receiver's null check turns the second
	 * unregister into a no-op.
	 */
	private void release() {
		configSession.release();
		clearState();
		unregisterDisconnectReceiver();
	}

	// 返回键事件
	private void goBack() {
		// Releasing first stops disconnect broadcasts from opening a dialog while the back stack
		// pops.
		release();
		// Lets the parent fragment take back the config listeners before it becomes visible
		// again.
		if (parentFragment != null && parentFragment instanceof TeleConfigListFragment) {
			((TeleConfigListFragment) parentFragment).registerListeners();
		}
		getFragmentManager().popBackStack();
	}

	private void unregisterDisconnectReceiver() {
		// Clearing the field makes repeat calls harmless, since the receiver and release may both
		// get here.
		if (disconnectReceiver != null) {
			getActivity().unregisterReceiver(disconnectReceiver);
			disconnectReceiver = null;
		}
	}

	@Override
	public void onGetNetAlarmInConfig(int result, LoginHandle handle, Integer channelIndex, Integer alarmInIndex,
			CFG_NETALARMIN_INFO netAlarmInfo) {
		hindProgressDialog();
		// A result of 0 means success; the progress dialog is hidden in either case.
		if (result == 0) {
			this.netAlarmInfo = netAlarmInfo;
			if (!this.netAlarmInfo.stuEventHandler.abFlashEn) {
				flashLightSupported = false;
			}
			Message message = new Message();
			// The message uses this fragment's alarmChannelIndex and alarmInIndex fields, with a
			// channel of -1 stored back as 0.
			if (alarmChannelIndex == -1) {
				alarmChannelIndex = 0;
			}
			message.what = 100;
			message.arg1 = alarmChannelIndex;
			message.arg2 = this.alarmInIndex;
			mHandler.sendMessage(message);
		} else {
			showToast(R.string.common_msg_get_cfg_failed);
		}
	}

	public void updateLatch(int index, int latch) {
		CFG_ALARM_MSG_HANDLE handler = netAlarmInfo.stuEventHandler;
		String s = getString(R.string.remote_second);
		// index is the request code sent by openDelaySetting; unknown codes change nothing, and a
		// new value reaches the device only on saveConfig.
		switch (index) {
		case DEJITTER:
			dejitterText.setText(latch + s);
			handler.nEventLatch = latch;
			break;
		case FLASH_DELAY:
			flashDelayText.setText(latch + s);
			handler.nFlashLatch = latch;
			break;
		case RECORD_DELAY:
			recordDelayText.setText(latch + s);
			handler.nRecordLatch = latch;
			break;
		case ALARM_DELAY:
			alarmOutDelayText.setText(latch + s);
			handler.nAlarmOutLatch = latch;
			break;
		default:
			break;
		}
	}

	public void onChannelsSelected(int requestCode, int[] useful, int currentChannel) {
		CFG_ALARM_MSG_HANDLE handler = netAlarmInfo.stuEventHandler;
		switch (requestCode) {
		// Choosing another alarm channel fetches that channel's config from the device, and on
		// success it replaces netAlarmInfo along with any unsaved edits.
		case REQ_ALARM_CHANNEL:
			alarmChannelIndex = currentChannel;
			sendAlarmIn(alarmChannelIndex, alarmInIndex, false);
			break;
		case REQ_RECORD_CHANNEL:
			// The ab flag is set only when at least one channel was chosen; an empty choice still
			// rewrites the mask but leaves the flag as it was.
			handler.dwRecordMask = DataUtils.indicesToBitmask(useful, handler.dwRecordMask);
			if (useful.length > 0) {
				handler.abRecordMask = true;
			}
			showRecordChannels(useful);
			break;
		case REQ_ALARM_IN:
			// Only the on-screen selection changes here: showConfig redraws from the same
			// netAlarmInfo, with no fetch.
			alarmInText.setText(alarmInNames[currentChannel]);
			alarmInIndex = currentChannel;
			showConfig(alarmChannelIndex, alarmInIndex);
			break;
		case REQ_ALARM_OUT_CHANNEL:
			handler.dwAlarmOutMask = DataUtils.indicesToBitmask(useful, handler.dwAlarmOutMask);
			if (useful.length > 0) {
				handler.abAlarmOutMask = true;
			}
			showAlarmOutChannels(useful);
			break;
		case REQ_SNAP_CHANNEL:
			handler.dwSnapshot = DataUtils.indicesToBitmask(useful, handler.dwSnapshot);
			if (useful.length > 0) {
				handler.abSnapshot = true;
			}
			showSnapChannels(useful);
			break;
		default:
			break;
		}
	}

	public void setTimeSections(ArrayList<String> detailShows) {
		// The list must hold the 42 strings in the order and form openDetectShow produced.
		parseTimeSections(detailShows);
	}

	@Override
	public void onSetNetAlarmInConfig(int result) {
		hindProgressDialog();
		if (result == 0) {
			// A result of 0 means the save succeeded; anything else shows the failure toast.
			showToast(R.string.common_msg_save_cfg_success);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
	}

	private class DisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Under the lock, a paused fragment only records the disconnect for onResume; in any
			// other state, including before the first resume, the dialog shows now.
			if (intent.getAction().equals(ACTION_DISCONNECT)) {
				synchronized (stateLock) {
					if (lifecycleState == LifecycleState.Pause) {
						disconnectedWhilePaused = true;
					} else {
						showErrorDialog(R.string.dev_state_disconnected, true);
					}
				}
				// Unregisters after the first disconnect, so later broadcasts are ignored.
				unregisterDisconnectReceiver();
			}
		}
	}
}
