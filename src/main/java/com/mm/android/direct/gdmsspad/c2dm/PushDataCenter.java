/*
 * Turns a raw push string into a PushInfo, stores accepted messages in the pushMessage preferences
 * and posts a notification that opens MainActivity. parseMessage sets the noAnswerCall flag and
 * pushRule on this single instance. saveMessage and showNotification read both, along with the
 * inherited currentPush, so parseMessage has to run for the same message first. Messages sit under
 * increasing numeric keys between the stored first and last counters. removeOldestMessage drops
 * the lowest remaining one once the file is full.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.push.BasePushCenter;
import com.mm.buss.push.PushInfo;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.ClockSync;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.PushRule;
import com.mm.logic.utility.DataUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataCenter extends BasePushCenter {

	// 程序运行状态
	private static final int STATUS_NOT_LAUNCHED = 1;
	private static final int STATUS_FOREGROUND = 2;
	private static final int STATUS_BACKGROUND = 3;

	private static PushDataCenter instance;
	/**
	 * Set for NoAnswerCall and CallNoAnswered events. It adds caller and call id to the saved
	 * record and a NoAnswerCall extra to the intent.
	 */
	private boolean noAnswerCall = false;
	private PushRule pushRule = null;

	public static synchronized PushDataCenter getInstance() {
		if (instance == null) {
			instance = new PushDataCenter();
		}
		return instance;
	}

	private PushDataCenter() {
		LogHelper.d("C2DM", "CCTVDataCenter 构造方法", null);
	}

	/**
	 * 获取程序运行状态
	 */
	private int getRunningState(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return STATUS_NOT_LAUNCHED;
		}

		// 遍历所有信息的集合
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return STATUS_NOT_LAUNCHED;
		}

		// STATUS_BACKGROUND needs some listed process to carry the package name, with no
		// foreground process listing it. Otherwise the result is STATUS_NOT_LAUNCHED.
		boolean running = false;
		for (RunningAppProcessInfo appProcess : list) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {// 前台程序
				// 遍历所有前台程序的包名进行比较
				String[] pkgNameList = appProcess.pkgList;
				for (String pkgName : pkgNameList) {

					if (pkgName.equals(context.getPackageName())) {
						return STATUS_FOREGROUND;
					}
				}
			}
			if (appProcess.processName.equals(context.getPackageName())) {
				running = true;
			}
		}
		return running ? STATUS_BACKGROUND : STATUS_NOT_LAUNCHED;
	}

	@Override
	protected PushInfo parseMessage(String mssage) {
		// Reset first so values from the previous message never carry over, even when the device
		// check fails.
		noAnswerCall = false;
		pushRule = null;
		PushInfo pushInfo = new PushInfo();
		// The pattern is a regular expression with escaped pipes, matching the literal ::||.
		String[] messageHead = mssage.split("::\\|\\|");
		String[] contentData = messageHead[0].split("::");
		pushInfo.deviceName = contentData[0];
		pushInfo.deviceSn = contentData[1];
		pushInfo.channelIndex = contentData[2];
		pushInfo.eventType = contentData[3];
		pushInfo.time = contentData[4];

		DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceBySn(pushInfo.deviceSn);
		if (deviceInfo == null || deviceInfo.getState() != 0) {
			pushInfo.valid = false;
		} else {
			
			pushInfo.valid = true;
			pushInfo.deviceId = deviceInfo.getId();
			pushInfo.deviceName = deviceInfo.getName();

			// With a JSON part, call ids and SenseMethod come from EventDetail; without one, call
			// ids come from the extra head fields.
			if (messageHead.length == 2) {
				try {
					JSONObject jo = new JSONObject(messageHead[1]);
					if (jo != null) {
						JSONObject event = jo.getJSONObject("EventDetail");
						if (event != null) {
							if (pushInfo.eventType.equals("NoAnswerCall")) {// 未接来电
								noAnswerCall = true;
								pushInfo.caller = contentData[5];
								pushInfo.callId = event.getString("CallId");
							} else if (pushInfo.eventType.equals("CallNoAnswered")) {// 未接来电
								noAnswerCall = true;
								pushInfo.caller = "NULL";
								pushInfo.callId = event.getString("CallId");
							} else if (pushInfo.eventType.equals("ProfileAlarmTransmit")) {// Profile联动
								pushInfo.senseMethod = event.getString("SenseMethod");
							}
						}
					}
				} catch (JSONException e) {
					// Bad JSON or a missing key marks the message invalid, but the rule lookup
					// below still runs.
					pushInfo.valid = false;
					e.printStackTrace();
					LogHelper.d("C2DM", "解析Json推送消息出错", null);
				}
			} else if (pushInfo.eventType.equals("NoAnswerCall")) {
				noAnswerCall = true;
				pushInfo.caller = contentData[5];
				pushInfo.callId = contentData[6];
			} else if (pushInfo.eventType.equals("CallNoAnswered")) {
				noAnswerCall = true;
				pushInfo.caller = "NULL";
				pushInfo.callId = contentData[5];
			}

			// 解析报警类型
			if ("AlarmLocal".equals(pushInfo.eventType)) {
				// Local and network alarms look the rule up by the channel index itself. Other
				// events first map the index to the stored channel's id, and a non-numeric index
				// throws NumberFormatException.
				pushRule = ClockSync.getInstance().getPushRule(Integer.valueOf(pushInfo.channelIndex).intValue(), pushInfo.eventType);

			} else if ("AlarmNet".equals(pushInfo.eventType)) {
				pushRule = ClockSync.getInstance().getPushRule(Integer.valueOf(pushInfo.channelIndex).intValue(), pushInfo.eventType);
			} else {
				ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(pushInfo.deviceId, Integer.valueOf(pushInfo.channelIndex).intValue());
				if (channelInfo != null) {
					pushRule = ClockSync.getInstance().getPushRule(channelInfo.getId(), pushInfo.eventType);
				}
			}
			if (pushRule == null) {
				pushInfo.valid = false;
			}
		}
		return pushInfo;
	}

	@Override
	protected void removeOldestMessage(Context context) {
		SharedPreferences sPre = context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		int stare = sPre.getInt("first", 0);
		int end = sPre.getInt("last", 0);
		SharedPreferences.Editor editor = sPre.edit();
		Map<String, ?> pushMessage = sPre.getAll();
		if (pushMessage.size() >= 52) {
			LogHelper.d("C2DM", "over count", null);
			while (!pushMessage.containsKey(String.valueOf(stare))) {
				if (++stare > end) {
					break;
				}
			}
			// If the scan passed last without finding a key, nothing is removed and only a log
			// line is written.
			if (pushMessage.get(String.valueOf(stare)) != null) {
				editor.remove(String.valueOf(stare));
				editor.putInt("first", stare + 1);
				editor.commit();
			} else {
				LogHelper.d("C2DM", "delete push msg error", null);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void showNotification(Context context, String dealedMessage) {
		String type = DataUtils.getPushTypeText(context, currentPush.eventType);
		String tickertext = type + "    " + currentPush.deviceName;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n;
		// The vibration pattern is in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500.
		Notification.Builder builder = new Notification.Builder(context)
		.setTicker(tickertext)
		.setDefaults(Notification.DEFAULT_SOUND)
		.setVibrate(new long[] {100, 250, 100, 500 });
		builder.setSmallIcon(R.drawable.small_base_icon);
		Intent intent = new Intent();
		intent.putExtra("type", true);
		intent.putExtra("msg", dealedMessage);
		intent.putExtra("pushType", pushRule.getPushType());
		intent.putExtra("source", 9);
		if (noAnswerCall) {
			intent.putExtra("NoAnswerCall", true);
		}
		switch (getRunningState(context)) {
		case STATUS_BACKGROUND:
			intent.putExtra("status_background", true);
			Log.i("nxw_state", "STATUS_BACKGROUND");
			break;

		case STATUS_FOREGROUND:
			intent.putExtra("status_foreground", true);
			Log.i("nxw_state", "STATUS_FOREGROUND");
			break;
		case STATUS_NOT_LAUNCHED:
			intent.putExtra("status_not_launched", true);
			Log.i("nxw_state", "STATUS_NOT_LAUNCHED");
			break;
		}

		// NEW_TASK lets a non-activity context start the activity. CLEAR_TOP closes activities
		// above an existing MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);
		// Every push uses request code 0 and the same target, so they share one PendingIntent.
		// FLAG_UPDATE_CURRENT gives it the extras of the newest message.
		n = builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).setContentTitle(tickertext)
				.setContentText(currentPush.time).build();
		// API 26 and later need a channel, so the notification is rebuilt with a channel id made
		// of the app name plus Alarm. Creating a channel that already exists makes no second one.
		if (Build.VERSION.SDK_INT > 25) {
			manager.createNotificationChannel(new NotificationChannel(UIUtility.getAppName(context) + "Alarm",
					UIUtility.getAppName(context) + "Alarm", NotificationManager.IMPORTANCE_HIGH));
			n = builder.setChannelId(UIUtility.getAppName(context)+"Alarm").build();
		}
		manager.notify(UIUtility.getNotificationId(context), n);
		if (pushListener != null) {
			pushListener.onPushChanged();
		}
	}

	@Override
	protected String saveMessage(Context context) {
		// 先获取存储推送消息的键值
		SharedPreferences sPre = context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		int end = sPre.getInt("last", 0);
		SharedPreferences.Editor editor = sPre.edit();
		String result = null;
		if (noAnswerCall) {
			result = currentPush.deviceName + "::" + currentPush.deviceId + "::" + currentPush.channelIndex + "::" + currentPush.eventType + "::" + currentPush.time + "::" + pushRule.getName() + "::" + pushRule.getPushType() + "::" + end + "::"
					+ currentPush.caller + "::" + currentPush.callId + "::0";
		} else {
			result = currentPush.deviceName + "::" + currentPush.deviceId + "::" + currentPush.channelIndex + "::" + currentPush.eventType + "::" + currentPush.time + "::" + pushRule.getName() + "::" + pushRule.getPushType() + "::" + end + "::0";
		}

		LogHelper.d("C2DM", "deal message : " + result, null);
		editor.putString(String.valueOf(end), result);
		++end;
		if (end == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", end);
		editor.commit();
		return result;
	}

}
