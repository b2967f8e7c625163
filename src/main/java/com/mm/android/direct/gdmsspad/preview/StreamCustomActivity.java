/*
 * Builds a popup-sized screen for one channel's stream encoding from the encode info and
 * capability config that EncodeConfigManager already holds. refreshValues turns those two objects
 * into the three value lists, their selected indexes and the labels. A row tap opens a
 * CommonSpinnerFragment with event id 16, 17 or 20, and handleFragmentEvent routes the picked
 * position back by that id. The manager's callbacks only reach this activity after onResume
 * registers it as listener.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;
import com.mm.encode.StreamConfig;
import com.mm.buss.encode.BitRateUtil;
import com.mm.buss.encode.EncodeConfigManager;
import com.mm.buss.encode.ResolutionUtil;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.common.baseClass.IEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the encoding of one channel's main or extra stream. Resolution and frame rate are sent
 * through EncodeConfigManager as soon as they are picked, and the labels only change when onEncodeConfigResult
 * reports success. Bit rate only changes encodeInfo in memory and reaches the device when Save
 * calls saveConfig.
 */
public class StreamCustomActivity extends BaseFragmentActivity implements View.OnClickListener, EncodeConfigManager.ConfigListener, IEventHandler {
	private CommonTitle commonTitle;

	private View resolutionLayout;
	private TextView resolutionName;

	private View frameRateLayout;
	private TextView frameRateName;

	private View bitrateLayout;
	private TextView bitrateName;

	/**
	 * Overwritten by loadIntentData before any view reads it.
	 */
	private boolean isMainStream = true;
	private DeviceInfo device;
	private int channel;
	/**
	 * Current device values, and the object Save writes back; replaced by every
	 * onEncodeConfigResult, successful or not.
	 */
	private CFG_ENCODE_INFO encodeInfo;
	/**
	 * Capability lists (resolutions, max frame rate, bit-rate range) that bound what the spinners
	 * offer.
	 */
	private EncodeConfig encodeConfig;
	private List<String> resolutions = new ArrayList<String>();
	/**
	 * The index fields hold the positions pre-checked when each spinner opens.
	 */
	private int resolutionIndex;
	private List<String> frameRates = new ArrayList<String>();
	private int frameRateIndex;
	
	private List<String> bitRates = new ArrayList<String>();
	private int bitrateIndex;
	private String selectedTitle;

	/**
	 * Only element 0 of the main or extra stream array is ever read or edited.
	 */
	private CFG_VIDEO_FORMAT getVideoFormat(boolean isMain, CFG_ENCODE_INFO stuEncodeInfo) {
		return isMain ? stuEncodeInfo.stuMainStream[0].stuVideoFormat : stuEncodeInfo.stuExtraStream[0].stuVideoFormat;
	}

	private void loadIntentData() {
		int streamType = getIntent().getIntExtra("streamType", -1);

		// Only 2 selects the main stream; any other value, including the missing-extra default -1,
		// selects the extra stream.
		isMainStream = (streamType == 2);

		int deviceId = getIntent().getIntExtra("deviceId", -1);

		device = DeviceManager.getInstance().getDevice(deviceId);
		channel = getIntent().getIntExtra("channelNum", 0);

		// Both must be set before initViews, because refreshValues dereferences them right away.
		encodeInfo = EncodeConfigManager.getInstance().getEncodeInfo();
		encodeConfig = EncodeConfigManager.getInstance().getEncodeConfig();

		if (device == null) {
		}
	}

