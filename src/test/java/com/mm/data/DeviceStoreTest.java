/*
 * Tests the device store through DeviceManager, ChannelManager and related managers, on the app
 * database that AppManager opens before every test. addDevice stores a device the way the editor
 * does, reads its id back with nextId and adds two channels under the prefix "Channel". The tests
 * cover lookups by id, channel, serial and uid, then name and address checks per category, then
 * renaming, saving channel names and what deletion takes along.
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class DeviceStoreTest {

	private final DeviceManager devices = DeviceManager.getInstance();
	private final ChannelManager channels = ChannelManager.getInstance();

	@Before
	public void openDatabase() {
		// init and load both run before every test, so each test starts by opening the database
		// again.
		AppManager.getInstance().init(RuntimeEnvironment.getApplication());
		AppManager.getInstance().load();
	}

	/** As the device editor stores a device: insert, read the id back, add its channels. */
	private int addDevice(DeviceInfo device, String name, String address, String port) {
		device.setName(name);
		device.setAddress(address);
		device.setPort(port);
		device.setUserName("admin");
		device.setUuid("uuid-" + name);
		devices.addDevice(device);
		// nextId is read after the insert and gives the id just used, as the id + 1 check for the
		// next device shows.
		int id = AppManager.getInstance().nextId("devices");
		// Channel names are the prefix plus a 1-based number: Channel1 and Channel2.
		channels.addChannel(id, 2, "Channel");
		return id;
	}

	@Test
	public void addedDeviceIsFoundByIdChannelAndSerial() {
		// With no device stored yet, the last id reads -1.
		assertEquals(-1, AppManager.getInstance().getLastId("devices"));
		int id = addDevice(new DeviceInfo(), "Front", "10.0.0.5", "37777");
		ModuleDeviceInfo door = new ModuleDeviceInfo();
		door.setRoomNo("3");
		door.setSubscribeState(1);
		int doorId = addDevice(door, "Door", "DOORSN", "37777");
		assertEquals(id + 1, doorId);

		DeviceInfo read = devices.getDeviceById(id);
		assertEquals("Front", read.getName());
		assertEquals("admin", read.getUserName());
		assertEquals(2, read.getChannelCount());
		assertEquals(Arrays.asList("Channel1", "Channel2"), channels.getChannelNames(id));

		// Channel indices are 0-based, so index 1 is Channel2.
		ChannelInfo second = channels.getChannel(id, 1);
		assertEquals(id, second.getDeviceId());
		assertEquals(id, devices.getDeviceByChannelId(second.getId()).getId());
		assertEquals(second.getName(), channels.getChannel(second.getId()).getName());
		// The serial lookup matches the uuid set in addDevice.
		assertEquals(id, devices.getDeviceBySn("uuid-Front").getId());

		ModuleDeviceInfo readDoor = (ModuleDeviceInfo) devices.getDeviceByUid("uuid-Door");
		assertEquals("3", readDoor.getRoomNo());
		assertEquals(1, readDoor.getSubscribeState());
		// getDeviceList filters by category: 1 lists only the module device, and 0 lists the plain
		// one.
		assertEquals(1, devices.getDeviceList(1).size());
		assertEquals(id, devices.getDeviceList(0).get(0).getId());

		// Unknown ids, serials and channel indices give null, while an unknown device gives an
		// empty channel list.
		assertNull(devices.getDeviceById(99));
		assertNull(devices.getDeviceByChannelId(99));
		assertNull(devices.getDeviceBySn("unknown"));
		assertNull(channels.getChannel(id, 5));
		assertTrue(channels.getChannels(99).isEmpty());
	}

	@Test
	public void takenNameOrAddressIsRefusedOnlyInItsCategory() {
		addDevice(new DeviceInfo(), "Front", "cam.example", "37777");
		// Name checks are per category: the name is taken in 0 and free in 1.
		assertTrue(devices.isNameTaken("Front", 0));
		assertFalse(devices.isNameTaken("Front", 1));
		// The address comparison ignores case, and the port must match too.
		assertTrue(devices.isAddressTaken("CAM.EXAMPLE", "37777", 0));
		assertFalse(devices.isAddressTaken("CAM.EXAMPLE", "80", 0));
		assertFalse(devices.isAddressTaken("CAM.EXAMPLE", "37777", 1));
		// isDeviceTaken is true for another name on the same address and port, and false for the
		// device's own name; isDeviceAdded is true only for the exact name.
		assertTrue(devices.isDeviceTaken("Back", "CAM.EXAMPLE", "37777", 0));
		assertFalse(devices.isDeviceTaken("Front", "CAM.EXAMPLE", "37777", 0));
		assertTrue(devices.isDeviceAdded("Front", "CAM.EXAMPLE", "37777", 0));
		assertFalse(devices.isDeviceAdded("Back", "CAM.EXAMPLE", "37777", 0));

		addDevice(new ModuleDeviceInfo(), "Device1", "DOORSN", "37777");
		// With Device1 stored in category 1, the default name there is Device2, while category 0
		// still starts at Device1.
		assertEquals("Device2", devices.getDefaultName("Device", 1));
		assertEquals("Device1", devices.getDefaultName("Device", 0));
	}

	@Test
	public void updateRenamesAndDeleteTakesTheChannelsAlong() {
		int id = addDevice(new DeviceInfo(), "Front", "10.0.0.5", "37777");
		ConfigNameManager.getInstance().addConfigName(id, 20, "Alarm out");
		DeviceInfo device = devices.getDeviceById(id);
		device.setName("Gate");
		device.setPort("80");
		devices.updateDevice(device);
		assertEquals("Gate", devices.getDeviceById(id).getName());
		assertEquals("80", devices.getDeviceById(id).getPort());

		// The saved list follows the array length: three names on a two-channel device give three,
		// and one name then leaves one.
		channels.saveChannelNames(id, new String[] { "Yard", "Door", "Hall" });
		assertEquals(Arrays.asList("Yard", "Door", "Hall"), channels.getChannelNames(id));
		channels.saveChannelNames(id, new String[] { "Yard" });
		assertEquals(Arrays.asList("Yard"), channels.getChannelNames(id));
		int channelId = channels.getChannel(id, 0).getId();
		// A push rule on the first channel, which should go away with the device.
		ClockSync.getInstance().addPushRule(new PushRule(channelId, id, "token", "VideoMotion", 1, Long.MAX_VALUE));

		// Deleting the device also removes its push config, its channels and its config names.
		devices.deleteDevice(id);
		assertFalse(ClockSync.getInstance().hasPushConfig(id));
		assertNull(devices.getDeviceById(id));
		assertNull(channels.getChannel(channelId));
		assertTrue(ConfigNameManager.getInstance().getChannels(id).isEmpty());
	}
}
