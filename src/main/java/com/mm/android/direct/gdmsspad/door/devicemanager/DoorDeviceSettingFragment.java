/*
 * Shows the settings page for one door device. onCreate looks the device up from the "deviceId"
 * argument. The title shows the device name and a delete icon, whose click sends the device id up
 * to the host through sendToActivity. Tapping the edit row swaps in DoorDeviceDetailFragment in
 * update mode.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.devTitle.DevTitleBar;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

public class DoorDeviceSettingFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private View editLayout;

    /**
     * Null when no device matches the id; initEditLayout then leaves the title and the edit row
     * without text or listener.
     */
    private DeviceInfo device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
    }

    private void loadDevice() {
        Bundle args = getArguments();
        // A missing "deviceId" argument falls back to -1 before the lookup.
        int devId = args.getInt("deviceId", -1);
        device = DeviceManager.getInstance().getDeviceById(devId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is overwritten with what the base class returns, and that view tree is the one
        // initEditLayout searches for the title and edit row.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initEditLayout(rootView);
        return rootView;
    }

    /**
     * Replaces whatever sits in R.id.right_fragment and records the change in an unnamed
     * back-stack entry, so Back returns to this page; commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void initEditLayout(View view) {
        // Guards every use of device below, including the title click listener, which reads device
        // only when tapped.
        if (device != null) {
            setupTitle(view);

            editLayout = view.findViewById(R.id.devicemanager_editdevice_layout);
            editLayout.setOnClickListener(this);
        }
    }

    private void setupTitle(View view) {
        View titleView = view.findViewById(R.id.title_layout);
        DevTitleBar titleBar = new DevTitleBar(titleView);
        titleBar.setTitleText(device.getDeviceName());
        titleBar.setLeftVisibility(4);
        titleBar.setRightIcon(R.drawable.common_title_delete);
        titleBar.setRightVisibility(0);
        titleBar.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                Bundle args = new Bundle();
                args.putInt("deviceId", device.getDeviceId());
                sendToActivity(7, args, R.id.content);
            }
        });

    }

    /**
     * Passes "update" with this device's id and title theme 0, so the detail page edits the
     * existing device rather than adding a new one.
     */
    private void openEditDetail() {
        BaseFragment fragement = new DoorDeviceDetailFragment();
        Bundle args = new Bundle();
        args.putString("editType", "update");
        args.putInt("deviceId", device.getDeviceId());
        args.putInt("titleTheme", 0);
        fragement.setArguments(args);
        showFragment(fragement);
    }

    @Override
    public void onClick(View v) {

        // Drops a second tap on the same view id that follows the first too quickly, so the detail
        // page is not pushed twice.
        if (UIUtility.isFastDoubleClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
        case R.id.devicemanager_editdevice_layout: {
            openEditDetail();
            break;
        }
        }
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.door_device_setting_fragment_layout, container, false);
        return rootView;
    }

}
