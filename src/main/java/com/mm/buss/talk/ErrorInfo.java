/*
 * Wraps the error code handed to onStartTalkResult.
 */
package com.mm.buss.talk;

/** The error behind a failed talk. */
public class ErrorInfo {
	public int errorCode;

	public ErrorInfo(int errorCode) {
		this.errorCode = errorCode;
	}
}
