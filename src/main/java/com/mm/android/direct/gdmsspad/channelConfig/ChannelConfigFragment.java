package com.mm.android.direct.gdmsspad.channelConfig;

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

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;
import com.mm.encode.StreamConfig;
import com.mm.buss.encode.EncodeConfigManager;
import com.mm.buss.encode.EncodeTypes;
import com.mm.buss.encode.ResolutionUtil;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves both as click handler for every form row and as the EncodeConfigManager.ConfigListener
 * that receives the manager's results.
 */
public class ChannelConfigFragment extends BaseFragment implements View.OnClickListener,
        EncodeConfigManager.ConfigListener {
    private CommonTitle title;
    private ClearEditText nameEditText;
    private View mainBtn;
    private View extraBtn;
    private View encodeLayout;
    private TextView encodeText;
    private ImageView videoSwitch;
    private ImageView audioSwitch;
    private View resolutionLayout;
    private TextView resolutionText;
    private View framerateLayout;
    private TextView framerateText;
    private View bitrateTypeLayout;
    private TextView bitrateTypeText;
    private View qualityLayout;
    private TextView qualityText;
    private ClearEditText bitrateEditText;

    /**
     * Spinner option lists: updateViews replaces encodeTypes and resolutions with the lists of the
     * current StreamConfig, rebuilds framerates in place and narrows bitrateTypes to one entry for
     * MJPEG.
     */
    private List<String> encodeTypes = new ArrayList<String>();
    private List<String> resolutions = new ArrayList<String>();
    private List<String> framerates = new ArrayList<String>();
    private List<String> bitrateTypes = new ArrayList<String>();
    private List<String> qualities = new ArrayList<String>();

    /**
     * encodeInfo holds the device's current values per stream and encodeConfig the allowed options
     * and limits per stream; both are replaced on every onEncodeConfigResult.
     */
    private DeviceInfo deviceInfo;
    private CFG_ENCODE_INFO encodeInfo;
    private EncodeConfig encodeConfig;

    /**
     * Which stream the form shows; updateViews sets it, and each call to the manager passes it so
     * a change goes to that stream.
     */
    private boolean mainStream = true;
    /**
     * Positions of the current values in the option lists, used to pre-check a spinner row and to
     * ignore a pick equal to the current one.
     */
    private int encodeIndex;
    private int resolutionIndex;
    private int framerateIndex;
    private int bitrateTypeIndex;
    private int qualityIndex;
    /**
     * Set when a spinner opens and cleared only in onHiddenChanged when this fragment is shown
     * again, so a second spinner cannot open meanwhile.
     */
    private boolean spinnerShown = false;
    private int channelNum;
    private String channelName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before initData, which writes into them through updateViews and the
        // title.
        View view = inflater.inflate(R.layout.channel_config_layout, container, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            spinnerShown = false;
        }
        if (hidden) {
            hindSoftKeyboard();
        }
    }

    /**
     * Without arguments, or when the device id is not found, the form stays unfilled and no title
     * is set. The first view is of the extra stream, since updateViews is called with false.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int deviceId = bundle.getInt("deviceId");
            channelNum = bundle.getInt("channelNum");
            channelName = bundle.getString("channelName");
            encodeInfo = EncodeConfigManager.getInstance().getEncodeInfo();
            encodeConfig = EncodeConfigManager.getInstance().getEncodeConfig();
            deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
            if (deviceInfo != null) {
                // Both lists come from string arrays; qualities keeps the full array, while
                // bitrateTypes may be narrowed later for MJPEG.
                bitrateTypes = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
                qualities = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
                updateViews(false);

                title.setTitleText(channelName);
            }
        }
    }

    private void initViews(View view) {
        nameEditText = (ClearEditText) view.findViewById(R.id.devicemanager_name_edittext);
        mainBtn = view.findViewById(R.id.devicemanager_main_btn);
        extraBtn = view.findViewById(R.id.devicemanager_extra_btn);
        encodeLayout = view.findViewById(R.id.devicemanager_encode_layout);
        encodeText = (TextView) view.findViewById(R.id.devicemanager_encode_text);
        videoSwitch = (ImageView) view.findViewById(R.id.devicemanager_video_switch);
        audioSwitch = (ImageView) view.findViewById(R.id.devicemanager_audio_switch);
        resolutionLayout = view.findViewById(R.id.devicemanager_resolution_layout);
        resolutionText = (TextView) view.findViewById(R.id.devicemanager_resolution_text);
        framerateLayout = view.findViewById(R.id.devicemanager_framerate_layout);
        framerateText = (TextView) view.findViewById(R.id.devicemanager_framerate_text);
        bitrateTypeLayout = view.findViewById(R.id.devicemanager_bitratetype_layout);
        bitrateTypeText = (TextView) view.findViewById(R.id.devicemanager_bitratetype_text);
        qualityLayout = view.findViewById(R.id.devicemanager_quality_layout);
        qualityText = (TextView) view.findViewById(R.id.devicemanager_quality_text);
        bitrateEditText = (ClearEditText) view.findViewById(R.id.devicemanager_biterate_edittext);

        // The fragment itself handles each clickable row; onClick tells them apart by view id.
        mainBtn.setOnClickListener(this);
        extraBtn.setOnClickListener(this);
        encodeLayout.setOnClickListener(this);
        videoSwitch.setOnClickListener(this);
        audioSwitch.setOnClickListener(this);
        resolutionLayout.setOnClickListener(this);
        framerateLayout.setOnClickListener(this);
        bitrateTypeLayout.setOnClickListener(this);
        qualityLayout.setOnClickListener(this);

        mainBtn.setOnClickListener(this);
        extraBtn.setOnClickListener(this);
        encodeLayout.setOnClickListener(this);

        initTitle(view);
    }

    /**
     * Builds one CheckableItem per option, tagged with its index and checked at defaultIndex, and
     * shows them in a CommonSpinnerFragment; events is the what code handleMessege later switches
     * on. Example: items "1","2","3" with defaultIndex 1 checks only "2"; an index outside the
     * list checks no row. Does nothing while spinnerShown is set.
     */
    private void showSpinner(List<String> items, int defaultIndex, String title, int events) {
        if (!spinnerShown) {
            spinnerShown = true;
            List<CheckableItem> datas = new ArrayList<CheckableItem>();
            CheckableItem item;
            for (int i = 0; i < items.size(); i++) {
                item = new CheckableItem(items.get(i), i);
                if (i == defaultIndex) {
                    item.checked = true;
                }
                datas.add(item);
            }
            CommonSpinnerFragment fragment =
                    CommonSpinnerFragment.newInstance(new SelectableAdapter(datas, false, getActivity()));
            fragment.setArguments(CommonSpinnerFragment.createArguments(title, false, events));
            showFragment(fragment);
        }
    }

    /**
     * Only the first entry of each stream array is read. Each block below finds the index of the
     * device's value in the option list, writes the text and clamps values that lie outside the
     * limits of channelConfig.
     */
    private void updateViews(boolean isMainStream) {
        nameEditText.setText(channelName);
        CFG_VIDEOENC_OPT videoOpt;
        StreamConfig channelConfig;
        if (isMainStream) {
            videoOpt = encodeInfo.stuMainStream[0];
            channelConfig = encodeConfig.mainStreams[0];
            mainBtn.setSelected(true);
            extraBtn.setSelected(false);
            mainStream = true;
        } else {
            videoOpt = encodeInfo.stuExtraStream[0];
            channelConfig = encodeConfig.extraStreams[0];
            mainBtn.setSelected(false);
            extraBtn.setSelected(true);
            mainStream = false;
        }

        // 编码模式
        encodeTypes = channelConfig.encodeTypes;
        // If the compression name is not in the list, encodeStr stays empty and encodeIndex keeps
        // its earlier value.
        String encodeStr = "";
        if (encodeTypes.contains(EncodeTypes.compressionNames[videoOpt.stuVideoFormat.emCompression])) {
            int index = encodeTypes.indexOf(EncodeTypes.compressionNames[videoOpt.stuVideoFormat.emCompression]);
            encodeStr = encodeTypes.get(index);
            encodeIndex = index;
        }
        // For H.264, or when the compression is not listed, a listed profile name is shown
        // instead; emProfile is 1-based, so emProfile 1 reads profileNames[0].
        if (encodeStr.equals("") || encodeStr.equals("H.264")) {
            if (videoOpt.stuVideoFormat.abProfile) {
                if (encodeTypes.contains(EncodeTypes.profileNames[videoOpt.stuVideoFormat.emProfile - 1])) {
                    int index = encodeTypes.indexOf(EncodeTypes.profileNames[videoOpt.stuVideoFormat.emProfile - 1]);
                    encodeStr = encodeTypes.get(index);
                    encodeIndex = index;
                }
            }
        }
        encodeText.setText(encodeStr);
        videoSwitch.setSelected(videoOpt.bVideoEnable);
        // Audio cannot be on without video, so the audio switch is cleared and disabled while
        // video is off.
        if (!videoOpt.bVideoEnable) {
            audioSwitch.setSelected(false);
            audioSwitch.setEnabled(false);
        } else {
            audioSwitch.setSelected(videoOpt.bAudioEnable);
            audioSwitch.setEnabled(true);
        }
        // 分辨率
        resolutions = channelConfig.resolutions;
        // If no entry matches, resolutionIndex keeps its earlier value, though the text still
        // shows the device's resolution name.
        String currResolution =
                ResolutionUtil.getResolutionName(videoOpt.stuVideoFormat.nWidth, videoOpt.stuVideoFormat.nHeight);
        for (int i = 0; i < resolutions.size(); i++) {
            if (resolutions.get(i).equals(currResolution)) {
                resolutionIndex = i;
                break;
            }
        }
        resolutionText.setText(currResolution);
        // 帧率
        framerates.clear();
        // Options run from 1 to maxFrameRate; with a maximum of 25 the list is "1".."25", and a
        // device rate of 30 shows as 25 at index 24. A device rate of 0 gives index -1, so no
        // spinner row is pre-checked.
        int maxFps = channelConfig.maxFrameRate;
        for (int i = 1; i <= maxFps; i++) {
            framerates.add(String.valueOf(i));
        }
        int currFramrate = (int) videoOpt.stuVideoFormat.nFrameRate;
        if (currFramrate > maxFps) {
            currFramrate = maxFps;
        }
        framerateIndex = currFramrate - 1;
        framerateText.setText(String.valueOf(currFramrate));
        // 码流控制
        bitrateTypeIndex = videoOpt.stuVideoFormat.emBitRateControl;
        if (encodeStr.equals("MJPEG")) {
            setQualityVisible(false);
            bitrateTypes = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type)[0]);
            bitrateTypeIndex = 0;
        } else {
            setQualityVisible(true);
            bitrateTypes = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
        }
        if (bitrateTypeIndex == 0) {
            setQualityVisible(false);
        }
        bitrateTypeText.setText(bitrateTypes.get(bitrateTypeIndex));
        // 画质
        int currQuality = videoOpt.stuVideoFormat.emImageQuality - 1;
        if (currQuality > qualities.size() - 1) {
            currQuality = qualities.size() - 1;
        }
        if (currQuality < 0) {
            currQuality = 0;
        }
        qualityIndex = currQuality;
        qualityText.setText(qualities.get(qualityIndex));
        // 码率
        int currBitrate = videoOpt.stuVideoFormat.nBitRate;
        int minBitrate = channelConfig.minBitRate;
        int maxBitrate = channelConfig.maxBitRate;
        if (currBitrate < minBitrate) {
            currBitrate = minBitrate;
        }
        if (currBitrate > maxBitrate) {
            currBitrate = maxBitrate;
        }
        bitrateEditText.setText(String.valueOf(currBitrate));
    }

    /**
     * Checks the typed bitrate against the limits of the stream named by the argument and, when it
     * fits, stores it in the manager for the current mainStream; returns true then, or at once
     * when the bitrate type row is gone, without storing. An empty field, a value out of range or
     * text that is not an integer shows a toast, focuses the field and returns false. With
     * encodeConfig or encodeInfo null it returns false with no message.
     */
    private boolean checkBitrate(Boolean isMainStream) {
        boolean checkOk = false;
        if (bitrateEditText.getText().toString() != null
                && bitrateEditText.getText().toString().trim().length() > 0) {
            if (encodeConfig != null && encodeInfo != null) {
                StreamConfig config;
                if (isMainStream) {
                    config = encodeConfig.mainStreams[0];
                } else {
                    config = encodeConfig.extraStreams[0];
                }
                if (bitrateTypeLayout.getVisibility() == View.GONE) {
                    checkOk = true;
                } else {
                    try {
                        int input =
                            Integer.valueOf(bitrateEditText.getText().toString().trim()).intValue();
                        int minBitrate = config.minBitRate;
                        int maxBitrate = config.maxBitRate;
                        // The toast reads the range label followed by the limits, for example "…
                        // 32~6144", so input 7000 against those limits is refused.
                        String rangeStr =
                                getString(R.string.remote_chn_bit_rate_range) + " " + minBitrate
                                        + "~" + maxBitrate;
                        if (input > maxBitrate || input < minBitrate) {
                            showToast(rangeStr);
                            bitrateEditText.requestFocus();
                        } else {
                            EncodeConfigManager.getInstance().setBitRate(mainStream, input);
                            checkOk = true;
                        }
                    } catch (Exception e) {
                        showToast(ErrorMessageUtility.getErrorMessage(20001, getActivity()));
                        bitrateEditText.requestFocus();
                    }
                }
            }
        } else {
            showToast(getString(R.string.remote_chn_bit_rate_not_null));
            bitrateEditText.requestFocus();
        }
        return checkOk;
    }

    /**
     * Accepts a name that is not empty, passes UIUtility.isNameValid and is at most 64 bytes in
     * UTF-8; each failure shows its own toast and focuses the name field. Bytes are counted, so 22
     * characters of three bytes each (66 bytes) are refused.
     */
    private boolean checkName(String name) {
        boolean checkOk = false;
        if (name != null && name.length() > 0) {
            if (!UIUtility.isNameValid(name)) {
                showToast(getString(R.string.common_name_invalid));
                nameEditText.requestFocus();
            } else {
                try {
                    if (name.getBytes("utf-8").length > 64) {
                        showToast(getString(R.string.remote_chn_chn_name_too_long));
                        nameEditText.requestFocus();
                    } else {
                        checkOk = true;
                    }
                } catch (UnsupportedEncodingException e) {
                    showToast(getString(R.string.common_msg_unknow_error));
                    nameEditText.requestFocus();
                }
            }
        } else {
            showToast(getString(R.string.remote_chn_chn_name_null));
            nameEditText.requestFocus();
        }
        return checkOk;
    }

    /**
     * Both stream buttons call this, so either one flips to the other stream rather than to the
     * one pressed. The typed name is kept in channelName so updateViews writes it back, and the
     * typed bitrate must pass checkBitrate first; if it fails the form stays on the current
     * stream.
     */
    private void switchStream() {
        boolean ok = true;
        if (encodeInfo != null) {
            channelName = nameEditText.getText().toString().trim();
            ok = checkBitrate(mainStream);
            if (ok) {
                updateViews(!mainStream);
            }
        }
    }

    private void initTitle(View v) {
        title = (CommonTitle) v.findViewById(R.id.common_title);
        title.setLeftListener(new TitleListener() {
            @Override
            public void onTitleClick(View arg0) {
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().remove(ChannelConfigFragment.this);
            }
        });
        title.setRightVisibility(View.VISIBLE);
        title.setRightExIcon(R.drawable.common_title_save);
        // Save checks the bitrate first, which also stores it in the manager, then the name, and
        // only then shows the wait dialog and asks the manager to save; the outcome arrives in
        // onSaveResult.
        title.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View arg0) {
                String name = nameEditText.getText().toString().trim();
                boolean ok = checkBitrate(mainStream);
                if (ok) {
                    ok = checkName(name);
                    if (ok) {
                        showProgressDialog(getString(R.string.common_msg_wait), false);
                        EncodeConfigManager.getInstance().saveConfig(deviceInfo, channelNum, name, encodeInfo);
                    }
                }
            }
        });
    }

    private void setQualityVisible(boolean visible) {
        if (!visible) {
            qualityLayout.setVisibility(View.GONE);
        } else {
            qualityLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Encode type, resolution and frame rate go through the manager with device and channel behind
     * a wait dialog; onEncodeConfigResult then reloads both configs, redraws the form and hides
     * the dialog.
     */
    private void setEncodeType(int position) {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        String encodeType = encodeTypes.get(position);
        EncodeConfigManager.getInstance().setEncodeMode(deviceInfo, channelNum, mainStream, encodeType);
    }

    /**
     * Same flow as setEncodeType, sending the chosen resolution name.
     */
    private void setResolution(int position) {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        String resolution = resolutions.get(position);
        EncodeConfigManager.getInstance().setResolution(deviceInfo, channelNum, mainStream, resolution);
    }

    /**
     * The option text is parsed back to a number; position p holds rate p + 1, so position 24
     * sends 25.
     */
    private void setFramerate(int position) {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        String framerate = framerates.get(position);
        int feedBack = Integer.valueOf(framerate).intValue();
        EncodeConfigManager.getInstance().setFrameRate(deviceInfo, channelNum, mainStream, feedBack);
    }

    /**
     * Stored in the manager and shown at once, with no wait dialog; position 0 hides the quality
     * row, as updateViews does.
     */
    private void setBitrateType(int position) {
        bitrateTypeIndex = position;
        EncodeConfigManager.getInstance().setBitRateControl(mainStream, position);
        bitrateTypeText.setText(bitrateTypes.get(position));
        if (position == 0) {
            setQualityVisible(false);
        } else {
            setQualityVisible(true);
        }
    }

    /**
     * The 0-based position is handed to the manager unchanged and shown at once.
     */
    private void setQuality(int position) {
        qualityIndex = position;
        EncodeConfigManager.getInstance().setImageQuality(mainStream, position);
        qualityText.setText(qualities.get(position));
    }

    /**
     * Flips the switch's selected state and tells the manager; turning video off also clears and
     * disables the audio switch, while turning it on re-enables audio but leaves it off.
     */
    private void toggleVideo(View view) {
        if (encodeInfo != null) {
            boolean isVideoOn = true;
            if (view.isSelected()) {
                isVideoOn = false;
            }
            view.setSelected(isVideoOn);
            if (!isVideoOn) {
                audioSwitch.setSelected(false);
                audioSwitch.setEnabled(false);
            } else {
                audioSwitch.setEnabled(true);
            }
            EncodeConfigManager.getInstance().setVideoEnable(mainStream, isVideoOn);
        }
    }

    /**
     * Flips audio for the current stream; while video is off the switch is disabled, so clicks do
     * not reach here.
     */
    private void toggleAudio(View view) {
        if (encodeInfo != null) {
            boolean isAudioOn = true;
            if (view.isSelected()) {
                isAudioOn = false;
            }
            view.setSelected(isAudioOn);
            EncodeConfigManager.getInstance().setAudioEnable(mainStream, isAudioOn);
        }
    }

    /**
     * Works in the parent fragment's child manager, so this fragment must be nested in a parent.
     * It hides the fragment in right_fragment, adds the spinner into spinner_fragment and records
     * the change on the back stack, so going back removes the spinner and shows right_fragment
     * again. commitAllowingStateLoss lets the commit run even after state has been saved.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragmentManager.findFragmentById(R.id.right_fragment));
        transaction.add(R.id.spinner_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The layout is built in onCreateView instead.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    /**
     * Receives the spinner's choice: msg.what is the code passed to showSpinner (15 encode type,
     * 16 resolution, 17 frame rate, 18 bitrate type, 19 quality) and "position" is the chosen
     * index, read as 0 when missing. A choice equal to the current index is ignored, so no request
     * or wait dialog follows.
     */
    @Override
    public void handleMessege(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            int selectIndex = data.getInt("position");
            switch (msg.what) {
                case 15:
                    if (selectIndex != encodeIndex) {
                        setEncodeType(selectIndex);
                    }
                    break;
                case 16:
                    if (selectIndex != resolutionIndex) {
                        setResolution(selectIndex);
                    }
                    break;
                case 17:
                    if (selectIndex != framerateIndex) {
                        setFramerate(selectIndex);
                    }
                    break;
                case 18:
                    if (selectIndex != bitrateTypeIndex) {
                        setBitrateType(selectIndex);
                    }
                    break;
                case 19:
                    if (selectIndex != qualityIndex) {
                        setQuality(selectIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // isFastDoubleClick filters quick repeat taps on the same view, while spinnerShown
        // separately stops a second spinner from opening.
        if (!UIUtility.isFastDoubleClick(viewId)) { // 防止快速点击导致显示多次
            switch (viewId) {
                case R.id.devicemanager_main_btn:
                case R.id.devicemanager_extra_btn:
                    switchStream();
                    break;
                case R.id.devicemanager_encode_layout:
                    showSpinner(encodeTypes, encodeIndex, UIUtility.formatTitle(getString(R.string.remote_chn_encode_type)), 15);
                    break;
                case R.id.devicemanager_video_switch:
                    toggleVideo(v);
                    break;
                case R.id.devicemanager_audio_switch:
                    toggleAudio(v);
                    break;
                case R.id.devicemanager_resolution_layout:
                    showSpinner(resolutions, resolutionIndex, UIUtility.formatTitle(getString(R.string.remote_chn_resolution)), 16);
                    break;
                case R.id.devicemanager_framerate_layout:
                    showSpinner(framerates, framerateIndex, UIUtility.formatTitle(getString(R.string.remote_chn_frame_rate)), 17);
                    break;
                case R.id.devicemanager_bitratetype_layout:
                    showSpinner(bitrateTypes, bitrateTypeIndex, UIUtility.formatTitle(getString(R.string.remote_chn_bit_rate_type)), 18);
                    break;
                case R.id.devicemanager_quality_layout:
                    showSpinner(qualities, qualityIndex, UIUtility.formatTitle(getString(R.string.remote_chn_img_quality)), 19);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * List results are not used by this form.
     */
    @Override
    public void onEncodeConfigListResult(int arg0, CFG_ENCODE_INFO arg1, EncodeConfig arg2, ImageEncodeConfig arg3,
            ArrayList<String> arg4) {
    }

    /**
     * When the fragment is not visible, only the dialog is closed. Otherwise the new encodeInfo
     * and encodeConfig are kept even on failure, and the form is redrawn for the current stream
     * only when arg0 is 0.
     */
    @Override
    public void onEncodeConfigResult(int arg0, CFG_ENCODE_INFO arg1, EncodeConfig arg2, ImageEncodeConfig arg3) {
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }
        encodeInfo = arg1;
        encodeConfig = arg2;
        if (arg0 == 0) {
            updateViews(mainStream);
        } else {
            showToast(ErrorMessageUtility.getErrorMessage(20003, getActivity()));
        }
        hindProgressDialog();
    }

    /**
     * When not visible only the dialog closes. On success (arg0 0) the name is read again from the
     * field, stored in ChannelManager under the device id and channel number, and shown in the
     * title.
     */
    @Override
    public void onSaveResult(int arg0) {
        if (!isVisible()) {
            hindProgressDialog();
            return;
        }
        if (arg0 == 0) {
            channelName = nameEditText.getText().toString().trim();
            ChannelManager.getInstance().updateChannelName(channelName, deviceInfo.getId(), channelNum);
            title.setTitleText(channelName);
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            showToast(ErrorMessageUtility.getErrorMessage(20004, getActivity()));
        }
        hindProgressDialog();
    }

    @Override
    public void onSetResult(int arg0) {

    }

    /**
     * Registers on each resume, before the superclass call, so the manager's results come to this
     * instance.
     */
    @Override
    public void onResume() {
        EncodeConfigManager.getInstance().setListener(this);
        super.onResume();
    }
}
