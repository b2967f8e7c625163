/*
 * Hosts the three-step smart-config flow that brings a device onto Wi-Fi and adds it. onCreate
 * reads the title theme and prepares the "device" argument. onViewCreated adds InitStep1Fragment
 * to the child container only when the container is empty, and redraws the step bar for
 * currentStep. Steps call back through InitStep2Fragment.Host: showInitPwd moves the right pane to
 * InitPwdFragment, and showResult stores the device and swaps the child page for Step3Fragment.
 * All pages share this fragment's arguments bundle, and each hand-off writes into it.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.door.devicemanager.DoorDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceTypeFragment;
import com.mm.android.direct.gdmsspad.preview.AddDeviceActivity;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.direct.gdmsspad.init.InitPwdFragment;
import com.mm.android.direct.gdmsspad.init.InitStep1Fragment;
import com.mm.android.direct.gdmsspad.init.InitStep2Fragment;
import com.mm.android.direct.gdmsspad.smartconfig.Step3Fragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.data.AppManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Three-step smart-config host. InitStep1Fragment runs in a child container, and the step markers
 * follow messages 1001 to 1003.
 */
public class SmartConfigFragment extends BaseFragment implements InitStep2Fragment.Host
{
    @InjectView(id = R.id.content_view)
    private View mContentLayout;
    
    @InjectView(id = R.id.title)
    private CommonTitle mTitle;
    
    @InjectView(id = R.id.step1_img)
    private LinearLayout mStep1ImageView;
    
    @InjectView(id = R.id.step2_img)
    private LinearLayout mStep2ImageView;
    
    @InjectView(id = R.id.step3_img)
    private LinearLayout mStep3ImageView;
    
    @InjectView(id = R.id.step1_tx)
    private TextView mStep1TextView;
    
    @InjectView(id = R.id.step2_tx)
    private TextView mStep2TextView;
    
    @InjectView(id = R.id.step3_tx)
    private TextView mStep3TextView;
    
    /**
     * The step shown in the bar, which also decides what the back arrow does; it is saved and
     * restored across recreation.
     */
    private int currentStep = 1;
    
    /**
     * Defaults to 1 here; themes 2 and 3 select the dialog layout, and setupTitle applies the
     * value to the title bar.
     */
    private int titleTheme = 1;
    
    @Override
    public void handleMessege(Message msg)
    {
        switch (msg.what)
        {
            case 1001:
                setStep(1);
                break;
            
            case 1002:
                setStep(2);
                break;
            
            case 1003:
                setStep(3);
                break;
        }
    }
    
