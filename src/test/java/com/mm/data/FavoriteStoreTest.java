/*
 * Exercises favourite groups, saved views, the last preview plan and alarm-output names in a
 * Robolectric application. Before each test, @Before adds one device with three channels. The
 * tests never take ids from the add calls; they read them from AppManager's counters instead,
 * using getLastId for the device and nextId("view") for a group or view. AppManager has to be
 * initialised and loaded before any manager is used, so @Before does that first.
 */
package com.mm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class FavoriteStoreTest {

	private final FavoriteStore store = FavoriteStore.getInstance();
	private final FavoriteManager favorites = FavoriteManager.getInstance();
	private int deviceId;
	private List<ChannelInfo> channels;

	@Before
	public void addDeviceWithChannels() {
		AppManager.getInstance().init(RuntimeEnvironment.getApplication());
		AppManager.getInstance().load();
		DeviceInfo device = new DeviceInfo();
		device.setName("Front");
		DeviceManager.getInstance().addDevice(device);
		// The device's id is the last id AppManager handed out for "devices", so no other device
		// may be added between these two calls.
		deviceId = AppManager.getInstance().getLastId("devices");
		// The tests index channels 0 to 2, so they rely on this call leaving three channels on the
		// device.
		ChannelManager.getInstance().addChannel(deviceId, 3, "Channel");
		channels = ChannelManager.getInstance().getChannels(deviceId);
	}

	/**
	 * Builds an entry for the channel at the given index of channels; the fourth argument is
	 * always 1 here.
	 */
	private FavoriteChannel favorite(int index, int position, int viewId) {
		return new FavoriteChannel(channels.get(index).getId(), deviceId, position, 1, viewId);
	}

	@Test
	public void groupKeepsItsChannelsInOrder() {
		store.addGroup(new ChannelGroup("Entrances", 0));
		// The test expects nextId("view"), called right after addGroup, to give the id that group
		// received, since getGroup(groupId) must then find "Entrances".
		int groupId = AppManager.getInstance().nextId("view");
		// Channels go in as 2, 0 and then 1, all at position 0, and the same order is expected
		// back, so getChannelIds follows insertion order rather than position or channel id.
		favorites.addChannels(groupId, Arrays.asList(favorite(2, 0, groupId), favorite(0, 0, groupId)));
		favorites.addChannel(groupId, favorite(1, 0, groupId));

		assertEquals("Entrances", store.getGroup(groupId).getName());
		// A name is expected to be taken only within one value of the second argument: "Entrances"
		// is used for 0 but still free for 1.
		assertFalse(store.isNameAvailable("Entrances", 0));
		assertTrue(store.isNameAvailable("Entrances", 1));
		assertEquals(Arrays.asList(channels.get(2).getId(), channels.get(0).getId(), channels.get(1).getId()),
				favorites.getChannelIds(groupId));

		// deleteChannel takes the entry's own id, not its channel id.
		favorites.deleteChannel(favorites.getChannels(groupId).get(0).getId());
		assertEquals(Arrays.asList(channels.get(0).getId(), channels.get(1).getId()), favorites.getChannelIds(groupId));

		// deleteByDevice is expected to remove every entry of the device, while the group itself
		// stays until deleteGroup.
		favorites.deleteByDevice(deviceId);
		assertTrue(favorites.getChannels(groupId).isEmpty());
		store.deleteGroup(groupId);
		assertNull(store.getGroup(groupId));
	}

	@Test
	public void savedViewsAreReadBackAndReplaced() {
		store.addGroup(new ChannelGroup("page", 2, 4));
		int viewId = AppManager.getInstance().nextId("view");
		List<FavoriteChannel> cameras = new ArrayList<FavoriteChannel>();
		cameras.add(favorite(1, 3, viewId));
		cameras.add(favorite(0, 1, viewId));
		// The second save replaces the first list instead of adding to it: only favorite(1, 3,
		// viewId) remains, hence one entry with channel 1 at position 3.
		favorites.saveChannels(viewId, cameras);
		favorites.saveChannels(viewId, cameras.subList(0, 1));

		ChannelGroup view = store.getGroups(2).get(0);
		assertEquals(4, view.getSplitNumber());
		List<FavoriteChannel> read = favorites.getChannels(viewId);
		assertEquals(1, read.size());
		assertEquals(channels.get(1).getId(), read.get(0).getChannelId());
		assertEquals(3, read.get(0).getPosition());
		assertEquals(viewId, read.get(0).getViewId());

		// A kind-0 group is added so the test can show deleteGroups(2) removing only kind-2 groups
		// and their entries.
		store.addGroup(new ChannelGroup("Entrances", 0));
		store.deleteGroups(2);
		assertTrue(store.getGroups(2).isEmpty());
		assertTrue(favorites.getChannels(viewId).isEmpty());
		assertEquals(1, store.getGroups(0).size());
	}

	@Test
	public void lastPreviewPlanNumbersTheChannelsItShowed() {
		assertNull(PreviewPlanManager.instance().getPlan());
		assertEquals(-1, ChannelManager.getInstance().getChannel(channels.get(0).getId()).getPreviewNum());

		CameraIdList plan = new CameraIdList();
		plan.setSplitNumber(4);
		plan.setIds(Arrays.asList(channels.get(2).getId(), channels.get(0).getId()));
		// The plan goes in as [2, 0] and is then updated on the same object to [2, 1]. Each
		// channel's preview number is expected to be its index in the latest list: channel 2 gets
		// 0, channel 1 gets 1, and channel 0, which the update dropped, goes back to -1.
		PreviewPlanManager.instance().addPlan(plan);
		plan.setIds(Arrays.asList(channels.get(2).getId(), channels.get(1).getId()));
		PreviewPlanManager.instance().updatePlan(plan);

		List<ChannelInfo> read = ChannelManager.getInstance().getChannels(deviceId);
		assertEquals(-1, read.get(0).getPreviewNum());
		assertEquals(1, read.get(1).getPreviewNum());
		assertEquals(0, read.get(2).getPreviewNum());
	}

	@Test
	public void alarmOutputsKeepTheirNamesAcrossDeviceReports() {
		ConfigNameManager names = ConfigNameManager.getInstance();
		names.addConfigName(deviceId, 20, "Alarm out");
		// checkName is expected to be true while "Gate" is unused on the device, and false once
		// updateName gives it to index 1.
		assertTrue(names.checkName(deviceId, "Gate"));
		names.updateName("Gate", deviceId, 1);
		assertFalse(names.checkName(deviceId, "Gate"));

		List<AlarmChannel> reported = new ArrayList<AlarmChannel>();
		for (int index : new int[] { 1, 25 }) {
			AlarmChannel channel = new AlarmChannel();
			channel.setIndex(index);
			channel.setState(1);
			reported.add(channel);
		}
		// The test expects stored names to be kept ("Gate" for index 1) and the reported state to
		// be taken. Index 25 is expected to be named the prefix plus index + 1, which gives
		// "Output 26". The names are also written into the reported objects.
		names.updateChannels(deviceId, reported, "Output ");

		ArrayList<AlarmChannel> stored = names.getChannels(deviceId);
		assertEquals(2, stored.size());
		assertEquals("Gate", stored.get(0).getName());
		assertEquals(1, stored.get(0).getState());
		assertEquals("Output 26", stored.get(1).getName());
		assertEquals("Gate", reported.get(0).getName());
	}
}
