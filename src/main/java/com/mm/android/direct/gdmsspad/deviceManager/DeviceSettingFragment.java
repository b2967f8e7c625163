/*
 * Device settings page for one stored device, looked up from the "deviceId" argument in onCreate
 * before the view is built. Tapping alarm output or hard disk shows a non-cancelable wait dialog
 * and starts an asynchronous query. The result callback hides the dialog and either shows a toast
 * or opens the matching page in the right pane through openPage. Editing and remote configuration
 * open their pages without a query, and the title's delete icon forwards the device id to the
 * activity.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmsspad.alarmOut.AlarmOutFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.diskInfo.DeviceDiskInfoListFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.gdmsspad.widget.devTitle.DevTitleBar;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.alarm.AlarmCallback;
import com.mm.buss.alarm.AlarmOutManager;
import com.mm.buss.harddisk.DeviceStorageManager;
import com.mm.buss.harddisk.callback.ICheckHarddiskCallBack;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.data.AlarmChannel;
import com.mm.data.ConfigNameManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSettingFragment extends BaseFragment implements View.OnClickListener, AlarmCallback.Listener, ICheckHarddiskCallBack
{
    @InjectView(id = R.id.devicemanager_alarmcontrol_layout, drawableName = "devicemanager_body_alarm_n")
    private View mAlarmOutLayout;
    
    @InjectView(id = R.id.devicemanager_hdd_layout, drawableName = "devicemanager_body_disk_n")
    private View mHDDLayout;
    
    @InjectView(id = R.id.devicemanager_remoteconfig_layout, drawableName = "devicemanager_body_remote_n")
    private View mRemoteConfigLayout;
    
    private DeviceInfo device;
    
    private View editDeviceLayout;
    
    private View rootView;
    
    private void loadDevice()
    {
        // -1 is used when the key is missing; whatever getDeviceById returns is kept, and
        // initViews skips all setup when that is null.
        int deviceId = getArguments().getInt("deviceId", -1);
        device = DeviceManager.getInstance().getDeviceById(deviceId);
    }
    
    @Override
    public void handleMessege(Message msg)
    {
        
    }
    
    /**
     * Hides the wait dialog first, so a successful query result closes it here; an id other than
     * the two handled opens nothing, but the dialog is still hidden.
     */
    private void openPage(int layoutId, Bundle bundle)
    {
        hindProgressDialog();
        Fragment fragment = null;
        switch (layoutId)
        {
        case R.id.devicemanager_alarmcontrol_layout:
            fragment = new AlarmOutFragment();
            break;
        
        case R.id.devicemanager_hdd_layout:
            fragment = new DeviceDiskInfoListFragment();
            break;
        
        default:
            break;
        }
        if (fragment != null)
        {
            fragment.setArguments(bundle);
            replaceRightFragment(fragment);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        // Repeated quick taps on the same view are dropped, so the edit page is not stacked twice.
        if (UIUtility.isFastDoubleClick(vId))
        {
            return;
        }
        switch (vId)
        {
        case R.id.devicemanager_editdevice_layout:
            openEditDevice();
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Replaces the right pane's content, whereas addRightFragment layers a page on top; both push
     * onto the back stack so Back restores the previous page.
     */
    private void replaceRightFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(null);
        // The commit goes through even after the activity state was saved, but such a change is
        // not kept if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadDevice();
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.device_setting_fragment_layout, container, false);
        return rootView;
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(rootView);
        return rootView;
    }
    
    private void initViews(View root)
    {
        // Without a device nothing is wired up: there is no title and no edit click listener.
        if (device == null)
        {
            return;
        }
        initTitle(root);
        editDeviceLayout = root.findViewById(R.id.devicemanager_editdevice_layout);
        editDeviceLayout.setOnClickListener(this);
        // Compares two fixed strings, so the hard disk and remote config rows are never hidden
        // here.
        if ("Lite".equals("Plus"))
        {
            mHDDLayout.setVisibility(View.GONE);
            mRemoteConfigLayout.setVisibility(View.GONE);
        }
    }
    
    private void openEditDevice()
    {
        Fragment fragment;
        fragment = new DeviceEditFragment();
        Bundle bundle = new Bundle();
        // Marks the edit as "update"; the add flow in DeviceTypeFragment passes "add" instead.
        bundle.putString("editType", "update");
        // device is non-null here, because the edit row only gets its listener after initViews has
        // found a device.
        bundle.putInt("deviceId", device.getId());
        bundle.putInt("titleTheme", 0);
        fragment.setArguments(bundle);
        addRightFragment(fragment);
    }
    
    private void addRightFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.right_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
    
    private void initTitle(View root)
    {
        View titleLayout = root.findViewById(R.id.title_layout);
        DevTitleBar title = new DevTitleBar(titleLayout);
        title.setTitle(device.getName());
        // 4 and 0 are the View.INVISIBLE and View.VISIBLE values: the left icon is hidden and the
        // delete icon is shown.
        title.setLeftVisibility(4);
        title.setRightIcon(R.drawable.common_title_delete);
        title.setRightVisibility(0);
        title.setRightListener(new TitleListener()
        {
            @Override
            public void onTitleClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", device.getId());
                // Sends message 7 with the device id to the activity, addressed to
                // R.id.main_fragment; this class itself deletes nothing.
                sendToActivity(7, bundle, R.id.main_fragment);
            }
        });
    }
    
    /**
     * The non-cancelable dialog is hidden again on every path of onAlarmOutResult, either directly
     * or through openPage.
     */
    @InjectClickListener(id = R.id.devicemanager_alarmcontrol_layout)
    private void onAlarmOutClick(View v)
    {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        AlarmOutManager.getInstance().getAlarmOut(device, this);
    }
    
    @InjectClickListener(id = R.id.devicemanager_hdd_layout)
    private void onHDDClick(View v)
    {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // The dialog shown here is closed in onCheckHarddisk on every path, either directly or
        // through openPage.
        DeviceStorageManager.getInstance().checkHarddisk(device, this);
    }
    
    @InjectClickListener(id = R.id.devicemanager_remoteconfig_layout)
    private void onRemoteConfigClick(View v)
    {
        Fragment fragment = new TeleConfigListFragment();
        Bundle bundle = new Bundle();
        // This page takes the id under the key "id", not the "deviceId" key the other pages use.
        bundle.putInt("id", device.getId());
        fragment.setArguments(bundle);
        addRightFragment(fragment);
    }
    
    @Override
    public void onCheckHarddisk(int code, int id, SDK_HARDDISK_STATE disk)
    {
        // A result that arrives after the page has left the screen only closes the dialog; no
        // toast is shown and no page is opened.
        if (!isVisible())
        {
            hindProgressDialog();
        }
        else
        {
            if (code == 0)
            {
                // A disk count of 0 or less leaves nothing to list, so a toast is shown instead of
                // the disk page.
                if (disk.dwDiskNum <= 0)
                {
                    hindProgressDialog();
                    showToast(getString(R.string.hdd_report_no_disk));
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("diskInfo", disk);
                    bundle.putInt("deviceId", device.getId());
                    openPage(R.id.devicemanager_hdd_layout, bundle);
                }
            }
            else
            {
                hindProgressDialog();
                // One specific failure code gets its own message; every other failure is reported
                // with the message for 20003.
                if (code == -2147483623)
                {
                    showToast(ErrorMessages.getErrorMessage(code, getActivity()));
                }
                else
                {
                    showToast(ErrorMessages.getErrorMessage(20003, getActivity()));
                }
            }
        }
    }
    
    @Override
    public void onAlarmOutResult(int code, int id, ALARM_CONTROL[] outputs)
    {
        if (!isVisible())
        {
            hindProgressDialog();
        }
        else
        {
            if (code == 0)
            {
                // An empty array gives the no-alarm-output toast. A null array skips this branch,
                // and the alarm page then opens with a null channel list.
                if (outputs != null && outputs.length <= 0)
                {
                    hindProgressDialog();
                    showToast(getString(R.string.remote_no_alarm_out));
                }
                else
                {
                    List<AlarmChannel> list = null;
                    if (outputs != null)
                    {
                        list = new ArrayList<AlarmChannel>();
                        // Each output's index and state become one AlarmChannel in array order;
                        // outputs with indexes 0 and 1 give two channels.
                        for (int i = 0; i < outputs.length; i++)
                        {
                            AlarmChannel channelInfo = new AlarmChannel();
                            channelInfo.setIndex(outputs[i].index);
                            channelInfo.setState(outputs[i].state);
                            list.add(channelInfo);
                        }
                        // The built channels are stored under the device id with the alarm-output
                        // name string, and then read back. The page therefore receives the list as
                        // ConfigNameManager holds it, not the freshly built one.
                        ConfigNameManager.getInstance().updateChannels(device.getId(), list, getString(R.string.remote_alarm_out));
                        list = ConfigNameManager.getInstance().getChannels(device.getId());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmChannels", (Serializable) list);
                    bundle.putInt("deviceId", device.getId());
                    openPage(R.id.devicemanager_alarmcontrol_layout, bundle);
                }
            }
            else
            {
                hindProgressDialog();
                if (code == -2147483623)
                {
                    // Same split as in onCheckHarddisk: the specific code gets its own text, and
                    // any other code gets the text for 20003.
                    showToast(ErrorMessages.getErrorMessage(code, getActivity()));
                }
                else
                {
                    showToast(ErrorMessages.getErrorMessage(20003, getActivity()));
                }
            }
        }
    }
}
