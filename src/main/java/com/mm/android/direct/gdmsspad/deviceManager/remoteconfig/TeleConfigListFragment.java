/*
 * Shows a device's remote-configuration menu as a two-level expandable list and opens the matching
 * settings screen once the device returns the chosen configuration. On creation the fragment reads
 * the device id and registers itself with the shared config managers. When the view is built, it
 * fills the list from the raw tele_config XML and starts an ability query whose answer removes
 * unsupported rows. Tapping a leaf row shows a progress dialog and sends a request for channel 0.
 * The reply arrives in one of the listener callbacks, which hides the dialog, reports any error by
 * toast, and pushes a child fragment with the data in its arguments.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmsspad.ListElement;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.account.ModifyPasswordFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmnet.AlarmNetFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutline.AlarmIpcOutlineFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfig;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect.BlindDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode.ChannelConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfig;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect.MotionDetectConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanConfigFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.alarm.AlarmAbilityTask;
import com.mm.buss.alarm.AlarmInConfigManager;
import com.mm.buss.config.ConfigManager;
import com.mm.buss.encode.EncodeConfigManager;
import com.mm.buss.exalarm.ExAlarmInputConfigManager;
import com.mm.buss.motion.MotionConfigManager;
import com.mm.buss.netabort.NetMonitorAbortConfigManager;
import com.mm.buss.netalarm.NetAlarmInConfigManager;
import com.mm.buss.record.RecordConfigManager;
import com.mm.buss.shelter.ShelterConfigManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeleConfigListFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
					RecordConfigManager.RecordConfigListener, NetMonitorAbortConfigManager.NetMonitorAbortConfigListener, 
					NetAlarmInConfigManager.NetAlarmInConfigListener, AlarmInConfigManager.AlarmInConfigListener, 
					AlarmAbilityTask.AbilityListener, ExAlarmInputConfigManager.ExAlarmInputConfigListener, 
					ShelterConfigManager.ShelterConfigListener, ConfigManager.ConfigListener, 
					EncodeConfigManager.ConfigListener, MotionConfigManager.MotionConfigListener {
	/**
	 * Read from the "id" argument; it is -1 when the argument is missing, and then the device
	 * lookups in initTitleBar and loadConfigItems find no device.
	 */
	private int deviceId;
	private DeviceInfo deviceInfo;
	
	/**
	 * Rows the adapter shows, in display order. Parsing adds only top-level groups, and expanding
	 * a group inserts its children from allItems.
	 */
	private List<ListElement> visibleItems = new ArrayList<ListElement>();
	/**
	 * Every parsed row, groups and children, in file order. onItemClick searches it for a group's
	 * children, so removing a row here hides it from later expansions.
	 */
	private List<ListElement> allItems = new ArrayList<ListElement>();
	private ChannelListAdapter adapter = null;
	/**
	 * False when the ability query reports zero channels; the record row is then dropped.
	 */
	private boolean hasChannel = true;
	/**
	 * Flash-light ability from the ability query. It is forwarded to the motion and alarm screens
	 * under the key "flashLightInfo".
	 */
	private boolean enabledFlag = true;
	/**
	 * Nothing in this class sets it, so the row with id 21 is removed from allItems whenever the
	 * ability query succeeds.
	 */
	private boolean keepFirst = false;
	
	/**
	 * Rows found by id (21, 22 and 2) after parsing. They are kept so the ability callback can
	 * remove them by reference.
	 */
	private ListElement alarmItem = null;
	private ListElement flashItem = null;
	private ListElement recordItem = null;

	/**
	 * The row tapped last. Its id picks which request onItemClick sends.
	 */
	private ListElement selectedItem;

	/**
	 * Registers with the same managers that initData does. EncodeConfigManager takes a single
	 * listener through setListener, while the others are added to listener lists.
	 */
	public void registerListeners() {
		EncodeConfigManager.getInstance().setListener(this);
		AlarmInConfigManager.getInstance().addListener(this);
		ConfigManager.getInstance().addListener(this);
		ExAlarmInputConfigManager.getInstance().addListener(this);
		NetAlarmInConfigManager.getInstance().addListener(this);
		NetMonitorAbortConfigManager.getInstance().addListener(this);
	}

	private void initData() {
		// Must run before onCreateView, because the title bar and the item loading both look up
		// the device by this id.
		deviceId = getArguments().getInt("id", -1);
		EncodeConfigManager.getInstance().setListener(this);
		AlarmInConfigManager.getInstance().addListener(this);
		ConfigManager.getInstance().addListener(this);
		ExAlarmInputConfigManager.getInstance().addListener(this);
		NetAlarmInConfigManager.getInstance().addListener(this);
		NetMonitorAbortConfigManager.getInstance().addListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads arguments and registers listeners here, so that replies to requests sent later
		// from onItemClick reach this fragment.
		initData();
	}

	@Override
	public void handleMessege(Message msg) {
		
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Provides the list layout that the base class's onCreateView inflates; initTitleBar then
		// looks up its title views and its android.R.id.list.
		return inflater.inflate(R.layout.listtree, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		// The adapter is created here, so the title bar must be set up before loadConfigItems
		// triggers notifyDataSetChanged from the ability callback.
		initTitleBar(result);
		
		loadConfigItems();
		
		return result;
	}
	
	/**
	 * Stacks a child screen over this one in the right-hand container and records it on the back
	 * stack, so goBack or the system back key returns to this list.
	 */
	private void addFragment(Fragment fragment){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.right_fragment, fragment);
		transaction.addToBackStack(TeleConfigListFragment.class.getName());
		// Allowing state loss keeps the commit from throwing when a config reply arrives after the
		// activity has saved its state.
		transaction.commitAllowingStateLoss();
	}
	
	private ListView listView =  null;
	/**
	 * Wires the back button, names the title after the device, and attaches the adapter. The
	 * right-hand image gets a drawable and a click listener that does nothing.
	 */
	private void initTitleBar(View rootView){
		ImageView backImage = (ImageView)rootView.findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		ImageView addImage = (ImageView)rootView.findViewById(R.id.title_right_image);
		addImage.setImageResource(R.drawable.title_bg_drawable);
		addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		TextView title = (TextView)rootView.findViewById(R.id.title_center);
		// Calls getName on the lookup result directly, so a device id that no longer resolves to a
		// device ends in a NullPointerException here.
		title.setText(DeviceManager.getInstance().getDeviceById(deviceId).getName());
		
		listView = (ListView)rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		adapter = new ChannelListAdapter(getActivity());
		listView.setAdapter(adapter);
	}
	
	private void goBack(){
		// Pops the top back-stack entry, which removes this fragment when it was added through a
		// transaction like addFragment.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onSetAlarmInConfig(int nRet) {
		
	}

	@Override
	public void onGetConfig(int nRet, int flag, Object obj) {
		// The progress dialog is dropped before the added check, so it does not outlive a
		// fragment that has left.
		hindProgressDialog();
		if(!isAdded()) return;
		if(nRet != 0){
			showToast(ErrorMessages.getMessage(20003, getActivity()));
			return;
		}
		
		// ConfigManager delivers results to every registered listener, and only a flash-light
		// result opens a screen here; any other object type is ignored after the error check.
		if(obj instanceof CFG_FLASH_LIGHT){
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			bundle.putSerializable("flashLightInfo", (CFG_FLASH_LIGHT)obj);
			Fragment fragment = FlashlightConfigFragment.newInstance(this);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	@Override
	public void onSetExAlarmInputConfig(int nRet) {
		
	}

	@Override
	public void onSetNetAlarmInConfig(int nRet) {
		
	}

	@Override
	public void onSetNetMonitorAbortConfig(int nRet) {
		
	}

	@Override
	public void onSetMotionConfig(int nRet) {
		
	}

	@Override
	public void onSetShelterConfig(int nRet) {
		
	}

	/**
	 * 根据通道数和闪光灯能力移除不支持的配置项
	 */
	@Override
	public void onGetAlarmAbility(int nRet, int channelNum, boolean isFlashLightEnabled) {
		hindProgressDialog();
		if(nRet == 0){
			// For example, channelNum 0 gives hasChannel false, so the record row is removed
			// below.
			hasChannel = channelNum > 0;
			this.enabledFlag = isFlashLightEnabled;
			if(!keepFirst){
				// Removing from allItems hides the row only on later expansions; a row already
				// visible stays in visibleItems.
				allItems.remove(alarmItem);
			}
			if(!isFlashLightEnabled){
				allItems.remove(flashItem);
			}
			
			if(!hasChannel){
				// The record row is removed from both lists, so it disappears even if its group is
				// currently expanded.
				allItems.remove(recordItem);
				visibleItems.remove(recordItem);
			}
			adapter.notifyDataSetChanged();
		}else{
			// Passing true makes the confirm button leave this screen, because the menu cannot be
			// trimmed without the ability answer.
			showErrorDialog(ErrorMessages.getMessage(nRet, getActivity()), true);
		}
	}
	
	private void showErrorDialog(final String message, final boolean isFinish){
		// runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
		// dialog is always built on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked inside the runnable because the fragment may have been detached between
				// posting and running, and getActivity would then be null.
				if(!isAdded()) return;
				try{
					hindProgressDialog();
					new AlertDialog.Builder(getActivity())
								.setTitle(R.string.common_msg_title)
								.setMessage(message)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm, 
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// With isFinish false the dialog only closes; with true it
										// also pops the back stack.
										if(isFinish) goBack();
									}
								}).show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onEncodeConfigResult(int errorCode, CFG_ENCODE_INFO encodeConfig, EncodeConfig encodeConfigAllInfo, ImageEncodeConfig imgEncodeConfig) {
		Log.i("info", "onGetEncodeConfig-11");
		// The dialog is hidden on both paths, so it cannot remain after the fragment has left.
		if(!isAdded()){
			hindProgressDialog();
			return;
		}
			
		hindProgressDialog();
		if(errorCode != 0){
			// Only this one code gets the no-permission string before the generic message 20003;
			// every other nonzero code gets the generic message alone.
			if(errorCode == -2147483623){
				showToast(getString(R.string.common_msg_no_permission) 
						+ "," + ErrorMessages.getMessage(20003, getActivity()));
			}else {
				hindProgressDialog();
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
		}
		
		// Unlike the list variant below, this path opens the channel screen whatever errorCode
		// was, after any toast.
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", deviceId);
		Fragment fragment = ChannelConfigFragment.newInstance(TeleConfigListFragment.this);
		fragment.setArguments(bundle);
		addFragment(fragment);		
	}

	@Override
	public void onEncodeConfigListResult(int errorCode, CFG_ENCODE_INFO encodeConfig, EncodeConfig encodeConfigAllInfo, 
				  ImageEncodeConfig imgEncodeConfig, ArrayList<String> names) {
		Log.i("info", "onGetEncodeConfig-22");
		hindProgressDialog();
		if(!isAdded()){
			return;
		}
		
		// For this code nothing is opened; for other codes, including failures, the screen opens
		// with the channel names.
		if(errorCode == -2147483623){
			showToast(getString(R.string.common_msg_no_permission) 
					+ "," + ErrorMessages.getMessage(20003, getActivity()));
		}else{
			if(errorCode != 0){
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			// names is dereferenced, so the manager must pass a list, possibly empty, even on
			// failure.
			Log.i("info", "size:" + names.size());
			for(String name: names){
				Log.i("info", "name:" + name);
			}
			bundle.putStringArrayList("channelNames", names);
			Fragment fragment = ChannelConfigFragment.newInstance(TeleConfigListFragment.this);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	/**
	 * 录像计划
	 * com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanConfigFragment
	 */
	@Override
	public void onGetRecordConfig(int errorCode, CFG_RECORD_INFO record) {
		hindProgressDialog();
		if(!isAdded()) return;
		if(errorCode == -2147483623){
			showToast(getString(R.string.common_msg_no_permission) 
					+ "," + ErrorMessages.getMessage(20003, getActivity()));
		}else{
			// On a general failure the record is nulled, and RecordPlanConfigFragment receives a
			// null "recordPlan" to handle.
			if(errorCode != 0) {
				record = null;
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			// Stored as Serializable, so the child works on a copy made when arguments are saved,
			// not necessarily the same instance.
			bundle.putSerializable("recordPlan", record);
			Fragment fragment = new RecordPlanConfigFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}
	
	/**
	 * 动检
	 */
	@Override
	public void onGetMotionConfig(int errorCode, LoginHandle loginHandle, int currentChannel, CFG_MOTION_INFO motionDetectInfo) {
		hindProgressDialog();
		if(!isAdded()) return;
		if(errorCode == -2147483623){
			showToast(getString(R.string.common_msg_no_permission) 
					+ "," + ErrorMessages.getMessage(20003, getActivity()));
		}else{
			// The motion screen still opens on failure, with "motionDetect" null, so it must cope
			// with missing data.
			if(errorCode != 0){
				motionDetectInfo = null;
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			// loginHandle must be non-null even on failure, since dvrType is read from it.
			bundle.putInt("dvrType", loginHandle.dvrType );
			bundle.putBoolean("flashLightInfo", enabledFlag);
			bundle.putSerializable("motionDetect", motionDetectInfo);
			// The channel count from the callback is passed as "alarmChannels", the same key the
			// shelter path uses.
			bundle.putInt("alarmChannels", currentChannel); 
			Fragment fragment = new MotionDetectConfigFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	/**
	 * 遮挡
	 */
	@Override
	public void onGetShelterConfig(int errorCode, LoginHandle loginHandle, int channels, CFG_SHELTER_INFO coverConfigInfo) {
		hindProgressDialog();
		if(!isAdded()) return;
		if(errorCode == -2147483623){
			// Unlike the other callbacks, the no-permission case here shows the permission string
			// without the generic error message.
			showToast(getString(R.string.common_msg_no_permission));
		}else{
			if(errorCode != 0){
				coverConfigInfo = null;
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			bundle.putInt("dvrType", loginHandle.dvrType);
			// Uses the key "motionDetect" for the shelter data, so BlindDetectConfigFragment must
			// read it under that name.
			bundle.putSerializable("motionDetect", coverConfigInfo);
			bundle.putInt("alarmChannels", channels);
			Fragment fragment = new BlindDetectConfigFragment();
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	/**
	 * 报警配置
	 * com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmmotion.AlarmMotionFragment
	 */
	@Override
	public void onGetAlarmInConfig(int errorCode, LoginHandle loginHandle, Integer alarmCount, Integer outputCount, CFG_ALARMIN_INFO alarmMotionInfo) {
		hindProgressDialog();
		if(!isAdded()) return;
		// Here any error stops without opening a screen; the no-permission code is translated by
		// ErrorMessages itself rather than through the 20003 text.
		if(errorCode != 0){
			if(errorCode ==  -2147483623){
				showToast(ErrorMessages.getMessage(errorCode, getActivity()));
			}else{
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			bundle.putInt("dvrType", loginHandle.dvrType);
			// alarmCount and outputCount are unboxed, so on success they must be non-null or
			// putInt throws.
			bundle.putInt("alarmInCount", alarmCount);
			bundle.putInt("alarmOutCount", outputCount);
			bundle.putSerializable("alarmMotionInfo", alarmMotionInfo);
			// putSerializable autoboxes the boolean; the motion path stores the same key with
			// putBoolean.
			bundle.putSerializable("flashLightInfo", enabledFlag);
			Fragment fragment = AlarmMotionFragment.newInstance(this);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	@Override
	public void onSetRecordConfig(int nRet) {
		
	}

	/**
	 * com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.alarmoutside.AlarmIpcOutsideFragment
	 */
	@Override
	public void onGetExAlarmInputConfig(int errorCode, LoginHandle loginHandle, Integer alarmCount, Integer outputCount, CFG_EXALARMINPUT_INFO alamrNetInfo) {
		// The dialog is hidden before returning, so an early return does not leave it showing.
		if(!isAdded()) {
			hindProgressDialog();
			return;
		}
		hindProgressDialog();
		if(errorCode != 0){
			if(errorCode ==  -2147483623){
				showToast(ErrorMessages.getMessage(errorCode, getActivity()));
			}else{
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			bundle.putInt("dvrType", loginHandle.dvrType);
			bundle.putInt("alarmInCount", alarmCount);
			bundle.putInt("alarmOutCount", outputCount);
			bundle.putSerializable("alamrNetInfo", alamrNetInfo);
			bundle.putSerializable("flashLightInfo", enabledFlag);
			Fragment fragment = AlarmIpcOutsideFragment.newInstance(this);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}
	
	@Override
	public void onGetNetAlarmInConfig(int errorCode, LoginHandle loginHandle, Integer alarmCount, Integer outputCount, CFG_NETALARMIN_INFO alamrNetInfo) {
		// Follows the same pattern as the external-input callback but opens AlarmNetFragment with
		// CFG_NETALARMIN_INFO under "alamrNetInfo".
		if(!isAdded()) {
			hindProgressDialog();
			return;
		}
		hindProgressDialog();
		if(errorCode != 0){
			if(errorCode ==  -2147483623){
				showToast(ErrorMessages.getMessage(errorCode, getActivity()));
			}else{
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			bundle.putInt("dvrType", loginHandle.dvrType);
			bundle.putInt("alarmInCount", alarmCount);
			bundle.putInt("alarmOutCount", outputCount);
			bundle.putSerializable("alamrNetInfo", alamrNetInfo);
			bundle.putSerializable("flashLightInfo", enabledFlag);
			Fragment fragment = AlarmNetFragment.newInstance(this);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}
	
	/**
	 * IPC断线报警
	 */
	@Override
	public void onGetNetMonitorAbortConfig(int errorCode, LoginHandle loginHandle, Integer alarmCount, Integer outputCount, CFG_NET_MONITOR_ABORT_INFO alamrNetInfo) {
		// Same flow as the two callbacks above; success opens AlarmIpcOutlineFragment with the
		// abort config under "alamrNetInfo".
		if(!isAdded()) {
			hindProgressDialog();
			return;
		}
		hindProgressDialog();
		if(errorCode != 0){
			if(errorCode ==  -2147483623){
				showToast(ErrorMessages.getMessage(errorCode, getActivity()));
			}else{
				showToast(ErrorMessages.getMessage(20003, getActivity()));
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			bundle.putInt("dvrType", loginHandle.dvrType);
			bundle.putInt("alarmInCount", alarmCount);
			bundle.putInt("alarmOutCount", outputCount);
			bundle.putSerializable("alamrNetInfo", alamrNetInfo);
			bundle.putSerializable("flashLightInfo", enabledFlag);
			Fragment fragment = AlarmIpcOutlineFragment.newInstance(this);
			fragment.setArguments(bundle);
			addFragment(fragment);
		}
	}

	/**
	 * 加载配置项列表，并查询设备能力
	 */
	private void loadConfigItems() {
		// Shown before the lookup. It is hidden in onGetAlarmAbility, which runs only when the
		// device exists and the task is started.
		showProgressDialog(R.string.common_msg_connecting, false);
		deviceInfo  = DeviceManager.getInstance().getDeviceById(deviceId);
		if(deviceInfo != null){
			// Resets allItems so a rebuilt view does not duplicate rows; parseConfigItems adds the
			// top-level rows to visibleItems.
			allItems.clear();
			allItems.addAll(parseConfigItems());
			
			// Cleared first so an id absent from the XML leaves null, and the later
			// List.remove(null) then just returns false.
			alarmItem = null;
			flashItem = null;
			recordItem = null;
			Iterator<ListElement> iterator = allItems.iterator();
			while (iterator.hasNext()) {
				ListElement e = iterator.next();
				if(e.getId() == 21){
					alarmItem = e;
				}
				if(e.getId() == 22){
					flashItem = e;
				}
				if(e.getId() == 21){
					alarmItem = e;
				}
				if(e.getId() == 2){
					recordItem = e;
				}
			}
			
			// The task calls back onGetAlarmAbility, which hides the dialog and trims the lists.
			new AlarmAbilityTask(deviceInfo, this).execute(new String[0]);
		}
	}
	
	/**
	 * Builds rows with android.sax: the child listeners fill one shared scratch element, and the
	 * end-of-item listener copies it into a new ListElement. Because the scratch element is never
	 * reset, a tag missing from an item keeps the previous item's value.
	 */
	private List<ListElement> parseConfigItems() {
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		
		// This scratch object only holds values between tags; it is never put in the list itself.
		final ListElement current = new ListElement(0,0,"",true,true,0,"",0,false, 0,0, 0);
		item.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Copying is required, because adding current directly would make every row the
				// same object holding the last item's values.
				ListElement e = new ListElement(current.getId(), current.getNum(), 
												current.getName(), current.isHasParent(), current.isHasChild(), 
												current.getParentId(), current.getParentName(), 
												current.getLevel(), current.isExpanded(), current.getOnline(),current.getFavoriteValue(), current.getGroupId());
				// Top-level items (parent -1) are the only ones with hasChild true, so only they
				// start visible.
				if(e.isHasChild()){
					visibleItems.add(e);
				}
				items.add(e);
			}
		});
		
		Element id = item.getChild("id");
		id.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Integer.parseInt throws NumberFormatException on non-numeric text; that surfaces
				// through the catch below as a RuntimeException.
				current.setId(Integer.parseInt(body));
			}
		});
		
		Element num = item.getChild("num");
		num.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				current.setNum(Integer.parseInt(body));
			}
		});
		
		Element parent = item.getChild("parent");
		parent.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// For example, parent -1 gives a group at level 0, and parent 2 gives a child at
				// level 1 that is listed under the group with id 2.
				if(Integer.parseInt(body) == -1){
					current.setHasParent(false);
					current.setHasChild(true);
					current.setLevel(0);
				}else{
					current.setHasParent(true);
					current.setHasChild(false);
					current.setLevel(1);
				}
				// parentId is what onItemClick matches against a group's id when expanding.
				current.setParentId(Integer.parseInt(body));
			}
		});
		
		Element title = item.getChild("title");
		title.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// With a null type, the tag text must carry the resource type itself, such as a
				// "string/" prefix. An unknown name yields 0, and getString(0) then throws.
				int id = getResources().getIdentifier(body, null, getActivity().getPackageName());
				current.setName(getString(id));
			}
		});
		
		try {
			// Parses the whole raw resource in one pass; the listeners above run as each tag
			// closes.
			Xml.parse(getResources().openRawResource(R.raw.tele_config), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any parse or resource failure becomes unchecked and propagates out of onCreateView.
			throw new RuntimeException(e);
		}
		
		return items;
	}
	
	/**
	 * Renders visibleItems: groups as large text with an arrow, and children as indented smaller
	 * text.
	 */
	private class ChannelListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int expandIcon = R.drawable.cameralist_downopen_select;
		private int collapseIcon = R.drawable.cameralist_rightopen_select;
		
		public ChannelListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows visibleItems, so the list reflects expand, collapse and
			// removals only after notifyDataSetChanged.
			return visibleItems == null ? 0 : visibleItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; click handling reads visibleItems directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so every attribute changed for one row type is reset below before
			// the type-specific branch.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.idImage = (ImageView) convertView.findViewById(R.id.changel_id);
				holder.icon = (ImageView) convertView.findViewById(R.id.changel_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.changel_item_dname);
				holder.channelName = (TextView) convertView.findViewById(R.id.changel_item_cname);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.change_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			convertView.setVisibility(View.VISIBLE);
			int depth = visibleItems.get(position).getLevel();
			// Indents 35 pixels per level, so a group at level 0 gets 0 and a child at level 1
			// gets 35 before the child branch overrides it.
			holder.idImage.setPadding(depth * 35,
					holder.idImage.getPaddingTop(), 0,
					holder.idImage.getPaddingBottom());
			
			ListElement e = visibleItems.get(position);
			// These resets undo what the other row type set on a recycled view.
			holder.statusIcon.setVisibility(View.GONE);
			
			holder.channelName.setTextSize(13);
			holder.channelName.setTypeface(null, Typeface.NORMAL);
			holder.icon.setVisibility(View.GONE);
			convertView.setBackgroundResource(0);
			if (!e.isHasParent()) {
				convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.channelName.setVisibility(View.VISIBLE);
				holder.channelName.setText(e.getName());
				holder.channelName.setTextSize(18);
				holder.deviceName.setVisibility(View.GONE);
				holder.idImage.setVisibility(View.VISIBLE);
				// An expanded group shows the icon held in collapseIcon, and a collapsed one shows
				// the icon held in expandIcon.
				holder.idImage.setImageResource(e.isExpanded() ? collapseIcon : expandIcon);
			} else if (!e.isHasChild()){
				convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				// For a level-1 child, (1-1)*35 gives 0 padding; the arrow image is made invisible
				// but still takes up space.
				holder.idImage.setPadding((depth-1) * 35,
						holder.idImage.getPaddingTop(), 0,
						holder.idImage.getPaddingBottom());
				holder.idImage.setVisibility(View.INVISIBLE);

				holder.icon.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.icon);
				holder.deviceName.setVisibility(View.VISIBLE);
				holder.deviceName.setText(e.getName());
				holder.channelName.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView icon;
			ImageView idImage;
			ImageView statusIcon;
			TextView deviceName;
			TextView channelName;
		}
	}

	/**
	 * 点击分组时展开或收起，点击配置项时请求对应配置
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row from visibleItems, since positions index the shown rows, not allItems.
		selectedItem = visibleItems.get(position);
		if(!selectedItem.isHasChild()){
			// Each leaf id maps to one request. Its reply comes back through the matching callback
			// above, which opens the settings screen.
			switch (selectedItem.getId()) {
			case 11:
				showProgressDialog(R.string.common_msg_wait, false);
				// Motion, shelter and record requests pass this fragment as the callback directly;
				// the other managers reach it through the listeners registered in initData.
				MotionDetectConfig.getInstance().getMotionConfig(deviceInfo, 0, this);
				break;
			case 12:
				showProgressDialog(R.string.common_msg_wait, false);
				BlindDetectConfig.getInstance().requestShelterInfo(deviceInfo, 0, this);
				break;
			case 22:
				showProgressDialog(R.string.common_msg_wait, false);
				// A fresh CFG_FLASH_LIGHT is passed in to be filled, and the reply arrives in
				// onGetConfig.
				ConfigManager.getInstance().requestConfig(deviceInfo, 0, "FlashLight", new CFG_FLASH_LIGHT());
				break;
			case 23:
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmInConfigManager.getInstance().requestAlarmInConfig(deviceInfo, 0);
				break;
			case 24:
				showProgressDialog(R.string.common_msg_wait, false);
				ExAlarmInputConfigManager.getInstance().requestExAlarmInputConfig(deviceInfo, 0);
				break;
			case 25:
				showProgressDialog(R.string.common_msg_wait, false);
				NetAlarmInConfigManager.getInstance().requestNetAlarmInConfig(deviceInfo, 0);
				break;
			case 26:
				showProgressDialog(R.string.common_msg_wait, false);
				NetMonitorAbortConfigManager.getInstance().requestNetMonitorAbortConfig(deviceInfo, 0);
				break;
			case 31:
				showProgressDialog(R.string.common_msg_wait, false);
				EncodeConfigManager.getInstance().requestEncodeConfig(deviceInfo, 0);
				break;
			case 41:
				showProgressDialog(R.string.common_msg_wait, false);
				RecordConfigManager.getInstance().getRecordConfig(deviceInfo, 0, this);
				break;
			// Changing the password needs no device data first, so its screen opens at once
			// without a progress dialog.
			case 51: {
				Bundle bundle = new Bundle();
				bundle.putInt("deviceId", deviceId);
				ModifyPasswordFragment fragment = new ModifyPasswordFragment();
				fragment.setArguments(bundle);
				addFragment(fragment);
			}
			break;
			default:
				break;
			}
		}else {
			if(selectedItem.isExpanded()){
				selectedItem.setExpanded(false);
				ArrayList<ListElement> toRemove = new ArrayList<ListElement>();
				// Removes the rows after the group whose level is deeper than the group's,
				// stopping at the next row of the same or a shallower level. For example, a
				// level-0 group at position 2 with level-1 rows at 3 and 4 and a group at 5 loses
				// rows 3 and 4.
				for (int i = position + 1; i < visibleItems.size(); i++) {
					if (selectedItem.getLevel() < visibleItems.get(i).getLevel()) {
						toRemove.add(visibleItems.get(i));
					} else {
						break;
					}
				}
				visibleItems.removeAll(toRemove);
				adapter.notifyDataSetChanged();
			}else {
				selectedItem.setExpanded(true);
				if(!selectedItem.isHasParent()){
					// Walks allItems backwards and inserts each match at position+1, so children
					// keep their file order. For example, children A, B, C are inserted as C, then
					// B before C, then A before B.
					for (int i=allItems.size()-1; i>0; i--) {
						if(selectedItem.getId() == allItems.get(i).getParentId()){
							allItems.get(i).setExpanded(false);
							// Matches come from allItems, so rows removed by the ability callback
							// are no longer shown when a group is expanded.
							visibleItems.add(position + 1, allItems.get(i));
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
