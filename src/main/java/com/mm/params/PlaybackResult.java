/*
 * Holds the outcome code of a rights check, with no other state.
 */
package com.mm.params;

/** errorCode -7777: the rights could not be read (see INetSDK.GetLastError), else 0. */
public class PlaybackResult {
	public int errorCode;
}
