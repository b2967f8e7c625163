/*
 * Exercises PlaybackPresenter end to end against the StandIn recorder, with records only on
 * channel 1. setUp writes a record plan of 08:00 to 09:59 for every day on config index 0 and an
 * untouched plan on index 1, then builds a 16-window PlayWindow and wires the presenter to it. A
 * main-looper handler logs every posted what code, and on 102 it hands the bundle's num and
 * textName back through onPlaySuccess, so playback goes on as the screen would drive it. The
 * PlaybackCallback collects errors and the last reported time, which the tests poll through
 * StandIn.await.
 */
package com.mm.buss.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.StandIn;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Record search and playback as PlaybackFragment drives them, on the stand-in recorder's record plans. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PlaybackPresenterTest {
	/**
	 * Every what code the presenter posts, in arrival order, which the await conditions read.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	private final List<int[]> errors = new ArrayList<int[]>();
	/**
	 * Null until the first onPlayerTime report, so a test waits for it to become non-null before
	 * it reads a position.
	 */
	private volatile Time lastTime;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
			// Only 102 is answered, with the bundle's num and textName, and the presenter is told
			// that the window plays.
			if (msg.what == 102) {
				presenter.onPlaySuccess(msg.getData().getInt("num"), msg.getData().getString("textName"));
			}
		}
	};
	private PlayWindow window;
	private PlaybackPresenter presenter;
	private List<ChannelInfo> channels;
	/** Yesterday, "yyyy-MM-dd ". */
	private final String day = new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.deny("Replay_03");
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		// Four channels are added under the prefix "Channel ", and channels holds them in index
		// order, so index 0 is channel 1 with config index 0.
		ChannelManager.getInstance().addChannel(nvr.getId(), 4, "Channel ");
		channels = ChannelManager.getInstance().getChannels(nvr.getId());
		// Channel 1 records every day from 08:00 to 10:00 (the last minute 09:59), channel 2 never.
		LoginHandle h = LoginManager.instance().login(String.valueOf(nvr.getId()), "127.0.0.1", 37777, "admin", "admin123");
		// The plan is filled for channel 1 only; channel 2 gets a new CFG_RECORD_INFO left at its
		// defaults.
		CFG_RECORD_INFO plan = new CFG_RECORD_INFO();
		// Each element of stuTimeSection holds one day's sections, and only the first section is
		// set, to 08:00 through 09:59 with mask 4.
		for (CFG_TIME_SECTION[] d : plan.stuTimeSection) {
			d[0].dwRecordMask = 4;
			d[0].nBeginHour = 8;
			d[0].nEndHour = 9;
			d[0].nEndMin = 59;
		}
		INetSDK.SetDevConfig(h.handle, "Record", 0, plan);
		INetSDK.SetDevConfig(h.handle, "Record", 1, new CFG_RECORD_INFO());
		// Releases the login that was taken only to write the two plans.
		LoginManager.instance().release(String.valueOf(nvr.getId()));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new PlayWindow(activity);
		window.init(16, 4, 0);
		presenter = new PlaybackPresenter(activity);
		// The handler is set before any search so that no posted message misses the list.
		presenter.setHandler(handler);
		presenter.setCallback(new PlaybackCallback() {
			@Override
			public void onPlayerError(int windowIndex, int errorCode) {
				errors.add(new int[] { windowIndex, errorCode });
			}

			@Override
			public void onPlayerStatus(int windowIndex, int status) {
			}

			@Override
			public void onPlayerTime(int windowIndex, Time time) {
				lastTime = time;
			}

			@Override
			public void onWindowReset(int windowIndex) {
			}
		});
		presenter.setPlayWindow(window);
	}

	@After
	public void tearDown() {
		presenter.stopAll();
		presenter.release();
	}

	/**
	 * Searches all of yesterday, 00:00:00 to 23:59:59, on the given channel index, so every
	 * planned hour already lies in the past; the trailing -1 is passed as it stands.
	 */
	private void search(int windowIndex, int channel) {
		presenter.startSearch(windowIndex, channels.get(channel).getId(), TimeUtils.parseTime(day + "00:00:00", "yyyy-MM-dd HH:mm:ss"),
				TimeUtils.parseTime(day + "23:59:59", "yyyy-MM-dd HH:mm:ss"), -1);
	}

	private void await(Callable<Boolean> done) throws Exception {
		StandIn.await(done);
	}

	/**
	 * Seconds for a time of day on yesterday's date; for example at("08:00:00") is at("00:00:00")
	 * plus 28800.
	 */
	private long at(String hhmmss) {
		return TimeUtils.toSeconds(TimeUtils.parseTime(day + hhmmss, "yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	public void daySearchPlaysThePlannedRecordsAndReportsItsTime() throws Exception {
		search(0, 0);
		// The task is registered as startSearch returns, before any message arrives.
		assertTrue(presenter.hasTask(0));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return messages.contains(108);
			}
		});
		// The test reads the segment only after 108 arrives; the presenter keeps it as the
		// window's "winCell" flag.
		RecordSegment segment = (RecordSegment) window.getFlag(0, "winCell");
		// Files end at each full hour: 08:00-09:00 and 09:00-10:00.
		assertEquals(2, segment.getFiles().size());
		assertEquals(at("08:00:00"), TimeUtils.toSeconds(segment.getFiles().get(0).starttime));
		assertEquals(at("10:00:00"), TimeUtils.toSeconds(segment.getFiles().get(1).endtime));
		// The base time is yesterday's midnight in milliseconds, so getCurrentTime counts seconds
		// from midnight: 08:00 is 8 * 3600 = 28800.
		assertEquals(at("00:00:00") * 1000, segment.getBaseTime().getTime());
		assertEquals(8 * 3600f, segment.getCurrentTime(), 10); // the player may have reported a second or two

		await(new Callable<Boolean>() {
			public Boolean call() {
				return lastTime != null;
			}
		});
		assertTrue(messages.contains(102));
		// The first reported time falls within ten seconds after 08:00, where the first file
		// begins.
		assertTrue(lastTime.toSeconds() >= at("08:00:00") && lastTime.toSeconds() < at("08:00:10"));

		// One step up from the starting speed is expected to read 2 from the window.
		presenter.changeSpeed(0, true);
		assertEquals(2f, window.getPlaySpeed(0), 0);
		// 09:30 lies inside the 09:00 to 10:00 file, so it is expected to pass clampToRecords
		// unchanged before playAt seeks there.
		presenter.playAt(0, presenter.clampToRecords(at("09:30:00"), segment));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return lastTime.toSeconds() >= at("09:30:00");
			}
		});
		// 9.5 * 3600 = 34200 seconds after midnight, which is 09:30.
		assertTrue(((RecordSegment) window.getFlag(0, "winCell")).getCurrentTime() >= 9.5f * 3600);
	}

	@Test
	public void searchesWithoutRecordsOrRightsReportTheirError() throws Exception {
		// Both searches run at once, in windows 0 and 1, and their errors may come in either
		// order.
		search(0, 1);
		search(1, 2);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return errors.size() == 2;
			}
		});
		// Each error is matched by its window index: window 0 searched channel index 1, whose plan
		// is empty, and window 1 searched channel index 2.
		for (int[] e : errors) {
			assertEquals(e[0] == 0 ? -2147483624 : -2147483269, e[1]);
		}
		assertEquals(-1, window.getPlayerStatus(0));
	}
}
