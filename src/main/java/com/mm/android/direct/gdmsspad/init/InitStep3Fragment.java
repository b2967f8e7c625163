/*
 * Last step of device setup. Tapping the preview button logs in to the device passed in the
 * arguments on a worker thread. For a module device with deviceType 1 it then subscribes to push
 * and saves the push state. It logs out and posts message 1004 to the activity, carrying either
 * the device id or the device's channel ids. readArguments must run in onCreate before the view is
 * built: titleTheme picks the layout, and bindMode picks both the container reported in
 * onViewCreated and the shape of the result bundle.
 */
package com.mm.android.direct.gdmsspad.init;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.ErrorMessageUtility;

import java.util.ArrayList;

public class InitStep3Fragment extends BaseFragment implements View.OnClickListener {
    private DeviceInfo device;
    private int deviceType;
    private int titleTheme = 0;
    private int bindMode = -1;

    /**
     * Without arguments the fields keep their defaults: a null device, theme 0 and bindMode -1.
     * With a null device, connectDevice does nothing. deviceType and bindMode are set only when
     * the device's type is 1; in that case the same "device" argument is cast to ModuleDeviceInfo
     * to read them.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.device = (DeviceInfo) arguments.getSerializable("device");
            this.titleTheme = arguments.getInt("titleTheme", 0);
            if (this.device.getType() == 1) {
                ModuleDeviceInfo device = (ModuleDeviceInfo) arguments.getSerializable("device");
                this.deviceType = device.getDeviceType();
                this.bindMode = device.getType();
            }
        }
    }

    private void initView(View view) {
        view.findViewById(R.id.start_preview).setOnClickListener(this);
    }

    /**
     * Returns false without subscribing when no push register id can be obtained. Otherwise it
     * subscribes through the open login handle and releases the LoginManager entry for this device
     * id whether or not the subscription worked. A failure shows a toast and returns false. It is
     * called from the worker thread in connectDevice, which still holds the handle.
     */
    private boolean subscribePush(DeviceInfo device, LoginHandle loginHandle) {
        boolean success = true;
        String resgId = PushService.getInstance().getRegisterId(getActivity(), false);
        if (resgId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }
        boolean subscribed = PushService.getInstance().subscribe(loginHandle.handle, resgId, getActivity().getPackageName(), 500654080L, PushService.getInstance().getPushType(), device.getSerialNumber(), device.getDeviceName());
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (!subscribed) {
            success = false;
            showToast(R.string.push_push_failed);
        }
        return success;
    }

    /**
     * Login, subscription and the channel lookup all run off the UI thread. The progress dialog
     * shown here is hidden on both the failed-login path and the success path.
     */
    private void connectDevice() {
        if (this.device != null) {
            showProgressDialog(R.string.common_msg_connecting, false);
            new Thread() {
                @Override
                public void run() {
                    LoginHandle handle = DeviceLoginManager.getInstance().login(InitStep3Fragment.this.device);
                    // A zero handle means the login failed. The error code is turned into a
                    // message, and the flow stops without posting anything to the activity.
                    if (handle.handle == 0L) {
                        InitStep3Fragment.this.showToast(ErrorMessageUtility.getErrorMessage(handle.errorCode, InitStep3Fragment.this.getActivity()));
                        InitStep3Fragment.this.hindProgressDialog();
                        return;
                    }
                    // Only devices with deviceType 1 get push. The push state becomes 1 when
                    // subscribePush succeeds and 0 otherwise, and DeviceManager stores it before
                    // logout.
                    if (InitStep3Fragment.this.deviceType == 1) {
                        ModuleDeviceInfo moduledevice = (ModuleDeviceInfo) InitStep3Fragment.this.device;
                        if (!InitStep3Fragment.this.subscribePush(InitStep3Fragment.this.device, handle)) {
                            moduledevice.setPushState(0);
                        } else {
                            moduledevice.setPushState(1);
                        }
                        DeviceManager.getInstance().updateDevice(moduledevice);
                    }
                    // Logout must come after the push step, because subscribePush uses the live
                    // login handle.
                    DeviceLoginManager.getInstance().logout(InitStep3Fragment.this.device.getId());
                    ArrayList<Integer> channels = new ArrayList<>();
                    for (ChannelInfo channel : ChannelManager.getInstance().getChannelsByDeviceId(InitStep3Fragment.this.device.getId())) {
                        channels.add(Integer.valueOf(channel.getId()));
                    }
                    Bundle b = new Bundle();
                    // bindMode 1 sends the single device id under gIds. Every other mode sends the
                    // device's channel ids under channelIds, and that list can be empty.
                    if (InitStep3Fragment.this.bindMode == 1) {
                        b.putInt("gIds", InitStep3Fragment.this.device.getId());
                    } else {
                        b.putIntegerArrayList("channelIds", channels);
                    }
                    InitStep3Fragment.this.postToActivity(1004, b, 0);
                    InitStep3Fragment.this.hindProgressDialog();
                }
            }.start();
        }
    }

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_preview:
                connectDevice();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * Returns null; this fragment builds its view in onCreateView instead.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Themes 2 and 3 replace the default layout with the dialog layout; any other value keeps
        // the default.
        View view = inflater.inflate(R.layout.smartconfig_step3, container, false);
        switch (this.titleTheme) {
            case 2:
            case 3:
                view = inflater.inflate(R.layout.smartconfig_step3_dialog, container, false);
                break;
        }
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the activity, with message 1003, which container hosts this step: R.id.content in
        // bindMode 1 and R.id.main_fragment otherwise.
        if (this.bindMode == 1) {
            postToActivity(1003, null, R.id.content);
        } else {
            postToActivity(1003, null, R.id.main_fragment);
        }
    }
}
