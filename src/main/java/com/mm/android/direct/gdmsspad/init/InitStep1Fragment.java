/*
 * First step of the Wi-Fi configuration: it shows the SSID of the network the phone is connected
 * to, takes that network's password, and on Next hands both to InitStep2Fragment. The "titleTheme"
 * argument picks the normal layout or the dialog layout. The device type from the "device"
 * argument picks the container id that is sent with event 1001 once the view exists.
 */
package com.mm.android.direct.gdmsspad.init;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.data.DeviceInfo;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class InitStep1Fragment extends BaseFragment implements OnClickListener {
    private int titleTheme = 0;
    /**
     * Stays -1 until a "device" argument supplies a type; only the value 1 changes the container
     * used in onViewCreated.
     */
    private int deviceType = -1;
    
    private View nextButton;
    private TextView ssidText;
    private ClearEditText pwdEdit;
    
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleTheme = bundle.getInt("titleTheme", 0);
            if (bundle.getSerializable("device") != null) {
                DeviceInfo device = (DeviceInfo)bundle.getSerializable("device");
                deviceType = device.getDeviceType();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so titleTheme is already set when onCreateView
        // chooses a layout.
        loadArguments();
        super.onCreate(savedInstanceState);
    }
    
    private void switchFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragment_comment, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            InitStep2Fragment fragment = new InitStep2Fragment();
            Bundle arguments = getArguments();
            // The values are written into this fragment's own arguments bundle, which must exist.
            // The same bundle, still holding titleTheme and device, goes to step 2. The SSID is
            // trimmed, while the password is kept as typed, spaces included.
            arguments.putString("ssid", ssidText.getText().toString().trim());
            arguments.putString("ssidPassword", pwdEdit.getText().toString());
            fragment.setArguments(arguments);
            switchFragment(fragment);
        }
    }

    
    @Override
    public void handleMessege(Message msg) {
    }
    
    private void updateWifiInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // When Wi-Fi is not CONNECTED the SSID field is cleared, so Next then passes an empty
        // SSID.
        if(info.getState() != State.CONNECTED) {
            ssidText.setText("");
        } else {
            WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            
            if (wi != null) {
                // Android reports a UTF-8 SSID in double quotes; removing them turns "Home" in
                // quotes into Home, the form that step 2 compares against.
                ssidText.setText(wi.getSSID().replaceAll("\"", ""));
            }
            
            ScanResult config = null;
            if (null != wi) {
                List<ScanResult> result = wm.getScanResults();
                if (null != result) {
                    for (ScanResult ret : result) {
                        if (ret.SSID.replaceAll("\"", "").equals(wi.getSSID().replaceAll("\"", ""))) {
                            config = ret;
                            break;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartconfig_step1, container, false);
        switch (titleTheme) {
        case 2:
        case 3:
            view = inflater.inflate(R.layout.smartconfig_step1_dialog, container, false);
            break;
        }
        
        ssidText = (TextView) view.findViewById(R.id.ssid);
        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        
        pwdEdit = (ClearEditText) view.findViewById(R.id.wifi_pwd);
        // Rejects the whole insertion when the current text's UTF-8 byte count plus the inserted
        // character count would pass 64. With 60 bytes already present, pasting 5 characters gives
        // 65 and is dropped, while 4 characters give 64 and are kept. A non-ASCII character
        // already typed counts as two or more bytes.
        InputFilter mInputFilter = new InputFilter() {	
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				CharSequence content = "";
				try {
					//64个字符
					if((dest.toString().getBytes("utf-8").length  + source.toString().length()) > 64)
					{
						content = "";
					}
					else{
						content = source;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					content = "";
				}
				return content;
			}
		};
		pwdEdit.setFilters(new InputFilter[]{mInputFilter});
        updateWifiInfo();
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Refreshes the SSID on each resume, so a network change made while the page was away from
        // the screen is shown.
        updateWifiInfo();
    }

    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// R.id.content is used for device type 1, and R.id.main_fragment for any other type,
    	// including -1 when no device was passed.
    	if (deviceType == 1) {
    		postToActivity(1001, null, R.id.content);
    	} else {
    		postToActivity(1001, null, R.id.main_fragment);
    	}
    }
}
