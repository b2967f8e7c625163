/*
 * Shows a help page title taken from the "helpTitle" argument and the app version. It also hides a
 * switch for verbose logging behind repeated taps on the log entry view. The log state lives in
 * the "openLog" flag of the private "dss_config" preferences. initViews reads that flag so the
 * version text matches it, and toggleLog flips it together with the Logger and LogHelper settings.
 * initArguments must run before initViews, because initViews and initTitle use the activity and
 * title it stores.
 */
package com.mm.android.direct.gdmsspad.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.controller.title.CommonTitle;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.UIUtility;

public class HelpAboutFragment extends BaseFragment {
	private View logEnterView;
	private Activity activity;
	private int titleResId;
	private TextView versionView;
	private PackageInfo packageInfo;
	/**
	 * Counts taps since the last toggle or since the last tap made while logged out.
	 */
	private int clickCount;
	/**
	 * Set after a toggle. It blocks further toggles until a tap made while logged out clears it.
	 */
	private boolean logToggled;
	
    private void initArguments() {
    	activity = getActivity();
    	titleResId = getArguments().getInt("helpTitle");
    	clickCount = 0;
    }

    private void initViews(View rootView) {
        initTitle(rootView);
        logEnterView = rootView.findViewById(R.id.log_enter);
        logEnterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLog();
			}
		});
        versionView = (TextView)rootView.findViewById(R.id.version);
        try {
        	SharedPreferences preferences = activity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        	boolean isLogOpened = preferences.getBoolean("openLog", false);
        	if(activity.getPackageManager() != null) {
        		packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        		
        		showVersion(isLogOpened);
        	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * A "V" is placed between the label and the version name only while logging is on. For
     * example, version "1.2" shows as label plus "V1.2" when on and label plus "1.2" when off.
     */
    private void showVersion(boolean isLogOpened) {
    	if(isLogOpened) {
    		versionView.setText(getString(R.string.help_version_code) + "V" + packageInfo.versionName);
    	} else {
    		versionView.setText(getString(R.string.help_version_code) + packageInfo.versionName);
    	}
    }

    // Toggles logging after repeated taps on the log entry view
    private void toggleLog() {
    	SharedPreferences preferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
    	boolean isLogOpened = preferences.getBoolean("openLog", false);
    	// Taps only count while logged in. A tap while logged out zeroes the count and clears
    	// logToggled, which re-arms the switch.
    	if(UIUtility.isLoggedIn()) {
	    	if(!logToggled) {
				clickCount++;
				// The fourth counted tap flips the flag. Taps one to three raise clickCount to 3,
				// the fourth reaches 4 and toggles, and then the count restarts at 0.
				if(clickCount >= 4) {
					SharedPreferences.Editor editor = preferences.edit();
		        	if(isLogOpened) {
		        		editor.putBoolean("openLog", false);
		        		showVersion(false);
		        		Logger.setLogLevel(0, "");
		        		LogHelper.setLogMode(false, false, false);
		        	} else {
		    			editor.putBoolean("openLog", true);
		    			showVersion(true);
		    			Logger.setLogLevel(5, "");
		    			LogHelper.setLogMode(true, true, true);
		        	}
		        	// commit writes the change synchronously and returns only afterwards.
		        	editor.commit();
			        logToggled = true;
			        clickCount = 0;
				}
	    	}    	
    	} else {
    		clickCount = 0;
    		logToggled = false;
    	}
    }

    private void initTitle(View rootView) {
        CommonTitle title = (CommonTitle) rootView.findViewById(R.id.common_title);
        title.setTheme(1);
        title.setLeftVisibility(View.INVISIBLE);
        title.setRightVisibility(View.INVISIBLE);
        title.setTitleText(getString(titleResId));
    }
    
	@Override
	public void handleMessege(Message msg) {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_about_fragment, container, false);
        initArguments();
        initViews(rootView);
        return rootView;
    }
}
