package com.mm.Api;

/** Stand-in for the media API's device camera: the device login, the channel (0-based) and the stream type. */
public class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public int getChannel() {
		return channel;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
