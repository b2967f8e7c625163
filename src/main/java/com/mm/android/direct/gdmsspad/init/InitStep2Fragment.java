/*
 * Second step of the Wi-Fi configuration: it packs the SSID, the password and the device serial
 * into a byte packet and sends it through LinkIPC's multicast. At the same time it searches the
 * network with INetSDK until the device with that serial answers. run(), posted to mHandler once a
 * second, restarts the SDK search every fifth tick and reports a timeout after 60 ticks. invoke,
 * the SDK search callback, sends message 1 or 3. handleMessege stops everything and opens the
 * Host's password page or result page, or shows the error layout, whose Retry starts the sequence
 * again.
 */
package com.mm.android.direct.gdmsspad.init;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.data.DeviceInfo;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.android.lc.smartConfig.LinkIPC;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

public class InitStep2Fragment extends BaseFragment implements CB_fSearchDevicesCB, OnClickListener, Runnable {
    /** The step host (InitConfigFragment or SmartConfigFragment) that opens the page after the search. */
    public interface Host {
        void showInitPwd(DEVICE_NET_INFO_EX devicNetInfo);

        void showResult();
    }

    private int titleTheme = 0;
    private int deviceType = -1;
    private DeviceInfo device;
    private String ssid;
    private String ssidPassword;
    
    /**
     * Filled from the "device" argument; it is sent in the packet and compared with each search
     * answer.
     */
    private String deviceSerial = "";
    
    private ImageView loadingImage;
    private View configLayout;
    private View errorLayout;
    
    private View retryButton;
    private View restartButton;
    private LinkIPC linkIpc;
    
    private boolean searching = false;
    /**
     * Handle of the running SDK search; 0 means no search is running.
     */
    private long searchHandle = 0;
    private DEVICE_NET_INFO_EX deviceInfo;
    /**
     * Set by the first search answer with a matching serial so that later answers are ignored;
     * startConfig clears it on each attempt.
     */
    private boolean found;
    
    /**
     * Maps a scan result's capabilities string to the encryption code put in the packet. WPA2 is
     * tested before WPA because every WPA2 string also contains WPA. For "[WPA2-PSK-CCMP][ESS]"
     * none of the TKIP or AES tags match, so the result is 12. "[ESS]" alone contains neither WPA
     * nor WEP and gives 0. A WPA string that matches none of the listed tags gives -1.
     */
    private int getWifiEncryptionType(String capabilities) {
        int security = -1;
        String wep = "WEP";
        String wpa = "WPA";
        String wpa2 = "WPA2";
        capabilities = capabilities.toUpperCase(Locale.US);
        
        // 常用情况
        if(capabilities.indexOf(wpa2) != -1) {
            if (capabilities.indexOf("WPA2-PSK-TKIP") != -1) {
                security = 6;
            } else if (capabilities.indexOf("WPA2-PSK-AES") != -1) {
                security = 7;
            }  else if(capabilities.indexOf("WPA2-TKIP") != -1) {
                security = 10;
            } else if(capabilities.indexOf("WPA2-AES") != -1) {
                security = 11;
            } else if(capabilities.indexOf("WPA2-PSK-CCMP") != -1) {
                security = 12;
            }
        } else if(capabilities.indexOf(wpa) != -1) {
            if (capabilities.indexOf("WPA-PSK-TKIP") != -1) {
                // WPA-PSK-TKIP
                security = 4;
            } else if (capabilities.indexOf("WPA-PSK-CCMP") != -1) {
                // WPA-PSK-CCMP
                security = 5;
            } else if(capabilities.indexOf("WPA-TKIP") != -1) {
                // WPA-TKIP
                security = 8;
            } else if(capabilities.indexOf("WPA-CCMP") != -1) {
                // WPA-CCMP
                security = 9;
            }
        } else if(capabilities.indexOf(wep) != -1) {
            // WEP_Open
            if(capabilities.indexOf("WEP_Open") != -1) {
                security = 2;
            } else if(capabilities.indexOf("WEP_Shared") != -1) {
                // WEP_Shared
                security = 3;
            }
        } else {
            // 不加密
            security = 0;
        }
        
        return security;
    }
    
