/*
 * Runs a tablet screen with a device list on the left and a detail panel on the right, and keeps
 * the two in sync. The list is read from CloudManager and wrapped in DeviceSelection items. Those
 * items are shared by the adapter, the highlight logic and the selectedIndex field. Row clicks,
 * the add, device-card and import action rows, handler messages and activity results each pick
 * which child fragment fills the right_fragment container. When a cloud account is logged in, the
 * import row becomes an account row whose popup offers password change or logout, and
 * pull-to-refresh then reloads cloud devices asynchronously through onCloudDevicesLoaded and the
 * handler. initData must run before initViews, because initViews reads the list, the adapter and
 * the preferences that initData sets up.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.init.InitEditFragment;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.pullListView.PullToRefreshListView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.buss.cloud.callback.CloudCallback;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.MessageEvent;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.logic.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManagerFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshListView.OnRefreshListener, CloudCallback {
	/**
	 * Returns null; the real layout is inflated in onCreateView, which this fragment overrides
	 * directly.
	 */
	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	private View rootView;
	private View addDeviceButton;
	private View qrCodeButton;
	private View importDeviceButton;
	private View importDeviceLine;
	private ImageView addDeviceIcon;
	private ImageView qrCodeIcon;
	private ImageView importIcon;
	private ImageView importArrow;
	private TextView importDesc;
	private TextView addDeviceDesc;
	private TextView qrCodeDesc;
	private PullToRefreshListView deviceListView;
	private DeviceListAdapter deviceAdapter;
	/**
	 * Rows in list order; the adapter reads this field on every call, so the refresh methods can
	 * replace the list object and then call notifyDataSetChanged.
	 */
	private List<DeviceSelection> deviceList;
	/**
	 * Mirrors whether a cloud account is logged in; updateDdnsHeader rewrites it, and
	 * refreshDdnsDevices only calls the cloud when it is true.
	 */
	private boolean ddnsAutoLogin = false;
	private SharedPreferences prefs;
	private String ddnsName;
	private String ddnsPassword;
	private int ddnsType;
	private PopupWindow popupWindow;
	/**
	 * Index into deviceList of the highlighted device, or -1 once showEmptyView has run.
	 */
	private int selectedIndex;

	private DeviceDeleter deviceController;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results can arrive after the fragment is hidden, and the header and list views are
			// not touched then.
			if (!DeviceManagerFragment.this.isVisible()) {
				return;
			}
			switch (msg.what) {
			// arg1 is treated as the index of the device that was removed; refreshAfterChange uses
			// it to choose the next device to show.
			case 38:
				int result = msg.arg1;
				refreshAfterChange(result);
				break;
			// Posted by onCloudDevicesLoaded: arg1 is the cloud result code and obj is whether the
			// returned list was non-empty.
			case 101:
				deviceListView.onRefreshComplete();
				switch (msg.arg1) {
				case 0:
					ddnsAutoLogin = true;
					updateDdnsHeader(ddnsAutoLogin);

					// The local list is only reloaded and re-selected when the cloud returned at
					// least one device.
					boolean refresh = ((Boolean) msg.obj).booleanValue();
					if (refresh) {
						refreshDeviceList(true);
					}
					showToast(R.string.ddns_dev_refresh);
					break;
				case 1:
					showToast(R.string.ddns_empty_dev);
					break;
				case 2:
					showPasswordError();
					break;
				case -1:
					showToast(R.string.common_msg_request_timeout);
				}
			}
		}
	};

	/**
	 * Account types 0 and 4 hide the modify-password entry, and every other type shows it; the
	 * popup is created first if it does not exist yet.
	 */
	private void showModifyPasswordButton(int state) {
		if (popupWindow == null) {
			initPopupWindow();

		}
		View contentView = popupWindow.getContentView();
		View modifyPasswordButton = contentView
				.findViewById(R.id.devicemanager_modifypassword_btn);
		switch (state) {
		default:
			modifyPasswordButton.setVisibility(View.VISIBLE);
			break;
		case 0:
		case 4:
			modifyPasswordButton.setVisibility(View.GONE);
		}
	}

	private void showRightFragment(Fragment fragment) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		// commitAllowingStateLoss lets the panel swap go through even after the activity state has
		// been saved, instead of throwing.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Finds and fills the three action rows, the sort control and the device list, then wires
	 * their listeners; it reads deviceList, deviceAdapter and prefs, so initData has to run first.
	 */
	private void initViews(View parent) {
		initTitleBar();
		this.addDeviceButton = parent.findViewById(R.id.devicemanager_adddevice_btn);
		this.addDeviceDesc = ((TextView) this.addDeviceButton.findViewById(R.id.device_item_desc));
		this.addDeviceIcon = ((ImageView) this.addDeviceButton.findViewById(R.id.device_icon));
		ImageView addDeviceArrow = (ImageView) this.addDeviceButton.findViewById(R.id.device_arrow);

		this.qrCodeButton = parent.findViewById(R.id.devicemanager_qrcode_btn);
		this.qrCodeDesc = ((TextView) this.qrCodeButton.findViewById(R.id.device_item_desc));
		this.qrCodeIcon = ((ImageView) this.qrCodeButton.findViewById(R.id.device_icon));
		// The action rows share one item layout, so each one hides or reuses its own device_arrow
		// view.
		View qrCodeArrow = this.qrCodeButton.findViewById(R.id.device_arrow);
		qrCodeArrow.setVisibility(View.GONE);

		this.importDeviceButton = parent.findViewById(R.id.devicemanager_inportdevice_btn);
		this.importDeviceLine = parent.findViewById(R.id.devicemanager_inportdevice_line);
		this.importDesc = ((TextView) this.importDeviceButton.findViewById(R.id.device_item_desc));
		this.importIcon = ((ImageView) this.importDeviceButton.findViewById(R.id.device_icon));
		this.importArrow = ((ImageView) this.importDeviceButton.findViewById(R.id.device_arrow));

		this.deviceListView = ((PullToRefreshListView) parent.findViewById(R.id.devicemanager_listview));

		this.addDeviceDesc.setText(R.string.dev_add_device);
		this.addDeviceIcon.setBackgroundResource(R.drawable.cameralist_addcamera);
		addDeviceArrow.setVisibility(View.GONE);

		this.qrCodeDesc.setText(R.string.dev_create_device_card);
		this.qrCodeIcon.setBackgroundResource(R.drawable.devicemanager_createdev_card);

		this.importArrow.setImageResource(R.drawable.device_body_logout);
		importArrow.setVisibility(View.GONE);

		View sortButton = parent.findViewById(R.id.devicemanager_sort_btn);
		((ImageView) sortButton.findViewById(R.id.device_icon)).setBackgroundResource(R.drawable.device_body_list_n);
		ImageView sortImgView = (ImageView) sortButton.findViewById(R.id.device_arrow);
		// Every row layout has a device_arrow id, so onClick checks this tag to tell the sort
		// toggle apart from other arrows.
		sortImgView.setTag("sort");
		sortImgView.setOnClickListener(this);

		// The sort control's selected state mirrors the stored preference: true shows the time
		// icon and false shows the name icon.
		boolean settingSort = PreferenceUtils.getSortConfig(getActivity());
		
		sortImgView.setSelected(settingSort);
		if (settingSort) {
			sortImgView.setImageResource(R.drawable.device_body_time_n);
		} else {
			sortImgView.setImageResource(R.drawable.device_body_name_n);
		}

		initPopupWindow();

		updateDdnsHeader(this.ddnsAutoLogin);

		this.addDeviceButton.setOnClickListener(this);
		this.qrCodeButton.setOnClickListener(this);
		this.importDeviceButton.setOnClickListener(this);

		this.deviceListView.setAdapter(this.deviceAdapter);
		this.deviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Drops a repeated tap on the same view that arrives too quickly.
						if (UIUtility.isFastDoubleClick(view.getId()))
							return;
						removeRightFragment();
						// List positions are one higher than deviceList indexes, hence position -
						// 1 here and in the long-click handler.
						DeviceInfo device = ((DeviceManagerFragment.DeviceSelection) DeviceManagerFragment.this.deviceList
								.get(position - 1)).device;
						Fragment setting = new DeviceSettingFragment();
						Bundle args = new Bundle();
						args.putInt("deviceId", device.getId());
						setting.setArguments(args);
						// selectDevice highlights the row and opens its DeviceSettingFragment in
						// the right panel.
						DeviceManagerFragment.this.selectDevice(position - 1);
						((DeviceManagerFragment.DeviceSelection) DeviceManagerFragment.this.deviceList
								.get(position - 1)).selected = false;
						DeviceManagerFragment.this.deviceAdapter
								.notifyDataSetChanged();
					}
				});
		this.deviceListView
				.setOnItemLongClickListener(DeviceManagerFragment.this);
		this.deviceListView
				.setonRefreshListener(DeviceManagerFragment.this);
		if (deviceList.size() > 0) {
			deviceListView.setHeaderDividersEnabled(true);
		} else {
			deviceListView.setHeaderDividersEnabled(false);
		}

		final View rightContainer = parent.findViewById(R.id.right_fragment);
		if (null != rightContainer && null != getActivity()) {
			// Posted so that it runs after layout, when the right container has a real size; its
			// width goes to setState and its height to setLastSelected.
			rightContainer.post(new Runnable() {
				@Override
				public void run() {
					int paddingLeft = rightContainer.getWidth();
					int paddingBottom = rightContainer.getHeight();
					((MainActivity) getActivity())
							.setLastSelected(paddingBottom);
					((MainActivity) getActivity()).setState(paddingLeft);

				}
			});

		}
	}

	/**
	 * Flips the stored sort flag and the icon together, then reloads the list while keeping the
	 * same device highlighted by id.
	 */
	private void toggleSortOrder(ImageView sortImgView) {
		boolean isDescendingOrder = sortImgView.isSelected();
		PreferenceUtils.saveSortConfig(getActivity(), !isDescendingOrder);
		
		sortImgView.setSelected(!isDescendingOrder);
		if (!isDescendingOrder) {
			 sortImgView.setImageResource(R.drawable.device_body_time_n);
		} else {
			 sortImgView.setImageResource(R.drawable.device_body_name_n);
		}
		reloadAndKeepSelection();
	}

	private void setViewsEnabled(boolean status, View... views) {
		for (View view : views) {
			view.setEnabled(status);
		}
	}

	/**
	 * Loads the device list and the stored cloud-account settings from the "dss_config"
	 * preferences, and creates the deleter that reports back through the handler.
	 */
	private void initData() {
		this.deviceController = new DeviceDeleter(getActivity(), this.handler);
		List<DeviceInfo> infos = CloudManager.getInstance().getDeviceList(0, getActivity());

		this.deviceList = DeviceSelection.wrapDevices(infos);
		this.deviceAdapter = new DeviceListAdapter(getActivity());

		this.prefs = getActivity()
				.getSharedPreferences("dss_config", 0);
		this.ddnsName = this.prefs.getString("ddnsName", "");
		this.ddnsPassword = this.prefs.getString("ddnsPassword", "");
		this.ddnsType = this.prefs.getInt("ddnsType", 0);
		this.ddnsAutoLogin = this.prefs.getBoolean("ddnsAutoLogin", false);
	}

	/**
	 * Highlights first, which also shows the empty panel when the list is empty; an index out of
	 * range then stops before any settings fragment is opened.
	 */
	private void selectDevice(int index) {
		highlightDevice(index);
		if (index < 0 || index >= deviceList.size()) {
			return;
		}

		DeviceInfo device = ((DeviceManagerFragment.DeviceSelection) this.deviceList
				.get(index)).device;
		Fragment setting = new DeviceSettingFragment();
		Bundle args = new Bundle();
		args.putInt("deviceId", device.getId());
		setting.setArguments(args);
		showRightFragment(setting);
	}

	/**
	 * Disables the clicked row to mark it active, re-enables the other two, and clears the device
	 * highlight because the right panel no longer shows a device.
	 */
	private void showAddDeviceType(View clickView) {
		setViewsEnabled(false, new View[] { this.addDeviceButton });
		setViewsEnabled(true, new View[] { this.importDeviceButton,
				this.qrCodeButton });
		enableAllItems();
		AddDeviceTypeFragment addType = new AddDeviceTypeFragment();
		Bundle args = new Bundle();
		args.putInt("titleTheme", 0);
		addType.setArguments(args);
		showRightFragment(addType);
	}

	/**
	 * Re-reads the list and chooses the device to highlight: the current device from DeviceManager
	 * if it matches by id, otherwise selectedIndex clamped to 0 (for example -1 becomes 0). If a
	 * current device exists but is not found, index stays 0. selectDefault true also opens its
	 * settings; false only highlights it.
	 */
	private void refreshDeviceList(boolean selectDefault) {
		if (deviceList != null) {
			deviceList.clear();
			List<DeviceInfo> infos = CloudManager.getInstance().getDeviceList(0,
					getActivity());
			deviceList = DeviceSelection.wrapDevices(infos);
		}
		if (deviceList != null && deviceList.size() == 0) {
			deviceListView.setHeaderDividersEnabled(false);
		} else {
			deviceListView.setHeaderDividersEnabled(true);
		}

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
		// 默认选中正在监视的设备
		if (deviceList == null || deviceList.size() <= 0) {
			return;
		}
		DeviceInfo currentDevice = DeviceManager.getInstance().getCurrentDevice();
		int index = 0;
		if (currentDevice != null) {
			for (DeviceSelection deviceSelection : deviceList) {
				if (deviceSelection.device.getId() == currentDevice
						.getId()) {
					index = deviceList.indexOf(deviceSelection);
					break;
				}

			}
		} else {

			index = Math.max(selectedIndex, 0);
		}

		if (selectDefault) {
			selectDevice(index);
		} else {
			highlightDevice(index);
		}
	}

	private void initTitleBar() {
		View titleView = getActivity()
				.findViewById(R.id.title_layout);
		((ImageView) titleView.findViewById(R.id.title_right))
				.setVisibility(4);
		((ImageView) titleView.findViewById(R.id.title_right_ex))
				.setVisibility(4);
		((TextView) titleView.findViewById(R.id.title_center))
				.setText(R.string.fun_dev_manage);
	}

	/**
	 * Highlighting works in reverse: every row is set selected = true, which the adapter renders
	 * as enabled, and only the target row is set false. An empty list switches to the empty panel,
	 * and an out-of-range index changes nothing.
	 */
	private void highlightDevice(int index) {
		if (deviceList.size() == 0) {
			showEmptyView();
		} else if (index >= deviceList.size() || index < 0) {
			return;
		} else {

			setViewsEnabled(true, new View[] { this.addDeviceButton,
					this.importDeviceButton, this.qrCodeButton });
			for (DeviceSelection deviceSelection : deviceList) {
				deviceSelection.selected = true;
			}
			deviceList.get(index).selected = false;
			if (deviceAdapter != null) {
				deviceAdapter.notifyDataSetChanged();
			}
			selectedIndex = index;
			// Scrolls the list so the highlighted row is visible.
			deviceListView.setSelection(selectedIndex);
		}
	}

	private void showDeviceCard(View clickView) {
		setViewsEnabled(false, new View[] { this.qrCodeButton });
		setViewsEnabled(true, new View[] { this.addDeviceButton,
				this.importDeviceButton });
		enableAllItems();

		Fragment cardFragment = new DeviceCardFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleTheme", 0);
		cardFragment.setArguments(bundle);
		showRightFragment(cardFragment);
	}

	/**
	 * true turns the import row into an account row: it shows the stored account name and the
	 * arrow, and onClick reads that arrow to open the account popup. false restores the import
	 * icon and text but also hides the row and its divider line.
	 */
	private void updateDdnsHeader(boolean status) {
		if (status) {
			String userName = this.prefs.getString("ddnsName", "");

			this.importIcon
					.setBackgroundResource(R.drawable.devicemanager_username);
			this.importDesc.setText(userName);

			this.importArrow.setVisibility(View.VISIBLE);
			this.ddnsAutoLogin = true;
			importDeviceButton.setVisibility(View.VISIBLE);
			importDeviceLine.setVisibility(View.VISIBLE);
		} else {
			this.importIcon
					.setBackgroundResource(R.drawable.devicemanager_importdev);
			this.importDesc.setText(getString(R.string.dev_import_cloud_dev));

			this.importArrow.setVisibility(View.GONE);
			this.ddnsAutoLogin = false;
			importDeviceButton.setVisibility(View.GONE);
			importDeviceLine.setVisibility(View.GONE);
		}
	}

	private void initPopupWindow() {
		int width = getResources().getDimensionPixelOffset(
				R.dimen.popup_cloud_account_setting_width);
		int height = getResources().getDimensionPixelOffset(
				R.dimen.popup_cloud_account_setting_height);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.device_manager_import_setting_layout, null);
		this.popupWindow = new PopupWindow(contentView, width, height);
		this.popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that taps outside the popup can dismiss it.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Pairs with showPopupBg in showImportPopup, so the dimmed background goes away
				// however the popup is closed.
				MainActivity.getInstance().hidePopupBg();
			}
		});

		View modifyPasswordButton = contentView.findViewById(R.id.devicemanager_modifypassword_btn);
		View logoutButton = contentView.findViewById(R.id.devicemanager_logout_btn);

		modifyPasswordButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	public void onClick(View view) {
		if (UIUtility.isFastDoubleClick(view.getId())) {
			return;
		}
		switch (view.getId()) {
		case R.id.devicemanager_adddevice_btn:
			removeRightFragment();
			showAddDeviceType(view);
			break;
		case R.id.devicemanager_inportdevice_btn:
			// A visible arrow means an account is logged in, so the popup opens; otherwise the
			// cloud import panel opens.
			if (this.importArrow.getVisibility() == View.VISIBLE) {
				showImportPopup(view);
			} else {
				removeRightFragment();
				showImportCloud(view);
			}
			break;
		case R.id.devicemanager_qrcode_btn:
			removeRightFragment();
			showDeviceCard(view);
			break;
		case R.id.devicemanager_modifypassword_btn:
			openDdnsSite();
			break;
		case R.id.devicemanager_logout_btn:
			logoutDdns();
			break;
		case R.id.device_arrow:
			if ("sort".equals(view.getTag())) {
				toggleSortOrder((ImageView) view);
			}
			break;
		}
	}

	/**
	 * Passes the row's DeviceInfo and its index to the deleter; index must be a valid deviceList
	 * index, because getItem reads the list directly.
	 */
	private void showDeviceOptions(int index) {
		if (this.deviceController != null) {
			DeviceInfo device = (DeviceInfo) this.deviceAdapter
					.getItem(index);
			this.deviceController.deleteDevice(device, index);
		}
	}

	private void showImportCloud(View clickView) {
		setViewsEnabled(false, new View[] { this.importDeviceButton });
		setViewsEnabled(true, new View[] { this.addDeviceButton,
				this.qrCodeButton });
		enableAllItems();
		DeviceImportCloudFragment importCloud = new DeviceImportCloudFragment();
		importCloud.setArguments(new Bundle());
		showRightFragment(importCloud);
	}

	/**
	 * Shows the account popup just to the right of the clicked row and centred on it vertically.
	 * For example, a row whose screen top is 300 with height 60 and a popup of height 200 gives y
	 * = 300 - (200 - 60) / 2 = 230. Gravity 0 means the x and y values are used as given.
	 */
	private void showImportPopup(View clickView) {
		int currentDdnsType = this.ddnsType;
		showModifyPasswordButton(currentDdnsType);

		int[] location = new int[2];
		clickView.getLocationOnScreen(location);
		int height = getResources().getDimensionPixelOffset(
				R.dimen.popup_cloud_account_setting_height);
		int x = clickView.getRight() + 5;
		int y = location[1] - (height - clickView.getHeight()) / 2;
		this.popupWindow.showAtLocation(this.rootView, 0, x, y);

		MainActivity mainActivity = MainActivity.getInstance();
		mainActivity.showPopupBg();
	}

	/**
	 * Opens the settings of the first device; an empty list returns without changing the panel.
	 */
	private void selectFirstDevice() {
		if (deviceList.size() == 0)
			return;
		DeviceInfo device = ((DeviceManagerFragment.DeviceSelection) this.deviceList
				.get(0)).device;
		Fragment setting_Fragment = new DeviceSettingFragment();
		Bundle args = new Bundle();
		args.putInt("deviceId", device.getId());
		setting_Fragment.setArguments(args);
		selectDevice(0);
	}

	/**
	 * Re-reads the list after a change such as a deletion, then shows the device chosen by
	 * resolveDeviceItem, or the empty panel when nothing remains.
	 */
	private void refreshAfterChange(int lastSelectedDevicePos) {
		if (deviceList != null) {
			deviceList.clear();
			List<DeviceInfo> infos = CloudManager.getInstance().getDeviceList(0, getActivity());
			deviceList = DeviceSelection.wrapDevices(infos);
		}
		if (deviceList.size() == 0) {
			deviceListView.setHeaderDividersEnabled(false);
		} else {
			deviceListView.setHeaderDividersEnabled(true);
		}

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}

		DeviceSelection nextSelectedDevice = resolveDeviceItem(lastSelectedDevicePos);
		if (nextSelectedDevice == null) {
			showEmptyView();
		} else {
			DeviceInfo nextDevice = nextSelectedDevice.device;
			Fragment setting = new DeviceSettingFragment();
			Bundle args = new Bundle();
			args.putInt("deviceId", nextDevice.getId());
			setting.setArguments(args);
			selectDevice(deviceList.indexOf(nextSelectedDevice));
		}
	}

	// Picks the device to select after the one at removedPos was removed.
	private DeviceSelection resolveDeviceItem(int removedPos) {
		DeviceSelection resolveDevice = null;
		// Worked cases, checked against the freshly reloaded list: if removed equals selected, the
		// same index now holds the next device, or the last one if the end was removed (5 items,
		// index 4 removed, gives index 3). If removed is after selected, the selection stays. If
		// removed is before selected, the selection shifts down by one (selected 3, removed 1,
		// gives 2).
		if (deviceList == null || deviceList.size() == 0) {
			selectedIndex = -1;
		} else if (removedPos == selectedIndex) {
			if (deviceList.size() > removedPos) {
				resolveDevice = deviceList.get(removedPos);
			} else {
				resolveDevice = deviceList.get(deviceList.size() - 1);
			}
		} else if (removedPos > selectedIndex) {
			resolveDevice = deviceList.get(selectedIndex);
		} else if (removedPos < selectedIndex) {
			selectedIndex--;
			resolveDevice = deviceList.get(selectedIndex);
		}
		return resolveDevice;

	}

	/**
	 * Resets the selection to none and re-enables all three action rows, so every entry point is
	 * available while the list is empty.
	 */
	private void showEmptyView() {
		selectedIndex = -1;
		setViewsEnabled(true, new View[] { this.addDeviceButton,
				this.importDeviceButton, this.qrCodeButton });
		showRightFragment(new DeviceEmptyFragment());
	}

	/**
	 * Confirming the dialog logs out of the cloud account and switches to the import panel so the
	 * user can log in again.
	 */
	private void showPasswordError() {
		showConfirmAndCancelDialog(getActivity(), R.string.common_msg_pwd_modify_login_error, new CommonAlertDialog.OnDialogClickListener() {

			@Override
			public void onClick(CommonAlertDialog dialog, int which) {
				DeviceManagerFragment.this.logoutDdns();
				DeviceManagerFragment.this.showImportCloud(importDeviceButton);
			}
		});

	}

	/**
	 * Marks every row as enabled so that no device looks highlighted, while an action panel
	 * occupies the right side.
	 */
	private void enableAllItems() {
		if (deviceList == null || deviceList.size() == 0) {
			return;
		}
		for (DeviceSelection deviceSelection : deviceList) {
			deviceSelection.selected = true;
		}

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the fragment's deviceList field directly, not a copy, so it always reflects the latest
	 * list the fragment assigned.
	 */
	class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DeviceListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return DeviceManagerFragment.this.deviceList.size();
		}

		public Object getItem(int position) {
			return ((DeviceManagerFragment.DeviceSelection) DeviceManagerFragment.this.deviceList
					.get(position)).device;
		}

		/**
		 * Every row reports id 0; rows are addressed by position only.
		 */
		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.device_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.itemLayout = convertView
						.findViewById(R.id.device_item_layout);
				viewHolder.descText = ((TextView) convertView
						.findViewById(R.id.device_item_desc));
				viewHolder.icon = ((ImageView) convertView
						.findViewById(R.id.device_icon));
				viewHolder.arrow = ((ImageView) convertView
						.findViewById(R.id.device_arrow));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DeviceInfo device = ((DeviceManagerFragment.DeviceSelection) DeviceManagerFragment.this.deviceList
					.get(position)).device;
			// The arrow is hidden on every device row, and a device with no address gets the error
			// icon.
			viewHolder.descText.setText(device.getName());
			viewHolder.arrow.setVisibility(View.GONE);
			if (device.getAddress() == null) {
				viewHolder.icon
						.setBackgroundResource(R.drawable.devicemanager_device_error);
			} else {
				viewHolder.icon
						.setBackgroundResource(R.drawable.devicemanager_device);
			}
			// The item's selected flag drives the enabled state of the text, the icon and the
			// layout; the highlighted row is the one with the flag false.
			boolean selected = ((DeviceManagerFragment.DeviceSelection) DeviceManagerFragment.this.deviceList
					.get(position)).selected;
			viewHolder.descText.setEnabled(selected);
			viewHolder.icon.setEnabled(selected);
			viewHolder.itemLayout.setEnabled(selected);
			return convertView;
		}

		class ViewHolder {
			View itemLayout;
			TextView descText;
			ImageView icon;
			ImageView arrow;

			ViewHolder() {
			}
		}
	}

	/**
	 * Re-reads the list and updates the dividers and the adapter, but leaves the selection and the
	 * right panel unchanged.
	 */
	private void reloadDevices() {
		if (deviceList != null) {
			deviceList.clear();
			List<DeviceInfo> infos = CloudManager.getInstance().getDeviceList(0, getActivity());
			deviceList = DeviceSelection.wrapDevices(infos);
		}
		if (deviceList != null && deviceList.size() == 0) {
			deviceListView.setHeaderDividersEnabled(false);
		} else {
			deviceListView.setHeaderDividersEnabled(true);
		}

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Remembers the highlighted device before reloading, so it can be found again by id at its
	 * possibly new position.
	 */
	private void reloadAndKeepSelection() {
		DeviceSelection currentDevice = null;
		if (deviceList != null && selectedIndex >= 0 && selectedIndex < deviceList.size()) {
			currentDevice = deviceList.get(selectedIndex);
		}
		if (deviceList != null) {
			deviceList.clear();
			List<DeviceInfo> infos = CloudManager.getInstance().getDeviceList(0, getActivity());
			deviceList = DeviceSelection.wrapDevices(infos);
		}
		if (deviceList.size() == 0) {
			deviceListView.setHeaderDividersEnabled(false);
		} else {
			deviceListView.setHeaderDividersEnabled(true);
		}

		// The highlight is only restored while all three action rows are enabled, meaning no
		// action panel is active. If the device is no longer found, every row stays enabled and
		// selectedIndex keeps its old number.
		if (addDeviceButton.isEnabled() && importDeviceButton.isEnabled()
				&& qrCodeButton.isEnabled() && deviceList.size() != 0
				&& currentDevice != null) {
			for (DeviceSelection device : deviceList) {
				device.selected = true;
				if (device.device.getId() == currentDevice.device
						.getId()) {
					device.selected = false;
					selectedIndex = deviceList.indexOf(device);
				}
			}
		}
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
		deviceListView.setSelection(selectedIndex);
	}

	/**
	 * Swaps the DeviceInfo at selectedIndex for the instance DeviceManager now holds for the same
	 * id, so the row shows fresh data; selectedIndex must be a valid index.
	 */
	private void updateSelectedDevice() {
		if (deviceList != null && deviceAdapter != null) {
			DeviceSelection deviceSelection = deviceList.get(selectedIndex);
			if (deviceSelection != null) {
				deviceSelection.device = DeviceManager.getInstance().getDeviceById(
						deviceSelection.device.getId());
				deviceAdapter.notifyDataSetChanged();
				deviceListView.setSelection(selectedIndex);
			}
		}
	}

	/**
	 * Re-reads the list and highlights the device DeviceManager reports as current; it needs that
	 * device to be non-null and present in the list, because the match is dereferenced afterwards.
	 */
	private void selectLoggedInDevice() {

		setViewsEnabled(true, new View[] { this.addDeviceButton,
				this.importDeviceButton, this.qrCodeButton });
		if (deviceList != null) {
			deviceList.clear();
			List<DeviceInfo> infos = CloudManager.getInstance().getDeviceList(0, getActivity());
			deviceList = DeviceSelection.wrapDevices(infos);
		}

		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
		if (deviceList != null && deviceList.size() > 0) {
			DeviceSelection selected = null;
			DeviceInfo currentDevice = DeviceManager.getInstance().getCurrentDevice();
			for (DeviceSelection deviceSelection : deviceList) {
				deviceSelection.selected = true;
				if (deviceSelection.device.getId() == currentDevice
						.getId()) {
					selectedIndex = deviceList.indexOf(deviceSelection);
					selected = deviceSelection;
				}
			}
			selected.selected = false;
			if (deviceAdapter != null) {
				deviceAdapter.notifyDataSetChanged();
			}
			deviceListView.setSelection(selectedIndex);
		}
	}

	private void openDdnsSite() {
		if (this.popupWindow != null) {
			if (this.popupWindow.isShowing())
				this.popupWindow.dismiss();
		}
		String url = "http://www.account-portal.example";
		// Chooses the portal address from the account type: 1 and 2 each set one address, and any
		// other type keeps the default.
		switch (this.ddnsType) {
		case 1:
			url = "http://www.fast-portal.example";
			break;
		case 2:
			url = "http://www.account-portal.example";
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_uri = Uri.parse(url);
		intent.setData(content_uri);
		startActivity(intent);
	}

	/**
	 * Clears the stored password and the auto-login flag but keeps the account name; commit writes
	 * them synchronously before the header switches to its logged-out form.
	 */
	private void logoutDdns() {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("ddnsPassword", "");
		editor.putBoolean("ddnsAutoLogin", false);
		editor.commit();
		updateDdnsHeader(false);
		if (this.popupWindow != null) {
			if (this.popupWindow.isShowing())
				this.popupWindow.dismiss();
		}
	}

	private void refreshDdnsDevices() {
		// Without a logged-in account there is nothing to fetch, so the pull indicator is ended
		// right away; otherwise this fragment receives the result in onCloudDevicesLoaded.
		if (this.ddnsAutoLogin) {
			CloudManager.getInstance().refreshCloudDevices(getActivity(), this.ddnsName,
					this.ddnsPassword, this.ddnsType, this.ddnsAutoLogin, this);
		} else {
			showToast(R.string.ddns_dev_refresh);
			deviceListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		refreshDdnsDevices();
	}

	@Override
	public void onCloudDevicesLoaded(int result, List<DeviceInfo> list) {
		if (isVisible()) {
			Message msg = new Message();
			msg.obj = Boolean.valueOf(list.size() > 0);
			msg.what = 101;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Dismisses any open spinner, removes whatever fills the right panel and pops the child back
	 * stack before a new panel is shown.
	 */
	private void removeRightFragment() {
		if (CommonSpinnerFragment.instance != null)
			CommonSpinnerFragment.instance.dismiss();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(getChildFragmentManager().findFragmentById(R.id.right_fragment));
		ft.commitAllowingStateLoss();
		getChildFragmentManager().popBackStack();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup's position was computed from the old layout, so it is closed when the
		// configuration changes.
		if (this.popupWindow != null && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.device_manager_fragment_layout,
				container, false);

		// The order matters: data first, then views, then the first selection or the empty panel.
		initData();
		initViews(rootView);
		if (deviceList.size() == 0) {
			showEmptyView();
		} else {
			selectFirstDevice();
		}
		return rootView;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (this.deviceController != null) {
			showDeviceOptions(position - 1);
		}
		// Returning true consumes the long press, so the item click listener does not also fire.
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from startCaptureActivity, and -1 is RESULT_OK; the scan extras are
		// passed on to an InitEditFragment.
		if ((requestCode == 100) && (resultCode == -1)) {
			Fragment initFragment = new InitEditFragment();
			initFragment.setArguments(data.getExtras());
			showRightFragment(initFragment);
		}

		// The branches below switch on resultCode: 101 delivers a scan result, and 108 forwards
		// message 14 to the current right-panel fragment.
		switch (resultCode) {
		case 101:
			FragmentManager fm;
			// With request 101 the scanned text is handed to an open DeviceEditFragment; any other
			// request imports devices from the scanned text.
			if (requestCode == 101) {
				fm = getChildFragmentManager();
				Fragment fragment = fm.findFragmentById(R.id.right_fragment);
				if ((fragment != null)
						&& ((fragment instanceof DeviceEditFragment))) {
					String str = data.getStringExtra("request");
					((DeviceEditFragment) fragment).setSerialNumber(str);
				}
			} else {
				String scanResult = data.getExtras().getString("request");

				Log.i("info", "scanResult 2 =" + scanResult);
				List<Integer> resultList = CloudManager.getInstance().importDevices(scanResult,
						0);
				// Result codes -11 and -12 each show their own toast, and the list is refreshed
				// whenever the result list is non-empty.
				if (!resultList.isEmpty()) {
					if (resultList.contains(-11))
						showToast(R.string.capture_module_error);
					else if (resultList.contains(-12)) {
						showToast("Scan failed!");
					}
					refreshDeviceList(true);
				}
			}
			break;
		case 108:
			fm = getChildFragmentManager();
			BaseFragment baseFragment = (BaseFragment) fm
					.findFragmentById(R.id.right_fragment);
			if (baseFragment != null) {
				Message msg = new Message();
				msg.what = 14;
				baseFragment.handleMessege(msg);
			}
			break;
		}
	}

	/**
	 * Delivered on the main thread, so reloadDevices can touch the views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onMessageEvent(MessageEvent messageEvent) {
		super.onMessageEvent(messageEvent);
		if (messageEvent instanceof DeviceMessageEvent) {
			reloadDevices();
		}
	}

	/**
	 * Starts the scanner with request code 100, which onActivityResult maps to an
	 * InitEditFragment; the two flags travel in the extras.
	 */
	public void startCaptureActivity(boolean isWifi) {
		Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromInit", true);
		bundle.putBoolean("isWifi", isWifi);
		openCameraIntent.putExtras(bundle);

		startActivityForResult(openCameraIntent, 100);
	}

	@Override
	public void handleMessege(Message msg) {
		FragmentManager fm;
		BaseFragment baseFragment;
		Bundle data = msg.getData();
		switch (msg.what) {
		// A cloud account has just logged in: the header is switched to the account row, and the
		// account name, type and password from the message are kept for later refreshes.
		case 6:
			this.updateDdnsHeader(true);
			if (null != data) {
				this.ddnsName = data.getString("cloudAccount");
				this.ddnsType = data.getInt("cloudAccountType");
				this.ddnsPassword = data.getString("cloudPas");
			}
			break;
		case 7:
			int index = this.selectedIndex;
			showDeviceOptions(index);
			break;

		// These codes are meant for the right-panel fragment; they are copied with the same what
		// and data and passed on, so that panel must be a non-null BaseFragment.
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 24:
		case 25:
		case 26:
		case 30:
		case 1001:
		case 1002:
		case 1003:
			fm = this.getChildFragmentManager();
			baseFragment = (BaseFragment) fm.findFragmentById(R.id.right_fragment);
			Message message = new Message();
			message.what = msg.what;
			message.setData(data);
			baseFragment.handleMessege(message);
			break;
		case 8:
			selectDevice(this.selectedIndex);
			break;
		case 27:
			// 27 reloads and opens the chosen device's settings, while 1005 below reloads and only
			// highlights it.
			refreshDeviceList(true);
			break;
		case 28:
			selectLoggedInDevice();
			break;
		case 29:
			updateSelectedDevice();
			break;
		case 1005:
			refreshDeviceList(false);
			break;
		}
	}

	/**
	 * Pairs a device with its row flag; true renders the row enabled, and false marks the one
	 * highlighted device.
	 */
	static class DeviceSelection {
		public DeviceInfo device;
		public boolean selected = false;

		public DeviceSelection(boolean selected, DeviceInfo device) {
			this.selected = selected;
			this.device = device;
		}

		/**
		 * Wraps each device with selected = true, so a freshly loaded list has no highlighted row
		 * until highlightDevice or a later step picks one.
		 */
		public static List<DeviceSelection> wrapDevices(
				List<DeviceInfo> infos) {
			List<DeviceSelection> selections = new ArrayList<DeviceSelection>();
			for (DeviceInfo deviceInfo : infos) {
				selections.add(new DeviceSelection(true, deviceInfo));
			}
			return selections;
		}

	}
}
