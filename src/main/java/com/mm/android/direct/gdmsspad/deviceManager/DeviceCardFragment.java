/*
 * Lists the devices from CloudManager as a checkable list. The checked devices are encoded into
 * one string and shown by QRCodeActivity. onCreate builds devices and cards in the same order, so
 * adapter index i always maps to devices.get(i). The select-all icon checks or clears every row.
 * The confirm button is enabled only while at least one row is checked. Clicks on device-kind
 * entries open DeviceEditFragment with a numeric "type".
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.data.DeviceInfo;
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

public class DeviceCardFragment extends BaseFragment {
	
	@InjectView(R.id.common_list)
	private ListView					mListView;

	@InjectView(R.id.common_title)
	private CommonTitle					mTitle;
	
	@InjectView(R.id.content_layout)
	private View						mContentLayout;

	@InjectView(R.id.confirm_parent)
	private View						mConfirm;
	@InjectView(R.id.title_right)
	private View						mTitleRightBtn;
	
	@InjectView(R.id.parent)
	private RelativeLayout				mRootView;

	/**
	 * Comes from the "titleTheme" argument and defaults to 0. Themes 0 and 1 clear the content
	 * background, and themes 2 and 3 use the popup form background.
	 */
	private int							titleTheme = 0;

	/**
	 * Parallel to devices: cards.get(i) is built from devices.get(i)'s id and name. confirmClick
	 * relies on this to map checked positions back to devices.
	 */
	private List<SelectableItem>		cards;
	private List<DeviceInfo>			devices;

	private DeviceAdapter				adapter;
	
	
	/**
	 * Builds both lists during onCreate, before the adapter is created in onCreateView.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			titleTheme = arguments.getInt("titleTheme", 0);
			
			devices = CloudManager.getInstance().getDevices(0, getActivity());
			cards = new ArrayList<SelectableItem>();
			
			for (DeviceInfo device : devices) {
				SelectableItem selectableItem = new SelectableItem(device.getId(), device.getName());
				cards.add(selectableItem);
			}
		}
	}

	/**
	 * Pushes a back stack entry named after this class, so Back returns to this list.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(DeviceCardFragment.class.getName());
		ft.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		initView(result);
		return result;
	}

	private void initView(View view) {
		setupTitle();
		
		View header = new View(getActivity());
		// The empty header takes list position 0, so every row's position is one higher than its
		// adapter index.
		mListView.addHeaderView(header);
		adapter = new DeviceAdapter(cards, true, true, getActivity());
		mListView.setAdapter(adapter);
		
		// The confirm button starts disabled because nothing is checked yet.
		UIUtility.setViewEnabled(mConfirm, false);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 减去列表头
				adapter.toggleChecked(position-1);

				mTitleRightBtn.setSelected(adapter.isAllChecked());
				
				if (adapter.getCheckedPositions().size() == 0) {
					UIUtility.setViewEnabled(mConfirm, false);
				} else {
					UIUtility.setViewEnabled(mConfirm, true);
				}
			}
		});

	}
	
	
	private void setupTitle() {
		mTitle.setTitleText(getString(R.string.common_dev_list));
		mTitle.setTheme(titleTheme);
		mTitle.setLeftVisibility(View.GONE);
		
		// 右侧全选
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightIcon(R.drawable.devicemanager_softkey_selectall);
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View view){
				// The new state is the opposite of the tapped view's selected state. Selecting
				// checks every row and enables confirm; deselecting clears every row and disables
				// confirm.
				boolean isAllChecked = !view.isSelected();
				mTitleRightBtn.setSelected(isAllChecked);
				adapter.setAllChecked(isAllChecked);
				UIUtility.setViewEnabled(mConfirm, isAllChecked);
			}
		});

		// Theme values outside 0 to 3 keep the background from the layout file.
		switch (titleTheme) {
		case 0:
		case 1:
			mContentLayout.setBackgroundDrawable(null);
			break;
		case 2:
		case 3:
			mContentLayout.setBackgroundResource(R.drawable.common_popup_form_bg);

			break;
		default:
			break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();	
	}

	@InjectClickListener(first = R.id.confirm_parent)
	private void confirmClick(View view) {
	
		// The positions are adapter indexes, since the header was already subtracted, and are used
		// directly in devices. With nothing checked, the click does nothing.
		ArrayList<Integer> checkedPositions = adapter.getCheckedPositions();
		if (!checkedPositions.isEmpty()) {
			ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
			for (int i = 0 ; i < checkedPositions.size(); i++) {
				deviceInfos.add(devices.get(checkedPositions.get(i)));
			}
			// The encoded string reaches QRCodeActivity as the "encodeResult" extra.
			String result = CloudManager.getInstance().encodeDevices(deviceInfos);
			Intent intent = new Intent(getActivity(), QRCodeActivity.class);
			intent.putExtra("encodeResult", result);
			startActivity(intent);
		}
		
	}

	@InjectClickListener(first = R.id.device_type_p2p, second = R.id.device_type_quick_ddns, third = R.id.device_type_dahua_ddns, fourth = R.id.device_type_smart_config, fifth = R.id.device_type_ip
			)
	private void goDeviceEdit(View view) {
		// The first three entries map to types 0, 1 and 2, and the smart-config entry maps to 5.
		// The IP entry and any other id keep the default 3.
		int type = 3;
		switch (view.getId()) {
		case R.id.device_type_p2p:
			type = 0;
			break;
		case R.id.device_type_quick_ddns:
			type = 1;
			break;
		case R.id.device_type_dahua_ddns:
			type = 2;
			break;
		case R.id.device_type_smart_config:
			type = 5;
			break;
		default:
			break;
		}

		DeviceEditFragment deviceEditFragment = new DeviceEditFragment();

		Bundle arguments = getArguments();
		// The keys are written into this fragment's own argument bundle before it is shared with
		// the edit fragment.
		arguments.putInt("type", type);
		arguments.putString("editType", "add");
		deviceEditFragment.setArguments(arguments);
		
		replaceFragment(deviceEditFragment);
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout provides the list, the title, the confirm button and the root view that are
		// injected above.
		return inflater.inflate(R.layout.common_sectitle_list_btn_layout, container, false);
	}

	@Override
	public void handleMessege(Message msg) {
		
	}

}
