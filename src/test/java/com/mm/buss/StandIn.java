package com.mm.buss;

import android.os.AsyncTask;

import com.company.NetSDK.StandInDevice;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.data.AppManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Test set-up: fresh stand-in devices and database, stored devices pointing at them, waiting for callbacks. */
public final class StandIn {
	private static int generation;

	/** A fresh copy of the stand-in devices (what the app wrote before is gone) and an empty database. */
	public static void reset() throws Exception {
		File copy = File.createTempFile("standin" + generation++, ".properties");
		copy.deleteOnExit();
		Files.copy(new File("stubs/standin-devices.properties").toPath(), copy.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("standin.devices", copy.getPath());
		StandInDevice.all();
		AppManager.getInstance().init(RuntimeEnvironment.getApplication());
		AppManager.getInstance().load();
		// The screens' double-click guard runs on real time: a test starts clear of the last test's clicks.
		java.lang.reflect.Field lastClick = UIUtility.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
	}

	/** A fresh copy of the stand-in devices in which the recorder ("nvr") refuses these user rights. */
	public static void deny(String rights) throws Exception {
		File copy = File.createTempFile("standin" + generation++, ".properties");
		copy.deleteOnExit();
		String devices = new String(Files.readAllBytes(new File("stubs/standin-devices.properties").toPath()), "UTF-8");
		Files.write(copy.toPath(), (devices + "\nnvr.denied=" + rights + "\n").getBytes("UTF-8"));
		System.setProperty("standin.devices", copy.getPath());
	}

	/** Stores a device as the device editor does and returns it with its id. */
	public static DeviceInfo device(String name, String address, String port, String password) {
		DeviceInfo d = new DeviceInfo();
		d.setName(name);
		d.setAddress(address);
		d.setPort(port);
		d.setUserName("admin");
		d.setPassword(password);
		d.setType(3);
		DeviceManager.getInstance().addDevice(d);
		d.setId(AppManager.getInstance().getLastId("devices"));
		return d;
	}

	/** Runs until the background tasks are done and the callbacks they posted to the main thread have run (a task
	 * started just now may not be counted yet). */
	public static void awaitTasks() throws Exception {
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
			}
		});
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until done answers true (background work and its main-thread callbacks). */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}
}
