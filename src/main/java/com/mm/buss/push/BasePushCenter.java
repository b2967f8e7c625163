package com.mm.buss.push;

import android.content.Context;

/**
 * Handles a received push: parses it, and if it is valid makes room, stores it and notifies. Runs on the push
 * service's thread; the registered badge listener is told by the subclass's notification.
 */
public abstract class BasePushCenter {
	protected PushInfo currentPush;
	protected PushBadgeListener pushListener;

	public void registerListener(PushBadgeListener listener) {
		pushListener = listener;
	}

	/** Drops the listener if it is still the one registered. */
	public void unregisterListener(PushBadgeListener listener) {
		if (pushListener == listener) {
			pushListener = null;
		}
	}

	public void handlePushMessage(Context context, String msg) {
		currentPush = parseMessage(msg);
		if (!currentPush.valid) {
			return;
		}
		removeOldestMessage(context);
		showNotification(context, saveMessage(context));
	}

	protected abstract PushInfo parseMessage(String msg);

	/** Makes room for one more stored message. */
	protected abstract void removeOldestMessage(Context context);

	/** Stores the current push and returns the stored record. */
	protected abstract String saveMessage(Context context);

	protected abstract void showNotification(Context context, String record);
}
