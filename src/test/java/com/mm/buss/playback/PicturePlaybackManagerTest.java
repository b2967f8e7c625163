/*
 * Tests PicturePlaybackManager end to end: a channel is chosen through DeviceListActivity, the
 * pictures of a time span are fetched, and the manager answers through PlaybackListener. The
 * listener turns the calls the test checks into text events such as "slice <seconds>" or "image
 * <path>". await(prefix) waits for the first event with that prefix. The events sit in a
 * CopyOnWriteArrayList, so the wait can scan them while callbacks add more.
 */
package com.mm.buss.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The picture playback as PlaybackImageFragment drives it: the pictures a channel took in a span. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PicturePlaybackManagerTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();

	private final PlaybackListener listener = new PlaybackListener() {
		public void onPlayTime(int channel, NET_TIME time) {
			events.add("time " + TimeUtils.toSeconds(time));
		}

		public void onPlayStarted(DeviceInfo device, int channel) {
			events.add("started " + channel);
		}

		public void onImageDownloaded(String filepath) {
			events.add("image " + filepath);
		}

		// The callbacks left empty are ones this test doesn't check.
		public void onDisconnected(String deviceId, int channel, int errorCode) {
		}

		public void onTimeSlices(ArrayList<Pair<NET_TIME, NET_TIME>> timeSlices) {
			events.add("slice " + TimeUtils.toSeconds(timeSlices.get(0).first));
		}

		public void onPlayStateChanged(boolean isPlay) {
		}

		public void onPlayFinished() {
		}

		public void onError(int code) {
			events.add("error " + code);
		}
	};

	/**
	 * Returns the oldest event that starts with prefix, waiting until one exists. Because older
	 * matches win, events is cleared between the two starts.
	 */
	private String await(final String prefix) throws Exception {
		final String[] found = new String[1];
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				for (String e : events) {
					if (e.startsWith(prefix)) {
						found[0] = e;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Taps the device, then its channel, in the device list as picture playback opens it; returns its answer. */
	private static Intent pick(String device, String channel) {
		// Opens the picker in picture mode with an empty list of open channels.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class).putExtra("type", "picture")
				.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>());
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, open).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list_tree);
		// Clicks the device row first, then scans the rows again for the channel row. Each name
		// clicks at most one row, the first whose description matches.
		for (String name : new String[] { device, channel }) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.device_item_desc)).getText().toString())) {
					list.performItemClick(row, i, i);
					break;
				}
			}
		}
		// The picked channel comes back in the result intent's "channelNum" extra.
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void picturesOfTheSpanAreShownAndKeptAsSnapshots() throws Exception {
		StandIn.reset();
		// Denying "Replay_02" is what the start on Channel 2 runs into below; the later start on
		// channel 0 is unaffected.
		StandIn.deny("Replay_02");
		DeviceInfo nvr = StandIn.device("Recorder", "127.0.0.1", "37777", "admin123");
		ChannelManager.getInstance().addChannel(nvr.getId(), 4, "Channel ");
		// Uses yesterday's date plus a trailing space, so the span from 10:02 to 10:30 lies wholly
		// in the past.
		String day = new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
		NET_TIME from = TimeUtils.parseTime(day + "10:02", "yyyy-MM-dd HH:mm");
		PicturePlaybackManager pictures = new PicturePlaybackManager();
		pictures.setListener(listener);
		pictures.setSnapshotDir(Environment.getExternalStorageDirectory() + "/snapshot/playback/");

		// The recorder's channel 2, picked as the page picks it, may not be replayed.
		int channelNum = pick("Recorder", "Channel 2").getIntExtra("channelNum", 0);
		pictures.start(nvr, channelNum, from, TimeUtils.parseTime(day + "10:30", "yyyy-MM-dd HH:mm"));
		// Starting on the denied channel ends in error code 7.
		assertEquals("error 7", await("error"));

		events.clear();
		pictures.start(nvr, 0, from, TimeUtils.parseTime(day + "10:30", "yyyy-MM-dd HH:mm"));
		// One picture every five minutes of recording: the first of the span is 10:05.
		long first = TimeUtils.toSeconds(from) + 180;
		// The time-slice event and the played time both report that first picture.
		assertEquals("slice " + first, await("slice"));
		// substring(6) drops the "image " prefix, leaving the downloaded file's path.
		assertTrue(new File(await("image").substring(6)).exists());
		assertEquals("time " + first, await("time"));
		// After one snapshot, exactly one .jpg is listed in the snapshot folder.
		assertTrue(pictures.snapshot());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "snapshot").list(new java.io.FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg");
			}
		}).length);
		// Ends the playback once the checks are done.
		pictures.release();
	}
}
