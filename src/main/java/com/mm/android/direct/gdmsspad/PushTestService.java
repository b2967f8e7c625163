/*
 * Simulates incoming motion-alarm pushes for one device so that the notification path can run
 * without a server. startPush saves the device id in the simlutePush preferences and schedules
 * message 4097 on the handler. Each handled message builds a fake push string and parses it into a
 * PushInfo. dispatchPush then stores it through saveMessage in the pushMessage preferences, bumps
 * the unread counter and posts a notification. The handler reschedules itself every 500 ms while
 * the static pushing flag stays true; stopPush clears the flag and the stored id, and onCreate
 * resumes the loop when a positive id is still stored.
 */
package com.mm.android.direct.gdmsspad;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mm.data.DeviceManager;
import com.mm.data.PushRule;
import com.mm.data.UnreadPushCounter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.push.PushBadgeListener;
import com.mm.logic.utility.DataUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class PushTestService extends Service{

	// Static, so it is shared by every instance; showNotification calls onPushChanged on it after
	// each notification so a badge can refresh.
	private static PushBadgeListener callback = null;
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4097:
					if (pushing) {
						// Fields are joined with "::" while the time uses single colons, so
						// split("::") keeps the time whole: parts[0] is the bracketed device name
						// plus the counter, parts[1] the device id, parts[2] the channel, parts[3]
						// VideoMotion and parts[4] the timestamp.
						String strMsg = "<" + DeviceManager.getInstance().getDeviceById(deviceId).getDeviceName() + ">模拟推送" + messageCount + "::" + deviceId + "::" + channelId + "::" + "VideoMotion" + "::" + getTimeString() + "::" + "0" + "::" + pushVersion + "::0::0";
						PushInfo pushInfo = new PushInfo();
						// Kept in a field because saveMessage reads parts[5] and parts[6] for
						// call-type events.
						parts = parseMessage(strMsg, pushInfo);

						PushRule pushRule = new PushRule();
						pushRule.setChannelId(channelId);
						pushRule.setDeviceId(deviceId);
						pushRule.setIndex(0);
						pushRule.setType(2);
						pushRule.setName("");
						if (pushRule != null) {
							dispatchPush(PushTestService.this, pushRule, pushInfo);
						}
						// The counter is bumped before rescheduling so the next message carries a
						// new number; the loop ends only when pushing turns false or onDestroy
						// removes pending 4097 messages.
						messageCount += 1;
						handler.sendEmptyMessageDelayed(4097, 500L);
					}
					break;
				default:
					break;
			}
		}
	};

	private String[] parts = null;
	// Set by saveMessage for call events and read afterwards by showNotification.
	private boolean noAnswer = false;
	private int deviceId = -1;
	private int channelId = 0;
	private String pushVersion = "2";
	// Public and static, so other classes can see the flag; the handler checks it before each
	// simulated push.
	public static boolean pushing = false;
	private int messageCount = 0;
	public static PushTestService instance = null;

	public static PushTestService getInstance(){
		if (instance == null) {
			instance = new PushTestService();
		}
		return instance;
	}

	// Writes the message under the key equal to the current last value, then increments last, and
	// sets first to 0 when the log was empty. Example: with last absent, the message goes under
	// key "0", first becomes 0 and last becomes 1. Returns the stored string for the notification
	// intent.
	private String saveMessage(Context context, PushInfo pushInfo, PushRule pushRule) {
		SharedPreferences preferences = context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
		int last = preferences.getInt("last", 0);
		String message, from, to, oalt;
		SharedPreferences.Editor editor = preferences.edit();
		if (pushInfo.eventType.equals("NoAnswerCall")) {
			noAnswer = true;
			from = parts[5];
			to = parts[6];
			message = String.format("%s::%s::%s::%s::%s::%s::%s::%s::%s::%s::0", 
					pushInfo.name, 
					pushInfo.deviceId, 
					pushInfo.channel, 
					pushInfo.eventType, 
					pushInfo.time, 
					pushRule.getIndex(), 
					pushRule.getPushType(), 
					last, 
					from, 
					to,
					"0");
		} else if (pushInfo.eventType.equals("CallNoAnswered")) {
			noAnswer = true;
			oalt = parts[5];
			message = String.format("%s::%s::%s::%s::%s::%s::%s::%s::%s::%s::0", 
					pushInfo.name, 
					pushInfo.deviceId, 
					pushInfo.channel, 
					pushInfo.eventType, 
					pushInfo.time, 
					pushRule.getIndex(), 
					pushRule.getPushType(), 
					last, 
					"0", 
					oalt,
					"0");
		} else{
			// Simulated pushes always carry event type VideoMotion, so they take this nine-field
			// format with last as the eighth field.
			message = String.format("%s::%s::%s::%s::%s::%s::%s::%s::%s", pushInfo.name, pushInfo.deviceId, pushInfo.channel, pushInfo.eventType, pushInfo.time, pushRule.getIndex(), pushRule.getPushType(), last, "0");
		}
		Log.d("PushTestService", "deal message : " + message);
		editor.putString(String.valueOf(last), message);
		if (++last == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);
		editor.commit();
		return message;
	}

	// Order matters: noAnswer is reset here, saveMessage may then set it, and only after that does
	// showNotification read it.
	private void dispatchPush(Context context, PushRule pushRule, PushInfo pushInfo) {
		noAnswer = false;
		int pushType = pushRule.getPushType();
		UnreadPushCounter.getInstance(context).increment();
		String message = saveMessage(context, pushInfo, pushRule);
		showNotification(pushInfo, pushType, message);
	}

	private void showNotification(PushInfo pushInfo, int pushType, String message) {
		String text = DataUtils.getPushTypeText(this, pushInfo.eventType);
		String contentText = text + "    " + pushInfo.name;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, contentText, System.currentTimeMillis());
		// The pattern alternates off and on durations in milliseconds, starting with a 100 ms
		// pause; the default sound is the only default enabled.
		notification.vibrate = new long[]{100, 250, 100, 500};
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = new Intent();
		intent.putExtra("type", true);
		intent.putExtra("msg", message);
		intent.putExtra("pushType", pushType);
		if (noAnswer) {
			intent.putExtra("NoAnswerCall", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a tap opens
		// MainActivity with the extras of the most recent message.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(UIUtility.getNotificationId(this), notification);
		if (callback != null) {
			callback.onPushChanged();
		}
	} 

	public static void setCallback(PushBadgeListener callbackListener) {
		callback = callbackListener;
	}

	class PushInfo
	{
		String name;
		String id;
		String channel;
		String eventType;
		String time;
		int deviceId;

		PushInfo()
		{
		}
	}

	// deviceId comes from the service field, not from the string, and the full split array is
	// returned for later lookups.
	private String[] parseMessage(String msg, PushInfo info) {
		String[] parts = msg.split("::");
		info.name = parts[0];
		info.deviceId = deviceId;
		info.id = parts[1];
		info.channel = parts[2];
		info.eventType = parts[3];
		info.time = parts[4];
		return parts;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void startPush(int deviceID){
		Log.i("PushTestService", "PushTestService->startPush,devID="+deviceID);
		pushing = true;
		deviceId = deviceID;
		// Persisting the id lets onCreate restart the loop if the service is recreated; the first
		// simulated push follows after 2000 ms.
		SharedPreferences preferences = getSharedPreferences("simlutePush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("deviceId", deviceID);
		editor.commit();
		handler.sendEmptyMessageDelayed(4097, 2000L);
	}

	protected String getTimeString()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(System.currentTimeMillis()));
	} 

	public void stopPush(){
		Log.i("PushTestService", "PushTestService->stopPush");
		pushing = false;
		deviceId = -1;
		// Resetting the counter makes the next run number its messages from 0 again; a pending
		// 4097 message still fires but does nothing once pushing is false.
		messageCount = 0;
		SharedPreferences preferences = getSharedPreferences("simlutePush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("deviceId", deviceId);
		editor.commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreferences preferences = getSharedPreferences("simlutePush", Context.MODE_PRIVATE);
		deviceId = preferences.getInt("deviceId", -1);
		// Only a positive stored id resumes the loop; both the default and the -1 written by
		// stopPush leave it idle.
		if (deviceId > 0) {
			pushing = true;
			handler.sendEmptyMessageDelayed(4097, 2000L);
		}
		Log.i("PushTestService", "PushTestService->onCreate,devID="+deviceId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("PushTestService", "PushTestService->onDestroy");
		// Removing queued 4097 messages stops the loop even though the static pushing flag may
		// still be true.
		handler.removeMessages(4097);
		if( instance != null)
			instance = null;
	}
}
