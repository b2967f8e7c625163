/*
 * Runs process-wide startup. The static block loads the native libraries before any instance code
 * runs. onCreate then sets up, in order: credentials, app settings, Firebase, AppManager, Easy4Ip,
 * logging, network SDK timeouts, analytics, relay settings and stored device policies, then login
 * services. It registers itself as the P2P monitor last. Device policies flow both ways: stored
 * PolicyManager entries are pushed into INameSolution at startup, and onGetPolicy saves and
 * applies each policy reported later. getInstance returns null until onCreate has run.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Log.Logger;
import com.mm.Component.NameSolution.IDHP2PMonitor;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.AppManager;
import com.mm.policy.PolicyEntry;
import com.mm.policy.PolicyManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.prelogin.PreLoginManager;
import com.mm.common.util.AnalyticsSwitch;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.utility.CredentialUtility;
import com.mm.logic.utility.NetworkUtil;
import com.mm.logic.utility.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义App类，可以在这里进行一些整个Application范围内所需的工作； Application恐怕是我们能够获得的运行期的被初始化的第一个类了，所以如果要进行什么全局初始化，这里无疑是最佳选择了。
 */
public class MyApplication extends Application implements IDHP2PMonitor {

	static {
		// Loaded in this order in the static initializer, so the libraries are present before
		// onCreate or any SDK call.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("Log");

		System.loadLibrary("StreamParser");
		System.loadLibrary("StreamPackage");
		System.loadLibrary("StreamConvertor");
		System.loadLibrary("ConvertInterface");
		
		System.loadLibrary("DHMobileApi");

		System.loadLibrary("dvr");
	}

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Passes the AppConfig API key and app id to builder.a and builder.b, then initializes
	 * Firebase with the resulting options.
	 */
	private void initFirebase() {

		FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

		builder.a(AppConfig.getInstance().getApiKey());
		builder.b(AppConfig.getInstance().getAppId());


		FirebaseApp.initializeApp(this, builder.build());

	}

	private void initLogPath() {
		String sStatus = Environment.getExternalStorageState();
		// Leaves the log file unset when external storage is not mounted or is read-only.
		if (true != Environment.MEDIA_MOUNTED.equals(sStatus)) {
			LogHelper.d("gdmss", "Not mount SD card!", null);
			return;
		} else {
			if (true == Environment.MEDIA_MOUNTED_READ_ONLY
					.equals(sStatus)) {
				LogHelper.d("gdmss", "Not allow write SD card!", null);
				return;
			}
		}

		String strLogPath = Environment.getExternalStorageDirectory() + "/";
		int max = 4194304;

		String strCom = this.getPackageName();
		// Uses the last segment of the package name; for a package "a.b.c" the path becomes
		// "<external storage>/c_log/gdmss". With no dot, lastIndexOf gives -1, so the whole name
		// is kept.
		String strPreDef = strCom.substring(strCom.lastIndexOf(".")+1);
		strLogPath += strPreDef + "_log" + "/" + "gdmss";

		// The file size argument is 4194304 (4 × 1024 × 1024).
		Logger.setLogFile(strLogPath, max, 1);
	}

	/**
	 * Re-applies every stored policy, so devices keep the strategies received before the last
	 * restart.
	 */
	private void applyDevicePolicies() {
		List<PolicyEntry> list = PolicyManager.getInstance().getEntries();
		for (int i = 0; i < list.size(); i++) {
			String sn = list.get(i).getSn();
			int state = list.get(i).getStrategy();
			INameSolution.instance().setDevicePolicy(sn, state);
			Log.i("policy","policy setsn:"+list.get(i).getSn()+"strategy:"+list.get(i).getStrategy());
		}
	}

	/**
	 * Returned directly by the getters below, so every caller reads and changes the same shared
	 * maps.
	 */
	private Map<String, Boolean> deviceStates = new HashMap<String, Boolean>();
	private Map<String, Boolean> channelStates = new HashMap<String, Boolean>();

	public Map<String, Boolean> getDeviceStates() {
		return deviceStates;
	}

	public Map<String, Boolean> getChannelStates() {
		return channelStates;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CredentialUtility.getInstance().init(this);

		instance = this;

		UIUtility.initAppSettings(this);
		
		initFirebase();

		AppManager.getInstance().init(getApplicationContext());

		// AppManager is loaded, told it runs on a pad, and only then started.
		AppManager.getInstance().load();
		AppManager.getInstance().setDeviceType(this, AppManager.DeviceType.PAD);
		AppManager.getInstance().start();
		
		// init easy4ip
		initEasy4Ip();

		// The "dss_config" preferences supply the openLog flag here and are cleared of saved
		// search times further down.
		SharedPreferences sharedPreferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);


