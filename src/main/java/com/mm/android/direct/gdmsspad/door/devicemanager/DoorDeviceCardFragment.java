/*
 * Shows a checklist of the devices returned by CloudManager.getDeviceList(1, ...) and turns the
 * checked ones into an encoded string that QRCodeActivity receives. onCreate must run loadDevices
 * before onCreateView, because setupList builds the adapter from deviceItems. Rows are toggled one
 * at a time or all at once through the title's right button, and the confirm view is enabled only
 * while something is checked. The devices and deviceItems lists are built in the same order, so
 * adapter positions index devices directly. The device type buttons open DoorDeviceDetailFragment
 * in the right_fragment container in add mode.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.data.DeviceInfo;
import com.mm.android.direct.gdmsspad.deviceManager.QRCodeActivity;
import com.mm.android.direct.gdmsspad.deviceManager.SelectableItem;
import com.mm.android.direct.gdmsspad.spinner.DeviceAdapter;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceCardFragment extends BaseFragment {
	@InjectView(value = R.id.parent)
	private RelativeLayout mRootView;
	@InjectView(value = R.id.common_title)
	private CommonTitle mTitle;
	@InjectView(value = R.id.confirm_parent)
	private View mConfirm;
	@InjectView(value = R.id.title_right)
	private View mTitleRightBtn;
	@InjectView(value = R.id.content_layout)
	private View mContentLayout;

	/**
	 * Read from the "titleTheme" argument; setupTitle clears the content background for 0 or 1,
	 * sets the popup form background for 2 or 3, and leaves it unchanged for any other value.
	 */
	private int titleTheme = 0;

	@InjectView(value = R.id.common_list)
	private ListView mListView;
	private DeviceAdapter adapter;
	private List<DeviceInfo> devices;
	/**
	 * Built one item per DeviceInfo in the same order as devices, so index i in both lists refers
	 * to the same device.
	 */
	private List<SelectableItem> deviceItems;

	private void loadDevices() {
		Bundle bd = getArguments();
		// Without arguments both lists stay null and titleTheme keeps 0.
		if (bd != null) {
			titleTheme = bd.getInt("titleTheme", 0);
			devices = CloudManager.getInstance().getDeviceList(1, getActivity());
			deviceItems = new ArrayList<SelectableItem>();
			for (DeviceInfo info : devices) {
				SelectableItem item = new SelectableItem(info.getId(),
						info.getName());
				deviceItems.add(item);
			}
		}
	}

	@Override
	public void handleMessege(Message msg) {
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_sectitle_list_btn_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so deviceItems is ready when setupList hands it to
		// DeviceAdapter.
		loadDevices();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setupList(view);
		return view;
	}

	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.right_fragment, fragment);
		// Adding to the back stack lets Back return to this device list.
		transaction.addToBackStack(DoorDeviceCardFragment.class.getName());
		// Unlike commit, this does not throw if the activity state was already saved, but the
		// change may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void setupList(View view) {
		setupTitle();
		// A blank header row takes list position 0, so the first device sits at position 1.
		View v = new View(getActivity());
		mListView.addHeaderView(v);
		adapter = new DeviceAdapter(deviceItems, true,true, getActivity());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has one header view, so shift to the adapter's index
				adapter.toggleChecked(position-1);
				// Keeps the select-all button in step with single toggles, e.g. checking the last
				// unchecked row marks it selected.
				mTitleRightBtn.setSelected(adapter.isAllChecked());
				// Confirm stays usable only while at least one row is checked; unchecking the last
				// one disables it.
				if(adapter.getCheckedPositions().size() == 0){
					UIUtility.setViewEnabled(mConfirm, false);
				}
				else{
					UIUtility.setViewEnabled(mConfirm, true);
				}
			}
		});
		// Confirm starts disabled until a row is checked.
		UIUtility.setViewEnabled(mConfirm, false);
	}

	private void setupTitle() {
		mTitle.setTitleText(getString(R.string.common_dev_list));
		mTitle.setTheme(titleTheme);
		mTitle.setLeftVisibility(View.GONE);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightIcon(R.drawable.devicemanager_softkey_selectall);
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				// Flips the button's current state; selecting all enables confirm and clearing all
				// disables it.
				boolean isSelected = !v.isSelected();
				mTitleRightBtn.setSelected(isSelected);
				adapter.setAllChecked(isSelected);
				UIUtility.setViewEnabled(mConfirm,isSelected);
			}
		});

		switch (titleTheme) {
			case 0:
			case 1:
				mContentLayout.setBackgroundDrawable(null);

				break;
			case 2:
			case 3:
				mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);

				break;
		}
	}

	@InjectClickListener(id1 = R.id.device_type_ap_config, id2 = R.id.device_type_quick_ddns, id3 = R.id.device_type_dahua_ddns, id4 = R.id.device_type_p2p, id5 = R.id.device_type_smart_config)
	private void goDeviceEdit(View v) {
		// Maps the clicked view to a type code: quick DDNS 1, Dahua DDNS 2, P2P 0, smart config 5,
		// and AP config falls to the default 3.
		int deviceType;
		switch (v.getId()) {
			case R.id.device_type_quick_ddns:
				deviceType = 1;
				break;
			case R.id.device_type_dahua_ddns:
				deviceType = 2;
				break;
			case R.id.device_type_p2p:
				deviceType = 0;
				break;
			case R.id.device_type_smart_config:
				deviceType = 5;
				break;
			default:
				deviceType = 3;
				break;
		}
		BaseFragment deviceDetailFragment = new DoorDeviceDetailFragment();
		// The arguments bundle is reused rather than copied, so "type" and "editType" are also
		// written into this fragment's own arguments; it must not be null here.
		Bundle bundle = getArguments();
		bundle.putInt("type", deviceType);
		bundle.putString("editType", "add");
		deviceDetailFragment.setArguments(bundle);
		showFragment(deviceDetailFragment);
	}

	@InjectClickListener(id1 = R.id.confirm)
	private void confirmClick(View v) {
		ArrayList<Integer> selectedPositions = adapter.getCheckedPositions();
		if (!selectedPositions.isEmpty()) {
			ArrayList<DeviceInfo> selectedDevicesString = new ArrayList<DeviceInfo>();
			for (int i = 0; i < selectedPositions.size(); i++) {
				// Checked positions are adapter indices and are used unchanged on devices because
				// the two lists run parallel.
				selectedDevicesString.add(devices.get(selectedPositions.get(i)));
			}
			// Only the checked devices are encoded, and the result reaches QRCodeActivity as the
			// "encodeResult" extra.
			String encodeResult = CloudManager.getInstance().encodeDevices(selectedDevicesString);
			Intent intent = new Intent(getActivity(), QRCodeActivity.class);
			intent.putExtra("encodeResult", encodeResult);
			startActivity(intent);
		}
	}
}
