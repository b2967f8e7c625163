/*
 * A plain holder with public fields and no behaviour of its own.
 */
package com.mm.params;

/** The sharing status to upload: the control user, its password (UTF-8, 128 bytes) and whether it may control. */
public class UploadRequest {
	public String user;
	public boolean immediately;
	public byte[] password;
	public boolean allowControl;
}
