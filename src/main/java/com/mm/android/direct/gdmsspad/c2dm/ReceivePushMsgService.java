/*
 * Passes the "msg" entry of the map from remoteMessage.a() to PushDataCenter, then
 * DoorC2dmHandler. That entry is read only when remoteMessage.b() gives null or an empty string.
 * Exceptions from either handler are printed, and AppManager.onPushHandled runs after each
 * attempt.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.data.AppManager;

public class ReceivePushMsgService extends FirebaseMessagingService {

	/**
	 * Receives a push message
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.i("info", "onMessageReceived");
		String msg = null;
		if (remoteMessage != null) {
			msg = remoteMessage.b();
            if (msg == null || "".equals(msg)) {
            	msg = (String) remoteMessage.a().get("msg");
				if (msg != null && !"".equals(msg)) {
					try {
						PushDataCenter.getInstance().handlePushMessage(getApplicationContext(), msg);
						// 门铃设备特殊处理
						DoorC2dmHandler.getInstance().handlePushMessage(getApplicationContext(), msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AppManager.getInstance().onPushHandled();
					}
				}
            }
		}
	}
}
