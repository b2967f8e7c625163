/*
 * Collects and validates the fields of one device record (name, address or serial number, port,
 * credentials, preview and playback stream), then stores it through DeviceManager or tests a login
 * against it. The arguments pick the mode: "update" loads an existing DeviceInfo by id, and
 * anything else builds a blank one with id -1. That -1 later routes both saving and testing to the
 * create path. The device type integer decides which input rows show, which field supplies the
 * address, and which title and hint appear. Stream choices go out to a spinner fragment and come
 * back through handleMessege. The save icon, the test button and the next button each pass through
 * validateInput first.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.ConfigNameManager;
import com.mm.data.AppManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.push.CommonSpinnerFragment;
import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.channel.ChannelNameLoader;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;
import com.mm.widgets.edittext.ClearEditText;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceEditFragment extends BaseFragment implements View.OnClickListener{
    private ClearEditText mNameEdit;
    private ClearEditText mAddressEdit;
    private ClearEditText mSnEdit;
    private ImageView mQrScan;
    private ClearEditText mPortEdit;
    private ClearEditText mUsernameEdit;
    private ClearEditText mPasswordEdit;
    private View mPreviewLayout;
    private TextView mPreviewText;
    private View mPlaybackLayout;
    private View mPortLayout;
    private TextView mPlaybackText;
    private View mSnLayout;
    private View mAddressLayout;
    /**
     * Mode string read from the arguments; the code only compares it with "add" and "update", and
     * any other value falls into the non-update branches.
     */
    private String mEditType;
    /**
     * Record being edited. An id of -1 marks one that is not yet stored. It is replaced after a
     * successful create or test, and stays null in update mode when the id lookup finds nothing.
     */
    private DeviceInfo mDevice;
    private View mPreviewBtn;

    /**
     * Preview choices, where each item's number equals its index (0 and 1), so a stored preview
     * value can be used directly as a list index.
     */
    private List<CheckableItem> mPreviewStreams = new ArrayList<>();
    /**
     * Playback choices numbered 1 and 2, so the list index of a stored playback value is the
     * number minus one.
     */
    private List<CheckableItem> mPlaybackStreams = new ArrayList<>();

    private CommonTitle mTitle;
    private View mContentLayout;
    /**
     * Stream numbers written into every DeviceInfo this fragment builds; preview holds 0 or 1 and
     * playback holds 1 or 2 when set from the lists above.
     */
    private int mPreviewStreamType;
    private int mPlaybackStreamType;
    /**
     * Drives row visibility, address source, titles and validation focus; updateTypeLayout
     * rewrites it with the same value it receives.
     */
    private int mDeviceType = 0;
    private View mTypeLayout;
    private TextView mTypeText;
    /**
     * Theme from the arguments. It is forwarded to the title bar and the spinner, and
     * saveNewDevice uses the values 0 and 2 to decide how to post its message.
     */
    private int mTitleTheme;
    private View mNextBtn;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before onCreateView, so mEditType, mDevice and the stream lists are ready
        // by the time findViews calls fillFields.
        initData();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resize mode keeps the focused field above the soft keyboard, and the hidden state stops
        // the keyboard from opening as soon as the form appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View v = null ;
        v = inflater.inflate(R.layout.device_edit_fragment_layout, container, false);
        findViews(v);
        return v;
    }
    
    private void initData() {
        mTitleTheme = getArguments().getInt("titleTheme", 0);
        Bundle args = getArguments();
        if(args != null){
            
            // The lists are cleared before refilling so that running initData again on the same
            // instance does not append duplicate entries.
            mPreviewStreams.clear();
            String mainStreamTitle = getString(R.string.dev_stream_main);
            String extraStreamTitle = getString(R.string.dev_stream_extra) ;
            CheckableItem mainStream = new CheckableItem(mainStreamTitle, 0);
            CheckableItem extraStream = new CheckableItem(extraStreamTitle, 1);
            mPreviewStreams.add(mainStream);
            mPreviewStreams.add(extraStream);

            mPlaybackStreams.clear();
            // Playback numbering starts at 1, unlike preview; selectStreamTypes subtracts one, and
            // handleMessege stores the item number rather than the position.
            CheckableItem mainPlaybackStream = new CheckableItem(mainStreamTitle, 1);
            CheckableItem extra2PlaybackStream = new CheckableItem(extraStreamTitle,2);
            mPlaybackStreams.add(mainPlaybackStream);
            mPlaybackStreams.add(extra2PlaybackStream);

            mEditType = args.getString("editType");
            // In update mode the record is fetched by "deviceId". When it is missing, mDevice
            // stays null and mDeviceType keeps 0, and fillFields then returns early.
            if("update".equals(mEditType)){
                int deviceId = args.getInt("deviceId", -1);
                mDevice = DeviceManager.getInstance().getDevice(deviceId);
                if (null != mDevice)
                    mDeviceType = mDevice.getType();
            } else {
                // Add mode takes the type from "type" (0 when absent), and the blank DeviceInfo
                // gets id -1 so saveDevice and testConnection treat it as unsaved.
                mDeviceType = getArguments().getInt("type");
                mDevice = new DeviceInfo();
                mDevice.setId(-1);
            }
        }
    }

    /**
     * Checks exactly one item in each list and shows its title. Example: selectStreamTypes(1, 2)
     * checks preview index 1 and playback index 2 - 1 = 1, whose number is 2. A preview value
     * outside 0..1 or a playback value outside 1..2 makes get throw IndexOutOfBoundsException.
     */
    private void selectStreamTypes(int previewType, int playbackType) {
        for (int i = 0; i < mPreviewStreams.size(); i++) {
            mPreviewStreams.get(i).checked = (i == previewType);
        }
        mPreviewStreamType = previewType;
        for (int i = 0; i < mPlaybackStreams.size(); i++) {
            mPlaybackStreams.get(i).checked = (i == playbackType - 1);
        }
        mPlaybackStreamType = playbackType;
        mPreviewText.setText(mPreviewStreams.get(previewType).title);
        mPlaybackText.setText(mPlaybackStreams.get(playbackType - 1).title);
    }

    /**
     * Types 0 and 4 keep the stored address in the serial field and types 1 to 3 in the address
     * field; any other type, such as 5, fills neither.
     */
    private void fillAddressForType(int type, DeviceInfo device) {
        if (null == device)
            return;

        switch (type) {
        case 0:
        case 4:
            mSnEdit.setText(device.getAddress());
            break;
        case 1:
        case 2:
        case 3:
            mAddressEdit.setText(device.getAddress());
            break;
        }
    }

    /**
     * Hides whatever occupies right_fragment and adds the spinner in spinner_fragment. Putting
     * both steps on the back stack means a pop removes the spinner and shows the hidden pane
     * again. commitAllowingStateLoss lets the commit go through even after the activity has saved
     * its state.
     */
    private void addSpinnerFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragmentManager.findFragmentById(R.id.right_fragment));
        transaction.add(R.id.spinner_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Wires every view and listener, then runs setupTitleBar and fillFields. Both must come after
     * the lookups above because they write into these views.
     */
    private void findViews(View v) {
        if(v != null){
            mContentLayout = v.findViewById(R.id.content_layout);
            mTypeLayout = v.findViewById(R.id.devicemanager_devicetype_layout);
            mTypeText = (TextView) v.findViewById(R.id.devicemanager_devicetype_text);
            mNameEdit = (ClearEditText) v.findViewById(R.id.devicemanager_name_edittext);
            mAddressLayout = v.findViewById(R.id.devicemanager_adress_layout);
            mAddressEdit = (ClearEditText) v.findViewById(R.id.devicemanager_adress_edittext);
            mSnLayout = v.findViewById(R.id.devicemanager_sn_layout);
            mSnEdit = (ClearEditText) v.findViewById(R.id.devicemanager_sn_edittext);
            mQrScan = (ImageView) v.findViewById(R.id.devicemanager_qrcode_btn);
            
            mPortLayout = v.findViewById(R.id.devicemanager_port_layout);
            mPortEdit = (ClearEditText) v.findViewById(R.id.devicemanager_port_edittext);
            
            mUsernameEdit = (ClearEditText) v.findViewById(R.id.devicemanager_username_edittext);
            mPasswordEdit = (ClearEditText) v.findViewById(R.id.devicemanager_password_edittext);
            
            TextView streamText = (TextView) v.findViewById(R.id.devicemanager_livepreview_title);
            // The label is the preview string with a trailing colon added by DataUtils.
            streamText.setText(DataUtils.addTrailingColon(getString(R.string.fun_preview)));
            mPreviewText = (TextView) v.findViewById(R.id.devicemanager_livepreview_text);
            mPreviewLayout = v.findViewById(R.id.devicemanager_livepreview_layout);
            TextView playbackText = (TextView) v.findViewById(R.id.devicemanager_playback_title);
            playbackText.setText(DataUtils.addTrailingColon(getString(R.string.fun_playback)));
            mPlaybackText = (TextView) v.findViewById(R.id.devicemanager_playback_text);
            mPlaybackLayout = v.findViewById(R.id.devicemanager_playback_layout);

            mPreviewBtn = v.findViewById(R.id.devicemanager_livepreview_btn);
            mNextBtn = v.findViewById(R.id.devicemanager_next);
            mPreviewBtn.setOnClickListener(this);
            mNextBtn.setOnClickListener(this);
            mQrScan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera permission is requested through HiPermission. The scanner opens
                    // only in onGuarantee, and deny, close and finish do nothing, so a refusal
                    // silently leaves the form as it was.
                    HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            openQrScanner();
                        }
                    });
                }
            });
            mPreviewLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The identities 25 and 26 tag which list a spinner serves; the chosen
                    // position comes back to handleMessege under the same message what value.
                    showStreamSpinner(mPreviewStreams,getString(R.string.fun_preview),25);
                }
            });
            mPlaybackLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showStreamSpinner(mPlaybackStreams,getString(R.string.fun_playback),26);
                }
            });
            setupTitleBar(v);
            fillFields();
        }
    }

    /**
     * Wraps the given list in a SelectableAdapter and adds mTitleTheme to the arguments from
     * createArguments so the spinner's title matches this screen.
     */
    private void showStreamSpinner(List<CheckableItem> streamType, String title,int spinnerIdenty) {
        SelectableAdapter adapter = new SelectableAdapter(streamType, false, getActivity());
        CommonSpinnerFragment pushSpinnerFragment = CommonSpinnerFragment.newInstance(adapter);
        Bundle args = CommonSpinnerFragment.createArguments(title, false, spinnerIdenty);
        args.putInt("titleTheme", mTitleTheme);
        pushSpinnerFragment.setArguments(args);
        addSpinnerFragment(pushSpinnerFragment);
    }

    /**
     * A validation failure leaves the form open. Otherwise an id of -1 routes to the create path
     * and any other id to the update path, and the back stack is popped after either one; the
     * booleans the helpers return are not consulted here.
     */
    private boolean saveDevice(boolean save) {
        if (!validateInput()) {
            return false;
        }
        if (-1 == mDevice.getId()) {
            saveNewDevice(save);
        } else {
            updateExistingDevice(save);
        }
        getFragmentManager().popBackStack();
        return true;
    }

    /**
     * Add mode seeds name, address and serial with the "deviceName" argument, sets username
     * "admin", and selects extra preview (1) and extra playback (2). Update mode copies the stored
     * values into the fields. Both modes end by fitting the rows and the address hint to the type.
     */
    private void fillFields() {
        if ("add".equals(mEditType)) {
            String defaultName = getArguments().getString("deviceName");
            if (defaultName != null) {
                mNameEdit.setText(defaultName);
                mAddressEdit.setText(defaultName);
                mSnEdit.setText(defaultName);
            }
            mUsernameEdit.setText("admin");
            selectStreamTypes(1, 2);
        } else if ("update".equals(mEditType)) {
            // Returning here also skips updateTypeLayout and setupAddressHint, so every row keeps
            // its visibility from the layout file.
            if(mDevice == null){
                return;
            }
            fillAddressForType(mDeviceType, mDevice);
            mNameEdit.setText(mDevice.getName());
            mPasswordEdit.setText(mDevice.getPort());
            mUsernameEdit.setText(mDevice.getUsername());
            mPortEdit.setText(mDevice.getPort());
            mPasswordEdit.setText(mDevice.getPassword());
            selectStreamTypes(mDevice.getPreviewStream(), mDevice.getPlaybackStream());
        }
        updateTypeLayout(mDeviceType);
        setupAddressHint();
    }

    /**
     * Types 0 and 4 show only the serial row, types 1 and 2 only the address row, and type 3 shows
     * address and port. Type 5 shows the serial row, hides the type row, shows the next button and
     * hides the test button. Unlisted types keep the layout's visibility.
     */
    private void updateTypeLayout(int type) {
        switch (type) {
        case 0:
        case 4:
            mPortLayout.setVisibility(View.GONE);
            mAddressLayout.setVisibility(View.GONE);
            mSnLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            mPortLayout.setVisibility(View.GONE);
            mAddressLayout.setVisibility(View.VISIBLE);
            mSnLayout.setVisibility(View.GONE);
            break;
        case 2:
            mPortLayout.setVisibility(View.GONE);
            mAddressLayout.setVisibility(View.VISIBLE);
            mSnLayout.setVisibility(View.GONE);
            break;
        case 3:
            mPortLayout.setVisibility(View.VISIBLE);
            mAddressLayout.setVisibility(View.VISIBLE);
            mSnLayout.setVisibility(View.GONE);
            break;
        case 5:
            mPortLayout.setVisibility(View.GONE);
            mAddressLayout.setVisibility(View.GONE);
            mSnLayout.setVisibility(View.VISIBLE);
            mTypeLayout.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.VISIBLE);
            mPreviewBtn.setVisibility(View.GONE);
            break;
        }

        mDeviceType = type;
        // The type label defaults to the ip_domian string, so type 3, type 5 and any unlisted
        // value all show that text.
        String typeText = getString(R.string.ip_domian);
        switch (mDeviceType) {
            case 0:
            case 4:
                typeText = getString(R.string.p_to_p);
                break ;
            case 1:
                typeText = getString(R.string.quick_ddns);
                break ;
            case 2:
                typeText = getString(R.string.dahua_ddns);
                break ;
            case 3:
                typeText = getString(R.string.ip_domian);
                break ;
        }
        mTypeText.setText(typeText);
    }

    /**
     * Swaps the right pane for the given fragment on the back stack, so back returns to this form.
     */
    private void replaceRightFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.right_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The title is set in stages, with later ones overriding earlier ones: first mode or type 5,
     * then a per-type name for types 0 to 3, then a one-off "titleName" argument. Example: update
     * mode with type 1 ends up showing quick_ddns, not dev_fun_edit.
     */
    private void setupTitleBar(View view) {
        mTitle = (CommonTitle) view.findViewById(R.id.common_title);
        mTitle.setTheme(mTitleTheme);
        if ("update".equals(mEditType)) {
            mTitle.setTitleText(getString(R.string.dev_fun_edit));
        } else if (5 == mDeviceType) {
            mTitle.setTitleText(getString(R.string.smartconfig_title));
        } else {
            mTitle.setTitleText(getString(R.string.dev_add_device));
        }
        mTitle.setLeftVisibility(View.VISIBLE);
        // Add mode shows a back arrow that pops the stack; every other mode shows a close icon
        // that sends message 8 to the activity with main_fragment as target.
        if ("add".equals(mEditType)) {
            mTitle.setLeftIcon(R.drawable.common_title_back);
        } else {
            mTitle.setLeftIcon(R.drawable.common_title_close);
        }
        mTitle.setLeftListener(new TitleListener() {

            @Override
            public void onTitleClick(View v) {
                if ("add".equals(mEditType)) {              
                    getFragmentManager().popBackStack();
                } else {
                    sendToActivity(8, null, R.id.main_fragment);
                }
            }
        });
        // For type 5 the save icon is made INVISIBLE, which keeps its space in the bar; that type
        // continues through the next button instead.
        mTitle.setRightVisibility(5 == mDeviceType ? View.INVISIBLE : View.VISIBLE);
        mTitle.setRightIcon(R.drawable.common_title_save);
        mTitle.setRightListener(new TitleListener() {

            @Override
            public void onTitleClick(View v) {
                saveDevice(true);
            }
        });
        switch (mDeviceType) {
            case 0:
                mTitle.setTitleText(getResources().getString(R.string.p_to_p));
                break ;
            case 1:
                mTitle.setTitleText(getResources().getString(R.string.quick_ddns));
                break ;
            case 2:
                mTitle.setTitleText(getResources().getString(R.string.dahua_ddns));
                break ;
            case 3:
                mTitle.setTitleText(getResources().getString(R.string.ip_domian));
                break ;
        }
        String deviceNameSpinner = getArguments().getString("titleName");
        if (null != deviceNameSpinner) {
            mTitle.setTitleText(getArguments().getString("titleName"));
            // The key is removed after use, so a later rebuild of the view falls back to the mode
            // and type titles.
            getArguments().remove("titleName");
        }
    }

    /**
     * Creates the record with protocol 1. A null result means createDevice has already shown a
     * database error. Theme 0 posts message 27 to main_fragment, theme 2 posts 27 with the new id
     * and target 0, and other themes post nothing.
     */
    private boolean saveNewDevice(boolean postToastr) {

        DeviceInfo device = createDevice(1);
        if (device == null) {
            return false;
        }
        mDevice = device;
        if (postToastr) {
            if (mTitleTheme == 0) {
                postToActivity(27, null, R.id.main_fragment);
            } else if (mTitleTheme == 2) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceId", mDevice.getId());
                postToActivity(27, bundle, 0);
            }
        }
        return true;
    }

    /**
     * Fills a new DeviceInfo from the fields with a random UUID as serial and adds it to
     * DeviceManager, then asks AppManager for the "devices" id. Channels and the config name are
     * created only when that id is not -1, but the id is set either way. Any exception shows a
     * toast and yields null. It is called on the UI thread by saveNewDevice and on a worker thread
     * by testConnection.
     */
    private DeviceInfo createDevice(int protocol) {
        DeviceInfo device = null;
        try {
            UUID uuid = UUID.randomUUID();
            device = new DeviceInfo();
            device.setName(mNameEdit.getText().toString().trim());
            device.setAddress(getAddressInput(mDeviceType));
            device.setPort(mPortEdit.getText().toString().trim());
            device.setUsername(mUsernameEdit.getText().toString().trim());
            device.setPassword(mPasswordEdit.getText().toString().trim());
            device.setProtocol(protocol);
            device.setSerial(uuid.toString().trim());
            device.setPreviewStream(mPreviewStreamType);
            device.setPlaybackStream(mPlaybackStreamType);
            device.setType(mDeviceType);
            DeviceManager.getInstance().addDevice(device);
            int deviceId = AppManager.getInstance().nextId("devices");
            if (deviceId != -1) {
                ChannelManager.getInstance().addChannel(deviceId, protocol, getActivity().getString(R.string.remote_chn_num));
                ConfigNameManager.getInstance().addConfigName(deviceId, 20, getActivity().getString(R.string.fun_alarm_out));
            }
            device.setId(deviceId);
        } catch (Exception e) {
            showToast(R.string.dev_insert_database_error);
            e.printStackTrace();
            return null;
        }
        return device;
    }

    /**
     * Types 0, 4 and 5 read the serial field and types 1 and 2 the address field, both upper-cased
     * with Locale.US so locale case rules such as Turkish dotted i do not apply; "ab12" becomes
     * "AB12". Type 3 keeps the host as typed. Other types return null.
     */
    private String getAddressInput(int type) {
        String address = null;
        switch (type) {
            case 0:
            case 4:
            case 5:
                address = mSnEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                address = mAddressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 2:
                address = mAddressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                address = mAddressEdit.getText().toString().trim();
                break;
        }
        return address;
    }
    
    /**
     * Request code 101. When this fragment is nested, the parent starts the activity, so the
     * result arrives at the parent fragment.
     */
    private void openQrScanner() {
        Intent i = new Intent(getActivity(), CaptureActivity.class);
        if (getParentFragment() == null) { 
            startActivityForResult(i, 101);
        } else {
            getParentFragment().startActivityForResult(i, 101);
        }
    }

    /**
     * Only a result code of 101 is acted on, copying the "request" extra into the serial field;
     * every call is still passed on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 101:
                setSerialNumber(data.getStringExtra("request"));
                break ;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * releaseDeviceSession must run before the setters below, because it compares the stored
     * values with the fields. Once those values were overwritten the comparison would always match
     * and the old login would never be logged out.
     */
    private boolean updateExistingDevice(boolean save) {
        releaseDeviceSession();
        mDevice.setAddress(getAddressInput(mDeviceType));
        mDevice.setPort(mPortEdit.getText().toString().trim());
        mDevice.setName(mNameEdit.getText().toString().trim());
        mDevice.setUsername(mUsernameEdit.getText().toString().trim());
        mDevice.setPassword(mPasswordEdit.getText().toString().trim());
        mDevice.setProtocol(mDevice.getProtocol());
        mDevice.setPreviewStream(mPreviewStreamType);
        mDevice.setPlaybackStream(mPlaybackStreamType);
        mDevice.setType(mDeviceType);

        DeviceManager.getInstance().updateDevice(mDevice);
        // The name-solution component gets login info rebuilt from the updated record so it
        // matches what was just saved.
        INameSolution.instance().updatePreLoginDevice(DeviceLoginManager.getInstance().buildLoginInfo(mDevice));

        if (save) {
            // Message 29 is posted only when the caller asks for it; the title then changes to the
            // saved name whether or not it was posted.
            postToActivity(29, null, R.id.main_fragment);
        } 
        mTitle.setTitleText(mDevice.getName());
        return true;
    }

    /**
     * Logs out only a stored device whose type, address, port, username or password differ from
     * the form. Changes to name or streams alone keep the session, and an unsaved device (id -1)
     * has none to release.
     */
    private void releaseDeviceSession() {
                if (mDevice.getId() == -1) {
                    return;
                }
                if (mDevice.getType() == mDeviceType && mDevice.getAddress().equals(getAddressInput(mDeviceType)) && mDevice.getPort().equals(mPortEdit.getText().toString().trim())&& mDevice.getUsername().equals(mUsernameEdit.getText().toString().trim()) && mDevice.getPassword().equals(mPasswordEdit.getText().toString().trim())) {
                    return;
                }

                DeviceLoginManager.getInstance().logout(mDevice.getId());
    }

    /**
     * Validates, shows a blocking progress dialog, and does the login on a new thread. A new
     * device is written to the database first by createDevice, so a failed login must delete it
     * again. An existing device is tested through an unsaved copy with the same id and UUID, so
     * the stored record changes only after the login succeeds.
     */
    private void testConnection(final boolean close) {
        if (!validateInput()) {
            return;
        }
        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread() {
            public void run() {
                int update = 1;
                final DeviceInfo test_device;
                if (mDevice.getId() == -1) {
                    test_device = createDevice(1);
                } else {
                    test_device = new DeviceInfo();
                    test_device.setId(mDevice.getId());
                    test_device.setName(mNameEdit.getText().toString().trim());
                    test_device.setAddress(getAddressInput(mDeviceType));
                    test_device.setPort(mPortEdit.getText().toString().trim());
                    test_device.setUsername(mUsernameEdit.getText().toString().trim());
                    test_device.setPassword(mPasswordEdit.getText().toString().trim());
                    test_device.setProtocol(mDevice.getProtocol());
                    test_device.setSerial(mDevice.getUuid());
                    test_device.setPreviewStream(mPreviewStreamType);
                    test_device.setPlaybackStream(mPlaybackStreamType);
                    test_device.setType(mDeviceType);
                }

                // release lastest loginHandle firstly when snid or login pwd has been modified.
                releaseDeviceSession();
                // loginDevice runs on this worker thread; a handle of 0 means the login failed and
                // errorCode says why.
                final LoginHandle handle = DeviceLoginManager.getInstance().loginDevice(test_device);
                if (0 == handle.handle) {
                    // Dialogs and toasts for the failure are built on the UI thread because this
                    // code runs on the worker thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                            // The first three codes share one path. When leftLogTimes is 1 to 5
                            // the formatted warning is shown, with the count passed twice;
                            // leftLogTimes 3 formats the string with 3 and 3. Otherwise they fall
                            // back to the generic ErrorMessages text.
                            switch (handle.errorCode) {
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                    if (handle.leftLogTimes > 0 && handle.leftLogTimes <= 5) {
                                        String message = String.format(getResources().getString(R.string.device_add_login_error_count),
                                                Integer.valueOf(handle.leftLogTimes), Integer.valueOf(handle.leftLogTimes));
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage(message)
                                                .setNegativeButton(R.string.device_add_kown_tag, dismissListener)
                                                .setCancelable(false).show();
                                        break;
                                    }
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(ErrorMessages.getErrorText(handle.errorCode, getActivity()))
                                            .setNegativeButton(R.string.device_add_kown_tag, dismissListener)
                                            .setCancelable(false).show();
                                    break;
                                // This code gets the fixed device_add_lock_tag message with only a
                                // cancel button, instead of the error text lookup.
                                case -2147483544:
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(R.string.device_add_lock_tag)
                                            .setNegativeButton(R.string.common_cancel, dismissListener)
                                            .setCancelable(false).show();
                                    break;
                                default:
                                    showToast(ErrorMessages.getErrorText(handle.errorCode, getActivity()));
                                    break;
                            }
                        }
                    });
                    if (mDevice.getId() == -1) {
                        // if saving failed, remove this device.
                        DeviceManager.getInstance().deleteDevice(test_device.getId());
                    }
                    //must hind the progressDialog after delete the database.
                    hindProgressDialog();
                } else {
                    // On success a new device is adopted as is, since createDevice already stored
                    // it. For an existing device the tested copy replaces mDevice, is persisted
                    // and is pushed to the name-solution component, and update becomes 0.
                    if (mDevice.getId() == -1){
                        mDevice = test_device;
                    } else {
                        mDevice = test_device;
                        DeviceManager.getInstance().updateDevice(mDevice);
                        INameSolution.instance().updatePreLoginDevice(DeviceLoginManager.getInstance().buildLoginInfo(mDevice));
                        update = 0;
                    }
                    ArrayList<String> chnNames = new ArrayList<String>();
                    // Channel names are read over the live login handle and saved only when the
                    // loader returns 0; otherwise the default channels from createDevice remain.
                    if (0 == ChannelNameLoader.getInstance().loadChannelNames(handle, -1, chnNames)) {
                        ChannelManager.getInstance().saveChannelNames(mDevice.getId(),chnNames.toArray(new String[chnNames.size()]));
                    }
                    // The test button always passes true, which posts the channel ids; the false
                    // path shows a toast and posts 28 for a new device or 29 for an updated one.
                    if (close) {
                        sendChannelIds();
                    } else {
                        showToast(getString(R.string.dev_test_ret_ok));
                        postToActivity(update != 0 ? 28 : 29, null, R.id.main_fragment);
                    }
                    // The login session is released by device id string once the channel work is
                    // done, and only then is the progress dialog hidden.
                    LoginManager.instance().release(String.valueOf(mDevice.getId()));
                    hindProgressDialog();
                }
            }
        }.start();
    }

    /**
     * Checks run in a fixed order: name (non-empty, allowed characters, at most 80), name
     * uniqueness, address present, duplicate address checks, add-mode duplicate check, port 1 to
     * 65535, username, then password size. The first failure shows a toast, focuses its field and
     * returns false.
     */
    private boolean validateInput(){
        if (mNameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null);
            mNameEdit.requestFocus();
            return false;
        }
        if (!DataUtils.hasNoSpecialChars(mNameEdit.getText().toString().trim())){
            showToast(R.string.common_name_invalid);
            mNameEdit.requestFocus();
            return false;
        }
        // Length counts characters of the trimmed name, so 80 passes and 81 is rejected.
        if (mNameEdit.getText().toString().trim().length() > 80) {
            showToast(R.string.remote_chn_chn_name_too_long);
            mNameEdit.requestFocus();
            return false;
        }
        // Uniqueness is only checked when the name differs from the one already on mDevice, so
        // re-saving a record under its own name is not rejected.
        if(null != mDevice && !mNameEdit.getText().toString().trim().equals(mDevice.getName())
        		&& DeviceManager.getInstance().isNameTaken(mNameEdit.getText().toString().trim(),0)){
            showToast(R.string.dev_msg_dev_exsit);
            mNameEdit.requestFocus();
            return false;
        }

        // An empty serial for types 0 and 4 focuses the serial field; every other type focuses the
        // address field.
        if (getAddressInput(mDeviceType).length() == 0) {
            switch (mDeviceType) {
                case 0:
                case 4:
                    showToast(R.string.dev_msg_sn_null);
                    mSnEdit.requestFocus();
                    break;
                default:
                    showToast(R.string.dev_msg_ip_null);
                    mAddressEdit.requestFocus();
                    break;
            }
            return false;
        }
        // Both duplicate lookups run only when the address or port differs from mDevice's stored
        // values, so saving an unchanged record does not collide with itself.
        if(null != mDevice && (!getAddressInput(mDeviceType).equals(mDevice.getAddress())
                ||!mPortEdit.getText().toString().trim().equals(mDevice.getPort())))
        {    	
            // The address is upper-cased again for the lookup; for type 3 this changes the
            // as-typed host only in the query, not in what is saved.
            if(DeviceManager.getInstance().isDeviceTaken(mNameEdit.getText().toString().trim(),getAddressInput(mDeviceType).toUpperCase(Locale.US),mPortEdit.getText().toString().trim(),0)){
                switch (mDeviceType) {
                    case 0:
                    case 4:
                        showToast(R.string.dev_msg_dev_exsit);
                        mSnEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit);
                        mAddressEdit.requestFocus();
                        break;
                }
                return false;
            }
            if(DeviceManager.getInstance().isAddressTaken(getAddressInput(mDeviceType).toUpperCase(Locale.US),mPortEdit.getText().toString().trim(),0)){
                switch (mDeviceType) {
                    case 0:
                    case 4:
                        showToast(R.string.dev_msg_dev_exsit);
                        mSnEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit);
                        mAddressEdit.requestFocus();
                        break;
                }
                return false;
            }

        }
        // Add mode runs one more duplicate lookup on name, address and port regardless of whether
        // they differ from the blank record.
        if("add".equals(mEditType)){
            if(DeviceManager.getInstance().isDeviceAdded(mNameEdit.getText().toString().trim(),getAddressInput(mDeviceType).toUpperCase(Locale.US),mPortEdit.getText().toString().trim(),0)){
                switch (mDeviceType) {
                    case 0:
                    case 4:
                        showToast(R.string.dev_msg_dev_exsit);
                        mSnEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit);
                        mAddressEdit.requestFocus();
                        break;
                }
                return false;
            }
        }

        // The port is checked on the untrimmed text: "" fails here, while " 80" throws in parseInt
        // and is reported as invalid. "0" and "70000" fail the range test, and "8080" passes.
        if (mPortEdit.getText().toString().length() == 0) {
            showToast(R.string.dev_msg_port_null);
            mPortEdit.requestFocus();
            return false;
        }
        try {
            int port = Integer.parseInt(mPortEdit.getText().toString());
            if (port > 65535 || port <= 0) {
                showToast(R.string.dev_msg_port_invalid);
                mPortEdit.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.dev_msg_port_invalid);
            mPortEdit.requestFocus();
            return false;
        }
        if (mUsernameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_username_null);
            mUsernameEdit.requestFocus();
            return false;
        }
        if (!DataUtils.hasNoSpecialChars(mUsernameEdit.getText().toString().trim())){
            showToast(R.string.common_name_invalid);
            mUsernameEdit.requestFocus();
            return false;
        }
        if (!isPasswordValid()) {
            showToast(R.string.dev_msg_password_invalid);
            mPasswordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The limit counts UTF-8 bytes, not characters: 32 ASCII characters pass, but 11 three-byte
     * characters (33 bytes) fail. UTF-8 support is required on every Java platform, so the catch
     * path that returns false is not reached in practice.
     */
    private boolean isPasswordValid() {
        try {
            if (mPasswordEdit.getText().toString().trim().getBytes("utf-8").length > 32)
                return false;
            else
                return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports only the Wi-Fi network's state and shows a toast when it is not connected, so
     * callers need not show their own message.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        showToast(R.string.smartconfig_msg_no_wifi);
        return false;
    }

    /**
     * Types 1 and 2 get their domain suffix as the hint and all others an empty one. A field
     * holding only a bare suffix is cleared so the hint shows. Focusing an empty field inserts the
     * suffix with the cursor at 0, so the user types the host prefix in front of it.
     */
    private void setupAddressHint() {
        String hint = "";
        switch (mDeviceType) {
            case 1:
                hint = ".quickddns.com";
                break;
            case 2:
                hint = ".dahuaddns.com";
                break;
        }
        mAddressEdit.setHint(hint);
        String address = mAddressEdit.getText().toString().trim();
        if (address.equals(".dahuaddns.com") || address.equals(".quickddns.com")) {
            mAddressEdit.setText("");
        }
        final String finalHint = hint;
        mAddressEdit.setOnFocusChangeEXListener(new ClearEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mAddressEdit.getText().toString().length() == 0 && hasFocus) {
                    mAddressEdit.setText(finalHint);
                    mAddressEdit.setSelection(0);
                }
            }
        });
    }

    /**
     * Public entry for a scanned serial; the null check covers calls that arrive before findViews
     * has run.
     */
    public void setSerialNumber(String serialNumber) {
        if (mSnEdit != null) {
            mSnEdit.setText(serialNumber);
        }
    }

    /**
     * The test button runs testConnection(true), which ends by posting channel ids; the next
     * button starts the smart-config flow.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.devicemanager_livepreview_btn:
                testConnection(true);
                break;
            case R.id.devicemanager_next:
                onNextClicked();
                break;
            default:
                break ;
        }
    }

    /**
     * Collects the ids of mDevice's channels, capped at 256 entries, and posts them as
     * "channelIds" in message 5 with target 0.
     */
    private void sendChannelIds() {
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(mDevice.getId());
        ArrayList<Integer> ids = new ArrayList<>();
        for(ChannelInfo channel:channels){
            if(channels.indexOf(channel) >= 256){   // at most 256 channels
                break;
            }
            ids.add(channel.getId());
        }
        Bundle data = new Bundle();
        data.putIntegerArrayList("channelIds", ids);
        postToActivity(5, data, 0);
    }

    /**
     * Requires valid input and a connected Wi-Fi network. On API 27 and above, fine location
     * permission is requested first and the flow continues only in onGuarantee. Both branches
     * build the same partial DeviceInfo without port, type or id and hand it to
     * SmartConfigFragment, which replaces the right pane.
     */
    private void onNextClicked() {
        if (validateInput() && isWifiConnected()) {
            if (Build.VERSION.SDK_INT >= 27) {
                HiPermission.create(getContext()).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Bundle args = getArguments();
                        // args is this fragment's own arguments bundle, so switching theme 0 to 1
                        // also changes the value this fragment would read if initData ran again.
                        if (args.getInt("titleTheme") == 0) {
                            args.putInt("titleTheme", 1);
                        }
                        DeviceInfo device = new DeviceInfo();
                        device.setName(mNameEdit.getText().toString().trim());
                        device.setAddress(getAddressInput(mDeviceType));
                        device.setUsername(mUsernameEdit.getText().toString().trim());
                        device.setPassword(mPasswordEdit.getText().toString().trim());
                        device.setPreviewStream(mPreviewStreamType);
                        device.setPlaybackStream(mPlaybackStreamType);
                        args.putSerializable("device", device);
                        SmartConfigFragment fragment = new SmartConfigFragment();
                        fragment.setArguments(args);
                        replaceRightFragment(fragment);
                    }
                });
            } else {
                // Same steps as onGuarantee above, for devices where the permission request is
                // skipped.
                Bundle args = getArguments();
                if (args.getInt("titleTheme") == 0) {
                    args.putInt("titleTheme", 1);
                }
                DeviceInfo device = new DeviceInfo();
                device.setName(mNameEdit.getText().toString().trim());
                device.setAddress(getAddressInput(mDeviceType));
                device.setUsername(mUsernameEdit.getText().toString().trim());
                device.setPassword(mPasswordEdit.getText().toString().trim());
                device.setPreviewStream(mPreviewStreamType);
                device.setPlaybackStream(mPlaybackStreamType);
                args.putSerializable("device", device);
                SmartConfigFragment fragment = new SmartConfigFragment();
                fragment.setArguments(args);
                replaceRightFragment(fragment);
            }
        }
    }

    /**
     * Handles spinner results only: 25 updates preview and 26 updates playback, and other what
     * values or a message without data are ignored. The item's number is stored, not its position;
     * playback position 0 stores number 1.
     */
    @Override
    public void handleMessege(Message message) {
        Bundle data = message.getData();
        if(data != null){
            int messageIdentity = message.what;
            int position = message.getData().getInt("position");
            switch (messageIdentity) {
                case 25:
                    CheckableItem item = mPreviewStreams.get(position);
                    mPreviewText.setText(item.title);
                    mPreviewStreamType = item.number;
                    break;
                case 26:
                    item = mPlaybackStreams.get(position);
                    mPlaybackText.setText(item.title);
                    mPlaybackStreamType = item.number;
                    break;
            }
        }
    }
}
