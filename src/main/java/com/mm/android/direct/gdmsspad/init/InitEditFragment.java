/*
 * Lets the user confirm or type a device serial number and routes it to the next step of device
 * initialisation. The Next handler checks the number. It then either hands the number, wrapped in
 * a DeviceInfo, to InitConfigFragment, or starts a timed LAN search. run() drives that search on
 * mHandler, invoke() receives each device NetSDK reports, and handleMessege() turns the outcome
 * into a screen change or a toast. searchRetries, deviceFound, searchHandle and foundDevice are
 * shared by these three and reset on each search start. Each screen change passes this fragment's
 * own argument Bundle on, so keys written here, such as "device" or "devicNetInfo", reach the next
 * screen.
 */
package com.mm.android.direct.gdmsspad.init;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.data.DeviceInfo;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectView;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.DataUtils;
import com.mm.logic.utility.NetworkUtil;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class InitEditFragment extends BaseFragment implements
        CB_fSearchDevicesCB,Runnable{
    @InjectView(R.id.common_title)
    private CommonTitle mTitle;
    @InjectView(R.id.devicemanager_next)
    private View mNextBtn;
    @InjectView(R.id.content_layout)
    private View mContentLayout;
    @InjectView(R.id.device_sn)
    private EditText mSnEditText;
    
    /**
     * Title style read from the "titleTheme" argument, 0 when absent; setupTitle uses it to pick
     * the content background and whether the scan icon shows.
     */
    private int titleTheme = 0;
    /**
     * Handle of the running NetSDK search, 0 when none; run() and stopSearch() both stop a
     * non-zero handle before clearing it.
     */
    private long searchHandle = 0;
    /**
     * Set by invoke() only for a matching device whose status passes, and read by handleMessege()
     * for message 1.
     */
    private DEVICE_NET_INFO_EX foundDevice;
    /**
     * Count of one-second ticks of the current search, running from 0 to 60.
     */
    private int searchRetries;
    /**
     * Latch so that invoke() acts on the first match only; onDestroy also sets it so that later
     * callbacks are ignored.
     */
    private boolean deviceFound;

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            titleTheme = args.getInt("titleTheme", 0);
        }
    }

    private void setupView(View view) {
        setupTitle();
        
        // Requires an "sn" entry in the arguments; its toString() pre-fills the field, which the
        // user may still edit.
        mSnEditText.setText(getArguments().getSerializable("sn").toString());
        mNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read once here and captured by the permission callback, so later edits to the
                // field don't change the serial that is used.
                final String sn = getSerialInput();
                // Checks run in order: empty, shorter than 8 characters, then Wi-Fi. For example
                // "ab12cd3" (7 characters) gets device_sn_not_exist, while "ab12cd34" passes as
                // "AB12CD34".
                if (sn.length() == 0) {
                    showToast(getResources().getString(
                            R.string.dev_msg_sn_null));
                }else if (sn.length() < 8) {
                    showToast(getResources().getString(
                            R.string.device_sn_not_exist));
                } else {
                    if (!NetworkUtil.isWifiConnected(getActivity())) {
                        showToast(getResources().getString(
                                R.string.smartconfig_msg_no_wifi));
                    } else {
                        // Wi-Fi devices skip the search and go straight to InitConfigFragment;
                        // other devices are first looked up on the LAN.
                        if (getArguments().getBoolean("isWifi", false)) {
                            // From Android 8.1 upward the next step waits for the location
                            // permission; older versions continue at once.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1){
                                HiPermission.create(getContext()).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onDeny(String permission, int position) {

                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    // Only onGuarantee moves on to the config step. The other
                                    // callbacks leave the user on this screen.
                                    @Override
                                    public void onGuarantee(String permission, int position) {
                                        Fragment fragment = new InitConfigFragment();
                                        DeviceInfo di = new DeviceInfo();
                                        di.setSn(sn);
                                        // Door flows mark the device with type 1; otherwise the
                                        // DeviceInfo keeps its default type.
                                        if(getArguments().getBoolean("fromDoor")){
                                            di.setDeviceType(1);
                                        }

                                        // Stored in this fragment's own Bundle, which is then
                                        // handed to the next fragment as is.
                                        getArguments().putSerializable("device", di);
                                        fragment.setArguments(getArguments());
                                        replaceFragment(fragment);
                                    }
                                });
                            }else{
                                Fragment fragment = new InitConfigFragment();
                                DeviceInfo di = new DeviceInfo();
                                di.setSn(sn);
                                if(getArguments().getBoolean("fromDoor")){
                                        di.setDeviceType(1);
                                    }

                                getArguments().putSerializable("device", di);
                                fragment.setArguments(getArguments());
                                replaceFragment(fragment);
                            }

                        } else {
                            // A non-cancelable progress dialog; stopSearch() hides it when any
                            // result message arrives.
                            showProgressDialog(getResources().getString(R.string.device_init_searching),false);
                            // Reset before posting so that run() starts at tick 0, which opens a
                            // new search at once, and so that invoke() accepts a match again.
                            searchRetries = 0;
                            deviceFound = false;
                            mHandler.post(InitEditFragment.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Upper-cases the field so that the comparison in invoke() ignores case on both sides.
     */
    private String getSerialInput() {
        String sn = mSnEditText.getText().toString();
        return sn.toUpperCase();
    }

    private void setupTitle() {
        mTitle.setTitleText(
                DataUtils.removeTrailingColon(getString(R.string.device_init_sn)));
        mTitle.setTheme(titleTheme);
        mTitle.setLeftIcon(R.drawable.common_subnav_back_n);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                Fragment fragment = new InitDeviceTypeFragment();
                fragment.setArguments(getArguments());
                replaceFragment(fragment);
            }
        });
        mTitle.setRightIcon(R.drawable.devicemanager_card_scanning);
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View view) {
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                // Started from the parent fragment with request code 121, so the scan result goes
                // to the parent's onActivityResult rather than to this fragment.
                getParentFragment().startActivityForResult(openCameraIntent,
                        121);
            }
        });
        // Content background and scan button depend on the title theme
        switch (titleTheme) {
        // Themes 0 and 1 clear the content background; themes 0 to 3 all hide the scan icon, so it
        // only shows for other theme values.
        case 0:
        case 1:
            mContentLayout.setBackgroundDrawable(null);
            mTitle.setRightVisibility(View.INVISIBLE);
            break;
        case 2:
        case 3:
            mTitle.setRightVisibility(View.INVISIBLE);
        default:
            break;
        }
    }

    /**
     * Replaces whatever is in R.id.right_fragment and records the step on the back stack under
     * this class name; commitAllowingStateLoss lets the change go through even after the state has
     * been saved.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(InitEditFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.init_edit_list_layout, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container,
                savedInstanceState);
        setupView(contentView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public void onDestroy() {
        // Setting the latch first makes any late invoke() callback return without posting; the
        // queued result messages are then removed so that handleMessege does not change screens
        // from a destroyed fragment.
        deviceFound = true;
        stopSearch();
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        super.onDestroy();
    }

    @Override
    public void handleMessege(Message msg) {
        // Every result first ends the search and hides the dialog, so a match also stops the
        // pending ticks of run().
        stopSearch();
        int flag = msg.what;
        switch(flag)
        {
            // Device found and ready: its net info goes to InitPwdFragment under "devicNetInfo",
            // the key InitPwdFragment reads.
            case 1:
            {
                Fragment fragment = new InitPwdFragment();
                getArguments().putSerializable("devicNetInfo", foundDevice);
                fragment.setArguments(getArguments());
                replaceFragment(fragment);
                break;
            }

            // The search reached tick 60 with no matching serial.
            case 2:
                showToast(getResources().getString(R.string.device_init_search_failed));
                break;

            // Device matched but its init-status bit was not 1; the result screen gets code 3.
            case 3:
            {
                Fragment fragment = new InitResultFragment();
                getArguments().putInt("result", 3);
                fragment.setArguments(getArguments());
                replaceFragment(fragment);
                break;
            }
        }
    }
    
    @Override
    public void invoke(DEVICE_NET_INFO_EX info) {
        if (!deviceFound) {
            String sn = DataUtils.bytesToString(info.szSerialNo);
            // The serial is compared against the current field text, upper-cased on both sides.
            if (getSerialInput().equals(sn.toUpperCase())) {
                deviceFound = true;
                byte[] initStatus = DataUtils.byteToBits(info.byInitStatus);
                // Only the last element of the bit array is tested: 1 leads to the password step
                // via message 1, and any other value leads to message 3 with that value as obj.
                if (initStatus[initStatus.length - 1] != 0x01) {
                    Message msg = mHandler.obtainMessage(3, initStatus[initStatus.length - 1]); 
                    mHandler.sendMessage(msg);
                }else {
                    foundDevice = info;    
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }
    
    @Override
    public void run() {
        // Restart the search every 5 ticks, give up after 60 ticks
        if (searchRetries % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }
        
        if (searchRetries == 60) {
            Message msg = mHandler.obtainMessage(2);
            msg.sendToTarget();
        }else {
            searchRetries += 1;
            mHandler.postDelayed(this, 1000);
        }
    }
    
    /**
     * Shared cleanup for results and onDestroy: hides the dialog, cancels pending ticks and closes
     * any open search handle.
     */
    private void stopSearch() {
        hindProgressDialog();
        mHandler.removeCallbacks(this);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }
}
