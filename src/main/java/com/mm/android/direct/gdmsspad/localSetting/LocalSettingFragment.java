/*
 * Builds the left-hand list of local settings and drives the right-hand pane. Each row opens
 * either a CommonSpinnerFragment over a list of CheckableItems or a dedicated fragment in
 * R.id.right_fragment. onCreate reads the stored values from SettingsStore and turns them into
 * four item lists with the current value checked, and onCreateView binds the rows and their
 * current labels. The ids 32 to 36 and 4097 tie the pieces together: showSpinner passes the id to
 * the spinner and highlights the matching row. handleMessege then receives the choice under the
 * same id with a "position" extra, updates the row label and, for 32 to 35, writes the value back
 * to SettingsStore.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingFragment extends BaseFragment implements
		View.OnClickListener {
	private SharedPreferences configPrefs;
	private SharedPreferences passwordPrefs;
	/**
	 * Built from the two preference files opened in loadSettings; PasswordProtectionFragment
	 * builds its store the same way and writes the protection state that this fragment only
	 * displays.
	 */
	private SettingsStore settings;

	@InjectView(id = R.id.localconfig_ptzstep_btn, flurryId = "localconfig_body_ptzstep_n")
	private View mPTZStepLayout;
	private TextView ptzStepText;

	@InjectView(id = R.id.localconfig_capturemode_btn, flurryId = "localconfig_body_capturemode_n")
	private View mCaptureModeLayout;
	private TextView captureModeText;

	@InjectView(id = R.id.localconfig_pushduration_btn, flurryId = "localconfig_body_pushduration_n")
	private View mPushDurationLayout;
	private TextView pushDurationText;

	private View realtimeLayout;
	private TextView preplaybackText;

	private View protectionLayout;
	private TextView protectionText;

	private View simulatePushLayout;

	/**
	 * Filled once in onCreate and kept across view recreation; an item's index in its list is the
	 * position value that handleMessege receives.
	 */
	private List<CheckableItem> ptzStepItems = new ArrayList<CheckableItem>();
	private List<CheckableItem> captureModeItems = new ArrayList<CheckableItem>();
	private List<CheckableItem> pushTimeItems = new ArrayList<CheckableItem>();
	private List<CheckableItem> preplaybackItems = new ArrayList<CheckableItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built here so the item lists already exist when initViews indexes into them to set the
		// row labels.
		loadSettings();
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.localsetting_fragment_layout,
				container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews dereferences the annotated row fields, so it has to run after the base class
		// has built the view.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);

		// Only on a fresh start is the PTZ step list opened in the right pane with its row
		// highlighted; after recreation the pane is left as it is.
		if (null == savedInstanceState) {
			showSpinner(ptzStepItems, getString(R.string.local_cfg_ptz_step), 32);
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void loadSettings() {
		// Mode 0 is Context.MODE_PRIVATE; PasswordProtectionFragment opens the same two files.
		configPrefs = getActivity().getSharedPreferences("dss_config", 0);
		passwordPrefs = getActivity().getSharedPreferences(
				"dss_password", 0);
		settings = SettingsStore.getInstance(configPrefs, passwordPrefs);

		// PTZ
		for (int i = 0; i < 8; ++i) {
			CheckableItem item = new CheckableItem(String.valueOf(i + 1), i);
			if (settings.getPtz() == i + 1) {
				item.checked = true;
			}

			ptzStepItems.add(item);
		}

		// Capture Mode
		String[] captureModes = getResources().getStringArray(
				R.array.local_cfg_capture_mode);
		// The other three lists come from string arrays and store the zero-based index directly; a
		// stored value outside an array's range leaves no item checked.
		for (int i = 0; i < captureModes.length; i++) {
			CheckableItem item = new CheckableItem(captureModes[i], i);
			if (settings.getCaptureMode() == i) {
				item.checked = true;
			}

			captureModeItems.add(item);
		}

		// Push Time
		String[] pushTimes = getResources().getStringArray(
				R.array.local_cfg_push_time);
		for (int i = 0; i < pushTimes.length; i++) {
			CheckableItem item = new CheckableItem(pushTimes[i], i);
			if (settings.getPushDuration() == i) {
				item.checked = true;
			}

			pushTimeItems.add(item);
		}

		// Preplayback Time
		String[] preplaybackTimes = getResources().getStringArray(
				R.array.local_cfg_preplayback_time);
		for (int i = 0; i < preplaybackTimes.length; i++) {
			CheckableItem item = new CheckableItem(preplaybackTimes[i], i);
			if (settings.getPrePlaybackTime() == i) {
				item.checked = true;
			}

			preplaybackItems.add(item);
		}
	}

	// 32-36: setting items, 4097: simulate push
	private void highlightItem(int index) {
		// Reset
		mPTZStepLayout.setSelected(false);
		mCaptureModeLayout.setSelected(false);
		mPushDurationLayout.setSelected(false);
		realtimeLayout.setSelected(false);
		protectionLayout.setSelected(false);
		simulatePushLayout.setSelected(false);

		// All six rows are cleared above, so at most one row shows as selected, and any id outside
		// these cases leaves none selected.
		switch (index) {
		case 32:
			mPTZStepLayout.setSelected(true);
			break;
		case 33:
			mCaptureModeLayout.setSelected(true);
			break;
		case 34:
			mPushDurationLayout.setSelected(true);
			break;
		case 35:
			realtimeLayout.setSelected(true);
			break;
		case 36:
			protectionLayout.setSelected(true);
			break;
		case 4097:
			simulatePushLayout.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps whatever is in R.id.right_fragment for f without adding a back stack entry;
	 * commitAllowingStateLoss lets this run even after the host has saved its state, at the cost
	 * of the change being lost if that state is later restored.
	 */
	private void showRightFragment(Fragment f) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.replace(R.id.right_fragment, f);
		ft.commitAllowingStateLoss();
	}

	private void initViews(View view) {
		// Every row layout reuses the same child ids (item_icon, item_title, item_content), so
		// each lookup is scoped to its row view rather than to the fragment view.
		ptzStepText = (TextView) mPTZStepLayout.findViewById(R.id.item_content);
		captureModeText = (TextView) mCaptureModeLayout
				.findViewById(R.id.item_content);
		pushDurationText = (TextView) mPushDurationLayout
				.findViewById(R.id.item_content);
		realtimeLayout = view.findViewById(R.id.localconfig_realtime_btn);
		preplaybackText = (TextView) realtimeLayout
				.findViewById(R.id.item_content);
		protectionLayout = view.findViewById(R.id.localconfig_protection_btn);
		protectionText = (TextView) protectionLayout
				.findViewById(R.id.item_content);
		simulatePushLayout = view
				.findViewById(R.id.localconfig_simulatepush_btn);

		// init item titles
		((ImageView) mPTZStepLayout.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.localsetting_fun_ptz);
		((TextView) mPTZStepLayout.findViewById(R.id.item_title))
				.setText(getString(R.string.local_cfg_ptz_step));
		((ImageView) mCaptureModeLayout.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.localsetting_fun_capture);
		((TextView) mCaptureModeLayout.findViewById(R.id.item_title))
				.setText(getString(R.string.local_cfg_snapshot_mode));
		((ImageView) mPushDurationLayout.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.localsetting_fun_push);
		((TextView) mPushDurationLayout.findViewById(R.id.item_title))
				.setText(getString(R.string.local_cfg_push_time));
		((ImageView) realtimeLayout.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.localsetting_fun_realtime);
		((TextView) realtimeLayout.findViewById(R.id.item_title))
				.setText(getString(R.string.local_cfg_preplayback_time));
		((ImageView) protectionLayout.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.localsetting_fun_protection);
		((TextView) protectionLayout.findViewById(R.id.item_title))
				.setText(getString(R.string.local_cfg_pwd_protect));
		((ImageView) simulatePushLayout.findViewById(R.id.item_icon))
				.setBackgroundResource(R.drawable.localsetting_fun_push);
		((TextView) simulatePushLayout.findViewById(R.id.item_title))
				.setText("模拟推送");

		// These three rows route to onClick; the other three get their handlers from the
		// @InjectClickListener methods at the end of the class.
		realtimeLayout.setOnClickListener(this);
		protectionLayout.setOnClickListener(this);
		simulatePushLayout.setOnClickListener(this);
		
		/**
		 * 隐藏
		 */
		protectionLayout.setVisibility(View.GONE);
		
		// set descriptions
		ptzStepText.setText(ptzStepItems.get(settings.getPtz() - 1).title);
		// Stored values index straight into the lists from loadSettings, with the PTZ step above
		// reduced by one first; a stored value outside a list's range throws
		// IndexOutOfBoundsException here.
		captureModeText.setText(captureModeItems.get(settings.getCaptureMode()).title);
		pushDurationText.setText(pushTimeItems.get(settings.getPushDuration()).title);
		preplaybackText.setText(preplaybackItems.get(settings.getPrePlaybackTime()).title);
		// Only 0 shows as closed; any other stored value shows as open.
		if (settings.getIsOpen() == 0) {
			protectionText.setText(getString(R.string.local_cfg_close));
		} else {
			protectionText.setText(getString(R.string.local_cfg_open));
		}

		// The push duration row is shown only when the app edition string is exactly "plus".
		if (!UIUtility.getAppEdition(getActivity().getApplicationContext())
				.equals("plus")) {
			mPushDurationLayout.setVisibility(View.GONE);
		}

		// The simulate-push row is shown only in guest mode.
		if (AppConfig.getInstance().isGuestMode()) {
			simulatePushLayout.setVisibility(View.VISIBLE);
		} else {
			simulatePushLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * viewId does double duty: it selects the row to highlight, and it is handed to the spinner
	 * through createArguments, matching the msg.what cases in handleMessege. The extra keys are
	 * read by CommonSpinnerFragment, and setArguments must come before the fragment is committed.
	 */
	private void showSpinner(List<CheckableItem> items, String title, int viewId) {
		highlightItem(viewId);

		SelectableAdapter adapter = new SelectableAdapter(items, false,
				getActivity());
		CommonSpinnerFragment spinner = CommonSpinnerFragment
				.newInstance(adapter);
		Bundle bundle = CommonSpinnerFragment.createArguments(title, false,
				viewId);
		bundle.putInt("titleTheme", 1);
		bundle.putInt("leftVisable", View.INVISIBLE);
		bundle.putBoolean("isBack", false);
		bundle.putBoolean("isKeyBack", false);
		spinner.setArguments(bundle);
		showRightFragment(spinner);
	}

	@Override
	public void handleMessege(Message msg) {
		Bundle bundle = msg.getData();
		if (null != bundle) {
			// A missing "position" extra reads as 0, which picks the first item.
			int position = bundle.getInt("position");

			switch (msg.what) {
			case 32:
				// PTZ is one-based in storage: choosing position 2 shows "3" and stores 3.
				ptzStepText.setText(ptzStepItems.get(position).title);
				settings.setPtz(position + 1);
				break;
			case 33:
				captureModeText.setText(captureModeItems.get(position).title);
				settings.setCaptureMode(position);
				break;
			case 34:
				pushDurationText.setText(pushTimeItems.get(position).title);
				settings.setPushDuration(position);
				break;
			case 35:
				preplaybackText.setText(preplaybackItems.get(position).title);
				settings.setPrePlaybackTime(position);
				break;
			// PasswordProtectionFragment.savePosition stores the protection state and sends this
			// message; here only the label follows it, 0 as closed and anything else as open.
			case 36:
				if (position == 0) {
					protectionText.setText(getString(R.string.local_cfg_close));
				} else {
					protectionText.setText(getString(R.string.local_cfg_open));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Protection and simulate push open dedicated fragments instead of a spinner, so their
		// rows are highlighted separately after the swap.
		switch (v.getId()) {
		case R.id.localconfig_realtime_btn:
			showSpinner(preplaybackItems,
					getString(R.string.local_cfg_preplayback_time),
					35);
			break;
		case R.id.localconfig_protection_btn:
			showRightFragment(new PasswordProtectionFragment());
			highlightItem(36);
			break;
		case R.id.localconfig_simulatepush_btn:
			showRightFragment(new SimlutePushFragment());
			highlightItem(4097);
			break;
		default:
			break;
		}
	}

	/**
	 * Bound by annotation to the PTZ row; reopens the eight-step list under id 32.
	 */
	@InjectClickListener(id = R.id.localconfig_ptzstep_btn)
	private void onPTZClick(View v) {
		showSpinner(ptzStepItems, getString(R.string.local_cfg_ptz_step),
				32);
	}

	@InjectClickListener(id = R.id.localconfig_capturemode_btn)
	private void onCaptureClick(View v) {
		showSpinner(captureModeItems,
				getString(R.string.local_cfg_snapshot_mode),
				33);
	}

	@InjectClickListener(id = R.id.localconfig_pushduration_btn)
	private void onPushDurationClick(View v) {
		showSpinner(pushTimeItems, getString(R.string.local_cfg_push_time),
				34);
	}
}
