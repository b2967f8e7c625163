/*
 * Wraps ConfigTask reads and writes of the "Record" config for one channel. Each call starts its
 * own task and hands the result code to the listener given with that call; a read also passes the
 * config cast to CFG_RECORD_INFO.
 */
package com.mm.buss.record;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** Reads and writes a video channel's record plan ("Record"); answers on the main thread. */
public class RecordConfigManager {
	/**
	 * Lazily created under the class lock.
	 */
	private static RecordConfigManager instance;

	public static synchronized RecordConfigManager getInstance() {
		if (instance == null) {
			instance = new RecordConfigManager();
		}
		return instance;
	}

	public void getRecordConfig(DeviceInfo device, int channel, final RecordConfigListener listener) {
		new ConfigTask.Read(device, "Record", channel) {
			@Override
			protected void done(int result) {
				// The task's config field is cast before it is handed on.
				listener.onGetRecordConfig(result, (CFG_RECORD_INFO) config);
			}
		}.start();
	}

	public void setRecordConfig(DeviceInfo device, int channel, CFG_RECORD_INFO info, final RecordConfigListener listener) {
		new ConfigTask.Write(device, "Record", channel, info) {
			@Override
			protected void done(int result) {
				listener.onSetRecordConfig(result);
			}
		}.start();
	}

	/** The plan screen only reads and the period screen only saves, so each answer has an empty default. */
	public interface RecordConfigListener {
		default void onGetRecordConfig(int result, CFG_RECORD_INFO info) {
		}

		default void onSetRecordConfig(int result) {
		}
	}
}
