/*
 * Searches the local network for devices through NetSDK and lets the user add one as a P2P
 * (serial) or IP device. onCreate posts startSearch after 300 ms, and startSearch posts this
 * Runnable. run() ticks once a second, restarting the SDK search every fifth tick and posting
 * message 2 on the tenth. The SDK calls invoke for each device found, and invoke records it in
 * searchResults. handleMessege(2) stops the search and rebuilds the adapter's device list from
 * that map. Picking a row enables "add", which shows the type chooser; its buttons open
 * DeviceEditFragment with type 0 or 3.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeviceNetSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CB_fSearchDevicesCB, Runnable {
	
	@InjectView(id = R.id.content_layout)
	private View mContentLayout;
	@InjectView(id = R.id.common_title)
	private CommonTitle mTitle;
	private PullToRefreshListView deviceListView;
	private DeviceOnlineAdapter deviceAdapter;
	private View searchOkLayout;
	private View searchErrorLayout;
	private View addDeviceTypeLayout;
	
	private TextView addDeviceButton;
	
	private int titleTheme = 0;
	
	/**
	 * Backing list of deviceAdapter; it is rebuilt from searchResults, so its order follows
	 * HashMap iteration, not discovery order.
	 */
	private List<OnlineDevice> devices = new ArrayList<OnlineDevice>();

	/**
	 * Keyed by serial number, or by IP when the serial is blank. Nothing here clears it, so
	 * devices from earlier searches stay listed after a refresh.
	 */
	private HashMap<String, DEVICE_NET_INFO_EX> searchResults = new HashMap<String, DEVICE_NET_INFO_EX>();
	
	/**
	 * 0 means no SDK search is running; every non-zero handle is stopped before being dropped.
	 */
	private long searchHandle = 0;
	/**
	 * Ticks of run() in the current search, reset to 0 by stopSearch.
	 */
	private int searchRound = 0;
	
	private void readArguments() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			titleTheme = bundle.getInt("titleTheme", 0);
		}
	}
	
	/**
	 * replace removes this fragment from the pane, whereas addRightFragment stacks the editor over
	 * it; both are undone by popping the back stack.
	 */
	private void replaceRightFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(DeviceNetSearchFragment.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	private void initViews(View view) {
		setupTitle();
		deviceListView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
		searchOkLayout = view.findViewById(R.id.search_ok_layout);
		searchErrorLayout = view.findViewById(R.id.search_error_layout);
		addDeviceTypeLayout = view.findViewById(R.id.add_device_type_layout);
		addDeviceButton = (TextView) view.findViewById(R.id.add_device);
		addDeviceButton.setOnClickListener(this);
		view.findViewById(R.id.search_refresh_btn).setOnClickListener(this);
		view.findViewById(R.id.type_p2p).setOnClickListener(this);
		view.findViewById(R.id.type_ip).setOnClickListener(this);
		deviceAdapter = new DeviceOnlineAdapter(getActivity(), devices);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
		// "add" stays disabled and half transparent until onItemClick selects a real row.
		addDeviceButton.setEnabled(false);
		addDeviceButton.setAlpha(0.5f);
	}

	private void showAddDeviceType() {
		Fragment fragment = new AddDeviceTypeFragment();
		fragment.setArguments(getArguments());
		replaceRightFragment(fragment);
	}
	
	private void addRightFragment(Fragment f) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.right_fragment, f);
		ft.addToBackStack(DeviceNetSearchFragment.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * The caller sets the view tag (0 for P2P, 3 for IP), and it becomes "type". The keys are
	 * written into this fragment's own argument Bundle, which is passed on, so they remain for
	 * later opens.
	 */
	private void openDeviceEdit(View view) {
		int tag = (Integer) view.getTag();
		BaseFragment f = new DeviceEditFragment();
		Bundle bundle = getArguments();
		bundle.putInt("type", tag);
		bundle.putString("editType", "add");
		f.setArguments(bundle);
		addRightFragment(f);
	}

	private void startSearch() {
		showProgressDialog(R.string.device_init_searching, false);
		searchOkLayout.setVisibility(View.GONE);
		searchErrorLayout.setVisibility(View.GONE);
		mHandler.post(this);
	}
	
	/**
	 * Clears the tick counter and any pending run() before stopping the SDK search, so no further
	 * tick can restart it.
	 */
	private void stopSearch() {
		hindProgressDialog();
		
		searchRound = 0;
		mHandler.removeCallbacks(this);
		if (0 != searchHandle) {
			INetSDK.StopSearchDevices(searchHandle);
			searchHandle = 0;
		}

	}
	
	private void setupTitle() {
		mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.device_net_search)));
		mTitle.setTheme(titleTheme);
		mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
		mTitle.setLeftVisibility(View.VISIBLE);
		// Same behaviour as the title_left_image case in onClick: it closes the type chooser if
		// shown, otherwise it replaces this pane with AddDeviceTypeFragment.
		mTitle.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				if (addDeviceTypeLayout.getVisibility() == View.VISIBLE) {
					searchErrorLayout.setVisibility(View.GONE);
					searchOkLayout.setVisibility(View.VISIBLE);
					addDeviceTypeLayout.setVisibility(View.GONE);
				} else {
					showAddDeviceType();
				}
			}
		});
		
		mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
		mTitle.setRightVisibility(View.INVISIBLE);
		// The request goes through the parent fragment, so the scan result (request 121) is
		// delivered there, not here; the icon is hidden in every theme below.
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				getParentFragment().startActivityForResult(intent, 121);
			}
		});
		
		switch (titleTheme) {
		case 0:
		case 1:
			mTitle.setRightVisibility(View.INVISIBLE);
			break;
		case 2:
		case 3:
			mTitle.setRightVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void handleMessege(Message message) {
		switch (message.what) {
			case 2:
				// Message 2 marks the end of a search; stopping first ensures no tick or SDK
				// search outlives the result.
				stopSearch();
				if (searchResults.size() == 0) {
					searchOkLayout.setVisibility(View.GONE);
					searchErrorLayout.setVisibility(View.VISIBLE);
				} else {
					searchOkLayout.setVisibility(View.VISIBLE);
					searchErrorLayout.setVisibility(View.GONE);
					devices.clear();
					for (Map.Entry<String, DEVICE_NET_INFO_EX> entry : searchResults.entrySet()) {
						OnlineDevice infoEx = new OnlineDevice();
						DEVICE_NET_INFO_EX netInfo = entry.getValue();
						String deviceName = DataUtils.bytesToString(netInfo.szSerialNo);
						String deviceIp = DataUtils.bytesToString(netInfo.szIP);
						// For entries stored under an IP key, the "serial number" is that IP and
						// the name is blank, so the P2P button will refuse them.
						infoEx.setSerialNumber(entry.getKey());
						infoEx.setName(deviceName);
						if (StringUtils.isNotBlank(deviceIp)) {
							String[] split = deviceIp.split("\\.");
							if (split.length == 4) {
								infoEx.setIp(deviceIp);
							}
						}
						devices.add(infoEx);
					}
					deviceAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void invoke(DEVICE_NET_INFO_EX deviceInfo) {
		String deviceName = DataUtils.bytesToString(deviceInfo.szSerialNo);
		String deviceIp = DataUtils.bytesToString(deviceInfo.szIP);
		Log.i("info", deviceName + "," + deviceIp);
		// Keyed by serial number; an entry with a valid IPv4 address replaces an earlier one
		if (StringUtils.isNotBlank(deviceName)) {
			if (searchResults.containsKey(deviceName)) {
				if (StringUtils.isNotBlank(deviceIp)) {
					String[] split = deviceIp.split("\\.");
					if (split.length == 4) {
						searchResults.put(deviceName, deviceInfo);
					}
				}
			} else {
				searchResults.put(deviceName, deviceInfo);
			}
		} else {
			if (StringUtils.isNotBlank(deviceIp)) {
				String[] split = deviceIp.split("\\.");
				if (split.length == 4) {
					searchResults.put(deviceIp, deviceInfo);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			if (addDeviceTypeLayout.getVisibility() == View.VISIBLE) {
				searchErrorLayout.setVisibility(View.GONE);
				searchOkLayout.setVisibility(View.VISIBLE);
				addDeviceTypeLayout.setVisibility(View.GONE);
			} else {
				showAddDeviceType();
			}
			break;
		case R.id.add_device:
			// -1 means no row is selected, so the type chooser opens only after a selection.
			if (deviceAdapter.getSelectedPosition() != -1) {
				searchErrorLayout.setVisibility(View.GONE);
				searchOkLayout.setVisibility(View.GONE);
				addDeviceTypeLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.search_refresh_btn:
			startSearch();
			break;
		case R.id.type_p2p:
			// This assumes a selection, which is only reachable from the chooser that the add
			// button opens after one is made.
			OnlineDevice deviceInfo = devices.get(deviceAdapter.getSelectedPosition());
			// P2P needs a serial number; IP-only devices get a toast instead.
			if (StringUtils.isBlank(deviceInfo.getName())) {
				showToast(R.string.online_search_ip);
				break;
			}
			v.setTag(0);
			// "deviceName" carries the serial for P2P and the IP for the IP type.
			getArguments().putString("deviceName", deviceInfo.getName());
			openDeviceEdit(v);
			break;
		case R.id.type_ip:
			OnlineDevice deviceInfo2 = devices.get(deviceAdapter.getSelectedPosition());
			if (StringUtils.isBlank(deviceInfo2.getIp())) {
				showToast(R.string.online_search_p2p);
				break;
			}
			v.setTag(3);
			getArguments().putString("deviceName", deviceInfo2.getIp());
			openDeviceEdit(v);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
		// Delays the first search by 300 ms; startSearch uses views that onCreateView has not yet
		// built.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startSearch();
			}
		}, 300);
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.net_search_device_type_list_layout, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class builds the view, and initViews needs the ids from the layout that
		// onCreateChildView supplies.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list position includes the pull-to-refresh header
		deviceAdapter.setSelectedPosition(position - 1);
		// Tapping the header gives position 0, so -1 here, and the add button stays disabled.
		if (deviceAdapter.getSelectedPosition() == -1) {
			addDeviceButton.setEnabled(false);
			addDeviceButton.setAlpha(0.5f);
		} else {
			addDeviceButton.setEnabled(true);
			addDeviceButton.setAlpha(1f);
		}
	}

	// Restarts the SDK search every 5 rounds; reports the result after 10 rounds
	@Override
	public void run() {
		// Ticks 0 and 5 (re)start the SDK search. Tick 10 also restarts it just before posting
		// message 2, and stopSearch stops that search. That makes 11 runs about 10 s apart from
		// first to last.
		if (searchRound % 5 == 0) {
			if (0 != searchHandle) {
				INetSDK.StopSearchDevices(searchHandle);
				searchHandle = 0;
			}
			searchHandle = INetSDK.StartSearchDevices(this);
		}
		
		if (searchRound == 10) {
			mHandler.obtainMessage(2).sendToTarget();
		} else {
			searchRound++;
			mHandler.postDelayed(this, 1 * 1000L);
		}
		
	}
	
}