    private void loadArguments() {
        Bundle bundle = getArguments();
        linkIpc = new LinkIPC();
        if (bundle != null) {
            device = (DeviceInfo) bundle.getSerializable("device");
            ssid = bundle.getString("ssid");
            ssidPassword = bundle.getString("ssidPassword");
            // Without a device argument, the method returns before the serial and the device type
            // are set.
            if (device == null) {
                return;
            }
            deviceSerial = device.getUuid();
            titleTheme = bundle.getInt("titleTheme", 0);
            deviceType = device.getDeviceType();
        }
    }
    
    private void bindViews(View layout) {
        loadingImage = (ImageView) layout.findViewById(R.id.loading_image);
        configLayout = layout.findViewById(R.id.config_layout);
        errorLayout = layout.findViewById(R.id.error_layout);
        
        retryButton = layout.findViewById(R.id.retry);
        restartButton = layout.findViewById(R.id.restart);
        
        retryButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadArguments();
    }
    
    @Override
    public void onDestroy() {
        stopSearch();
        super.onDestroy();
    }
    
    /**
     * Stops the multicast, removes any pending run() tick and ends the SDK search. Resetting the
     * loading image's tag to 0 restarts the 60-tick count for the next startConfig.
     */
    private void stopSearch() {
        loadingImage.setTag(0);
        linkIpc.native_multi_stop();
        searching = true;
        mHandler.removeCallbacks(this);
        
        if (searchHandle != 0) {
        	INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }
    
    /**
     * The encryption code is taken from the scan results only while the phone is connected to the
     * same SSID the user chose; otherwise authMode stays 0.
     */
    private void startConfig() {
        searching = false;
        
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = null;
        if (wm != null) {
            wi = wm.getConnectionInfo();
            if (wi != null && wi.getSSID() != null && wi.getSSID().replaceAll("\"", "").equals(ssid)) {
                ;
            } else {
                wi = null;
            }
        }
        
        ScanResult config = null;
        if (null != wi) {
            List<ScanResult> result = wm.getScanResults();
            if (null != result) {
                for (ScanResult ret : result) {
                    if (ret.SSID.replaceAll("\"", "").equals(ssid)) {
                        config = ret;
                        break;
                    }
                }
            }
        }
        byte authMode = (byte) 0;
        if (config != null) {
            authMode = (byte) getWifiEncryptionType(config.capabilities);
        }
        
        byte ssidLen = 0; 
        byte[] ssidBytes = new byte[0];
        byte[] pwdBytes = new byte[0];
        byte[] snBytes = new byte[0];
        byte pwdLen = 0;
        byte snLen = 0;
        
        try {
            ssidLen = (byte) ssid.getBytes("UTF-8").length;
            ssidBytes = ssid.getBytes("UTF-8");
            pwdLen = (byte) (TextUtils.isEmpty(ssidPassword) ? 0 : ssidPassword.getBytes("UTF-8").length);
            pwdBytes = TextUtils.isEmpty(ssidPassword) ? null : ssidPassword.getBytes("UTF-8");
            snLen = (byte) deviceSerial.getBytes("UTF-8").length;
            snBytes = deviceSerial.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // Packet layout: the byte 16, authMode, the SSID length and bytes, the password length and
        // bytes (the bytes are left out when the password is empty), then the serial length and
        // bytes. For SSID Home, password abc and a 10-byte serial this gives 1+1+1+4+1+3+1+10 = 22
        // bytes. More than 255 bytes in total makes put throw BufferOverflowException.
        ByteBuffer buff = ByteBuffer.allocate(255);
        buff.put((byte) 16);
        buff.put(authMode);
        buff.put(ssidLen);
        buff.put(ssidBytes);
        buff.put(pwdLen);
        if (pwdBytes != null) {
            buff.put(pwdBytes);
        }
        buff.put(snLen);
        buff.put(snBytes);
         
        // flip sets the limit to the bytes written, so data holds exactly the packet and not the
        // whole 255-byte buffer.
        buff.flip();
        byte[] data = new byte[buff.limit()];
        buff.get(data);
         
        // run() is queued here, and its first tick has tag 0, so it starts the SDK search
        // alongside the multicast started below.
        found = false;
        mHandler.post(this);
        linkIpc.native_multi_start(data);
    }
    
    private void retry() {
        configLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // showError has already called stopSearch, so the tag is back at 0 and this attempt gets a
        // fresh 60-tick window.
        startConfig();
    }
    
    private void goBack() {
        getFragmentManager().popBackStack();
    }
    
    private void showError() {
        stopSearch();
        configLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void invoke(DEVICE_NET_INFO_EX pDevNetInfo) {
        // Only the first answer whose serial equals deviceSerial is used. The last element of
        // DataUtils.byteToBits(byInitStatus) decides the page: 1 keeps the device info and sends
        // message 1. Any other value sends message 3 with that value as obj.
        if (!found){
            String tmp = DataUtils.bytesToString(pDevNetInfo.szSerialNo);
            if (deviceSerial.equals(tmp)) {
                found = true;
                byte[] bytes = DataUtils.byteToBits(pDevNetInfo.byInitStatus);
                if (bytes[bytes.length - 1] != 1) {
                    Message msg = mHandler.obtainMessage(3, bytes[bytes.length - 1]);
                    mHandler.sendMessage(msg);
                } else {
                    deviceInfo = pDevNetInfo;
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }
    
    @Override
    public void handleMessege(Message msg) {
        // Messages are handled only while the fragment is visible. Each one stops the multicast
        // and the search first. The parent must be a Host.
        if (isVisible()) {
            stopSearch();
            switch (msg.what) {
            case 1:
                ((Host) getParentFragment()).showInitPwd(deviceInfo);
                break;
            case 2:
                showToast(getResources().getString(R.string.device_init_search_failed));
                break;
            case 22:
                showError();
                break;
            case 3:
                ((Host) getParentFragment()).showResult();
                break;
            }
        }
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartconfig_step2, container, false);
        switch (titleTheme) {
        case 2:
        case 3:
            view = inflater.inflate(R.layout.smartconfig_step2_dialog, container, false);
            break;
        }
        
        bindViews(view);
        
        return view;
    }

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// R.id.content is used for device type 1, and R.id.main_fragment otherwise, including when
    	// no device was passed.
    	if (deviceType == 1) {
    		postToActivity(1002, null, R.id.content);
    	} else {
    		postToActivity(1002, null, R.id.main_fragment);
    	}
    	
    	// Stopping before starting restarts the loading animation from its first frame, because
    	// start alone does nothing to an animation that is already running.
    	AnimationDrawable background = (AnimationDrawable) loadingImage.getBackground();
        background.stop();
        background.start();
        // Runs here, after bindViews, because run() and stopSearch read and write loadingImage's
        // tag.
        startConfig();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.retry) {
            retry();
        } else if (id == R.id.restart) {
            goBack();
        }
    }
    
    @Override
    public void run() {
        // loadingImage's tag counts the ticks since the last reset, and a null tag counts as 0.
        // Ticks 0, 5, 10 and so on replace the SDK search with a new one. At tag 60, after that
        // restart, message 22 is sent and no further tick is posted, about 60 seconds after the
        // start.
        int tag = 0;
        if (loadingImage.getTag() != null) {
            tag = (Integer) loadingImage.getTag();
        }
        if (tag % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            
            searchHandle = INetSDK.StartSearchDevices(this);
        }
        
        if (tag == 60) {
            mHandler.obtainMessage(22).sendToTarget();
        } else {
            loadingImage.setTag(++tag);
            mHandler.postDelayed(this, 1000);
        }
    }


}
