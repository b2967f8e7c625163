/*
 * Parses door-station push strings into PushInfo records, stores them in a bounded
 * shared-preferences queue, and shows each one either as a system notification or as a call
 * screen. parseMessage fills the record and sets the noAnswerCall flag. showNotification and
 * saveMessage then read the inherited currentPush and that flag, so a message must be parsed
 * before it is shown or saved. The "door_pushMessages" preferences hold each saved message under
 * its index key, plus "first" and "last" counters: saveMessage appends at "last" and
 * removeOldestMessage drops the entry at "first" once the file grows too large. getAppStatus picks
 * the route: a missed call while the app is in the foreground opens DoorCallActivity directly, and
 * every other case goes through postNotification with an intent for DoorActivity.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.DoorCallActivity;
import com.mm.android.direct.gdmsspad.door.DoorMessageEvent;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.push.BasePushCenter;
import com.mm.buss.push.PushInfo;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.utility.DataUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Door-module specialisation of BasePushCenter; it supplies the parsing, storage, eviction and
 * display hooks that the base class calls.
 */
public class DoorC2dmHandler extends BasePushCenter {

    /**
     * Set by parseMessage and read later by showNotification, so a message must be parsed
     * before it is shown. Reset to false at the start of every parse.
     */
    private boolean noAnswerCall = false;

    public DoorC2dmHandler() {
    }


    private static DoorC2dmHandler instance;

    /**
     * Lazily creates the shared handler; synchronized so that two threads calling it first still
     * get one instance.
     */
    public static synchronized DoorC2dmHandler getInstance() {
        if (instance == null) {
            instance = new DoorC2dmHandler();
        }
        return instance;
    }


