/*
 * Keeps at most one device talk: open and close are synchronized and share talkDevice and
 * talkHandle, and the login stays held from a successful open until close releases it. startTalk,
 * stopTalk and switchTalk queue those calls as AsyncTasks on the default serial executor, so a
 * close queued before an open runs first. Results go to the request's listener or the registered
 * one. The submit methods push sharing and record-task configs in the background.
 */
package com.mm.buss.talk;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.params.RecordTaskRequest;
import com.mm.params.TalkRequest;
import com.mm.params.UploadRequest;

import java.util.HashMap;

/**
 * The device talk (one at a time) and the sharing uploads and record tasks of the preview. Work runs in the
 * background, one job after the other; results reach the listener on the main thread.
 */
public class UploadTaskManager {
	/** Talk results: start 0 ok, -3 login failed, -4 a talk is open already, else the SDK error. */
	public interface Listener {
		void onStartTalkResult(int result, int channel, int deviceId, ErrorInfo info);

		void onStopTalkResult(int result);
	}

	private static UploadTaskManager instance;
	/**
	 * Fallback for requests whose own listener isn't a Listener; when it is null, results are
	 * dropped.
	 */
	private Listener listener;
	/**
	 * Non-null exactly while a talk is open and its device login is held; only open and close
	 * change it, under the instance lock.
	 */
	private DeviceInfo talkDevice;
	private long talkHandle;

	public static synchronized UploadTaskManager getInstance() {
		if (instance == null) {
			instance = new UploadTaskManager();
		}
		return instance;
	}

	public static UploadTaskManager instance() {
		return getInstance();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** The device of the open talk, -1 when none. */
	public synchronized int getTalkDeviceId() {
		return talkDevice == null ? -1 : talkDevice.getId();
	}

	public void startTalk(final TalkRequest request) {
		// A cancelled request closes whatever talk is open instead of starting one.
		if (request.cancelled) {
			stopTalk(request);
			return;
		}
		final Listener l = request.listener instanceof Listener ? (Listener) request.listener : listener;
		new AsyncTask<Void, Void, int[]>() {
			@Override
			protected int[] doInBackground(Void... v) {
				return open(request.device, request.extra instanceof Integer ? (Integer) request.extra : 0);
			}

			@Override
			protected void onPostExecute(int[] r) {
				if (l != null) {
					// r[0] is the result and r[1] the error code; e.g. a failed login gives -3
					// with the login's error code.
					l.onStartTalkResult(r[0], request.channel, request.device.getId(), new ErrorInfo(r[1]));
				}
			}
		}.execute();
	}

	/** { result, error code } */
	private synchronized int[] open(DeviceInfo device, int channel) {
		// Refuses a second talk with -4 until close has run, so only one talk exists.
		if (talkDevice != null) {
			return new int[] { -4, -4 };
		}
		LoginHandle h = DeviceLoginManager.getInstance().login(device);
		if (h.handle == 0) {
			return new int[] { -3, h.errorCode };
		}
		long talk = INetSDK.StartTalk(h.handle, channel);
		if (talk == 0) {
			int error = INetSDK.GetLastError();
			// Gives back the login taken above, since no talk will hold it.
			LoginManager.instance().release(String.valueOf(device.getId()));
			return new int[] { error, error };
		}
		talkDevice = device;
		talkHandle = talk;
		return new int[] { 0, 0 };
	}

	/** 0, or the SDK error; no talk open is 0 as well. */
	private synchronized int close() {
		if (talkDevice == null) {
			return 0;
		}
		// The login is released and the fields are cleared even when StopTalk fails, so a later
		// open isn't blocked; the error is then returned.
		boolean stopped = INetSDK.StopTalk(talkHandle);
		LoginManager.instance().release(String.valueOf(talkDevice.getId()));
		talkDevice = null;
		talkHandle = 0;
		return stopped ? 0 : INetSDK.GetLastError();
	}

	public void stopTalk(TalkRequest request) {
		final Listener l = request.listener instanceof Listener ? (Listener) request.listener : listener;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... v) {
				return close();
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (l != null) {
					l.onStopTalkResult(result);
				}
			}
		}.execute();
	}

	/** Ends the open talk and talks to another device (channel -1: the whole device). */
	public void switchTalk(DeviceInfo device, int channel) {
		// The close job is queued before startTalk's open job, and both run on the serial
		// executor, so the old talk ends before the new one starts; no result is reported for the
		// close.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				close();
				return null;
			}
		}.execute();
		TalkRequest request = new TalkRequest();
		request.device = device;
		request.channel = channel;
		startTalk(request);
	}

	/** Uploads the sharing status (config "ShareStatus") to the devices logged in through DeviceLoginManager. */
	public void submit(UploadRequest request) {
		final HashMap<String, Object> status = new HashMap<String, Object>();
		status.put("user", request.user);
		status.put("password", request.password);
		status.put("allowControl", request.allowControl);
		AsyncTask.execute(new Runnable() {
			public void run() {
				// Each handle gets the same status, and the SetDevConfig results are not checked.
				for (long h : DeviceLoginManager.getInstance().getLoginHandles()) {
					INetSDK.SetDevConfig(h, "ShareStatus", 0, status);
				}
			}
		});
	}

	/** Sends a record task with its sharing settings (config "RecordTask") to its device. */
	public void submit(final RecordTaskRequest request) {
		final HashMap<String, Object> task = new HashMap<String, Object>();
		task.put("flags", request.flags);
		task.put("allowControl", request.allowControl);
		task.put("password", request.password);
		task.put("controlUser", request.hasControlUser ? request.controlUser : null);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... v) {
				LoginHandle h = DeviceLoginManager.getInstance().login(request.deviceInfo);
				if (h.handle == 0) {
					// On a failed login its error code is the result and nothing is released.
					return h.errorCode;
				}
				boolean ok = INetSDK.SetDevConfig(h.handle, "RecordTask", 0, task);
				LoginManager.instance().release(String.valueOf(request.deviceInfo.getId()));
				return ok ? 0 : INetSDK.GetLastError();
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (request.callback != null) {
					// Reports under the task name with the device id as text; without a callback
					// the result is dropped.
					request.callback.onTaskResult("RecordTask", result, String.valueOf(request.deviceInfo.getId()));
				}
			}
		}.execute();
	}
}
