/*
 * Lists the device kinds reachable from the Wi-Fi add path. Both entries open DeviceEditFragment
 * in R.id.right_fragment after writing "type" and "editType" into this fragment's argument bundle,
 * which is then passed on. The back icon pushes a new AddDeviceTypeFragment instead of popping the
 * back stack. titleTheme is read in onCreate before setupTitle uses it.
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

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

/**
 * 可以配网的设备类型列表界面
 * 
 */
public class AddWifiDeviceTypeFragment extends BaseFragment {
	
	@InjectView(R.id.common_title)
	private CommonTitle										mTitle;
	@InjectView(R.id.device_type_wifi)
	private View											mWifiLayout;
	@InjectView(R.id.device_type_add)
	private View											mAddLayout;
	@InjectView(R.id.content_layout)
	private View											mContentLayout;
	
	/**
	 * Comes from the "titleTheme" argument and defaults to 0. Theme values 0 through 3 all hide
	 * the scan icon.
	 */
	private int												titleTheme		= 0;
	
	private void readArguments() {
		Bundle arguments = this.getArguments();
		if (null != arguments) {
			titleTheme = arguments.getInt("titleTheme", 0);
		}
	}
	
	/**
	 * Pushes a back stack entry named after this class before committing. commitAllowingStateLoss
	 * avoids a failure after the state has been saved, at the cost of losing the transaction on
	 * restore.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(AddWifiDeviceTypeFragment.class.getName());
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
		
		mWifiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment fragment = new DeviceEditFragment();
				// The keys are written into this fragment's own argument bundle, so they stay here
				// as well. Type 5 is the Wi-Fi configuration kind of edit.
				Bundle arguments = getArguments();
				arguments.putInt("type", 5);
				arguments.putString("editType", "add");
				fragment.setArguments(arguments);
				replaceFragment(fragment);
				
				
			}
		});
		
		mAddLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseFragment fragment = new DeviceEditFragment();
				Bundle arguments = getArguments();
				// Type 0 is the general add path. It also carries a "titleName" read from a string
				// resource for the edit screen's title.
				arguments.putInt("type", 0);
				arguments.putString("editType", "add");
				String addDevice = getResources().getString(R.string.dev_add_device);
				arguments.putString("titleName", addDevice);
				fragment.setArguments(arguments);
				replaceFragment(fragment);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}
	
	private void setupTitle() {
		mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.add_device_type_wifi)));
		mTitle.setTheme(titleTheme);
		mTitle.setDividerVisibility(View.GONE);
		
		mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
		mTitle.setLeftVisibility(View.VISIBLE);
		mTitle.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(final View view) {
				// 跳转到添加方式界面
				showAddDeviceFragment();
			}
		});
		
		mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(final View view) {
				Intent toCapture = new Intent(getActivity(), CaptureActivity.class);
				// The scan is started from the parent fragment, so request code 121 is delivered
				// to the parent's onActivityResult and not to this fragment.
				getParentFragment().startActivityForResult(toCapture, 121);
			}
		});
		
		// Themes 0 through 3 all hide the scan icon. Only other theme values leave it visible.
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
	
	/**
	 * 到添加方式界面
	 */
	private void showAddDeviceFragment() {
		AddDeviceTypeFragment fragment = new AddDeviceTypeFragment();
		// The bundle passed back may already hold the "type" and "editType" keys written by an
		// earlier entry tap.
		fragment.setArguments(this.getArguments());
		replaceFragment(fragment);
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_wifi_type_list_layout, container, false);
	}

	@Override
	public void handleMessege(Message msg) {

	}

}
