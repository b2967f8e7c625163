/*
 * Screen that shows and edits one channel's video encode settings and its channel name.
 * onCreateView runs readArguments, which loads the device, CFG_ENCODE_INFO and EncodeConfig from
 * the EncodeConfigManager singleton and registers this fragment as its listener, and then
 * initViews, which wires the widgets and fills them through showStream. Picks from
 * CommonSpinnerFragment or ChannelChooseFragment open in the right pane and return through
 * onSpinnerResult or onChannelChosen. Changes to mode, resolution, frame rate and channel are sent
 * with the device and redrawn in onEncodeConfigResult, while bit-rate control, quality, bit rate
 * and the enable toggles go to the manager with only the stream flag. The fields encodeInfo and
 * mainStream are shared by all these paths, and while encodeInfo is null the tab, spinner, toggle
 * and save actions do nothing.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.encode;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.gdmsspad.deviceManager.commonSpinner.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.ChannelChooseFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.TeleConfigListFragment;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.encode.EncodeConfigManager;
import com.mm.buss.encode.EncodeTypes;
import com.mm.buss.encode.ResolutionUtil;
import com.mm.common.baseClass.BaseFragment;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;
import com.mm.encode.StreamConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Edits the encode settings of one channel. Only element 0 of the main or extra stream arrays is
 * shown and changed. Edits go to EncodeConfigManager, and the save button sends encodeInfo together with
 * the trimmed channel name.
 */
