/*
 * Shows the menu of device types for the door add flow. It reads the title theme from its
 * arguments and builds a title bar. The bar's back icon finishes the host, and its scan icon
 * starts CaptureActivity with request 121. A tap on one of the four type rows calls the matching
 * show method on DoorAddDeviceActivity, so this fragment only works inside that activity. A scan
 * result is parsed by CloudManager; on success the host is finished.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;

import java.util.List;

public class DoorAddDeviceTypeFragment extends BaseFragment {
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.add_device_type_wifi)
    private View mWifiLayout;
    @InjectView(R.id.add_device_type_init)
    private View mInitLayout;
    @InjectView(R.id.add_device_type_p2p)
    private View mP2PLayout;
    @InjectView(R.id.add_device_type_ip)
    private View mIPLayout;
    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    /**
     * Stays 0 when no arguments are given; DoorAddDeviceActivity passes 2.
     */
    private int titleTheme = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		initArguments();
    }
    
    /**
     * Runs from onCreate, before the views exist, so titleTheme is set by the time initTitleBar
     * applies it.
     */
    private void initArguments(){
    	Bundle fragmentArgs = getArguments();
		if (fragmentArgs != null) {
			titleTheme = fragmentArgs.getInt("titleTheme", 0);
		}
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// attachToRoot is false, so adding the view to the container is left to the caller.
	return inflater.inflate(R.layout.door_add_device_type_list_layout, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Keeps the soft keyboard hidden on entry, and resizes the window if the keyboard does appear.
	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	View view = super.onCreateView(inflater, container, savedInstanceState);
	// Runs after super returns the view, because setupViews works on the title view inside it.
	setupViews(view);
	return view;
    }

    @Override
    public void handleMessege(Message msg) {
    }

    private void setupViews(View view) {
	initTitleBar();
    }

    private void initTitleBar() {
	mTitle.setTitleText(DataUtils.removeTrailingColon(getString(R.string.dev_type)));
	mTitle.setTheme(titleTheme);
	mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
	mTitle.setLeftVisibility(View.VISIBLE);
	mTitle.setLeftListener(new TitleListener() {
	    @Override
	    public void onTitleClick(View v) {
		// Closes the whole activity rather than popping back to an earlier fragment.
		getActivity().finish();
	    }
	});
	
	mTitle.setRightIcon(R.drawable.device_body_scanning_h);
	mTitle.setRightVisibility(View.VISIBLE);
	mTitle.setRightListener(new TitleListener() {
		
		@Override
		public void onTitleClick(View v) {
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			// Request code 121 is matched in onActivityResult.
			startActivityForResult(intent, 121);
		}
	});
	// Only a default case, so no theme changes anything here.
	switch (titleTheme) {
	default:
		break;
	}
    }
    
    /**
     * One handler serves all four rows, and each view id maps to one show method on the host; the
     * cast fails under any other activity.
     */
    @InjectClickListener(firstId = R.id.add_device_type_wifi, secondId = R.id.add_device_type_p2p, thirdId = R.id.add_device_type_ip, fourthId = R.id.add_device_type_init)
    private void goDeviceEdit(View v) {
	switch (v.getId()) {
	case R.id.add_device_type_wifi:
	    ((DoorAddDeviceActivity)(getActivity())).showWifiDetail();
	    break;
	case R.id.add_device_type_init:
	    ((DoorAddDeviceActivity)(getActivity())).showInitDevice();
	    break;
	case R.id.add_device_type_p2p:
	    ((DoorAddDeviceActivity)(getActivity())).showP2pDetail();
	    break;
	case R.id.add_device_type_ip:
	    ((DoorAddDeviceActivity)(getActivity())).showIpDetail();
	    break;
	default:
	    break;
	}
    }
    
    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Handles only scan results that carry data; a scan that returns no Intent is skipped.
		if(requestCode==121 && data != null){
			String content = data.getExtras().getString("request");
			// The checks run in order. An empty list does nothing. A list holding -11 shows the
			// module error, even if -12 is also present. A list holding -12 shows the failure
			// toast. Any other result finishes the activity.
			List<Integer> results = CloudManager.getInstance().parseScanResult(content, 1);
			if(results.isEmpty()) {
				return;
			} else if (results.contains(-11)) {
				showToast(R.string.capture_module_error);
			} else if (results.contains(-12)) {
				showToast("Scan failed!");
			} else {
				getActivity().finish();
			}
		}  
		// Runs for every request code, including after a handled scan, but not on the empty-list
		// return.
		super.onActivityResult(requestCode, resultCode, data);
	}    
}
