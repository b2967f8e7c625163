/*
 * Callback a push center calls after the stored pushes change.
 */
package com.mm.buss.push;

/** Told, on the push service's thread, that the stored push messages changed. */
public interface PushBadgeListener {
	void onPushChanged();
}
