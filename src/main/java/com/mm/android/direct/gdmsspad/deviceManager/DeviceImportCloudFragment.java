/*
 * Shows a cloud-account login form and imports the account's devices through CloudManager.
 * onCreate runs initConfig, which reads the saved login from the "dss_config" preferences and
 * builds the account-type list. onCreateView then runs initViews to fill the form, so initConfig
 * must come first. The login button calls login(), which hands this fragment to CloudManager as
 * the callback. onCloudDevicesLoaded forwards the outcome as message 101 to messageHandler, which
 * closes the progress dialog, tells the activity's main fragment and shows a toast. Account-type
 * choices come back from a CommonSpinnerFragment through handleMessege with what 30.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.buss.cloud.callback.CloudCallback;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.logic.utility.PasswordUtility;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The anonymous Handler in messageHandler keeps a reference to this fragment, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class DeviceImportCloudFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CloudCallback {
	
	private View contentView;
	private View accountTypeLayout;
	private TextView accountTypeText;
	private TextView usernameTitle;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox rememberPasswordCheckBox;
	private TextView forgetPasswordText;
	private View loginButton;
	private View registerButton;
	
	/**
	 * Preference values at first, then whatever login() last read from the form; for types 1 and 2
	 * password holds the encoded form, and that is what goes to the activity.
	 */
	private String username;
	private String password;
	private SharedPreferences prefs;
	private boolean rememberPassword = false;
	/**
	 * Account-type code; 0 and 4 are handled as one case everywhere in this class, and unknown
	 * codes resolve to the first list entry.
	 */
	private int accountType;
	private List<CheckableItem> accountTypes;
	
	/**
	 * Built in initConfig with messageHandler; login() uses it only as a guard and returns early
	 * while it is null.
	 */
	private DeviceDeleter cloudLoader;
	
	/**
	 * Refilled on every callback; only its size is read, to set msg.obj.
	 */
	private List<DeviceInfo> cloudDevices = new ArrayList<DeviceInfo>();
	
	private int titleTheme = 0;
	
	/**
	 * Maps a code to its list title; 0 and 4 both use the entry numbered 0. A code with no entry
	 * falls back to index 0, because indexOfAccountType never returns -1. For example, a saved
	 * type 2 without the extra entry shows the first title.
	 */
	private String getAccountTypeName(int accountType){
		switch (accountType) {
		case 0:
		case 4:
			return accountTypes.get(indexOfAccountType(0)).title;
		case 1:
		case 2:
			return accountTypes.get(indexOfAccountType(accountType)).title;
		}
		return accountTypes.get(indexOfAccountType(accountType)).title;
	}
	
	private void initConfig() {
		cloudLoader = new DeviceDeleter(getActivity(), messageHandler);
		prefs = getActivity().getSharedPreferences("dss_config", 0);
		username = prefs.getString("ddnsName", "");
		password = prefs.getString("ddnsPassword", "");
		accountType = prefs.getInt("ddnsType", 0);
		rememberPassword = prefs.getBoolean("ddnsAutoLogin", false);
		
		accountTypes = new ArrayList<CheckableItem>();
		accountTypes.add(new CheckableItem(getString(R.string.p_to_p), 0));
		accountTypes.add(new CheckableItem(getString(R.string.quick_ddns), 1));
		
		// The third entry (number 2) exists only when the auto-login setting is the exact string
		// "true"; without it, a saved type 2 checks the first entry.
		if (AppConfig.getInstance().getAutoLogin().equals("true")) {
			accountTypes.add(new CheckableItem(getString(R.string.dahua_ddns), 2));
		}
		
			// Marks the saved type as checked in the spinner data, using the same mapping as
			// getAccountTypeName.
			switch (accountType) {
			case 0:
			case 4:
				accountTypes.get(indexOfAccountType(0)).checked = true;
				break;
			case 1:
			case 2:
				accountTypes.get(indexOfAccountType(accountType)).checked = true;
				break;
			default:
				accountTypes.get(indexOfAccountType(accountType)).checked = true;
				break;
			}
		
		Bundle bundle = getArguments();
		if (null != bundle) {
			titleTheme = bundle.getInt("titleTheme", 0);
		}
	}
	
	/**
	 * Hides the right pane and adds the spinner into its own container; the back-stack entry lets
	 * Back remove the spinner and show the pane again. commitAllowingStateLoss commits even after
	 * state is saved, but such a transaction is not restored.
	 */
	private void showSpinnerFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(fm.findFragmentById(R.id.right_fragment));
		ft.add(R.id.spinner_fragment, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	private void initViews(View view) {
		contentView = view.findViewById(R.id.content_view);
		
		accountTypeLayout = view.findViewById(R.id.devicemanager_accounttype_layout);
		accountTypeText = (TextView) view.findViewById(R.id.devicemanager_accounttype_text);
		usernameTitle = (TextView) view.findViewById(R.id.devicemanager_username_title);
		usernameEdit = (EditText) view.findViewById(R.id.devicemanager_username_edittext);
		passwordEdit = (EditText) view.findViewById(R.id.devicemanager_password_edittext);
		rememberPasswordCheckBox = (CheckBox) view.findViewById(R.id.devicemanager_rememberpassword_checkbox);
		forgetPasswordText = (TextView) view.findViewById(R.id.devicemanager_forgetpassword_text);
		loginButton = view.findViewById(R.id.devicemanager_login_btn);
		registerButton = view.findViewById(R.id.devicemanager_register_btn);
		
		setupTitle(view);
		updateAccountTypeUi(accountType);
		
		usernameEdit.setText(username);
		accountTypeText.setText(getAccountTypeName(accountType));
		rememberPasswordCheckBox.setChecked(rememberPassword);
		// The password is restored only when "remember" was saved as checked; the username is
		// always restored.
		if (rememberPassword) {
			passwordEdit.setText(password);
		}
		
		accountTypeLayout.setOnClickListener(this);
		rememberPasswordCheckBox.setOnCheckedChangeListener(this);
		loginButton.setOnClickListener(this);
		forgetPasswordText.setText(getString(R.string.ddns_find_pwd));
		forgetPasswordText.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}
	
	private void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getActivity().startActivity(intent);
	}
	
	/**
	 * Merges the spinner arguments into this fragment's own argument bundle and gives that same
	 * Bundle to the spinner, so both share titleTheme and the spinner keys. spinnerType 30 is the
	 * what value that handleMessege matches.
	 */
	private void showAccountTypeSpinner(List<CheckableItem> data, String title, int spinnerType) {
		CommonSpinnerFragment accountTypeFragment = CommonSpinnerFragment.newInstance(new SelectableAdapter(data, false, getActivity()));
		Bundle args = CommonSpinnerFragment.createArguments(title, false, spinnerType);
		getArguments().putAll(args);
		accountTypeFragment.setArguments(getArguments());
		showSpinnerFragment(accountTypeFragment);
	}
	
	private void login() {
		if (null == cloudLoader) {
			return;
		}
		
		username = usernameEdit.getText().toString().trim();
		// Only the username is checked, so an empty password is still sent.
		if (0 == username.length()) {
			showToast(R.string.dev_msg_username_null);
			return;
		}
		
		password = passwordEdit.getText().toString().trim();
		// DDNS accounts send the encoded password
		if (accountType == 2 || accountType == 1) {
			password = PasswordUtility.encode(password);
		}
		showProgressDialog(getString(R.string.common_msg_wait), false);
		// The result comes back asynchronously through onCloudDevicesLoaded; the progress dialog
		// stays open until messageHandler handles message 101.
		CloudManager.getInstance().loadDevices(getActivity(), username, password, accountType, rememberPassword, DeviceImportCloudFragment.this);
	}
	
	/**
	 * Linear search on CheckableItem.number. It returns 0 when the list is null or nothing
	 * matches, so callers always get a usable index.
	 */
	private int indexOfAccountType(int accountType) {
		if (null == accountTypes) {
			return 0;
		}
		
		for (int i = 0; i < accountTypes.size(); i++) {
			if (accountTypes.get(i).number == accountType) {
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Types 0 and 4 disable the register and forgot-password links and use the plain user label;
	 * every other type enables them.
	 */
	private void updateAccountTypeUi(int accountType) {
		switch (accountType) {
		case 0:
		case 4:
			UIUtility.setViewEnabled(registerButton, false);
			UIUtility.setViewEnabled(forgetPasswordText, false);
			usernameTitle.setText(getString(R.string.ddns_register_username_user));
			break;
		default:
			UIUtility.setViewEnabled(registerButton, true);
			UIUtility.setViewEnabled(forgetPasswordText, true);
			usernameTitle.setText(getString(R.string.ddns_register_username));
			break;
		}
	}
	
	private void setupTitle(View view) {
		CommonTitle title = (CommonTitle) view.findViewById(R.id.title_layout);
		title.setTheme(titleTheme);
		title.setTitleText(getString(R.string.dev_import_cloud_dev));
		title.setLeftIcon(R.drawable.common_title_back);
		title.setLeftVisibility(View.VISIBLE);
		title.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		switch (titleTheme) {
		default:
			break;
		}
	}
	
	// Cloud device list callback
	@Override
	public void onCloudDevicesLoaded(int errorCode, List<DeviceInfo> devices) {
		// Results that arrive while the fragment is hidden are dropped, so no UI work runs against
		// a hidden view; the Handler then moves the work to the thread it was created on.
		if (!isVisible()) {
			return;
		}
		
		cloudDevices.clear();
		cloudDevices.addAll(devices);
		
		Message msg = new Message();
		// obj says whether any device came back, and arg1 carries the CloudManager error code that
		// messageHandler switches on.
		msg.obj = cloudDevices.size() > 0;
		msg.what = 101;
		msg.arg1 = errorCode;
		
		messageHandler.sendMessage(msg);
	}
	
	@Override
	public void handleMessege(Message message) {
		Bundle data = message.getData();
		if (null == data) {
			return;
		}
		
		int position = data.getInt("position");
		switch (message.what) {
			case 30:{
				CheckableItem accountItem = accountTypes.get(position);
				if (accountType != accountItem.number) {
					accountType = accountItem.number;
					accountTypeText.setText(accountItem.title);
					usernameEdit.setText("");
					passwordEdit.setText("");
					rememberPasswordCheckBox.setChecked(false);
					updateAccountTypeUi(accountType);
				}
			}
				break;
	
			default:
				break;
		}
	}

	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!isVisible()) {
				return;
			}
			
			switch (msg.what) {
			case 101: {
				int messageStringID = R.string.common_msg_request_timeout;

				hindProgressDialog();
				// Code 0 sends 27 when devices exist or 8 when none, then 6 with the account
				// bundle, then shows the refresh toast. It returns early to skip the final toast.
				// Code 1 also sends 8 and 6 but shows the empty-list text. Code 2 shows the
				// login-error text, and any other code keeps the timeout text.
				switch (msg.arg1) {
					case 0:
						boolean _havDevs = (Boolean) msg.obj;
						if (_havDevs) {
							sendToActivity(27, null, R.id.main_fragment);
						} else {
							sendToActivity(8, null, R.id.main_fragment);
						}
						Bundle bundle = new Bundle();
						bundle.putString("cloudAccount", username);
						// For types 1 and 2 this is the encoded value that login() produced, not
						// the typed text.
						bundle.putString("cloudPas", password);
						bundle.putInt("cloudAccountType", accountType);
						sendToActivity(6, bundle, R.id.main_fragment);
						showToast(R.string.ddns_dev_refresh);
						return;
					case 2:
						messageStringID = R.string.common_msg_pwd_modify_login_error;
						break;
					case 1:
						messageStringID = R.string.ddns_empty_dev;
						sendToActivity(8, null, R.id.main_fragment);
						Bundle bundles = new Bundle();
						bundles.putString("cloudAccount", username);
						bundles.putString("cloudPas", password);
						bundles.putInt("cloudAccountType", accountType);
						sendToActivity(6, bundles, R.id.main_fragment);
						break;
				}

				showToast(messageStringID);
			}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicemanager_accounttype_layout:
			showAccountTypeSpinner(accountTypes, UIUtility.formatTitle(getString(R.string.ddns_device)), 30);
			break;
		case R.id.devicemanager_login_btn:
			FlurryAgent.logEvent("dmsshd:cloud_import_start");
			login();
			break;
		// Type 1 has its own link. Type 2 and every other code use the default link, though
		// updateAccountTypeUi disables this view for types 0 and 4.
		case R.id.devicemanager_forgetpassword_text:
			String findPasswordUrl = "http://www.service-one.example/users/getpass";
			switch (accountType) {
			case 1:
				findPasswordUrl = "http://www.service-two.example/users/getpass";
				break;
			case 2:
				findPasswordUrl = "http://www.service-one.example/users/getpass";
				break;
			}
			openUrl(findPasswordUrl);
			break;
		case R.id.devicemanager_register_btn: {
			String url = "http://www.service-one.example/users/registerLink";
			switch (accountType) {
			case 1:
				url = "http://www.service-two.example/users/registerLink";
				break;
			case 2:
				url = "http://www.service-one.example/users/registerLink";
				break;
			}
			openUrl(url);
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConfig();
	}
	
	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null because onCreateView below inflates the layout itself.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager_import_fragment_layout, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.devicemanager_rememberpassword_checkbox:
			// Only this flag changes here; login() passes it to CloudManager on the next attempt.
			rememberPassword = isChecked;
			break;
		}
		
	}

}
