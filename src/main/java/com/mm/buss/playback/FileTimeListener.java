package com.mm.buss.playback;

import com.mm.Api.Time;

/**
 * 本地文件回放回调接口
 */
public interface FileTimeListener extends PlaybackCallback {
	/**
	 * 本地文件回放开始与结束的时间
	 */
	void onFileTime(int windowIndex, Time startTime, Time endTime);
}
