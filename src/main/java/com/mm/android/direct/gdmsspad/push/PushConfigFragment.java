/*
 * Lets the user choose which device events (video, intelligent-analysis, alarm-input, storage and
 * other events) raise push notifications for one device, and in which display type, then
 * subscribes or unsubscribes with the device. onCreate reads the arguments and builds the
 * display-type choices. onCreateView builds the views and, when ClockSync already holds a push
 * config, refreshStatus logs in on a worker thread, builds the item tree from the device channels,
 * marks it from stored rules and then updates the UI. Clicks open spinner or select fragments in
 * the right pane, and their replies return through handleMessege, routed by pushState. The title's
 * right button subscribes and rewrites the stored rules; the switch unsubscribes and clears them.
 */
package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.ClockSync;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.PushRule;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.buss.push.PushState;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PushConfigFragment extends BaseFragment implements BaseFragment.onKeyDownLister {

	/**
	 * Event codes for the storage row, matched by position: buildStorageItems pairs entry i with
	 * name i of push_storage_type, and loadRules checks storageItems at the same index, so that
	 * resource array must not be longer than this one.
	 */
	private final static String[] STORAGE_ERRORS = { "StorageNotExist",
			"StorageLowSpace", "StorageFailure" };
	// title
	private CommonTitle titleBar;
	// body
	@InjectView(id = R.id.push_config_enable_img, selectedBg = "common_body_switchoff_n")
	private ImageView mSwitchBtn;
	private View switchOpenLayout;
	private TextView deviceNameText;
	private TextView pushTypeText;
	private View pushTypeLayout;
	private ListView listView;
	// data
	private String registrationId = null;
	/**
	 * Sub-item lists built per event family and attached to rows of pushItems by buildPushItems;
	 * the intelligent list nests one level deeper, each entry holding its own per-channel
	 * sub-items.
	 */
	private ArrayList<PushItem> intelligentItems;
	/**
	 * Rows shown by the adapter, in the order buildPushItems adds them; row positions are what
	 * pushState and handleMessege use to find the row to update.
	 */
	private ArrayList<PushItem> pushItems;
	private ArrayList<PushItem> storageItems;
	/**
	 * Display-type choices for the spinner; their positions are the values kept in
	 * selectedTypeIndex.
	 */
	private ArrayList<CheckableItem> displayItems;
	private ArrayList<PushItem> netAlarmItems, localAlarmItems;
	private DeviceInfo device = null;
	private List<ChannelInfo> channels = null;
	private ArrayList<PushRule> pushRules;
	private String[] pushTypeNames;
	private String[] displayTypes;
	/**
	 * Records which picker is open: state 0 for the display-type spinner, state 1 plus the clicked
	 * row position for an event row, so handleMessege knows how to read the reply.
	 */
	private PushState pushState;
	private PushConfigAdapter adapter = null;
	private Thread syncThread;
	/**
	 * Set when a subscribe succeeds while the fragment is not resumed; onStart then does the pop
	 * and notification that were put off.
	 */
	private boolean pendingPop = false;
	/**
	 * Volatile because onDestroyView writes it on the UI thread while the subscribe thread reads
	 * it.
	 */
	private volatile boolean destroyed = false;
	private boolean subscribed = false;
	private Activity activity;
	private int deviceId;
	private int alarmInCount;

	/**
	 * Position in displayTypes and displayItems; converted with convertPushType when rules are
	 * stored and restored with convertBackPushType from the first stored rule.
	 */
	private int selectedTypeIndex;

	// Maps a stored push type to its index in the display list.
	private int convertBackPushType(int type) {
		// Stored type 0 gives index 1, type 1 gives index 2, and any other type, such as 2, gives
		// index 0; with convertPushType this round-trips indices 0 to 2 (0 to 2 to 0, 1 to 0 to 1,
		// 2 to 1 to 2).
		switch (type) {
		case 0:
			return 1;
		case 1:
			return 2;
		default:
			return 0;
		}
	}

	// Maps an index of the display list to the push type that is stored.
	private int convertPushType(int type) {
		// Index 0 gives type 2, index 2 gives type 1, and index 1 or any higher index gives type
		// 0, so an index of 3 or more reads back as index 1.
		switch (type) {
		case 0:
			return 2;
		case 2:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Arguments for CommonPushSelectFragment, used for group rows; the list of event items is put
	 * under data, and handleMessege reads a list back under the same key.
	 */
	private Bundle createSelectArgs(ArrayList<PushItem> data, String title,
			int next) {
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		args.putInt("eventId", next);
		args.putString("title", title);
		return args;
	}

	/**
	 * Arguments for CommonSpinnerFragment; next is 9 for the display-type spinner and 10 for a
	 * channel spinner, and the multi-select flag is true only for event rows.
	 */
	private Bundle createSpinnerArgs(String title, boolean isMotoSelect,
			int next) {
		Bundle args = new Bundle();
		args.putBoolean("isMutSelect", isMotoSelect);
		args.putInt("eventId", next);
		args.putString("title", title);
		return args;
	}

	/**
	 * Builds CheckableItems with the name, id and checked state of each item so the spinner opens
	 * with the current selection; the spinner's answer returns as an index list that
	 * applySelection writes back to the original items.
	 */
	private ArrayList<CheckableItem> toDisplayItems(ArrayList<PushItem> items) {
		ArrayList<CheckableItem> displayItems = new ArrayList<CheckableItem>();
		for (PushItem item : items) {
			CheckableItem displayItem = new CheckableItem(item.getName(),
					item.getId());
			displayItem.checked = item.isChecked();
			displayItems.add(displayItem);
		}
		return displayItems;
	}
	
	/**
	 * Runs from onCreate, before any view exists. A missing deviceId leaves device null, and
	 * initViews and initTitleBar read device, so callers pass deviceId. The Firebase id fetched
	 * here is what unsubscribe sends; a save replaces it with the id PushService.register returns.
	 */
	private void loadArguments() {
		activity = getActivity();
		deviceId = getArguments().getInt("deviceId", -1);
		alarmInCount = getArguments().getInt("alarmInCount", 0);
		if (deviceId != -1) {
			device = DeviceManager.instance().getDevice(deviceId);
		}
		pushState = new PushState(0, 0);
		pushTypeNames = getResources().getStringArray(R.array.push_type);
		registrationId = FirebaseInstanceId.getInstance().c();
		buildDisplayItems();
	}
	
	/**
	 * Hides whatever fragment sits in right_fragment and adds the new one on top, on the back
	 * stack so Back returns to it; commitAllowingStateLoss still commits after the activity has
	 * saved its state.
	 */
	private void showRightFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.hide(getFragmentManager().findFragmentById(
				R.id.right_fragment));
		transaction.add(R.id.right_fragment, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Event lists are built only by refreshStatus, so when no push config is stored pushItems
	 * stays null and the adapter's getCount reports zero rows until the switch is turned on.
	 */
	private void initViews(View view) {
		initTitleBar(view);
		switchOpenLayout = view.findViewById(R.id.switch_open_layout);
		deviceNameText = (TextView) view.findViewById(R.id.push_config_device_name);
		deviceNameText.setText(device.getDeviceName());
		if (ClockSync.instance().hasPushConfig(deviceId)) {
			refreshStatus();
		}
		pushTypeLayout = view.findViewById(R.id.push_config_pushtype_layout);
		pushTypeText = (TextView) view.findViewById(R.id.push_config_pushtype_text);
		pushTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 0 makes handleMessege read the reply as a display-type position.
				pushState.set(0, 0);
				showSpinner(displayItems, false, getResources()
						.getString(R.string.push_type),
						9);
			}
		});
		listView = (ListView) view.findViewById(R.id.common_list);
		adapter = new PushConfigAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is stored so the reply updates this row; group rows open the
				// select fragment with their sub-event items, other rows open a multi-select
				// spinner over their channel or input sub-items.
				pushState.set(1, position);
				if (pushItems.get(position).isGroup()) {
					openSelectFragment(pushItems.get(position).getSubItems(),
							pushItems.get(position).getName(),
							0);
				} else {
					showSpinner(
							toDisplayItems(pushItems.get(position).getSubItems()),
							true, pushItems.get(position).getName(),
							10);
				}
			}
		});
		// Returning false leaves long presses unconsumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});
	}
	
	/**
	 * Checks the sub-items that a stored rule names by event code and channel. Group rows match
	 * each sub-event's code against each channel id; the two alarm-input rows match input numbers
	 * 0 to alarmInCount-1 against the rule channel; other rows match each channel id. Example: a
	 * rule with event VideoMotion and channel 3 checks the sub-item the VideoMotion row returns
	 * for channel id 3.
	 */
	private void markSelected(PushItem item) {
		String code = item.getCode();
		if (item.isGroup()) {
			for (PushItem subItem : item.getSubItems()) {
				for (int i = 0; i < channels.size(); i++) {
					ChannelInfo channel = channels.get(i);
					for (PushRule rule : pushRules) {
						if (channel.getId() == rule.getChannel() && rule.getEventType().equals(subItem.getCode())) {
							subItem.getSubItem(channel.getId()).setChecked(true);
						}
					}
				}
			}
		} else if ("AlarmLocal".equals(code)) {
			for (int i = 0; i < alarmInCount; i++) {
				for (PushRule rule : pushRules) {
					if (i == rule.getChannel() && rule.getEventType().equals(code)) {
						item.getSubItem(i).setChecked(true);
					}
				}
			}
		} else if ("AlarmNet".equals(code)) {
			for (int i = 0; i < alarmInCount; i++) {
				for (PushRule rule : pushRules) {
					if (i == rule.getChannel() && rule.getEventType().equals(code)) {
						item.getSubItem(i).setChecked(true);
					}
				}
			}
		} else {
			for (int i = 0; i < channels.size(); i++) {
				ChannelInfo channel = channels.get(i);
				for (PushRule rule : pushRules) {
					if (channel.getId() == rule.getChannel() && rule.getEventType().equals(code)) {
						item.getSubItem(channel.getId()).setChecked(true);
					}
				}
			}
		}
	}

	private void openSelectFragment(ArrayList<PushItem> data, String title,
			int next) {
		Fragment f = new CommonPushSelectFragment();
		f.setArguments(createSelectArgs(data, title, next));
		showRightFragment(f);
	}

	/**
	 * ids are positions in items, not item ids. Everything is unchecked first so entries the user
	 * cleared end up unchecked, and the adapter refresh updates the row's state text; a position
	 * outside items throws.
	 */
	private void applySelection(ArrayList<PushItem> items, ArrayList<Integer> ids) {
		for (PushItem item : items) {
			item.setChecked(false);
		}
		for (Integer index : ids) {
			items.get(index).setChecked(true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends one row per description/code pair, each with one sub-item per channel carrying the
	 * channel id, name, event code and channel index; itemsCode must be at least as long as
	 * itemsDesc. The channel index is what collectSelectedItems sends to the device.
	 */
	private void buildItems(ArrayList<PushItem> dstItems,
			ArrayList<String> itemsDesc, ArrayList<String> itemsCode) {
		for (int i = 0; i < itemsDesc.size(); i++) {
			PushItem tempItem = new PushItem();
			tempItem.setName(itemsDesc.get(i));
			tempItem.setCode(itemsCode.get(i));
			ArrayList<PushItem> subItems = new ArrayList<PushItem>();
			for (int j = 0; j < channels.size(); j++) {
				ChannelInfo channel = channels.get(j);
				subItems.add(new PushItem(channel.getId(), channel.getName(),
						itemsCode.get(i), channel.getIndex()));
			}
			tempItem.setSubItems(subItems);
			dstItems.add(tempItem);
		}
	}

	private void showSpinner(ArrayList<CheckableItem> items, boolean isMotoselect,
			String title, int next) {
		CommonSpinnerFragment fragment = CommonSpinnerFragment
				.newInstance(new SelectableAdapter(items, isMotoselect, activity));
		fragment.setArguments(createSpinnerArgs(title, isMotoselect, next));
		showRightFragment(fragment);
	}

	/**
	 * Every storage item takes the first channel's id, so channels must hold at least one entry or
	 * get(0) throws.
	 */
	private void buildStorageItems() {
		storageItems = new ArrayList<PushItem>();
		String[] names = getResources().getStringArray(R.array.push_storage_type);
		for (int i = 0; i < names.length; i++) {
			PushItem tempItem = new PushItem(channels.get(0).getId(),
					names[i], STORAGE_ERRORS[i]);
			storageItems.add(tempItem);
		}
	}
	
	/**
	 * The right button stays hidden until refreshStatus, or a successful switch-on, makes it
	 * visible.
	 */
	private void initTitleBar(View view) {
		titleBar = (CommonTitle) view.findViewById(R.id.title_layout);
		titleBar.setTheme(0);
		titleBar.setLeftVisibility(View.VISIBLE);
		titleBar.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				// The save path runs only when UIUtility.isLoggedIn() returns false.
				if (!UIUtility.isLoggedIn()) {
					final HashMap<String, ArrayList<Integer>> pushDatas = collectSelectedItems();
					// An empty map means nothing is checked, so no thread is started.
					if (pushDatas.size() == 0) {
						showToast(R.string.push_no_data);
					} else {
						showProgressDialog(getString(R.string.common_msg_wait), false);
						// Registration, login and subscribe block, so they run on this worker
						// thread; the progress dialog is hidden on every path out of it.
						syncThread = new Thread(new Runnable() {
							@Override
							public void run() {

								boolean enable = !subscribed;
								registrationId = PushService.instance().register(activity, enable);
								// A null registration id aborts the save with a toast.
								if (registrationId == null) {
									showToast(R.string.push_subscribe_failed);
									hindProgressDialog();
									return;
								}
								Log.d("C2DM", registrationId);
								SharedPreferences preferences = activity
										.getSharedPreferences(
												"com.google.android.c2dm",
												Context.MODE_PRIVATE);
								// commit writes synchronously, which this worker thread can
								// afford.
								SharedPreferences.Editor edit = preferences.edit();
								edit.putBoolean("push_update", true);
								edit.commit();
								final LoginHandle loginhanle = getLoginHandle();
								// A handle of 0 means login failed; getLoginHandle has already
								// posted the error toast.
								if(loginhanle.handle == 0) {
									hindProgressDialog();
									return;
								}
								// The same constant passed here is added to the current time to
								// give each stored rule's time below.
								boolean flag = PushService.instance().subscribe(loginhanle.handle, registrationId, 500654080L, pushDatas, device.getIdentifier(), device.getDeviceName());
								if (flag) {
									ArrayList<Integer> deviceIds = new ArrayList<Integer>();
									deviceIds.add(deviceId);
									PushService.instance().updateDevices(activity, deviceIds);
									// On success the device's stored rules are replaced: all are
									// removed, then one rule is added per checked leaf, walking
									// one level deeper for sub-items that have their own
									// sub-items, each with the push type converted from
									// selectedTypeIndex.
									ClockSync.instance().removePushRules(deviceId);
									for (PushItem item : pushItems) {
										for (PushItem subItem : item.getSubItems()) {
											if (subItem.hasSubItems()) {
												for (PushItem pushItem : subItem.getSubItems()) {
													if (pushItem.isChecked()) {
														long time = System.currentTimeMillis() + 500654080L;
														PushRule rule = new PushRule(pushItem.getId(), deviceId, device.getIdentifier(), pushItem.getCode(), convertPushType(selectedTypeIndex), time);
														ClockSync.instance().addPushRule(rule);
													}
												}
											} else if (subItem.isChecked()) {
												long time = System.currentTimeMillis() + 500654080L;
												PushRule rule = new PushRule(subItem.getId(), deviceId, device.getIdentifier(), subItem.getCode(), convertPushType(selectedTypeIndex), time);
												ClockSync.instance().addPushRule(rule);
											}
										}
									}
									// UI work is skipped once the view is destroyed; if the
									// fragment is not resumed, the pop and message 41 to the main
									// fragment wait for onStart through pendingPop.
									if(!destroyed) {
										showToast(R.string.push_push_success);
										if(isResumed()) {
											getFragmentManager().popBackStack();
											Bundle message = new Bundle();
											message.putInt("deviceId", deviceId);
											sendToActivity(41, message, R.id.main_fragment);
											pendingPop = false;
										} else {
											pendingPop = true;
										}
									}
								} else {
									if(!destroyed)
										showToast(R.string.push_push_failed);
								}
								// Both subscribe outcomes reach this release of the device login.
								LoginManager.instance().release(String.valueOf(deviceId));
								hindProgressDialog();
							}

						});
						syncThread.start();
					}

				}
			}
		});
		titleBar.setRightExVisibility(View.INVISIBLE);
		titleBar.setTitleText(device.getDeviceName());
	}
	
	/**
	 * Five intelligent-analysis events, each with per-channel sub-items; the list becomes the
	 * sub-items of the intelligent row, which gives that row its extra level.
	 */
	private void buildIntelligentItems() {
		intelligentItems = new ArrayList<PushItem>();
		ArrayList<String> itemsDesc = new ArrayList<String>();
		ArrayList<String> itemsCode = new ArrayList<String>();

		itemsCode.add("CrossLineDetection");
		itemsDesc.add(getString(R.string.push_type_crossLine_detection));
		itemsCode.add("CrossRegionDetection");
		itemsDesc.add(getString(R.string.push_type_crossregion_detection));
		itemsCode.add("LeftDetection");
		itemsDesc.add(getString(R.string.push_type_left_detection));
		itemsCode.add("TakenAwayDetection");
		itemsDesc.add(getString(R.string.push_type_takenaway_detection));
		itemsCode.add("SceneChange");
		itemsDesc.add(getString(R.string.push_type_scenechange));
		buildItems(intelligentItems, itemsDesc, itemsCode);
	}

	/**
	 * Row order is intelligent, five video and audio events, local alarm, storage, net alarm,
	 * AlarmIPC, NetMonitorAbort. The two alarm rows appear only when alarmInCount is above 0, so
	 * there are 11 rows with alarm inputs and 9 without. Id 42 routes the storage row in loadRules
	 * and collectSelectedItems, and pushTypeNames needs at least 11 entries since index 10 is
	 * read.
	 */
	private void buildPushItems() {
		pushItems = new ArrayList<PushItem>();
		PushItem intelligentPushItem = new PushItem();
		intelligentPushItem.setName(getResources()
				.getString(R.string.push_type_intelligent));
		intelligentPushItem.setSubItems(intelligentItems);
		pushItems.add(intelligentPushItem);

		ArrayList<String> itemsDesc = new ArrayList<String>();
		ArrayList<String> itemsCode = new ArrayList<String>();

		itemsCode.add("VideoMotion");
		itemsDesc.add(pushTypeNames[0]);

		itemsCode.add("VideoBlind");
		itemsDesc.add(pushTypeNames[1]);

		itemsCode.add("VideoUnFocus");
		itemsDesc.add(getString(R.string.push_type_unfocus_detection));

		itemsCode.add("FaceDetection");
		itemsDesc.add(pushTypeNames[2]);
		
		itemsCode.add("AudioAnomaly");
		itemsDesc.add(getString(R.string.push_type_audio_detection));

		buildItems(pushItems, itemsDesc, itemsCode);

		if (alarmInCount > 0) {
			PushItem localAlarmPushItem = new PushItem();
			localAlarmPushItem.setName(pushTypeNames[3]);
			localAlarmPushItem.setCode("AlarmLocal"); 
			localAlarmPushItem.setId(1);
			localAlarmPushItem.setSubItems(localAlarmItems);
			pushItems.add(localAlarmPushItem);
		}
		
		PushItem storagePushItem = new PushItem();
		storagePushItem.setName(getResources().getString(R.string.push_type_disk_alarm));
		storagePushItem.setCode("HDD Alarm");
		storagePushItem.setId(42);
		storagePushItem.setSubItems(storageItems);
		pushItems.add(storagePushItem);

		if (alarmInCount > 0) {
			PushItem netAlarmPushItem = new PushItem();
			netAlarmPushItem.setName(pushTypeNames[8]);
			netAlarmPushItem.setCode("AlarmNet"); 
			netAlarmPushItem.setId(2);
			netAlarmPushItem.setSubItems(netAlarmItems);
			pushItems.add(netAlarmPushItem);
		}

		// The lists are reused, so these two rows are appended after the storage and net alarm
		// rows.
		itemsDesc.clear();
		itemsCode.clear();
		itemsCode.add("AlarmIPC");
		itemsDesc.add(pushTypeNames[10]);
		itemsCode.add("NetMonitorAbort");
		itemsDesc.add(pushTypeNames[9]);
		buildItems(pushItems, itemsDesc, itemsCode);
	}

	/**
	 * displayTypes is the preview label followed by the push_display_type names. CheckableItem ids
	 * start at 1 while positions start at 0, and handleMessege uses the position: with 3 short
	 * names there are 4 types with ids 1 to 4 at positions 0 to 3.
	 */
	private void buildDisplayItems() {
		String[] shortNames = getResources()
				.getStringArray(R.array.push_display_type);
		displayTypes = new String[shortNames.length + 1];
		displayItems = new ArrayList<CheckableItem>();
		displayTypes[0] = getString(R.string.fun_preview);
		for (int i = 0; i < shortNames.length; i++) {
			displayTypes[i + 1] = shortNames[i];
		}
		for (int i = 0; i < displayTypes.length; i++) {
			CheckableItem temp = new CheckableItem(displayTypes[i], i + 1);
			displayItems.add(temp);
		}
	}

	/**
	 * One item per alarm input with id and index i, which markSelected compares with the rule
	 * channel; Locale.US keeps the two-digit suffix in ASCII digits, so input 0 is named with 01
	 * appended.
	 */
	private void buildLocalAlarmItems() {
		localAlarmItems = new ArrayList<PushItem>();
		for (int i = 0; i < alarmInCount; i++) {
			String name = pushTypeNames[3]  +  " " + String.format(Locale.US, "%02d", i + 1);
			PushItem item = new PushItem(i, name, "AlarmLocal", i);
			localAlarmItems.add(item);
		}
	}

	/**
	 * Same numbering as the local alarm items, labelled with the remote alarm-in string.
	 */
	private void buildNetAlarmItems() {
		netAlarmItems = new ArrayList<PushItem>();
		for (int i = 0; i < alarmInCount; i++) {
			String name = getResources().getString(R.string.remote_alarm_in) + " " + String.format(Locale.US, "%02d", i + 1);
			PushItem item = new PushItem(i, name, "AlarmNet", i);
			netAlarmItems.add(item);
		}
	}
	
	/**
	 * Logs in to the device and blocks until it answers, so it is called only from worker threads
	 * here; a handle of 0 also posts the error message to the UI thread.
	 */
	private LoginHandle getLoginHandle() {
		final LoginHandle loginHandle = DeviceLoginManager.instance().login(device);
		if (loginHandle.handle == 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(ErrorMessageUtility.getErrorMessage(loginHandle.errorCode, activity));
				}
			});
		}
		return loginHandle;
	}
	
	/**
	 * Order matters: channels must be loaded before the per-channel lists are built, the sub-item
	 * lists must exist before buildPushItems attaches them, and loadRules needs the finished
	 * pushItems. Views are touched only in the posted runnable on the UI thread.
	 */
	private void refreshStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final LoginHandle loginHandle = getLoginHandle();
				// A null activity means the fragment was detached during login, so the thread
				// stops before touching resources or views.
				if (getActivity() == null || getResources() == null) {
					return;
				}
				if (loginHandle.handle == 0) {
					hindProgressDialog();
					return;
				}
				channels = ChannelManager.instance().getChannels(deviceId);
				buildLocalAlarmItems();
				buildNetAlarmItems();
				buildStorageItems();
				buildIntelligentItems();
				buildPushItems();
				loadRules();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pushTypeText
								.setText(displayTypes[selectedTypeIndex]);
						displayItems.get(selectedTypeIndex).checked = true;
						mSwitchBtn.setSelected(true);
						adapter.notifyDataSetChanged();
						switchOpenLayout.setVisibility(View.VISIBLE);
						titleBar.setRightVisibility(View.VISIBLE);
						LoginManager.instance().release(String.valueOf(deviceId));
						hindProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * Empties the sub-item lists rather than unchecking them, including the nested lists of group
	 * rows, so rows show no state and have nothing to select until refreshStatus rebuilds the
	 * tree.
	 */
	private void clearSelections() {
		for (CheckableItem item : displayItems) {
			item.checked = false;
		}
		for (PushItem pushItem : pushItems) {
			if (pushItem.isGroup()) {
				for (PushItem item : pushItem.getSubItems()) {
					item.getSubItems().clear();
				}
			}
			pushItem.getSubItems().clear();
		}
	}

	/**
	 * Rows with id 42 are marked by matching each rule's event code against STORAGE_ERRORS and
	 * checking the storage item at that position; other rows go through markSelected. The first
	 * rule's push type decides selectedTypeIndex, with 0 when there are no rules: a first rule of
	 * type 1 gives index 2.
	 */
	private void loadRules() { 
		pushRules = new ArrayList<PushRule>();
		pushRules = (ArrayList<PushRule>) ClockSync.instance().getPushRules(deviceId);
		for (int i = 0; i < pushItems.size(); i++) {
			PushItem pushItem = pushItems.get(i);
			switch (pushItem.getId()) {
			case 42:
				for (PushRule rule : pushRules) {
					for (int j = 0; j < STORAGE_ERRORS.length; j++) {
						if (rule.getEventType().equals(STORAGE_ERRORS[j])) {
							storageItems.get(j).setChecked(true);
						}
					}
				}
				break;
			default:
				markSelected(pushItem);
				break;
			}
		}
		if (pushRules.size() == 0) {
			selectedTypeIndex = 0;
		} else {
			selectedTypeIndex = convertBackPushType(pushRules.get(0).getPushType());
		}
	}

	/**
	 * Builds the subscribe payload, mapping event code to checked channel or input indexes.
	 * Storage rows add each checked code with a null list, group rows add one entry per sub-event
	 * with at least one checked channel, and other rows add one entry under the row code. Example:
	 * VideoMotion checked on channel indexes 0 and 2 gives VideoMotion mapped to [0, 2]; nothing
	 * checked gives an empty map.
	 */
	private HashMap<String, ArrayList<Integer>> collectSelectedItems() {
		HashMap<String, ArrayList<Integer>> dst = new HashMap<String, ArrayList<Integer>>();
		for (PushItem items : pushItems) {
			ArrayList<PushItem> src = items.getSubItems();
			switch (items.getId()) {
			case 42:
				for (PushItem item : src) {
					if (item.isChecked()) {
						dst.put(item.getCode(), null);
					}
				}
				break;
			default:
				if (items.isGroup()) {
					for (PushItem item : src) {
						ArrayList<Integer> intArray = new ArrayList<Integer>();
						for (PushItem temp : item.getSubItems()) {
							if (temp.isChecked()) {
								intArray.add(temp.getIndex());
							}
						}
						if (intArray.size() > 0) {
							dst.put(item.getCode(), intArray);
						}
					}
				} else {
					ArrayList<Integer> intArray = new ArrayList<Integer>();
					for (PushItem item : src) {
						if (item.isChecked()) {
							intArray.add(item.getIndex());
						}
						if (intArray.size() > 0) {
							dst.put(items.getCode(), intArray);
						}
					}
				}
			}
		}
		return dst;
	}

	/**
	 * A selected switch means push is on. Turning it off asks for confirmation and unsubscribes
	 * when a config is stored, or else only resets the screen; turning it on rebuilds the tree
	 * through refreshStatus, which with no stored rules starts at display type 0.
	 */
	@InjectClickListener(R.id.push_config_enable_img)
	private void onSwitchClick(View v) {
		if (mSwitchBtn.isSelected()) {
			if(ClockSync.instance().hasPushConfig(deviceId)) {
				showConfirmAndCancelDialog(getActivity(), R.string.push_delete_push, new CommonAlertDialog.OnDialogClickListener() {
							@Override
							public void onClick(CommonAlertDialog dialog, int which) {
								showProgressDialog(getString(R.string.common_msg_connecting), false);
								new Thread() {
									@Override
									public void run() {
										
										final LoginHandle loginHandle = getLoginHandle();
										if (loginHandle.handle != 0) {
											final boolean bool = PushService.instance().unsubscribe(loginHandle.handle, registrationId);
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// If the result arrives after the fragment stopped
													// being visible, only the progress dialog is hidden
													// and the state changes are skipped.
													if(!isVisible()) {
														hindProgressDialog();
														return;
													}
													if (bool) {
														ArrayList<Integer> deviceIds = new ArrayList<Integer>();
														deviceIds.add(deviceId);
														PushService.instance().updateDevices(activity, deviceIds);
														// Local state is cleared together with the stored
														// rules, then the main fragment is sent message 42
														// with the deviceId.
														clearSelections();
														ClockSync.instance().removePushRules(deviceId);
														mSwitchBtn.setSelected(false);
														switchOpenLayout.setVisibility(View.GONE);
														titleBar.setRightVisibility(View.INVISIBLE);
														adapter.notifyDataSetChanged();
														showToast(R.string.push_cancel_push);
														getFragmentManager().popBackStack();
														Bundle message = new Bundle();
														message.putInt("deviceId", deviceId);
														sendToActivity(42, message, R.id.main_fragment);
													} else {
														showToast(R.string.push_cancel_push_failed);
													}
													LoginManager.instance().release(String.valueOf(deviceId));
													hindProgressDialog();
												}
											});
										} else {
											hindProgressDialog();
										}
									}
								}.start();
							}
						
						}
						);
			} else {
				clearSelections();
				mSwitchBtn.setSelected(false);
				switchOpenLayout.setVisibility(View.GONE);
				titleBar.setRightVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
			}
		} else {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			refreshStatus();
		}
	}
	
	/**
	 * One row per pushItems entry; the state text joins the names of the row's checked direct
	 * sub-items with two spaces, so channels named Cam1 and Cam3 show as Cam1 followed by two
	 * spaces and Cam3.
	 */
	private class PushConfigAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PushConfigAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public PushItem getItemAt(int position) {
			return pushItems.get(position);
		}

		@Override
		public int getCount() {
			return pushItems == null ? 0 : pushItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their old values, so every field is reset on each call,
			// including clearing the state text.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.descText = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.stateText = (TextView) convertView
						.findViewById(R.id.device_state);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PushItem item = pushItems.get(position);
			holder.icon.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText("");
			holder.arrow.setVisibility(View.VISIBLE);
			holder.arrow.setImageResource(R.drawable.common_body_next);
			holder.descText.setText(item.getName());
			ArrayList<String> stateArray = new ArrayList<String>();

			for (PushItem temp : item.getSubItems()) {
				if (temp.isChecked()) {
					stateArray.add(temp.getName());
				}
			}
			if (stateArray.size() > 0) {
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < stateArray.size(); i++) {
					text.append(stateArray.get(i));
					if (i != stateArray.size() - 1) {
						text.append("  ");
					}
				}
				holder.stateText.setText(text.toString());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView descText;
			TextView stateText;
			ImageView arrow;
		}

	}

	/**
	 * The back-key listener is held only while visible, so a hidden instance does not take Back
	 * presses from the fragment shown over it.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden) {
			setOnBackKeyLister(this);
		} else {
			setOnBackKeyLister(null);
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Handles the reply from the spinner or select fragment. State 0 makes the returned position
	 * the single checked display type; state 1 either replaces a group row's sub-items with the
	 * returned list or applies the returned indexes to the row's sub-items.
	 */
	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if (null != bundle) {
			switch (pushState.getState()) {
			case 0:
				int pushTypeIndex = bundle.getInt("position");
				for (CheckableItem item : displayItems) {
					item.checked = false;
				}
				displayItems.get(pushTypeIndex).checked = true;
				pushTypeText.setText(displayTypes[pushTypeIndex]);
				selectedTypeIndex = pushTypeIndex;
				break;
			case 1:
				ArrayList<Integer> selectedItems = bundle.getIntegerArrayList("indexList");
				ArrayList<PushItem> src = (ArrayList<PushItem>) bundle.getSerializable("data");
				PushItem item = pushItems.get(pushState.getPosition()); 
				if (item.isGroup()) {
					item.setSubItems(src);
				} else {
					applySelection(pushItems.get(pushState.getPosition()).getSubItems(), selectedItems);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.push_config_layout, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);
		setOnBackKeyLister(this);
		return view;
	}

	/**
	 * loadArguments runs here, before onCreateView, so device and displayItems exist when
	 * initViews uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}
	

	@Override
	public void onDestroyView() {
		destroyed = true;
		// destroyed is set first, so a running sync thread skips its toasts.
		hindProgressDialog();
		setOnBackKeyLister(null);
		super.onDestroyView();
	}
	
	/**
	 * Completes the pop and message 41 that a subscribe finishing in the background put off.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (pendingPop) {
			getFragmentManager().popBackStack();
			Bundle message = new Bundle();
			message.putInt("deviceId", deviceId);
			sendToActivity(41, message, R.id.main_fragment);
			pendingPop = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returning true marks the Back press as handled after popping this fragment.
	 */
	@Override
	public boolean onBackPressed() {
		getFragmentManager().popBackStack();
		return true;
	}

}
