/*
 * Drives LivePreviewManager the way the live preview screen does, against the StandIn recorder
 * with four channels. open rebuilds everything for each test after choosing which rights the
 * device refuses, and it mounts external storage with block stats so that snapshots and recordings
 * can be written. A main-looper handler stores each posted message as what, num and textName, and
 * a PreviewListener turns each callback into a text event. awaitMessage and awaitEvent poll these
 * lists through StandIn.await and remove what they matched. play returns the 102 answer through
 * onPlaySuccess before a test goes on.
 */
package com.mm.buss.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.StandInDevice;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.buss.StandIn;
import com.mm.buss.playback.FilePlaybackView;
import com.mm.buss.playback.FileTimeListener;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The live preview engine driven as LivePreviewFragment drives it, on the stand-in recorder (4 channels). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class LivePreviewManagerTest {
	/** Messages to the screen: { what, num, textName }. */
	private final List<Object[]> messages = new ArrayList<Object[]>();
	/**
	 * Events are plain space-separated strings, so tests match them by prefix and split them; for
	 * example, "record true <path>" split on spaces gives the path at index 2.
	 */
	private final List<String> events = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(new Object[] { msg.what, msg.getData().getInt("num"), msg.getData().getString("textName") });
		}
	};
	private final PreviewListener listener = new PreviewListener() {
		@Override
		public void onWindowsOpened(int windowCount, boolean isView) {
			events.add("opened " + windowCount);
		}

		@Override
		public void onSnapshotResult(boolean result, String path) {
			events.add("snapshot " + result + " " + path);
		}

		@Override
		public void onRecordResult(int windowIndex, boolean result, String path) {
			events.add("record " + result + " " + path);
		}

		@Override
		public void onRecordStopped(int windowIndex, int reason) {
			events.add("stopped " + windowIndex + " " + reason);
		}

		@Override
		public void onDeviceDisconnected(String name, int errorCode, int deviceId) {
			events.add("disconnected " + deviceId);
		}
	};
	private Activity activity;
	private PlayWindow window;
	private LivePreviewManager manager;
	private DeviceInfo nvr;
	private List<ChannelInfo> channels;

	/** The recorder with the rights it refuses, its channels, and the engine on a 16-window play window. */
	private void open(String denied) throws Exception {
		StandIn.reset();
		// The refused rights are set before the device is created.
		StandIn.deny(denied);
		nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		ChannelManager.getInstance().addChannel(nvr.getId(), 4, "Channel ");
		channels = ChannelManager.getInstance().getChannels(nvr.getId());
		// Storage must report mounted and have stats registered before any capture; the total is 1
		// << 20 blocks, with 1 << 19 free and 1 << 19 available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new PlayWindow(activity);
		window.init(16, 4, 0);
		manager = new LivePreviewManager(activity);
		manager.setListener(listener);
		manager.setHandler(handler);
		manager.setPlayWindow(window);
	}

	@After
	public void tearDown() {
		manager.stopAll();
		manager.release();
	}

	private Object[] awaitMessage(final int what, final int num) throws Exception {
		// A one-element array lets the anonymous Callable hand its match back to the enclosing
		// method.
		final Object[][] found = new Object[1][];
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				// The loop keeps the last match: if two 102 messages for window 0 are queued, the
				// later one is returned.
				for (Object[] m : messages) {
					// m[0] and m[1] are boxed Integers, so equals compares values with the
					// autoboxed what and num.
					if (m[0].equals(what) && m[1].equals(num)) {
						found[0] = m;
					}
				}
				return found[0] != null;
			}
		});
		// Only the matched entry is removed; others stay for later waits, so one message can never
		// satisfy two waits.
		messages.remove(found[0]);
		return found[0];
	}

	/**
	 * Uses the same scheme as awaitMessage, but matches events by their string prefix.
	 */
	private String awaitEvent(final String prefix) throws Exception {
		final String[] found = new String[1];
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				for (String e : events) {
					if (e.startsWith(prefix)) {
						found[0] = e;
					}
				}
				return found[0] != null;
			}
		});
		events.remove(found[0]);
		return found[0];
	}

	/** Opens a channel in a window and waits until it plays, as the screen does on message 102. */
	private void play(int windowIndex, int channel) throws Exception {
		// The return value only means the request was accepted; the message 102 for this window
		// confirms play.
		assertTrue(manager.startCameraPreview(windowIndex, channels.get(channel).getId()));
		Object[] ok = awaitMessage(102, windowIndex);
		// ok[2] is the textName from the 102 bundle, handed back unchanged.
		manager.onPlaySuccess(windowIndex, (String) ok[2]);
	}

	@Test
	public void openedChannelPlaysInTheSelectedWindowUntilClosed() throws Exception {
		open("");
		play(window.getSelectedWindowIndex(), 2);
		assertTrue(manager.isSelectedPlaying());
		assertEquals(channels.get(2).getId(), manager.getSelectedChannel().getId());
		// Opening a channel also makes its device the current device.
		assertEquals(nvr.getId(), DeviceManager.getInstance().getCurrentDevice().getId());
		assertEquals("opened 4", awaitEvent("opened"));
		assertFalse(window.getWindow(0).isWaitProgressVisibility());

		manager.closeWindow(0, "");
		assertFalse(window.isCameraExist(0));
		assertFalse(manager.isSelectedPlaying());
	}

	@Test
	public void snapshotAndRecordingAreWrittenAndTheRecordingPlaysBack() throws Exception {
		open("");
		play(0, 0);
		manager.snapshot(0, 0);
		// The event reads "snapshot <result> <path>", so index 2 is the path.
		String shot = awaitEvent("snapshot").split(" ")[2];
		assertTrue(events.toString(), shot.startsWith(Environment.getExternalStorageDirectory() + "/snapshot/"));
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(shot);
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG; byte 0 is skipped.
		in.read(head);
		in.close();
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));

		// switchRecord takes no window index, and the test expects it to act on window 0, the only
		// playing window.
		manager.switchRecord();
		String video = awaitEvent("record true").split(" ")[2];
		assertTrue(window.isRecording(0));
		// The recording comes with a .jpg of the same base name next to the .dav file.
		assertTrue(new File(video.replace(".dav", ".jpg")).exists());
		manager.switchRecord();
		assertEquals("stopped 0 0", awaitEvent("stopped"));
		assertFalse(window.isRecording(0));

		// The local file player plays what was recorded.
		final List<Time> fileTimes = new ArrayList<Time>();
		// A separate FilePlaybackView on a one-window PlayWindow plays the recorded .dav file.
		FilePlaybackView files = new FilePlaybackView(activity);
		files.setHandler(handler);
		files.setTimeListener(new FileTimeListener() {
			@Override
			public void onFileTime(int windowIndex, Time startTime, Time endTime) {
				fileTimes.add(startTime);
			}

			@Override
			public void onPlayerError(int windowIndex, int errorCode) {
			}

			@Override
			public void onPlayerStatus(int windowIndex, int status) {
			}

			@Override
			public void onPlayerTime(int windowIndex, Time time) {
			}

			@Override
			public void onWindowReset(int windowIndex) {
			}
		});
		PlayWindow fileWindow = new PlayWindow(activity);
		fileWindow.init(1, 1, 0);
		files.setPlayWindow(fileWindow);
		assertEquals(1, files.playFile(video));
		// The start time is reported once, before playFile returns, while play itself is confirmed
		// later by 102 on window 0.
		assertEquals(1, fileTimes.size());
		awaitMessage(102, 0);
		files.onDestroy();
	}

	@Test
	public void instantReplayPlaysTheLastSecondsThenLiveAgain() throws Exception {
		open("");
		play(0, 1);
		// Toggling with 30 puts a DirectPBCamera in window 0 in place of the live camera, and its
		// end minus its beginning is 30.
		manager.toggleInstantPlayback(30);
		assertTrue(manager.isPlayback());
		DirectPBCamera replay = (DirectPBCamera) window.getCamera(0);
		assertEquals(30, replay.endTime - replay.beginTime);
		awaitMessage(104, 0);
		manager.setSavedWindowIndex(0);

		// The second toggle brings back a DirectRTCamera, and 102 confirms that live play is
		// running again.
		manager.toggleInstantPlayback(30);
		assertFalse(manager.isPlayback());
		assertTrue(window.getCamera(0) instanceof DirectRTCamera);
		awaitMessage(102, 0);
	}

	@Test
	public void refusedRightsAndLostConnectionsReachTheirWindows() throws Exception {
		open("Monitor_02,MPTZ");
		assertTrue(manager.startCameraPreview(0, channels.get(1).getId()));
		// The refused preview of channel index 1 posts the error code itself as the what for
		// window 0, then 103 with text that begins "No permission".
		awaitMessage(-2147483269, 0);
		assertTrue(((String) awaitMessage(103, 0)[2]).startsWith("No permission"));

		// Channel index 0 still plays, but with MPTZ refused the PTZ query for window 1 answers
		// 104.
		play(1, 0);
		window.setCellSelected(1);
		assertEquals(104, manager.queryPtzSupport());

		// Dropping the connection by the device serial reports the device id to the listener, and
		// window 1 gets 123 whose text ends with the device and channel names joined by a dash.
		StandInDevice.disconnect("STANDINNVR001");
		assertEquals("disconnected " + nvr.getId(), awaitEvent("disconnected"));
		assertTrue(((String) awaitMessage(123, 1)[2]).endsWith("Recorder-Channel 1"));
	}
}
