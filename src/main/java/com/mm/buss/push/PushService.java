/*
 * Writes this install's push subscription into each device's PushNotify config and keeps the
 * related preferences. configure reads the device's whole token map, changes only this token's
 * entry and writes the map back, so other installs' entries survive. subscribe, updateSubscription
 * and unsubscribe only build a Subscription for it, where an empty type map means removal.
 * getConfig and the type helpers build the door-event maps, and the preference helpers track the
 * waiting device ids as a comma list.
 */
package com.mm.buss.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginManager;
import com.mm.data.DeviceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push subscriptions of this install (its push token) on the devices: each device keeps them in its config
 * {@link #CONFIG} as a map token -> {@link Subscription}. An empty type map cancels. Blocking: callers run it on
 * worker threads with a login they release afterwards. Also keeps the ids of the devices whose subscription waits
 * for renewal and the "push update" flag (preferences "com.google.android.c2dm").
 */
public class PushService {
	public static final String CONFIG = "PushNotify";
	private static final String PREFS = "com.google.android.c2dm";
	/**
	 * Event types that every default or room subscription asks for.
	 */
	private static final List<String> DOOR_EVENTS = Arrays.asList("NoAnswerCall", "CallNoAnswered", "IgnoreInvite",
			"ProfileAlarmTransmit");
	private static PushService instance;

	/** One install's subscription on a device: event type -> channels (null: all). */
	public static class Subscription implements Serializable {
		public String registerId, packageName, identifier, name;
		public long period;
		public int channelCount;
		/**
		 * Starts empty, so a Subscription means a removal until types are added.
		 */
		public HashMap<String, ArrayList<Integer>> types = new HashMap<String, ArrayList<Integer>>();
	}

	public static synchronized PushService getInstance() {
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	public static PushService instance() {
		return getInstance();
	}

	/** The push token of this install, null when there is none. */
	public String getRegisterId(Context context, boolean refresh) {
		return FirebaseInstanceId.getInstance().c();
	}

	public String register(Context context, boolean enable) {
		return getRegisterId(context, false);
	}

	/**
	 * Passing an empty types map removes this registerId's entry instead of storing one.
	 */
	public boolean subscribe(long h, String registerId, String packageName, long period,
			Map<String, ArrayList<Integer>> types, String identifier, String name) {
		Subscription s = new Subscription();
		s.registerId = registerId;
		s.packageName = packageName;
		s.period = period;
		s.types.putAll(types);
		s.identifier = identifier;
		s.name = name;
		return configure(h, s);
	}

	public boolean subscribe(long h, String registerId, long period, Map<String, ArrayList<Integer>> types,
			String identifier, String name) {
		// Same as the full form, with no package name.
		return subscribe(h, registerId, null, period, types, identifier, name);
	}

	/**
	 * Requires h to map to a numeric device id that DeviceManager knows, since Integer.parseInt
	 * throws on anything else.
	 */
	public boolean updateSubscription(long h, String registerId, String packageName, long period,
			Map<String, ArrayList<Integer>> types, int channelCount, String name) {
		Subscription s = new Subscription();
		s.registerId = registerId;
		s.packageName = packageName;
		s.period = period;
		s.types.putAll(types);
		s.channelCount = channelCount;
		s.name = name;
		// The device's uuid, as subscribe gives it: a door push names it and is matched by it.
		s.identifier = DeviceManager.getInstance().getDeviceById(Integer.parseInt(LoginManager.instance().getDeviceId(h))).getUuid();
		return configure(h, s);
	}

	public boolean unsubscribe(long h, String registerId) {
		// Sends a Subscription with no types, so configure deletes this token's entry and leaves
		// the others.
		Subscription s = new Subscription();
		s.registerId = registerId;
		return configure(h, s);
	}

	/** Stores the subscription on the device, or removes this token's one when it has no types. */
	@SuppressWarnings("unchecked")
	public boolean configure(long h, Subscription s) {
		// The device's whole token map; null (nothing stored yet) starts an empty one.
		HashMap<String, Subscription> all = (HashMap<String, Subscription>) INetSDK.GetDevConfig(h, CONFIG, 0);
		if (all == null) {
			all = new HashMap<String, Subscription>();
		}
		// Keyed by registerId: a second subscribe with the same token replaces the first, and
		// removing a token that is missing changes nothing.
		if (s.types.isEmpty()) {
			all.remove(s.registerId);
		} else {
			all.put(s.registerId, s);
		}
		return INetSDK.SetDevConfig(h, CONFIG, 0, all);
	}

	/** This install's subscription with the default types, or none (enable false: cancels). */
	public Subscription getConfig(Context context, boolean enable) {
		Subscription s = new Subscription();
		s.registerId = getRegisterId(context, false);
		s.packageName = context.getPackageName();
		// enable true picks the larger period; disable keeps an empty type map, so configure with
		// it removes the entry.
		s.period = enable ? 500654080L : 1000L;
		if (enable) {
			s.types.putAll(getPushType());
		}
		return s;
	}

	/** The door station events, on all channels. */
	public HashMap<String, ArrayList<Integer>> getPushType() {
		HashMap<String, ArrayList<Integer>> types = new HashMap<String, ArrayList<Integer>>();
		for (String event : DOOR_EVENTS) {
			types.put(event, null);
		}
		return types;
	}

	public HashMap<String, ArrayList<Integer>> getDefaultPushTypes() {
		return getPushType();
	}

	public HashMap<String, ArrayList<Integer>> getDefaultAlarmTypes() {
		return getPushType();
	}

	/** The door station events for one room (its number, 0-based). */
	public HashMap<String, ArrayList<Integer>> getRoomPushTypes(String roomNo) {
		HashMap<String, ArrayList<Integer>> types = new HashMap<String, ArrayList<Integer>>();
		for (String event : DOOR_EVENTS) {
			// Each event gets its own one-element list; a roomNo of " 2 " gives [2], and text that
			// isn't a number makes Integer.valueOf throw.
			types.put(event, new ArrayList<Integer>(Arrays.asList(Integer.valueOf(roomNo.trim()))));
		}
		return types;
	}

	public HashMap<String, ArrayList<Integer>> getRoomAlarmTypes(String roomNo) {
		return getRoomPushTypes(roomNo);
	}

	/** The devices whose subscription waits for renewal; null when never saved. */
	public List<Integer> getPushDeviceIds(Context context) {
		// Stored as ids each followed by a comma, e.g. [3, 7] saved as "3,7,".
		String ids = prefs(context).getString("push_devices", null);
		if (ids == null) {
			return null;
		}
		List<Integer> list = new ArrayList<Integer>();
		// split drops the trailing empty piece; an empty saved string gives one empty piece, which
		// is skipped here, so an empty list comes back rather than null.
		for (String id : ids.split(",")) {
			if (id.length() > 0) {
				list.add(Integer.valueOf(id));
			}
		}
		return list;
	}

	public void savePushDeviceIds(Context context, List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			// Every id gets a trailing comma; an empty list saves "", which reads back as an empty
			// list.
			sb.append(id).append(',');
		}
		prefs(context).edit().putString("push_devices", sb.toString()).commit();
	}

	/** These devices' subscriptions were just renewed (or cancelled): they wait no more. */
	public void updateDevices(Context context, ArrayList<Integer> ids) {
		List<Integer> waiting = getPushDeviceIds(context);
		// Never saved counts as none waiting, and the save afterwards makes later reads return a
		// list.
		waiting = waiting == null ? new ArrayList<Integer>() : waiting;
		// removeAll drops every occurrence of each given id.
		waiting.removeAll(ids);
		savePushDeviceIds(context, waiting);
	}

	public boolean hasPushUpdate(Context context) {
		// False until something stores the flag; clearPushUpdate removes it so the default applies
		// again.
		return prefs(context).getBoolean("push_update", false);
	}

	public void clearPushUpdate(Context context) {
		prefs(context).edit().remove("push_update").commit();
	}

	/**
	 * Private preferences shared by all the id and flag methods.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