	@SuppressWarnings("unchecked")
	private void showFragment(Fragment frag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replacing the container content means a new spinner takes the place of an open one
		// instead of stacking on it.
		ft.replace(R.id.spinner_fragment, frag);
		ft.commitAllowingStateLoss();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void showSpinner(List<String> dataList, int index, String title, int EventId) {

		// Each value becomes an item whose id is its list position; an index of -1 or one past the
		// end leaves every item unchecked.
		List<CheckableItem> list = new ArrayList<CheckableItem>();
		for (int i = 0; i < dataList.size(); i++) {
			CheckableItem item = new CheckableItem(dataList.get(i), i);
			if (i == index)
				item.checked = true;
			list.add(item);
		}

		CommonSpinnerFragment spinnerFragment = CommonSpinnerFragment.newInstance(new SelectableAdapter(list, false, this));
		Bundle b = CommonSpinnerFragment.createArguments(title, false, EventId);
		// Theme 3 makes CommonSpinnerFragment hide its header divider.
		b.putInt("titleTheme", 3);
		spinnerFragment.setArguments(b);
		showFragment(spinnerFragment);
	}

	private void initViews() {
		resolutionLayout = findViewById(R.id.stream_resolution_layout);
		frameRateLayout = findViewById(R.id.stream_feamrate_layout);
		bitrateLayout = findViewById(R.id.stream_bitrate_layout);

		resolutionName = (TextView) findViewById(R.id.stream_resolution_name);
		frameRateName = (TextView) findViewById(R.id.stream_feamrate_name);
		bitrateName = (TextView) findViewById(R.id.stream_bitrate_name);

		resolutionLayout.setOnClickListener(this);
		frameRateLayout.setOnClickListener(this);
		bitrateLayout.setOnClickListener(this);
		initTitle();

		// Needs the views found above and the data from loadIntentData.
		refreshValues();
	}

	private void initTitle() {
		commonTitle = (CommonTitle) findViewById(R.id.common_title);
		commonTitle.setTheme(3);
		commonTitle.setTitleText(getString(R.string.preview_stream_define));
		commonTitle.setLeftVisibility(View.VISIBLE);
		commonTitle.setLeftIcon(R.drawable.common_title_close);
		commonTitle.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(View view) {
				cancel();
			}
		});
		
