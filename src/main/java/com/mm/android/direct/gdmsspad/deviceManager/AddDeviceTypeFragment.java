/*
 * Shows the menu of ways to add a device. Tapping an entry replaces the contents of
 * R.id.right_fragment with a child fragment, and that child receives this fragment's own argument
 * bundle. Each replacement is pushed onto the back stack under this class's name. onCreate reads
 * titleTheme before onCreateView, because setupTitle uses it to style the title and choose which
 * init entry is shown. The scan icon asks for camera permission and starts CaptureActivity with
 * request code 121. onActivityResult then turns the scanner's result code 101 into a toast or a
 * posted DeviceMessageEvent.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.init.InitDeviceTypeFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class AddDeviceTypeFragment extends BaseFragment{
	
	@InjectView(R.id.add_device_type_init_item)
	private  View									mInitItemLayout;
	@InjectView(R.id.common_title)
	private CommonTitle								mTitle;
	@InjectView(R.id.add_device_type_init)
	private View        							mInitLayout;

	@InjectView(R.id.add_device_type_net_search)
	private View									mNetSearchLaytout;
	@InjectView(R.id.add_device_type_wifi)
	private View									mWifiLayout;
	@InjectView(R.id.add_device_type_cloud)
	private View									mCloudLayout;
	@InjectView(R.id.add_device_type_wired)
	private View									mWiredLayout;
	@InjectView(R.id.content_layout)
	private View									mContentLayout;
	
	/**
	 * Comes from the "titleTheme" argument and defaults to 0. Only theme 2 shows the back icon,
	 * and themes 0 and 1 swap the init entry for the init item entry.
	 */
	private int										titleTheme				= 0;
	
	/**
	 * Runs from onCreate, so titleTheme is set before setupTitle reads it. With no arguments the
	 * theme stays 0.
	 */
	private void readArguments() {
		Bundle arguments = this.getArguments();
		if (null != arguments) {
			titleTheme = arguments.getInt("titleTheme", 0);
		}
	}
	
	/**
	 * Each call pushes a back stack entry named after this class, so Back returns to this menu.
	 * commitAllowingStateLoss lets the commit run even after the host state has been saved, but
	 * the transaction may then be lost on restore.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.right_fragment, fragment);
		ft.addToBackStack(AddDeviceTypeFragment.class.getName());
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// setupTitle reads the injected view fields, so it runs only after the base class has
		// built the view.
		initView(result);

		return result;
	}
	
	private void initView(View view) {
		setupTitle();
	}
	
	private void setupTitle() {
		mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.dev_type)));
		mTitle.setTheme(titleTheme);
		
		mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
		// Only theme 2 shows the back icon. Its listener finishes the whole activity rather than
		// popping the back stack.
		if (titleTheme == 2) {
			mTitle.setLeftVisibility(View.VISIBLE);
		} else {
			mTitle.setLeftVisibility(View.INVISIBLE);
		}
		mTitle.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(final View view) {
				getActivity().finish();
			}
		});
		
		// 右侧标题
		mTitle.setRightIcon(R.drawable.device_body_scanning_h);
		mTitle.setRightVisibility(View.VISIBLE);
		mTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View view) {
				// The camera permission is requested first. The capture screen opens only from the
				// onGuarantee callback, and the other callbacks do nothing.
				HiPermission.create(getActivity())
						.checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {

							@Override
							public void onDeny(String permission, int requstCode) {
							}

							@Override
							public void onGuarantee(String permission, int requstCode) {
								Intent toCapture = new Intent(getActivity(),
										CaptureActivity.class);
								// CaptureActivity answers a normal scan with result code 101 and a
								// "request" extra, and both values are matched in
								// onActivityResult.
								startActivityForResult(toCapture, 121);
							}

							@Override
							public void onFinish() {

							}

							@Override
							public void onClose() {

							}
						});

			}
		});

		// Themes 0 and 1 hide the init entry and show the init item entry instead. Both open
		// InitDeviceTypeFragment, so only the layout differs. Other themes keep the visibility set
		// in the layout file.
		switch (titleTheme) {
		case 0:
		case 1:
			mInitLayout.setVisibility(View.GONE);
			mInitItemLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void showWifiFragment() {
		Fragment fragment = new AddWifiDeviceTypeFragment();
		// The same argument bundle is handed on, so titleTheme and any other keys reach the child
		// fragment.
		fragment.setArguments(getArguments());
		replaceFragment(fragment);
	}
	
	private void showWiredFragment() {

		Fragment fragment = new DeviceTypeFragment();
		fragment.setArguments(getArguments());
		replaceFragment(fragment);
	}
	
	private void showInitFragment() {
		Fragment fragment = new InitDeviceTypeFragment();
		fragment.setArguments(getArguments());
		replaceFragment(fragment);
	}
		
	private void showNetSearchFragment() {
		Fragment fragment = new DeviceNetSearchFragment();
		fragment.setArguments(getArguments());
		replaceFragment(fragment);
	}

	
	private void showCloudFragment() {
		Fragment fragment = new DeviceImportCloudFragment();
		fragment.setArguments(getArguments());
		replaceFragment(fragment);
	}
	
	@InjectClickListener(first = R.id.add_device_type_init, second = R.id.add_device_type_wifi,
			third = R.id.add_device_type_wired, fourth = R.id.add_device_type_cloud, fifth = R.id.add_device_type_init_item, sixth = R.id.add_device_type_net_search)
	private void goDeviceEdit(View view) {
		// One handler serves all six entries and routes by view id. The two init ids lead to the
		// same screen.
		switch (view.getId()) {
		case R.id.add_device_type_init:
			showInitFragment();
			break;
		case R.id.add_device_type_wifi:
			showWifiFragment();
			break;
		case R.id.add_device_type_wired:
			showWiredFragment();
			break;
			
		case R.id.add_device_type_cloud:
			showCloudFragment();
			break;
			
		case R.id.add_device_type_net_search:
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   
			// Network search opens only while the Wi-Fi network is connected. Otherwise a
			// non-cancelable dialog with a single confirm button explains why.
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				showNetSearchFragment();
			}else {
				
				new AlertDialog.Builder(getActivity()).setMessage(R.string.device_soft_ap_step2_no_wifi).setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
			}
			break;
		case R.id.add_device_type_init_item:
			showInitFragment();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMessege(Message msg) {

	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_device_type_list_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 101, which CaptureActivity sets after a normal scan, is handled. A
		// cancelled scan or the RESULT_OK init path falls through and does nothing.
		switch (resultCode) {
		case 101:

			Bundle b = null;
			switch (requestCode) {

			// 二维码扫描结果
			case 121:
				b = data.getExtras();
				String scanResult = b.getString("request");
				Log.i("info", "scanResult=" + scanResult);
				// The parser returns a list of codes. If it contains -11, a module error toast is
				// shown; if it contains -12, "Scan failed!" is shown. Any other non-empty list
				// posts an empty DeviceMessageEvent, and an empty list does nothing.
				List<Integer> extraInfo = CloudManager.getInstance().parseScanResult(scanResult, 0);

				if (!extraInfo.isEmpty()) {
					if (extraInfo.contains(-11)) {
						showToast(R.string.capture_module_error);
					} else if (extraInfo
							.contains(-12)) {
						showToast("Scan failed!");
					} else {
						EventBus.getDefault().post(new DeviceMessageEvent(""));
					}
				}
				break;
			}
		}
	}
}