    private void loadArguments()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            titleTheme = bundle.getInt("titleTheme", 1);
            // The editors hand over the device with its serial number as address; the steps send
            // and search for it by serial.
            DeviceInfo device = (DeviceInfo) bundle.getSerializable("device");
            device.setSn(device.getAddress());
            // The steps tell a door station (messages to R.id.content) by its device type.
            device.setDeviceType(device.getModuleType());
        }
    }
    
    private void replaceFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        // The back stack entry carries AddWifiDeviceTypeFragment's name rather than this class's.
        transaction.addToBackStack(AddWifiDeviceTypeFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadArguments();
        // After recreation the saved step replaces the default of 1, and onViewCreated then
        // redraws the bar for it.
        if (savedInstanceState != null)
        {
            currentStep = savedInstanceState.getInt("currentStep", currentStep);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("currentStep", currentStep);
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.smartconfig_steps, container, false);
        // The default layout is inflated first and replaced only for themes 2 and 3.
        switch (titleTheme)
        {
            case 2:
            case 3:
                view = inflater.inflate(R.layout.smartconfig_steps_dialog, container, false);
                break;
        }
        return view;
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setupView(root);
        return root;
    }
    
    private void setupView(View root)
    {
        setupTitle();
    }
    
    private void setupTitle()
    {
        mTitle.setTitleText(getString(R.string.smartconfig_title));
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftListener(new TitleListener()
        {
            @Override
            public void onTitleClick(View v)
            {
                FragmentManager fm = getFragmentManager();
                // At step 1 Back just pops this page. At steps 2 and 3 the page is replaced by the
                // type chooser that matches the host activity, passing the same arguments:
                // AddDeviceTypeFragment for MainActivity or AddDeviceActivity,
                // DoorDeviceTypeFragment for DoorActivity, and DoorAddDeviceTypeFragment
                // otherwise. Any other step value does nothing.
                switch (currentStep)
                {
                    case 1:
                        fm.popBackStack();
                        break;
                    case 2:
                    case 3:
                        Fragment fragment;
                        if (getActivity() instanceof MainActivity
                                || getActivity() instanceof AddDeviceActivity)
                        {
                            fragment = new AddDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            replaceFragment(fragment);
                        }
                        else if (getActivity() instanceof DoorActivity)
                        {
                            fragment = new DoorDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            replaceFragment(fragment);
                        }
                        else
                        {
                            fragment = new DoorAddDeviceTypeFragment();
                            fragment.setArguments(getArguments());
                            replaceFragment(fragment);
                        }
                        break;
                }
            }
        });
        // The theme is applied after the icon and the listener have been set.
        mTitle.setTheme(titleTheme);
    }
    
    /**
     * Highlights the given step, marks earlier steps as done and leaves later ones plain. For
     * example, step 2 shows step 1 done, step 2 highlighted and step 3 plain, with the close icon
     * disabled. A value outside 1 to 3 changes no view but is still stored.
     */
    public void setStep(int step)
    {
        switch (step)
        {
            case 1:
                mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
                mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n);
                mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
                
                mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
                mStep2TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
                mStep3TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
                
                mTitle.setLeftIcon(R.drawable.common_title_back);
                break;
            
            case 2:
                mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h);
                mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
                
                mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
                mStep2TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
                mStep3TextView.setTextColor(getResources().getColor(R.color.common_list_text30_white));
                
                mTitle.setLeftIcon(R.drawable.common_title_close);
                // The close button stays disabled during step 2 unless setBackEnabled turns it on;
                // step 3 enables it again.
                mTitle.setLeftEnable(false);
                break;
            
            case 3:
                mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
                mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
                mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
                
                mStep1TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
                mStep2TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
                mStep3TextView.setTextColor(getResources().getColor(R.color.common_item_pressed_blue));
                
                mTitle.setLeftIcon(R.drawable.common_title_close);
                mTitle.setLeftEnable(true);
                break;
        }
        currentStep = step;
    }
    
    /**
     * The device that joined the Wi-Fi still needs its first password: the init flow takes over.
     */
    @Override
    public void showInitPwd(DEVICE_NET_INFO_EX devicNetInfo)
    {
        Fragment fragment = new InitPwdFragment();
        // The network info is written into the shared arguments, so InitPwdFragment and the pages
        // after it can read "devicNetInfo".
        getArguments().putSerializable("devicNetInfo", devicNetInfo);
        fragment.setArguments(getArguments());
        replaceFragment(fragment);
    }
    
    /**
     * The device joined the Wi-Fi and is already initialised: it is stored as the editors store it
     * (a camera with one channel) and step 3 offers its preview.
     */
    @Override
    public void showResult()
    {
        DeviceInfo device = (DeviceInfo) getArguments().getSerializable("device");
        DeviceManager.getInstance().addDevice(device);
        // The new device's id is taken as the last id recorded under "devices", so this call has
        // to follow addDevice.
        int deviceId = AppManager.getInstance().getLastId("devices");
        // Module type 1 gets no channel; every other type gets a single channel numbered 1.
        if (device.getModuleType() != 1)
        {
            ChannelManager.getInstance().addChannel(deviceId, 1, getString(R.string.remote_chn_num));
        }
        // Posts a DeviceMessageEvent with an empty string on the default EventBus after the device
        // is stored.
        EventBus.getDefault().post(new DeviceMessageEvent(""));
        Fragment fragment = new Step3Fragment();
        getArguments().putInt("deviceId", deviceId);
        getArguments().putInt("deviceType", device.getDeviceType());
        fragment.setArguments(getArguments());
        // Step 3 replaces the step page inside this fragment's own child container, leaving the
        // right pane as it is.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_comment, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
    
    public void setBackEnabled(boolean enabled)
    {
        mTitle.setLeftEnable(enabled);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // On first creation the container is empty and step 1 is added; after recreation the
        // restored child page is kept.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_comment) == null)
        {
            Fragment fragment = new InitStep1Fragment();
            fragment.setArguments(getArguments());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_comment, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
        // Redraws the bar for the current step, which is 1 on a new page or the saved step after
        // recreation.
        setStep(currentStep);
    }
}