    @TargetApi(16)
    private void postNotification(Context context, String msg, Intent intent, boolean isSound) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(msg)
                .setVibrate(new long[]{100, 250, 100, 500});
        builder.setSmallIcon(R.drawable.small_base_icon);
        if (isSound) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.c));
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        PendingIntent i = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = builder
                .setContentIntent(i)
                .setContentTitle(msg)
                .setContentText(currentPush.time)
                .build();
        // Plain assignment replaces any flags the builder set with auto-cancel only, so tapping
        // the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // On API 26 and above the channel's sound is what plays, so the notification is rebuilt on
        // a channel: the "VTO"-suffixed channel carries the custom sound and the "Alarm"-suffixed
        // one does not. Creating a channel whose id already exists does not change the sound it
        // was first created with.
        if (android.os.Build.VERSION.SDK_INT > 25) {
            String channel_id = UIUtility.getAppName(context) + "VTO";
            String channel_id_alarm = UIUtility.getAppName(context) + "Alarm";
            NotificationChannel mChannel = null;
            if (isSound) {
                mChannel = new NotificationChannel(channel_id,
                        channel_id, NotificationManager.IMPORTANCE_DEFAULT);
                Uri sound = Uri.parse("android.resource://" + context.getPackageName()
                        + "/" + R.raw.c);
                mChannel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notification = builder.setChannelId(channel_id).build();
            } else {
                mChannel = new NotificationChannel(channel_id_alarm,
                        channel_id_alarm, NotificationManager.IMPORTANCE_DEFAULT);
                notification = builder.setChannelId(channel_id_alarm).build();
            }
            nm.createNotificationChannel(mChannel);
        }
        nm.notify(UIUtility.getNotificationId(context), notification);

    }

    /**
     * 判断程序运行状态
     *
     * @param context
     * @return 1:表示程序没用启动   2:表示程序在前台   3:表示程序在后台
     */
    private int getAppStatus(Context context) {
        // Walks the running processes: a foreground process that lists this package returns 2. The
        // first entry whose process name is not exactly this package returns 1 at once. For
        // example, a list holding one background process named as this package yields 3, while a
        // secondary process such as "pkg:remote" yields 1.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            // Without an ActivityManager the app is treated as not launched.
            return 1;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return 2;
                        }
                    }
                }

                if (!appProcess.processName.equals(context.getPackageName())) {
                    return 1;
                }
            }
            // Reached only when every listed process is named as this package and none is in the
            // foreground.
            return 3;
        }
        // A null process list is also reported as not launched.
        return 1;
    }

    @Override
    protected PushInfo parseMessage(String msg) {
        // Reset first so a flag set by the previous message cannot leak into this one.
        noAnswerCall = false;
        PushInfo pushMessage = new PushInfo();
        // The regex escapes the pipes so that the literal "::||" separates the "::"-delimited
        // fields from an optional JSON tail. For example,
        // "Gate::ABC::1::NoAnswerCall::T::Bob::||{...}" gives the fields
        // "Gate::ABC::1::NoAnswerCall::T::Bob" and the JSON. A head with fewer than five fields
        // throws ArrayIndexOutOfBoundsException.
        String[] pushMessages = msg.split("::\\|\\|");
        String[] simpleMessages = pushMessages[0].split("::");
        pushMessage.deviceName = simpleMessages[0];
        pushMessage.deviceSn = simpleMessages[1];
        pushMessage.channelIndex = simpleMessages[2];
        pushMessage.eventType = simpleMessages[3];
        pushMessage.time = simpleMessages[4];
        //判断是否有权限
        DeviceInfo tempDevice = DeviceManager.getInstance().getDeviceByUid(pushMessage.deviceSn);
        // Only a known device with permission 1 yields a valid record. Otherwise the record is
        // invalid and keeps the name sent in the message.
        if (tempDevice != null && tempDevice.getPermission() == 1) {
            pushMessage.valid = true;
            pushMessage.deviceId = tempDevice.getId();
            // The locally stored device name replaces the one sent in the message.
            pushMessage.deviceName = tempDevice.getDeviceName();

            // The JSON tail is read only when the split yields exactly two parts. Otherwise call
            // ids come from the positional fields below.
            if (pushMessages.length == 2) {
                try {
                    JSONObject pushMsgObject = new JSONObject(pushMessages[1]);
                    JSONObject detailObject;
                    if (pushMsgObject != null) {
                        // A missing "EventDetail" throws JSONException, which lands in the catch
                        // and marks the record invalid.
                        detailObject = pushMsgObject.getJSONObject("EventDetail");
                        if (detailObject != null) {
                            if (pushMessage.eventType.equals("NoAnswerCall")) {
                                noAnswerCall = true;
                                pushMessage.caller = simpleMessages[5];
                                // Both key spellings are accepted, with "CallId" tried first. If
                                // neither key is present, callId stays unset.
                                if(detailObject.has("CallId")){
                                    pushMessage.callId = detailObject.getString("CallId");
                                }else if(detailObject.has("CallID")){
                                    pushMessage.callId = detailObject.getString("CallID");
                                }
                            }else if(pushMessage.eventType.equals("CallNoAnswered")){
                                noAnswerCall = true;
                                pushMessage.caller = "NULL";
                                if(detailObject.has("CallId")){
                                    pushMessage.callId = detailObject.getString("CallId");
                                }else if(detailObject.has("CallID")){
                                    pushMessage.callId = detailObject.getString("CallID");
                                }
                            }else if (pushMessage.eventType.equals("ProfileAlarmTransmit")) {
                                // The sense method later replaces the event type as the text shown
                                // and stored for this alarm.
                                pushMessage.senseMethod = detailObject.getString("SenseMethod");
                            }
                        }
                    }
                } catch (JSONException e) {
                    pushMessage.valid = false;
                    e.printStackTrace();
                    LogHelper.d("C2DM", "解析Json推送消息出错", null);
                }
            } else if (pushMessage.eventType.equals("NoAnswerCall")) {
                noAnswerCall = true;
                pushMessage.caller = simpleMessages[5];
                pushMessage.callId = simpleMessages[6];
            } else if (pushMessage.eventType.equals("CallNoAnswered")) {
                noAnswerCall = true;
                pushMessage.caller = "NULL";
                pushMessage.callId = simpleMessages[5];
            }
        } else {
            pushMessage.valid = false;
        }
        Log.i("jd_type",pushMessage.eventType);
        // These app-wide state updates are keyed by serial and run whether or not the record is
        // valid.
        if (pushMessage.eventType.equals("CallNoAnswered")){
            MyApplication.getInstance().getChannelStates().put(pushMessage.deviceSn,false);
            MyApplication.getInstance().getDeviceStates().put(pushMessage.deviceSn,true);
        }
        // IgnoreInvite clears the device state, notifies subscribers through EventBus, and marks
        // the record invalid.
        if (pushMessage.eventType.equals("IgnoreInvite")){
            MyApplication.getInstance().getDeviceStates().put(pushMessage.deviceSn,false);

            EventBus.getDefault().post(new DoorMessageEvent(pushMessage.deviceSn));

            pushMessage.valid = false;

        }

        return pushMessage;
    }

    @Override
    protected void removeOldestMessage(Context context) {
        SharedPreferences pre = context.getSharedPreferences("door_pushMessages", 0);
        int first = pre.getInt("first", 0);
        int last = pre.getInt("last", 0);
        SharedPreferences.Editor edit = pre.edit();
        Map allMap = pre.getAll();
        // The size includes the "first" and "last" counter keys as well as the message entries.
        if (allMap.size() >= 52) {
            LogHelper.d("C2DM", "door over count", null);
            String tmpMsg = null;
            // Skips gaps in the index sequence, but never past "last". If no entry is found, the
            // lookup below returns null and only an error is logged.
            while (!allMap.containsKey(String.valueOf(first))) {
                first += 1;
                if (first > last) break;
            }
            tmpMsg = (String) allMap.get(String.valueOf(first));
            if (tmpMsg != null) {
                edit.remove(String.valueOf(first));
                // Advancing "first" past the removed index keeps the next eviction from rescanning
                // it.
                edit.putInt("first", first + 1);
                edit.commit();
            } else {
                LogHelper.d("C2DM", "door delete push msg error", null);
            }
        }
    }

    @Override
    protected void showNotification(Context context, String msg) {
        Log.i("jd_showNotification","1");
        String type = currentPush.eventType;
        if (currentPush.eventType.equals("ProfileAlarmTransmit")) {
            type = currentPush.senseMethod;
        }
        Log.i("jd_showNotification","2");
        // The ticker joins the localized type text and the device name with four spaces, for
        // example "<type text>    Gate".
        String ticker = DataUtils.getPushTypeText(context, type)+ "    " + currentPush.deviceName;
        // The missed-call path notifies with the custom sound. In the foreground it opens the call
        // screen instead of notifying. States 1 and 3 differ only in the status extras.
        if(noAnswerCall){
            Log.i("jd_showNotification","3");
            switch (getAppStatus(context)) {
                case 1: { // 程序没用启动或在后台
                    Log.i("jd_showNotification","4");
                    LogHelper.d("C2DM", "Door模块消息：程序未启动或者在后台，任务栏给出提示信息", null);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("source", 10);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", true);
                    intent.putExtra("status_not_launched", true);
                    intent.putExtra("status_background", true);
                    intent.setClass(context, DoorActivity.class);
                    postNotification(context, ticker, intent, true);
                    break;
                }
                case 2: {// 程序在前台
                    Log.i("jd_showNotification","6");
                    LogHelper.d("C2DM", "Door模块消息：程序在前台，弹出接听界面", null);
                    Intent intent = new Intent();
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("source", 10);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", true);
                    intent.putExtra("status_foreground", true);
                    intent.setClass(context, DoorCallActivity.class);
                    MyApplication.getInstance().startActivity(intent);
                    break;
                }
                case 3: { // 程序在后台
                    Log.i("jd_showNotification","5");
                    LogHelper.d("C2DM", "Door模块消息：程序未启动或者在后台，任务栏给出提示信息", null);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("source", 10);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", true);
                    intent.putExtra("status_background", true);
                    intent.setClass(context, DoorActivity.class);
                    postNotification(context, ticker, intent, true);
                    break;
                }
            }
        }else {
            // Every other event posts a notification with the default sound in all three states.
            // Only the status extra and, in the foreground, the same DoorActivity target vary.
            switch (getAppStatus(context)) {
                case 1: { // 程序没用启动或在后台
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("source", 10);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", false);
                    intent.putExtra("status_not_launched", true);
                    intent.setClass(context, DoorActivity.class);
                    postNotification(context, ticker, intent, false);
                    break;
                }
                case 2: {// 程序在前台
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("source", 10);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", false);
                    intent.putExtra("status_foreground", true);
                    intent.setClass(context, DoorActivity.class);
                    postNotification(context, ticker, intent, false);
                    break;
                }
                case 3: { // 程序在后台
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("source", 10);
                    intent.putExtra("type", true);
                    intent.putExtra("msg", msg);
                    intent.putExtra("NoAnswerCall", false);
                    intent.putExtra("status_background", true);
                    intent.setClass(context, DoorActivity.class);
                    postNotification(context, ticker, intent, false);
                    break;
                }
            }
        }
        // The listener is told after display so that any list of pushes can refresh.
        if (pushListener != null){
            pushListener.onPushChanged();
        }
    }

    @Override
    protected String saveMessage(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences pre = context.getSharedPreferences("door_pushMessages", 0);
        int last = pre.getInt("last", 0);
        SharedPreferences.Editor edit = pre.edit();
        // Records are typed "call" unless the event is an alarm transmit, which stores the
        // localized sense-method text instead.
        String type = "call";

        if (currentPush.eventType.equals("ProfileAlarmTransmit")) {
            type = DataUtils.getPushTypeText(context, currentPush.senseMethod);
        }
        // The record starts with its own index key. For example, with last=3 it is stored under
        // "3" as "3::CallNoAnswered::call::5::42::NULL::T::0". A callId or caller that was never
        // set is written as the text "null".
        String message = last + "::" + currentPush.eventType + "::" + type + "::"
                + currentPush.deviceId + "::" + currentPush.callId + "::" + currentPush.caller + "::"
                + currentPush.time + "::0";
        LogHelper.d("C2DM", "deal message : " + message, null);
        edit.putString(String.valueOf(last), message);
        last += 1;
        // On the very first save, "first" is initialised to 0 so that eviction starts at the right
        // key.
        if (last == 1) {
            edit.putInt("first", 0);
        }
        edit.putInt("last", last);
        edit.commit();
        return message;
    }

}