		initLogPath();

		LogHelper.setLogSavePath(Environment.getExternalStorageDirectory().getPath() + "/log/");


		// When openLog is absent or false, the level is 5, "startRealPlay" is filtered, and all
		// three log modes are on. When it is true, the level is 0 and the modes are off.
		if(!sharedPreferences.getBoolean("openLog", false)) {
			Logger.setLogLevel(5, "");
			ArrayList<String> filterTagList = new ArrayList<String>();
			filterTagList.add("startRealPlay");
			LogHelper.setFilterTagList(filterTagList);
			LogHelper.setLogMode(true, true, true);
		} else {
			Logger.setLogLevel(0, "");
			LogHelper.setLogMode(false, false, false);
		}

		// Applied to the network SDK before the login managers start, so their connections use
		// these timeouts.
		NET_PARAM p = new NET_PARAM();
		p.nWaittime = 10000;
		p.nConnectTime = 3000;
		p.nSubConnectSpaceTime = 50;
		p.nGetConnInfoTime = 10000;
		INetSDK.SetNetworkParam(p);

		// clear the earlier seach start time and end time
		sharedPreferences = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("startTime");
		editor.remove("endTime");
		// commit writes synchronously, so the old search range is gone before anything later in
		// startup reads these preferences.
		editor.commit();

		
		// Analytics start only when the config value is exactly "true" and the user-facing switch
		// is on.
		if (AppConfig.getInstance().getCloudEnabled().equals("true") && AnalyticsSwitch.isEnabled(this)) {
			FlurryAgent.setLogEvents(true);
			FlurryAgent.init(this, AppConfig.getInstance().getCloudKey());
			FlurryAgent.setCaptureUncaughtExceptions(true);
			LogHelper.d("app", "打开Flurry统计：" + AppConfig.getInstance().getCloudKey(), null);
		}
		
		String countryCode =PreferenceUtils.getFirstSelectCountry(this);
		// Relay info is set only after a country has been chosen; an empty code leaves it unset.
		if (!"".equals(countryCode)) {
			INameSolution.instance().setTcpRelayInfo("strategy.example:443", countryCode);
		}
		
		applyDevicePolicies();
		
		DeviceLoginManager.getInstance().init(this);
		PreLoginManager.getInstance().start();
		
		// The pre-login service is started only if the network is available at launch.
		if(NetworkUtil.isNetworkAvailable(getApplicationContext()))
        {
            INameSolution.instance().startPreLoginService(5);
        }
		
		// Registered last, so policy callbacks arrive after the stored policies have been applied.
		INameSolution.instance().setP2PMonitor(this);
	}

	/**
	 * Initializes Easy4Ip from a JSON config with port 443, then turns on SSL and debug mode. If
	 * building the JSON fails, the trace is printed and all three steps are skipped.
	 */
	public void initEasy4Ip() {
			try {
				JSONObject json = new JSONObject();
				json.put("dhsAddr", "mobileapi.example");
				json.put("dhsPort", 443);
				Easy4IpComponentApi.getInstance().init(json.toString());
				INameSolution.instance().setUseSSL(true);
				Easy4IpComponentApi.getInstance().setDebug(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
		// Android does not call onTerminate on production devices, so this SDK cleanup runs only
		// in emulated processes.
		INetSDK.Cleanup();
	}

	@Override
	public void onLowMemory() {
		// 低内存的时候执行
		super.onLowMemory();
		LogHelper.d("MyApplication", "内存不足", null);
	}

	/**
	 * P2P completion reports are ignored.
	 */
	@Override
	public void onP2PFinish(String sn, String localAddr, int localPort, String remoteAddr,
			int remotePort, int type, int result, long startTime, long endTime) {
		
	}

	@Override
	public void onGetPolicy(String sn, int strategy) {
		Log.i("policy", "policy getsn:"+sn+"strategy:"+strategy);
		// Saved before being applied, so applyDevicePolicies restores it on the next launch.
		PolicyManager.getInstance().savePolicy(sn, strategy);
		INameSolution.instance().setDevicePolicy(sn,strategy);
	}

}