		commonTitle.setRightVisibility(View.VISIBLE);
		commonTitle.setRightIcon(R.drawable.common_title_save);
		commonTitle.setRightListener(new TitleListener() {
			@Override
			public void onTitleClick(View view) {
				// The dialog is closed by onSaveResult.
				showProgressDialog(getString(R.string.common_msg_wait), false);
				// Sends encodeInfo as it stands, so it carries both local bit-rate edits and
				// whatever the last onEncodeConfigResult stored.
				EncodeConfigManager.getInstance().saveConfig(device, channel, null, encodeInfo);
			}
		});
	}
	private void onResolutionSelected(int position) {
		// Nothing local changes here. resolutionIndex and the label are only updated by
		// refreshValues when onEncodeConfigResult returns 0.
		showProgressDialog(getString(R.string.common_msg_wait), false);
		String selected = resolutions.get(position);
		// The resolution is sent as the same text that the list shows.
		EncodeConfigManager.getInstance().setResolution(device, channel, isMainStream, selected);
	}
	
	private void cancel() {
		// Used both for the close button and after a successful save, so callers always get
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	@Override
	public void onEncodeConfigResult(int result, CFG_ENCODE_INFO stuEncodeInfo, EncodeConfig encodeConfig, ImageEncodeConfig stuDspCapbility) {
		// Callbacks that arrive while the activity is closing are dropped.
		if (!isFinishing()) {
			hideProgressDialog();
			// Stored even when result is non-zero, but the labels are refreshed only on 0, so
			// after a failure the screen can show older values than encodeInfo holds.
			this.encodeInfo = stuEncodeInfo;
			this.encodeConfig = encodeConfig;
			if (result == 0) {
				refreshValues();
			} else {
				this.showToast(ErrorMessages.getErrorMessage(20003, this));
			}
		}
	}

	@Override
	public void onEncodeConfigListResult(int result, CFG_ENCODE_INFO stuEncodeInfo, EncodeConfig encodeConfig, ImageEncodeConfig stuDspCapbility, ArrayList<String> tags) {

	}

	@Override
	public void onSetResult(int result) {

	}

	@Override
	public void onSaveResult(int result) {
		if (!isFinishing()) {
			hideProgressDialog();
			if (result == 0) {
				showToast(getString(R.string.common_msg_save_cfg_success));
				// Closes the popup only after a successful save; on failure it stays open so the
				// user can retry.
				cancel();
			} else {
				showToast(ErrorMessages.getErrorMessage(20004, this));
			}
		}
	}

	private void onBitRateSelected(int int1) {
		String text = bitRates.get(int1);
		int bitRate = Integer.valueOf(text);

		// Changes only the in-memory value of the chosen stream; nothing goes to the device until
		// Save.
		getVideoFormat(isMainStream, encodeInfo).nBitRate = bitRate;
		bitrateIndex = int1;
		bitrateName.setText(bitRates.get(int1));
	}
	@Override
	public void handleFragmentEvent(int eventId, Bundle data, int arg1) {
		// Position is the list index the spinner sent, already corrected for its header row.
		int int1 = data.getInt("position");
		// The ids match the ones onClick passes to showSpinner: 16 resolution, 17 frame rate, 20
		// bit rate.
		switch (eventId) {
		case 16:
			onResolutionSelected(int1);
			break;
		case 17:
			onFrameRateSelected(int1);
			break;
		case 20:
			onBitRateSelected(int1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stream_resolution_layout:
			selectedTitle = getString(R.string.preview_resolution);
			showSpinner(resolutions, resolutionIndex, selectedTitle, 16);

			break;
		case R.id.stream_feamrate_layout:
			selectedTitle = getString(R.string.preview_feamrate);
			showSpinner(frameRates, frameRateIndex, selectedTitle, 17);
			break;
		case R.id.stream_bitrate_layout:
			selectedTitle = getString(R.string.preview_bitrate);
			showSpinner(bitRates, bitrateIndex, selectedTitle, 20);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stream_custom);

		// Sizes the window to the popup dimensions rather than full screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		lp.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		getWindow().setAttributes(lp);

		loadIntentData();

		initViews();
	}
	

	private void refreshValues() {
		StreamConfig streamConfig;

		CFG_VIDEOENC_OPT videoStream;

		if (isMainStream) {
			videoStream = encodeInfo.stuMainStream[0];
			streamConfig = encodeConfig.mainStreams[0];
		} else {
			videoStream = encodeInfo.stuExtraStream[0];
			streamConfig = encodeConfig.extraStreams[0];
		}
		// This points at the config's own list, so the spinner shows exactly the resolutions the
		// capability reports.
		resolutions = streamConfig.resolutions;

		String resText = ResolutionUtil.getResolutionName(videoStream.stuVideoFormat.nWidth, videoStream.stuVideoFormat.nHeight);

		// If the current resolution name is not in the list, resolutionIndex keeps its previous
		// value (0 at first).
		for (int i = 0; i < resolutions.size(); i++) {
			if (resolutions.get(i).equals(resText)) {
				resolutionIndex = i;
				break;
			}
		}

		resolutionName.setText(resText);

		// Offers every rate from 1 to the maximum; a maximum of 25 gives "1" to "25", and 0 gives
		// an empty list.
		frameRates.clear();
		int fpsMax = streamConfig.maxFrameRate;
		int fps = fpsMax;
		for (int i = 1; i <= fpsMax; i++) {
			frameRates.add(String.valueOf(i));
		}
		int currentFPS = (int) videoStream.stuVideoFormat.nFrameRate;
		// A current rate above the maximum falls back to it: current 30 with maximum 25 shows 25
		// at index 24.
		if (currentFPS <= fpsMax) {
			fps = currentFPS;
		}
		frameRateIndex = fps - 1;
		frameRateName.setText(String.valueOf(fps));

		int min = streamConfig.minBitRate;
		int max = streamConfig.maxBitRate;
		int bitrateValue = videoStream.stuVideoFormat.nBitRate;
		// clamp the current bit rate into the supported range
		if (bitrateValue < min) {
			bitrateValue = min;
		}
		if (bitrateValue > max) {
			bitrateValue = max;
		}

		// With min 32, max 4096 and a device value of 8192, the label and list use 4096, while
		// encodeInfo keeps 8192 until the user picks a value.
		bitRates = BitRateUtil.getBitRates(min, bitrateValue, max);
		// indexOf gives -1 if the clamped value is not in the list, and then the spinner opens
		// with nothing checked.
		bitrateIndex = bitRates.indexOf(String.valueOf(bitrateValue));

		bitrateName.setText(String.valueOf(bitrateValue));
	}
	private void onFrameRateSelected(int int1) {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		// Like resolution, the choice goes to the device now and shows up through onEncodeConfigResult.
		int fps = Integer.valueOf(frameRates.get(int1));

		// The progress dialog is closed when onEncodeConfigResult arrives.
		EncodeConfigManager.getInstance().setFrameRate(device, channel, isMainStream, fps);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so this activity gets the EncodeConfigManager callbacks while it is
		// in front.
		EncodeConfigManager.getInstance().setListener(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means leaving the screen drops any unsaved bit-rate change.
		finish();
	}
}
