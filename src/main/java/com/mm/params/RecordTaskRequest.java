/*
 * Bundles a record task's device, its sharing settings and the listener to report to, as public
 * mutable fields with no checks.
 */
package com.mm.params;

import com.mm.buss.login.DeviceLoginListener;
import com.mm.data.DeviceInfo;

/** A record task for a device with its sharing settings; the callback hears onTaskResult("RecordTask", code, id). */
public class RecordTaskRequest {
	public int flags;
	public DeviceInfo deviceInfo;
	public boolean allowControl;
	public byte[] password;
	public boolean hasControlUser;
	public String controlUser;
	public DeviceLoginListener callback;
}