public class ChannelConfigFragment extends BaseFragment
        implements View.OnClickListener, EncodeConfigManager.ConfigListener {
    /**
     * Zero-based position in channelNames and channelLabels, and the channel number passed to
     * every EncodeConfigManager call.
     */
    private int channelIndex;
    /**
     * Struct obtained from EncodeConfigManager, replaced in onEncodeConfigResult and sent on save;
     * clearConfig sets it to null.
     */
    private CFG_ENCODE_INFO encodeInfo;
    /**
     * Per-stream option lists and limits (encode types, resolutions, frame-rate and bit-rate
     * bounds) used to fill the pickers and clamp the shown values.
     */
    private EncodeConfig encodeConfigs;

    /**
     * True while the main stream tab is shown, false for the extra stream; every manager setter
     * receives it to pick the stream being edited.
     */
    private boolean mainStream;

    /**
     * Built by loadChannelNames as the remote_chn_num text plus a two-digit, one-based number, in
     * the same order and with the same size as channelNames.
     */
    private List<String> channelLabels;
    private List<String> channelNames;
    /**
     * showStream replaces this and encodeModes with the selected StreamConfig's own list objects,
     * not copies.
     */
    private List<String> resolutions;
    /**
     * Rebuilt in showStream as 1 through maxFrameRate, so position p holds frame rate p + 1.
     */
    private List<Integer> frameRates;
    private List<String> encodeModes;
    /**
     * The whole remote_chn_bit_rate_type list, or only its first entry while the mode is MJPEG.
     */
    private List<String> bitRateControls;
    private List<String> qualities;

    /**
     * Each of these index fields holds the selected position in its matching list and is sent to
     * the spinner as the preselected row.
     */
    private int encodeModeIndex;
    private TextView mainTab;
    private TextView subTab;
    private View encodeModeLabel;
    private TextView encodeModeText;
    private ImageView videoEnableBtn;
    private ImageView audioEnableBtn;
    private View resolutionLabel;
    private TextView resolutionText;
    private int resolutionIndex;
    private View framerateLabel;
    private TextView framerateText;
    private int frameRateIndex;
    private View bitrateControlLabel;
    private TextView bitrateControlText;
    private int bitRateControlIndex;
    private View qualityLabel;
    private TextView qualityText;
    private int qualityIndex;
    private View bitrateLabel;
    private EditText bitrateText;
    private View videoEnableLabel;
    private View channelLabelView;
    private TextView channelText;
    private EditText channelNameText;
    /**
     * True from a save request until onSaveResult; while set, a second tap on save sends nothing.
     */
    private boolean saving;
    private DeviceInfo deviceInfo;

    /**
     * channelNames stays null until readArguments fills it. Starting with mainStream false matches
     * initViews, which draws the extra stream first.
     */
    public ChannelConfigFragment() {
        super();
        channelIndex = 0;
        mainStream = false;
        saving = false;
        channelLabels = new ArrayList<>();
        resolutions = new ArrayList<>();
        frameRates = new ArrayList<>();
        encodeModes = new ArrayList<>();
        bitRateControls = new ArrayList<>();
        qualities = new ArrayList<>();
    }
    /**
     * Fragment that opened this screen; goBack only uses it when it is a TeleConfigListFragment.
     */
    private Fragment targetFragment;
    /**
     * The caller must attach arguments with deviceId and channelNames through setArguments,
     * because readArguments reads them in onCreateView.
     */
    public static Fragment newInstance(Fragment targetFragment) {
        ChannelConfigFragment channelConfig = new ChannelConfigFragment();
        channelConfig.targetFragment = targetFragment;
        return channelConfig;

    }
    /**
     * readArguments made this fragment the EncodeConfigManager listener, so the list fragment
     * re-registers its listeners before this fragment is popped.
     */
    private void goBack() {
        if(targetFragment != null){
            if(targetFragment instanceof TeleConfigListFragment){
                ((TeleConfigListFragment)targetFragment).registerListeners();
            }
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Needs deviceInfo from readArguments, because the title is taken from it. Every clickable row
     * is routed to onClick before the first draw.
     */
    private void initViews(View root) {
        TextView title = (TextView) root.findViewById(R.id.title_center);
        title.setText(deviceInfo.getName());

        ImageView backBtn = (ImageView) root.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);

        ImageView saveBtn = (ImageView) root
                .findViewById(R.id.title_right_image);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);

        channelLabelView = root.findViewById(R.id.channel_lable);
        channelText = ((TextView) root.findViewById(R.id.channel_text));
        channelNameText = ((EditText) root.findViewById(R.id.channel_name_text));
        channelNameText.addTextChangedListener(new TextWatcher() {

            // Names are cut to 31 characters; longer text is shown with a trailing "..."
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("info", "l:" + s.length());
                // Example: typing a 32nd character cuts the text to 31 and keeps the cursor at the
                // end. Pasting 40 characters gives the first 31 plus "...", 34 in all. Each
                // setText calls this listener again, and the "..." check stops that second call
                // from cutting again.
                if (s.length() == 32) {
                    s = s.subSequence(0, 31);
                    channelNameText.setText(s);
                    channelNameText.setSelection(s.length());
                } else if (s.length() > 32 && !s.toString().contains("...")) {
                    s = s.subSequence(0, 31);
                    channelNameText.setText(s.toString() + "...");
                    channelNameText.setSelection((s.toString() + "...").length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        channelNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the "..." marker is removed so the user edits the real 31 characters,
                // the cursor moves to the end and the keyboard is shown.
                if (hasFocus) {
                    String text = channelNameText.getText().toString();
                    if (text.contains("...")) {
                        text = text.replace("...", "");
                        channelNameText.setText(text);
                        channelNameText.setSelection(text.length());
                        channelNameText.setFocusable(true);
                        channelNameText.setFocusableInTouchMode(true);
                        channelNameText.requestFocus();
                        showInputMethod();
                    }
                }
            }
        });
        channelNameText.clearFocus();
        mainTab = ((TextView) root.findViewById(R.id.tab_main));
        subTab = ((TextView) root.findViewById(R.id.tab_sub));
        encodeModeLabel = root.findViewById(R.id.encode_mode_lable);
        encodeModeText = ((TextView) root.findViewById(R.id.encode_mode_text));
        videoEnableBtn = ((ImageView) root.findViewById(R.id.video_enable_btn));
        audioEnableBtn = ((ImageView) root.findViewById(R.id.audio_enable_btn));
        resolutionLabel = root.findViewById(R.id.resolution_lable);
        resolutionText = ((TextView) root.findViewById(R.id.resolution_text));
        framerateLabel = root.findViewById(R.id.framerate_lable);
        framerateText = ((TextView) root.findViewById(R.id.framerate_text));
        bitrateControlLabel = root.findViewById(R.id.bitrate_control_lable);
        bitrateControlText = ((TextView) root
                .findViewById(R.id.bitrate_control_text));
        qualityLabel = root.findViewById(R.id.quality_lable);
        qualityText = ((TextView) root.findViewById(R.id.quality_text));
        bitrateLabel = root.findViewById(R.id.bitrate_lable);
        bitrateText = ((EditText) root.findViewById(R.id.bitrate_text));
        videoEnableLabel = root.findViewById(R.id.video_enable_lable);

        channelLabelView.setOnClickListener(this);
        mainTab.setOnClickListener(this);
        subTab.setOnClickListener(this);
        encodeModeLabel.setOnClickListener(this);
        videoEnableBtn.setOnClickListener(this);
        audioEnableBtn.setOnClickListener(this);
        resolutionLabel.setOnClickListener(this);
        framerateLabel.setOnClickListener(this);
        bitrateControlLabel.setOnClickListener(this);
        qualityLabel.setOnClickListener(this);
        // Draws the extra stream first, which matches mainStream false from the constructor.
        showStream(false, 0);
    }

    private void setQualityVisible(boolean isVisible) {
        if (!isVisible) {
            qualityLabel.setVisibility(View.GONE);
        } else {
            qualityLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every widget from element 0 of the chosen stream in encodeInfo and from its
     * StreamConfig, and sets mainStream and the tab selection to match. With no encodeInfo it
     * falls back to clearConfig.
     */
    private void showStream(boolean isMain, int newIndex) {
        CFG_VIDEOENC_OPT opt;
        StreamConfig conf2;
        if (encodeInfo != null) {
            channelText.setText(channelLabels.get(channelIndex));
            channelNameText.setText(channelNames.get(channelIndex));
            if (isMain) {
                videoEnableLabel.setVisibility(View.GONE);
                opt = encodeInfo.stuMainStream[0];
                conf2 = encodeConfigs.mainStreams[0];
                mainTab.setSelected(true);
                subTab.setSelected(false);
                mainStream = true;
            } else {
                videoEnableLabel.setVisibility(View.VISIBLE);
                opt = encodeInfo.stuExtraStream[0];
                conf2 = encodeConfigs.extraStreams[0];
                mainTab.setSelected(false);
                subTab.setSelected(true);
                mainStream = false;
            }
            encodeModes = ((ArrayList<String>) conf2.encodeTypes);
            String title = "";
            // The compression is matched by its name in EncodeTypes.compressionNames. If the
            // device's modes don't list it, title stays empty and encodeModeIndex keeps its
            // previous value.
            if (encodeModes.contains(EncodeTypes.compressionNames[opt.stuVideoFormat.emCompression])) {
                int index = encodeModes.indexOf(EncodeTypes.compressionNames[opt.stuVideoFormat.emCompression]);
                title = encodeModes.get(index);
                encodeModeIndex = index;
            }
            // For H.264 or an unmatched compression, a reported profile name replaces the title.
            // emProfile is 1-based, so profile 1 looks up profileNames[0].
            if ((title.equals("")) || (title.equals("H.264"))) {
                if ((opt.stuVideoFormat.abProfile)
                        && (encodeModes.contains(EncodeTypes.profileNames[(opt.stuVideoFormat.emProfile - 1)]))) {
                    int index = encodeModes
                            .indexOf(EncodeTypes.profileNames[(opt.stuVideoFormat.emProfile - 1)]);
                    title = encodeModes.get(index);
                    encodeModeIndex = index;
                }

            }
            encodeModeText.setText(title);
            boolean bValue = opt.bVideoEnable;
            videoEnableBtn.setSelected(bValue);
            // Audio can only be on while video is on, so with video off the audio button is
            // cleared and disabled.
            if (!(bValue)) {
                audioEnableBtn.setSelected(false);
                audioEnableBtn.setEnabled(false);
            } else {
                audioEnableBtn.setSelected(opt.bAudioEnable);
                audioEnableBtn.setEnabled(true);
            }
            resolutions = conf2.resolutions;
            String resolution = ResolutionUtil.getResolutionName(opt.stuVideoFormat.nWidth,
                    opt.stuVideoFormat.nHeight);
            // Falls back to the first resolution when the device's current width and height have
            // no matching name in the list.
            resolutionIndex = 0;
            int i = 0;
            while (i < resolutions.size()) {
                if (resolutions.get(i).equals(resolution)) {
                    resolutionIndex = i;
                    break;
                }
                i++;
            }
            resolutionText.setText(resolutions.get(resolutionIndex));
            // Example: maxFrameRate 25 gives the list 1 to 25. A device value of 30 is shown as 25
            // and selects position 24.
            frameRates.clear();
            int max = conf2.maxFrameRate;
            for (i = 1; i <= max; i++) {
                frameRates.add(i);
            }
            int index = (int) opt.stuVideoFormat.nFrameRate;
            if (index > max) {
                index = max;
            }
            frameRateIndex = index - 1;
            framerateText.setText(String.valueOf(index));
            // emBitRateControl is used directly as a position in bitRateControls. MJPEG forces
            // position 0 and a one-entry list, and position 0 also hides the quality row.
            bitRateControlIndex = opt.stuVideoFormat.emBitRateControl;
            if (title.equals("MJPEG")) {
                setQualityVisible(false);
                bitRateControls = Arrays.asList(getResources().getStringArray(
                        R.array.remote_chn_bit_rate_type))
                        .subList(0, 1);
                bitRateControlIndex = 0;
            } else {
                setQualityVisible(true);
                bitRateControls = Arrays.asList(getResources().getStringArray(
                        R.array.remote_chn_bit_rate_type));
            }
            if (bitRateControlIndex == 0) {
                setQualityVisible(false);
            }
            bitrateControlText.setText(bitRateControls
                    .get(bitRateControlIndex));
            // emImageQuality is 1-based, and the position is clamped into the qualities list.
            // Example with six qualities: 0 becomes position 0, and 9 becomes position 5.
            qualityIndex = (opt.stuVideoFormat.emImageQuality - 1);
            if (qualityIndex > qualities.size() - 1) {
                qualityIndex = qualities.size() - 1;
            }
            if (qualityIndex < 0) {
                qualityIndex = 0;
            }
            qualityText.setText(qualities.get(qualityIndex));
            // Only the shown value is clamped into the stream's min and max, for example 8000 with
            // a range of 32 to 6144 shows 6144. Nothing is sent to the manager here.
            int rate = opt.stuVideoFormat.nBitRate;
            int min = conf2.minBitRate;
            max = conf2.maxBitRate;
            if (rate < min) {
                rate = min;
            }
            if (rate > max) {
                rate = max;
            }
            bitrateText.setText(String.valueOf(rate));
        } else {
            clearConfig();
        }
    }

    /**
     * Returns true only when the field holds an integer within the stream's min and max. On
     * success it writes the value to the manager using the mainStream field. A hidden bit-rate row
     * passes with no check and no write. A missing config returns false with no message, and a
     * non-numeric entry shows the message for code 20001.
     */
    private boolean validateBitRate(Boolean isMain) {
        StreamConfig config;
        int minRate;
        int maxRate;
        if (bitrateText.getText().toString() == null || bitrateText.getText().toString().trim().length() <= 0) {
            showToast(getString(R.string.remote_chn_bit_rate_not_null));
            bitrateText.requestFocus();
            return false;
        } else if(encodeConfigs == null || encodeInfo == null) {
            return false;
        } else {
            if (isMain) {
                config = encodeConfigs.mainStreams[0];
            } else {
                config = encodeConfigs.extraStreams[0];
            }
            if (bitrateLabel.getVisibility() == View.GONE) {
                return true;
            } else {
                try {
                    int tempBitRate = Integer.valueOf(bitrateText.getText()
                            .toString().trim());
                    minRate = config.minBitRate;
                    maxRate = config.maxBitRate;
                    // Example: with a range of 32 to 6144, an entry of 8000 shows this range
                    // message and moves focus back to the field.
                    String msg = getString(R.string.remote_chn_bit_rate_range)
                            + " " + minRate + "~" + maxRate;
                    if (tempBitRate > maxRate || tempBitRate < minRate) {
                        showToast(msg);
                        bitrateText.requestFocus();
                        return false;
                    }
                    EncodeConfigManager.getInstance().setBitRate(mainStream,
                            tempBitRate);
                } catch (Exception e) {
                    showToast(ErrorMessages.getErrorMessage(
                            20001,
                            getActivity()));
                    bitrateText.requestFocus();
                    return false;
                }
                return true;
            }
        }
    }
    /**
     * With an unknown deviceId it returns before anything else is set, which leaves encodeInfo and
     * channelNames null. A non-empty channelNames argument is saved to ChannelManager and then
     * read back through loadChannelNames. Only when that argument is present are the option lists
     * loaded and this fragment made the manager's listener.
     */
    private void readArguments() {
        Bundle arguments = this.getArguments();
        int deviceId = arguments.getInt("deviceId", -1);
        this.deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
        if(deviceInfo != null){
            encodeInfo = EncodeConfigManager.getInstance().getEncodeInfo();
            encodeConfigs = EncodeConfigManager.getInstance().getEncodeConfig();
        }else{
            return;
        }
        channelNames = arguments.getStringArrayList("channelNames");
        if (channelNames != null) {
            if(channelNames.size() > 0){
                ChannelManager.getInstance().saveChannelNames(deviceInfo.getDeviceId(),
                        channelNames.toArray(new String[channelNames.size()]));
            }
            loadChannelNames();
            bitRateControls = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
            qualities = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
            EncodeConfigManager.getInstance().setListener(this);
        }
    }

    /**
     * Adds the picker over this screen in the right_fragment container and records it in the back
     * stack, so back closes it. commitAllowingStateLoss lets the commit run even after the
     * activity state has been saved.
     */
    private void showRightFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.add(R.id.right_fragment, fragment);
        transaction.addToBackStack(ChannelConfigFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces channelNames with ChannelManager's stored list for the device and rebuilds
     * channelLabels in the same order. Locale.US keeps the digits ASCII, so index 0 gets " 01"
     * after the remote_chn_num text.
     */
    private void loadChannelNames() {
        channelNames = ChannelManager.getInstance().getChannelNames(deviceInfo.getDeviceId());
        channelLabels.clear();
        for (int i = 0; i < channelNames.size(); i++) {
            String channel = String.format(Locale.US, " %02d", i+1);
            channelLabels.add(i, getString(R.string.remote_chn_num) + channel);
        }
    }

    /**
     * The progress dialog stays up until hindProgressDialog, which this class calls only in
     * onEncodeConfigResult and onSaveResult.
     */
    private void setEncodeMode(int i) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        String mode = encodeModes.get(i);
        EncodeConfigManager.getInstance().setEncodeMode(deviceInfo, channelIndex, mainStream, mode);
    }

    /**
     * Blanks the stream widgets but keeps the channel name, then shows a long toast. Setting
     * encodeInfo to null disables the tab, spinner, toggle and save actions until a config
     * arrives. On failure, onEncodeConfigResult adds its own toast after this one.
     */
    private void clearConfig() {
        encodeInfo = null;
        channelNameText.setText(channelNames.get(channelIndex));
        encodeModes.clear();
        encodeModeText.setText("");
        videoEnableBtn.setSelected(false);
        audioEnableBtn.setSelected(false);
        resolutions.clear();
        resolutionText.setText("");
        frameRates.clear();
        framerateText.setText("");
        bitrateText.setText("");
        Toast.makeText(getActivity(),
                getString(R.string.common_msg_get_cfg_failed), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Like setEncodeMode, this sends the chosen resolution name rather than its position, and the
     * dialog stays up until the result arrives.
     */
    private void setResolution(int i) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        String value = resolutions.get(i);
        EncodeConfigManager.getInstance().setResolution(deviceInfo, channelIndex, mainStream, value);
    }

    /**
     * usefulChannel marks the current channel as selected. The chosen index comes back through
     * onChannelChosen.
     */
    private void openChannelChooser() {
        String[] arrChannelLabels = new String[channelLabels.size()];
        channelLabels.toArray(arrChannelLabels);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putIntArray("usefulChannel", new int[] { channelIndex });
        bundle.putStringArray("channelNames", arrChannelLabels);
        Fragment f = ChannelChooseFragment.newInstance(this);
        f.setArguments(bundle);
        showRightFragment(f);
    }

    /**
     * Position p sends frame rate p + 1, from the list built in showStream.
     */
    private void setFrameRate(int position) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        int value = frameRates.get(position);
        EncodeConfigManager.getInstance().setFrameRate(deviceInfo, channelIndex, mainStream, value);
    }

    /**
     * Leaving a tab first validates the bit rate, which also writes it to EncodeConfigManager for the
     * stream being left. An invalid value keeps the current tab.
     */
    private void switchStream() {
        if (encodeInfo != null) {
            channelNames.add(channelIndex, channelNameText.getText()
                    .toString().trim());
            if (validateBitRate(mainStream)) {
                validateBitRate(mainStream);
                mainStream = !(mainStream);
                showStream(mainStream, channelIndex);
            }
        }
    }

    /**
     * Keeps the position both here and in the manager. The quality row is shown only for positions
     * other than 0, the same rule showStream applies.
     */
    private void setBitRateControl(int index) {
        bitRateControlIndex = index;
        EncodeConfigManager.getInstance().setBitRateControl(mainStream,
                index);
        bitrateControlText.setText(bitRateControls.get(index));
        if (index == 0) {
            setQualityVisible(false);
        } else {
            setQualityVisible(true);
        }
    }

    /**
     * Passes the 0-based list position to the manager and shows the matching label.
     */
    private void setImageQuality(int index) {
        qualityIndex = index;
        EncodeConfigManager.getInstance().setImageQuality(mainStream,
                index);
        qualityText.setText(qualities.get(index));
    }

    /**
     * Fails on an empty or blank name, on a name that UIUtility.isNameValid rejects, or when the
     * trimmed name is over 64 UTF-8 bytes. Example: 22 three-byte characters make 66 bytes and
     * fail, even though the field allows 31 characters. Java requires every platform to support
     * UTF-8, so the catch does not run in practice.
     */
    private boolean validateChannelName() {
        if (channelNameText.getText().toString() == null
                || channelNameText.getText().toString().trim().length() <= 0) {
            showToast(R.string.remote_chn_chn_name_null);
            channelNameText.requestFocus();
            return false;
        } else {
            try {
                if (!UIUtility.isNameValid(channelNameText.getText().toString())) {
                    showToast(R.string.common_name_invalid);
                    channelNameText.requestFocus();
                    return false;
                }
                byte[] chs = channelNameText.getText().toString().trim()
                        .getBytes("utf-8");
                if (chs.length > 64) {
                    showToast(R.string.remote_chn_chn_name_too_long);
                    channelNameText.requestFocus();
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Flips the video button. Turning video off also clears and disables the audio button, but
     * only the video flag is sent to the manager.
     */
    private void toggleVideo() {
        if (encodeInfo != null) {
            boolean newValue;
            if (videoEnableBtn.isSelected()) {
                newValue = false;
            } else {
                newValue = true;
            }
            videoEnableBtn.setSelected(newValue);
            if (!newValue) {
                audioEnableBtn.setSelected(false);
                audioEnableBtn.setEnabled(false);
            } else {
                audioEnableBtn.setEnabled(true);
            }
            EncodeConfigManager.getInstance().setVideoEnable(mainStream, newValue);
        }
    }

    /**
     * Passes the row's items and its current position to CommonSpinnerFragment. The eventId comes
     * back in onSpinnerResult to route the pick. Frame rates become strings because the spinner
     * takes a string list.
     */
    private void showSpinner(int id) {
        if (encodeInfo != null) {
            // Generate data for spinner
            ArrayList<String> items = new ArrayList<>();
            ArrayList<Integer> selectedIndexes = new ArrayList<>();
            int eventId = 0;
            switch (id) {
                case R.id.encode_mode_lable:
                    selectedIndexes.add(encodeModeIndex);
                    items.addAll(encodeModes);
                    eventId = CHN_ENCODE_MODE;
                    break;
                case R.id.resolution_lable:
                    selectedIndexes.add(resolutionIndex);
                    items.addAll(resolutions);
                    eventId = CHN_RESOLUTION;
                    break;
                case R.id.framerate_lable:
                    selectedIndexes.add(frameRateIndex);
                    ArrayList<String> list = new ArrayList<>();
                    for (Integer frameRate : frameRates) {
                        list.add(String.valueOf(frameRate));
                    }
                    items.addAll(list);
                    eventId = CHN_FRAME_RATE;
                    break;
                case R.id.bitrate_control_lable:
                    selectedIndexes.add(bitRateControlIndex);
                    items.addAll(bitRateControls);
                    eventId = CHN_BIT_RATE_CONTROL;
                    break;
                case R.id.quality_lable:
                    selectedIndexes.add(qualityIndex);
                    items.addAll(qualities);
                    eventId = CHN_IMAGE_QUALITY;
                    break;
                default:

                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("item_titles", items);
            bundle.putIntegerArrayList("item_selected_ids", selectedIndexes);
            bundle.putInt("eventId", eventId);
            Fragment f = CommonSpinnerFragment.newInstance(this);
            f.setArguments(bundle);
            showRightFragment(f);
        }
    }

    /**
     * Only reachable while the audio button is enabled, which showStream and toggleVideo allow
     * only while video is on.
     */
    private void toggleAudio() {
        if (encodeInfo != null) {
            boolean newValue;
            if (audioEnableBtn.isSelected()) {
                newValue = false;
            } else {
                newValue = true;
            }
            audioEnableBtn.setSelected(newValue);
            EncodeConfigManager.getInstance().setAudioEnable(mainStream, newValue);
        }
    }

    /**
     * Event ids passed to CommonSpinnerFragment and matched as switch labels in onSpinnerResult,
     * so they must stay distinct from each other.
     */
    private final static int CHN_ENCODE_MODE = 108;
    private final static int CHN_RESOLUTION = 110;
    private final static int CHN_FRAME_RATE = 112;
    private final static int CHN_BIT_RATE_CONTROL = 114;
    private final static int CHN_IMAGE_QUALITY = 116;

    /**
     * When removed, only the dialog is dismissed. On failure the new values are stored and then
     * cleared by clearConfig.
     */
    @Override
    public void onEncodeConfigResult(int result, CFG_ENCODE_INFO cfg,
                                EncodeConfig info, ImageEncodeConfig messageBody) {
        if (!isAdded()) {
            hindProgressDialog();
            return;
        }
        encodeInfo = cfg;
        encodeConfigs = info;
        // 0 means success and redraws the current tab; any other result blanks the screen.
        if (result == 0) {
            showStream(mainStream, channelIndex);
        } else {
            clearConfig();
            showToast(ErrorMessages.getErrorMessage(20003, getActivity()));
        }
        hindProgressDialog();
    }

    /**
     * Required by ConfigListener and does nothing on this screen.
     */
    @Override
    public void onEncodeConfigListResult(int result, CFG_ENCODE_INFO cfg, EncodeConfig info,
                                         ImageEncodeConfig messageBody, ArrayList<String> names) {

    }

    @Override
    public void onSetResult(int result) {

    }

    /**
     * Only the first selected position is used, and an unknown eventId is ignored.
     */
    public void onSpinnerResult(int eventId, ArrayList<Integer> selectedIndexes) {
        int selectedId = selectedIndexes.get(0);
        switch (eventId) {
            case CHN_ENCODE_MODE:
                setEncodeMode(selectedId);
                break;
            case CHN_BIT_RATE_CONTROL:
                setBitRateControl(selectedId);
                break;
            case CHN_FRAME_RATE:
                setFrameRate(selectedId);
                break;
            case CHN_RESOLUTION:
                setResolution(selectedId);
                break;
            case CHN_IMAGE_QUALITY:
                setImageQuality(selectedId);
                break;
        }
    }

    /**
     * Labels update at once. The channel's config arrives later in onEncodeConfigResult, which also
     * hides the dialog.
     */
    public void onChannelChosen(int requestCode, int[] channels, int resultIndex) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        channelIndex = resultIndex;
        loadChannelNames();
        channelText.setText(channelLabels.get(channelIndex));
        channelNameText.setText(channelNames.get(channelIndex));
        EncodeConfigManager.getInstance().loadConfig(deviceInfo, channelIndex);
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onSaveResult(int result) {
        // The dialog is always hidden, but saving is reset only while the fragment is added. On
        // success the trimmed name is stored in ChannelManager and the labels are rebuilt.
        hindProgressDialog();
        if (isAdded()) {
            if (result == 0) {
                ChannelManager.getInstance().updateChannelName(
                        channelNameText.getText().toString().trim(),
                        deviceInfo.getDeviceId(), channelIndex);
                loadChannelNames();
                showToast(R.string.common_msg_save_cfg_success);
            } else if (result == -2147483623) {
                showToast(getString(R.string.common_msg_no_permission)
                        + ","
                        + ErrorMessages.getErrorMessage(20003, getActivity()));
            } else {
                showToast(ErrorMessages.getErrorMessage(20004, getActivity()));
            }
            saving = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                // saving blocks repeat submissions until onSaveResult. The bit rate is checked
                // first, so the name is not checked when the bit rate fails.
                // The "..." marker is only for display and is removed before the name is checked.
                String shownName = channelNameText.getText().toString();
                if (shownName.contains("...")) {
                    channelNameText.setText(shownName.replace("...", ""));
                }
                if (!saving && encodeInfo != null
                        && validateBitRate(mainStream) && validateChannelName()) {
                    saving = true;
                    showProgressDialog(
                            R.string.common_msg_save_cfg, false);
                    EncodeConfigManager.getInstance().saveConfig(deviceInfo, channelIndex,
                            channelNameText.getText().toString().trim(), encodeInfo);
                }
                break;
            case R.id.channel_lable:
                openChannelChooser();
                break;
            // Both tabs call switchStream, which flips mainStream, so a tap on the tab already
            // shown also switches to the other stream.
            case R.id.tab_main:
                switchStream();
                break;
            case R.id.tab_sub:
                switchStream();
                break;
            case R.id.encode_mode_lable:
                showSpinner(id);
                break;
            case R.id.video_enable_btn:
                toggleVideo();
                break;
            case R.id.audio_enable_btn:
                toggleAudio();
                break;
            case R.id.resolution_lable:
                showSpinner(id);
                break;
            case R.id.framerate_lable:
                showSpinner(id);
                break;
            case R.id.bitrate_control_lable:
                showSpinner(id);
                break;
            case R.id.quality_lable:
                showSpinner(id);
                break;
        }
    }

    /**
     * Returns the channel_config layout inflated without attaching it to container.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_config, container,false);
    }

    /**
     * Order matters: readArguments must set deviceInfo, encodeInfo and the lists before initViews
     * draws them through showStream.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        readArguments();
        initViews(root);
        return root;
    }
}
