/*
 * Provides the form for adding or editing a door device record: name, address or serial number,
 * port, credentials and room number, plus switches for push subscription and sound-only mode.
 * onCreate reads the arguments before onCreateView builds the views, because initViews and
 * initTitleBar branch on editType and deviceType. In update mode loadDevice copies the stored
 * ModuleDeviceInfo into the saved* baseline fields and the edits. Saving runs validateInput,
 * builds or mutates a record through DeviceManager, and, when subscription is on, logs in and
 * registers push on a worker thread, deleting a newly inserted record if that fails. deviceId (-1
 * means unsaved), editType, subscribeState and roomNo are shared between UI callbacks and those
 * worker threads, which switch back with runOnUiThread for view changes.
 */
package com.mm.android.direct.gdmsspad.door.devicemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.data.AppManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.deviceManager.CaptureActivity;
import com.mm.android.direct.gdmsspad.deviceManager.SmartConfigFragment;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.push.PushService;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.widgets.edittext.ClearEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Fragment that fills the right-hand pane; it is its own click listener for the title bar, scan,
 * next and both toggle switches, while the preview button has a separate listener.
 */
public class DoorDeviceDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code compared in onActivityResult; the QR scanner is started with 101 instead, so
     * its result does not match here.
     */
    private static final int REQUEST_DEVICE_MONITOR = 126;

    private View registerModeRow;
    private TextView registerModeText;
    private String packageName;

    /**
     * Must be supplied as "add" or "update", since equals is called on it directly; saveDevice
     * switches it to "update" after a successful save so later saves edit the same record.
     */
    private String editType;//添加/更新
    /**
     * Also selects which edit supplies the address in getAddressByType and which rows
     * applyDeviceType shows; in update mode loadDevice replaces the argument value with the stored
     * type.
     */
    private int deviceType;//0/4: P2P, 1/2: DDNS, 3: IP/domain, 5: smart config
    private View portRow;
    private View addressRow;
    private View snRow;
    private View usernameRow;
    private View passwordRow;
    private View roomNoRow;
    /**
     * -1 marks a form with no stored record; saveNewDevice sets it from the last inserted id, and
     * failed login or push on a new record resets it to -1 so the next save inserts again.
     */
    private int deviceId;
    private View previewBtn;
    private ClearEditText addressEdit;
    private TextView titleCenter;

    private ClearEditText nameEdit;
    private ClearEditText snEdit;
    private ClearEditText portEdit;
    private ClearEditText usernameEdit;
    private ClearEditText passwordEdit;
    private ImageView subscribeImage;
    private ImageView soundOnlyImage;
    private ImageView picScanImage;
    private ImageView titleRightImage;
    private TextView roomNoName;

    /**
     * Address stored when the record was loaded; both save paths refuse to continue when the
     * address is edited while subscription is on.
     */
    private String originalAddress;
    /**
     * Baseline values from the last load or save; validateInput compares against them to skip
     * duplicate checks for unchanged name, address and port.
     */
    private String savedName;
    private String savedAddress;
    private String savedPort;
    private String savedUsername;
    private String savedPassword;

    private int titleTheme;
    private View nextBtn;
    private ImageView titleLeftImage;

    /**
     * 1 means subscribed, 0 not; new devices start subscribed.
     */
    private int subscribeState = 1;//对应服务器上的是否订阅
    /**
     * Same 0/1 convention as subscribeState, written into the record only when it is saved.
     */
    private int soundOnlyState = 0;
    /**
     * Zero-based room number as text, from the stored record or a scanned code; empty means no
     * room, and the UI shows the value plus one.
     */
    private String roomNo = "";

    public DoorDeviceDetailFragment() {
        // Starts as unsaved so saveDevice takes the insert branch until a record id is known.
        deviceId = -1;
    }

    @Override
    public void handleMessege(Message message) {
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before onCreateView, which reads editType and deviceType while building the
        // views.
        initArguments();
    }

    private void initArguments() {
        // getArguments() must be non-null; a missing "type" reads as 0, the P2P code.
        this.packageName = getActivity().getPackageName();
        this.editType = getArguments().getString("editType");
        deviceType = getArguments().getInt("type");
        titleTheme = getArguments().getInt("titleTheme", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resizes the window for the soft keyboard so the form can scroll above it, and keeps the
        // keyboard hidden when the form opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View rootView = inflater.inflate(R.layout.door_device_edit, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * 用碎片填充右边
     *
     * @param fragment
     */
    private void replaceRightFragment(Fragment fragment) {
        // Replaces whatever is in R.id.right_fragment and adds the change to the back stack, so
        // Back returns to this form; commitAllowingStateLoss still commits after the activity has
        // saved its state, at the cost of losing the transaction if that state is restored.
        FragmentManager uploadFM = getFragmentManager();
        FragmentTransaction ft = uploadFM.beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void initViews(View view) {
        // The title bar is set up first, then fields are looked up, then the record or defaults
        // are filled in, and applyDeviceType comes last because it toggles rows found here.
        initTitleBar(view);

        portRow = view.findViewById(R.id.port_row);
        snRow = view.findViewById(R.id.sn_row);
        addressRow = view.findViewById(R.id.address_row);
        nameEdit = (ClearEditText) view.findViewById(R.id.device_edit_name);
        addressEdit = (ClearEditText) view.findViewById(R.id.device_edit_address);
        snEdit = (ClearEditText) view.findViewById(R.id.device_edit_sn);
        portEdit = (ClearEditText) view.findViewById(R.id.device_edit_port);
        usernameEdit = (ClearEditText) view.findViewById(R.id.device_edit_user_name);
        passwordEdit = (ClearEditText) view.findViewById(R.id.device_edit_password);

        usernameRow = view.findViewById(R.id.username_row);
        passwordRow = view.findViewById(R.id.password_row);
        roomNoRow = view.findViewById(R.id.roomNoRow);
        roomNoName = (TextView) view.findViewById(R.id.room_no_name);

        subscribeImage = (ImageView) view.findViewById(R.id.subscribeitemimage);
        subscribeImage.setOnClickListener(this);

        soundOnlyImage = (ImageView) view.findViewById(R.id.soundOnlyImage);
        soundOnlyImage.setOnClickListener(this);

        picScanImage = (ImageView) view.findViewById(R.id.pic_scan);
        picScanImage.setOnClickListener(this);
        registerModeText = (TextView) view.findViewById(R.id.register_mode_text);
        registerModeRow = view.findViewById(R.id.register_mode_row);


        // The register-mode row is hidden in every mode; applyDeviceType only sets its text.
        registerModeRow.setVisibility(View.GONE);

        setupAddressHint();

        // Add mode pre-fills the username "admin" and a default name from DeviceManager; update
        // mode reads deviceId from the arguments and loads that record.
        if (editType.equals("add")) {
            usernameEdit.setText("admin");
            nameEdit.setText(DeviceManager.instance().getDefaultName("Device", 1));
        } else if (editType.equals("update")) {
            deviceId = getArguments().getInt("deviceId", -1);
            loadDevice(deviceId);

            ModuleDeviceInfo devInfo = (ModuleDeviceInfo) DeviceManager.instance().getDeviceById(deviceId);
            // The cast requires the stored record to be a ModuleDeviceInfo; a subscribe value of 0
            // turns the switch image off.
            if (devInfo.getSubscribe() == 0) subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);//switch_off
        }
        // Uses deviceType as loadDevice may have replaced it, so rows match the stored type in
        // update mode.
        applyDeviceType(deviceType);
    }

    /**
     * 地址栏提示
     */
    private void setupAddressHint() {
        // Only the two DDNS types get a domain-suffix hint; the others get a null hint.
        String addressHint = null;
        switch (deviceType) {
            case 1:
                addressHint = ".quickddns.com";
                break;
            case 2:
                addressHint = ".dahuaddns.com";
                break;
            default:
                break;
        }
        final String hint = addressHint;
        addressEdit.setHint(addressHint);

        // A field holding only a bare suffix counts as empty and is cleared.
        String addressStr = addressEdit.getText().toString().trim();
        if (".dahuaddns.com".equals(addressStr) || ".quickddns.com".equals(addressStr)) {
            addressEdit.setText("");
        }
        // When an empty field gains focus the suffix is written in and the caret placed at 0, so
        // typing "door1" gives "door1" followed by the suffix.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (addressEdit.getText().toString().length() == 0 && hasFocus) {
                    addressEdit.setText(hint);
                    addressEdit.setSelection(0);
                }
            }
        });
    }


    private void initTitleBar(View view) {
        // The left image shows a back arrow in add mode and a close icon otherwise, and goBack
        // uses the same add/other split.
        View previewRow = view.findViewById(R.id.title_preview);
        titleLeftImage = (ImageView) view.findViewById(R.id.title_left_image);
        titleLeftImage.setImageResource(R.drawable.common_title_back);
        titleLeftImage.setOnClickListener(this);
        if ("add".equals(editType)) {
            titleLeftImage.setImageResource(R.drawable.common_title_back);
        } else {
            titleLeftImage.setImageResource(R.drawable.common_title_close);
        }
        titleCenter = (TextView) view.findViewById(R.id.title_center);
        String titleStr = null;
        // Add mode titles by connection type, with 0 and 4 sharing the P2P title; any other mode
        // uses the edit title.
        if (editType.equals("add")) {
            switch (deviceType) {
                case 1:
                    titleStr = getString(R.string.quick_ddns);
                    break;
                case 2:
                    titleStr = getString(R.string.dahua_ddns);
                    break;
                case 3:
                    titleStr = getString(R.string.ip_domian);
                    break;
                case 0:
                case 4:
                    titleStr = getString(R.string.p_to_p);
                    break;
                case 5:
                    titleStr = getString(R.string.dev_type_smart_cinfig);
                    break;
                default:
                    break;
            }
        } else {
            titleStr = getString(R.string.dev_fun_edit);
        }
        titleCenter.setText(titleStr);
        titleRightImage = (ImageView) view.findViewById(R.id.title_right_image);
        // Save button starts visible; applyDeviceType hides it for smart config in add mode.
        titleRightImage.setImageResource(R.drawable.common_title_save);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(this);
        previewBtn = view.findViewById(R.id.preview_btn);
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second fast tap so two save threads are not started for one press.
                if (UIUtility.isFastDoubleClick(v.getId())) {
                    return;
                }
                // Preview saves with retstart true, so after a successful login the record is
                // persisted and message 5 is posted to the activity.
                if (validateInput()) {
                    saveDevice(true);
                }
            }
        });

        nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }

    /**
     * Callers run this on worker threads; it logs in with the record's fields and stops with a
     * toast when the handle is 0 or no push register id is available.
     */
    private boolean registerPush(DeviceInfo dev) {
        LoginHandle result = DeviceLoginManager.instance().login(dev);
        if (result.handle == 0) {
            showToast(ErrorMessageUtility.getErrorMessage(result.errorCode, getActivity()));
            return false;
        }

        String isupRegistId = PushService.instance().getRegisterId(getActivity(), false);
        if (isupRegistId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }

        boolean pushSuccess = false;
        // Without a room number the default push types are subscribed; with one, the room-specific
        // types for that number are used, and both calls pass the same numeric argument.
        if (((ModuleDeviceInfo) dev).getRoomNo() == null || "".equals(((ModuleDeviceInfo) dev).getRoomNo())) {
            pushSuccess = PushService.instance().updateSubscription(
                    result.handle,
                    isupRegistId,
                    packageName,
                    500654080L,
                    PushService.instance().getDefaultPushTypes(),
                    dev.getChannelCount(),
                    dev.getName());
        } else {
            pushSuccess = PushService.instance().updateSubscription(
                    result.handle,
                    isupRegistId,
                    packageName,
                    500654080L,
                    PushService.instance().getRoomPushTypes(((ModuleDeviceInfo) dev).getRoomNo()),
                    dev.getChannelCount(),
                    dev.getName());
        }
        // The login is released by the device id string before the result is checked, and a failed
        // subscription shows its own toast.
        LoginManager.instance().release("" + dev.getId());
        if (!pushSuccess) {
            showToast(R.string.push_push_failed);
            return false;
        }
        return true;
    }

    /**
     * Same login and register-id steps as registerPush, then sends an empty push-type map with a
     * different numeric argument; toggleSubscribe treats a true result as unsubscribed.
     */
    private boolean cancelPush(DeviceInfo dev) {
        LoginHandle result = DeviceLoginManager.instance().login(dev);
        if (result.handle == 0) {
            showToast(ErrorMessageUtility.getErrorMessage(result.errorCode, getActivity()));
            return false;
        }

        String isupRegistId = PushService.instance().getRegisterId(getActivity(), false);
        if (isupRegistId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }

        boolean pushSuccess = PushService.instance().updateSubscription(
                result.handle,
                isupRegistId,
                packageName,
                1000L,
                new HashMap<String, ArrayList<Integer>>(),
                dev.getChannelCount(),
                dev.getName());
        LoginManager.instance().release("" + dev.getId());
        if (!pushSuccess) {
            showToast(R.string.push_cancel_push_failed);
            return false;
        }
        return true;
    }

    /**
     * isNew creates a record with a random UUID; otherwise it fetches the stored record for
     * deviceId and overwrites that object's fields in place.
     */
    private ModuleDeviceInfo buildDevice(boolean isNew) {
        ModuleDeviceInfo dev;
        if (isNew) {
            dev = new ModuleDeviceInfo();
            dev.setUuid(UUID.randomUUID().toString().trim());
        } else {
            dev = (ModuleDeviceInfo) DeviceManager.instance().getDeviceById(deviceId);
        }
        dev.setDeviceCategory(1);
        dev.setName(nameEdit.getText().toString().trim());
        // Upper-cases the address again, which matters for type 3, where getAddressByType keeps
        // the case as typed: "Door.Local" is stored as "DOOR.LOCAL".
        dev.setAddress(getAddressByType(deviceType).toUpperCase(Locale.US));
        dev.setPort(portEdit.getText().toString().trim());
        dev.setUserName(usernameEdit.getText().toString().trim());
        dev.setPassword(passwordEdit.getText().toString().trim());
        dev.setType(deviceType);
        dev.setSubscribe(subscribeState);
        dev.setSoundOnly(soundOnlyState);

        // The displayed room number is one-based and stored zero-based: "3" is saved as "2". Empty
        // or non-numeric text throws, is logged, and leaves the record's room number as it was.
        try {
            String roomNoName = this.roomNoName.getText().toString().trim();
            int roomNo = Integer.parseInt(roomNoName) - 1;
            dev.setRoomNo("" + roomNo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return dev;
    }

    /**
     * Types 1 and 2 read the address edit upper-cased, 3 reads it as typed, and 0, 4 and 5 read
     * the serial edit upper-cased; any other type returns null, which validateInput would
     * dereference, so deviceType must stay in 0–5.
     */
    private String getAddressByType(int type) {
        String address = null;
        switch (type) {
            case 1:
            case 2:
                address = addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                address = addressEdit.getText().toString().trim();
                break;
            case 0:
            case 5:
            case 4:
                address = snEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
        }
        return address;
    }

    /**
     * Runs the whole save on a worker thread behind a progress dialog; retstart decides whether
     * the record is persisted and the activity told afterwards.
     */
    private void saveDevice(final boolean retstart) {
        showProgressDialog(getActivity().getString(R.string.common_msg_wait), false);
        new Thread() {
            @Override
            public void run() {
                // Releases the login held for deviceId (-1 for a form with no record yet) before
                // the record is rebuilt from the edits.
                DeviceLoginManager.instance().releaseLogin(deviceId);
                boolean isNew = deviceId == -1;
                ModuleDeviceInfo dev;
                if (isNew) {
                    saveNewDevice();
                    dev = (ModuleDeviceInfo) DeviceManager.instance().getDeviceById(deviceId);
                    isNew = true;
                } else {
                    String address = addressEdit.getText().toString().trim();
                    String snAddress = snEdit.getText().toString().trim();
                    // Blocks the save when neither edit matches the original address while
                    // subscribed: a P2P record stored as "ABC" with the serial edited to "ABD" and
                    // an empty address edit is refused with a toast.
                    if (!address.equals(originalAddress) && !snAddress.equals(originalAddress) && subscribeState == 1) {
                        showToast(R.string.door_cancel_prepush);
                        hindProgressDialog();
                        return;
                    }

                    // Mutates the cached record directly; subscribe is not copied here, because
                    // the update flow changes it through toggleSubscribe.
                    dev = (ModuleDeviceInfo) DeviceManager.instance().getDeviceById(deviceId);
                    dev.setName(nameEdit.getText().toString().trim());
                    dev.setAddress(getAddressByType(deviceType).toUpperCase(Locale.US));
                    dev.setPort(portEdit.getText().toString().trim());
                    dev.setUserName(usernameEdit.getText().toString().trim());
                    dev.setPassword(passwordEdit.getText().toString().trim());
                    dev.setType(deviceType);
                    dev.setSoundOnly(soundOnlyState);
                    dev.setRoomNo(roomNo);
                    isNew = false;
                }

                // Logging in checks the entered address and credentials; a handle of 0 means the
                // login failed.
                final LoginHandle result = DeviceLoginManager.instance().login(dev);
                if (result.handle == 0) {
                    // A record inserted just above is deleted and deviceId reset so the failed
                    // attempt leaves no entry and a retry inserts again.
                    if (isNew) {
                        DeviceManager.instance().deleteDevice(deviceId);
                        deviceId = -1;
                    }
                    // If the fragment has left its activity no dialog can be shown, so only the
                    // progress dialog is hidden.
                    if (getActivity() == null) {
                        hindProgressDialog();
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first three listed codes show a dialog with the remaining login
                            // attempts when that count is 1–5, passing it twice to the format
                            // string; other counts fall back to the generic message. The next code
                            // shows the lock message, and any other code a toast.
                            switch (result.errorCode) {
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                    if (result.leftLogTimes > 0 && result.leftLogTimes <= 5) {
                                        String retString = String.format(getResources().getString(R.string.device_add_login_error_count), result.leftLogTimes, result.leftLogTimes);
                                        new AlertDialog.Builder(getActivity()).setMessage(retString)
                                                .setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false).show();
                                    } else {
                                        new AlertDialog.Builder(getActivity()).setMessage(ErrorMessageUtility.getErrorMessage(result.errorCode, getActivity()))
                                                .setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false).show();
                                    }
                                    break;
                                case -2147483544:
                                    new AlertDialog.Builder(getActivity()).setMessage(R.string.device_add_lock_tag)
                                            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).show();
                                    break;
                                default:
                                    showToast(ErrorMessageUtility.getErrorMessage(result.errorCode, getActivity()));
                                    break;
                            }
                        }
                    });
                    // The progress dialog is hidden as soon as the error runnable is posted,
                    // without waiting for it to run.
                    hindProgressDialog();
                    return;
                }

                // Only a newly inserted, subscribed record registers push here; existing records
                // change subscription through toggleSubscribe.
                if (isNew && subscribeState == 1) {
                    if (!registerPush(dev)) {
                        // On failure the switch is turned off on the UI thread and the new record
                        // deleted, so the user can retry with subscription off.
                        dev.setSubscribe(0);
                        if (getActivity() == null) {
                            hindProgressDialog();
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSubscribeState(false);
                            }
                        });
                        DeviceManager.instance().deleteDevice(deviceId);
                        deviceId = -1;
                        hindProgressDialog();
                        return;
                    }
                    dev.setSubscribe(1);
                }

                // The form is now in update mode with deviceId pointing at the saved record, so a
                // later save edits it instead of inserting.
                editType = "update";
                DeviceLoginManager.instance().releaseLogin(deviceId);
                // Only with retstart is the record written back through updateDevice and the
                // activity sent message 5 carrying deviceId as "gIds".
                if (retstart) {
                    DeviceManager.instance().updateDevice(dev);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("gIds", deviceId);
                    intent.putExtras(bundle);
                    postToActivity(5, bundle, 0);
                }
                hindProgressDialog();
            }
        }.start();
    }

    /**
     * Stores the type and shows the port row only for type 3, the address row for types 1–3 and
     * the serial row for 0, 4 and 5.
     */
    private void applyDeviceType(int type) {
        deviceType = type;
        String regMode = null;
        switch (type) {
            case 1:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                regMode = getString(R.string.quick_ddns);
                break;
            case 2:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                regMode = (getString(R.string.dahua_ddns));
                break;
            case 3:
                portRow.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                regMode = getString(R.string.ip_domian);
                break;
            case 0:
            case 4:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.GONE);
                snRow.setVisibility(View.VISIBLE);
                regMode = getString(R.string.p_to_p);
                break;
            case 5:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.GONE);
                snRow.setVisibility(View.VISIBLE);
                regMode = getString(R.string.dev_type_smart_cinfig);
                // Smart config in add mode continues through Next instead of saving; INVISIBLE
                // keeps the save icon's space in the title bar, while GONE removes the buttons'
                // space.
                if (this.editType.equals("add")) {
                    registerModeRow.setVisibility(View.GONE);
                    previewBtn.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.VISIBLE);
                    titleRightImage.setVisibility(View.INVISIBLE);
                } else if (this.editType.equals("update")) {
                    previewBtn.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // The text is set even though the row was hidden in initViews; unknown types set a null
        // text.
        registerModeText.setText(regMode);
    }

    /**
     * Fills the saved* baseline, type, switches and room number from the stored record, which must
     * be a ModuleDeviceInfo, and restoreFields then pushes them into the views.
     */
    private void loadDevice(int deviceId) {
        DeviceInfo device = DeviceManager.instance().getDeviceById(deviceId);
        ModuleDeviceInfo mdevice = (ModuleDeviceInfo) device;
        savedAddress = mdevice.getAddress();
        savedPort = mdevice.getPort();
        savedUsername = mdevice.getUserName();
        savedPassword = mdevice.getPassword();
        savedName = mdevice.getName();
        deviceType = mdevice.getType();
        subscribeState = mdevice.getSubscribe();
        soundOnlyState = mdevice.getSoundOnly();
        roomNo = mdevice.getRoomNo();
        restoreFields();
        // Kept separately from savedAddress because onSave overwrites savedAddress after each
        // save, while this value stays fixed for the address-change rule.
        originalAddress = mdevice.getAddress();
    }

    private void restoreFields() {
        // Must come after deviceType is loaded, since the type picks the address edit or the
        // serial edit.
        setAddressByType(deviceType);
        nameEdit.setText(savedName);
        portEdit.setText(savedPort);
        usernameEdit.setText(savedUsername);
        passwordEdit.setText(savedPassword);

        if (subscribeState == 1) {
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);//switch_on
        } else {
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);//switch_off
        }

        if (soundOnlyState == 1) {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchon_n);//switch_on
        } else {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchoff_n);//switch_off
        }

        // A record with a room number hides the credential rows and shows the room row one-based:
        // stored "0" shows "1". Non-numeric text is logged and the row keeps its previous text.
        if (roomNo != null && !roomNo.equals("")) {
            usernameRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            roomNoRow.setVisibility(View.VISIBLE);
            try {
                int roomNoNum = Integer.parseInt(roomNo) + 1;
                roomNoName.setText(roomNoNum + "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Types 1–3 put the saved address into the address edit; 0, 4 and 5 into the serial edit;
     * other types fill neither.
     */
    private void setAddressByType(int type) {
        switch (type) {
            case 1:
                addressEdit.setText(savedAddress);
                break;
            case 2:
                addressEdit.setText(savedAddress);
                break;
            case 3:
                addressEdit.setText(savedAddress);
                break;
            case 0:
            case 5:
            case 4:
                snEdit.setText(savedAddress);
                break;
        }
    }

    /**
     * Stops at the first failure with a toast and focus on the faulty edit: empty name, invalid
     * characters, more than 80 characters, or a name already used by another record unless it
     * equals savedName.
     */
    private boolean validateInput() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null);
            nameEdit.requestFocus();
            return false;
        } else if (!UIUtility.isNameValid(nameEdit.getText().toString().trim())) {
            showToast(R.string.common_name_invalid);
            nameEdit.requestFocus();
            return false;
        } else if (nameEdit.getText().toString().trim().length() > 80) {
            showToast(R.string.remote_chn_chn_name_too_long);
            nameEdit.requestFocus();
            return false;
        } else if (!nameEdit.getText().toString().trim().equals(savedName) && DeviceManager.instance().isNameExist(nameEdit.getText().toString().trim(), 1)) {
            showToast(R.string.dev_msg_dev_exsit);
            nameEdit.requestFocus();
            return false;
        } else if (portEdit.getText().toString().length() == 0) {
            showToast(R.string.dev_msg_port_null);
            portEdit.requestFocus();
            return false;
        } else {
            try {
                // Only 1–65535 passes: "80" passes, "70000" and "0" fail, and non-numeric text
                // fails through the catch.
                int port = Integer.parseInt(portEdit.getText().toString());
                if (port > 65535 || port <= 0) {
                    showToast(R.string.dev_msg_port_invalid);
                    portEdit.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.dev_msg_port_invalid);
                portEdit.requestFocus();
                return false;
            }
        }

        String address = getAddressByType(deviceType);
        // An empty address points the user at the serial edit for types 0, 4 and 5 and the address
        // edit otherwise.
        if (address.length() == 0) {
            switch (deviceType) {
                case 0:
                case 5:
                case 4:
                    showToast(R.string.dev_msg_sn_null);
                    snEdit.requestFocus();
                    break;
                default:
                    showToast(R.string.dev_msg_ip_null);
                    addressEdit.requestFocus();
                    break;

            }

            return false;
        } else {
            // When address and port both equal the saved values nothing is checked; otherwise add
            // mode rejects a record DeviceManager already has for this name, upper-cased address
            // and port in category 1.
            if (address.equals(savedAddress) && portEdit.getText().toString().trim().equals(savedPort)) {
            } else if (editType.equals("add")) {
                if (DeviceManager.instance().isDeviceExist(nameEdit.getText().toString().trim(), getAddressByType(deviceType).toUpperCase(Locale.US), portEdit.getText().toString().trim(), 1)) {
                    switch (deviceType) {
                        case 0:
                        case 5:
                        case 4:
                            showToast(R.string.dev_msg_dev_exsit);
                            snEdit.requestFocus();
                            break;
                        default:
                            showToast(R.string.dev_msg_dev_exsit);
                            addressEdit.requestFocus();
                            break;
                    }
                    return false;
                }
            }
        }

        // In update mode a changed address or port is refused when isDeviceTaken or isAddressTaken
        // reports a match, with focus placed as in the add check.
        if (editType.equals("update") && (!address.equals(savedAddress) || !portEdit.getText().toString().trim().equals(savedPort))) {
            if (DeviceManager.instance().isDeviceTaken(nameEdit.getText().toString().trim(), getAddressByType(deviceType).toUpperCase(Locale.US),
                    portEdit.getText().toString().trim(), 1)) {
                switch (deviceType) {
                    case 0:
                    case 5:
                    case 4:
                        showToast(R.string.dev_msg_dev_exsit);
                        snEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit);
                        addressEdit.requestFocus();
                        break;
                }
                return false;
            } else if (DeviceManager.instance().isAddressTaken(getAddressByType(deviceType).toUpperCase(Locale.US), portEdit.getText().toString().trim(), 1)) {
                switch (deviceType) {
                    case 0:
                    case 5:
                    case 4:
                        showToast(R.string.dev_msg_dev_exsit);
                        snEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit);
                        addressEdit.requestFocus();
                        break;
                }
                return false;
            }
        }


        // Credentials come last: a non-empty username with valid characters, then a password of at
        // most 32 bytes.
        if (usernameEdit.getText().toString().trim().length() == 0) {//username
            showToast(R.string.dev_msg_username_null);
            usernameEdit.requestFocus();
            return false;
        } else if (!UIUtility.isNameValid(usernameEdit.getText().toString().trim())) {
            showToast(R.string.dev_msg_username_invalid);
            usernameEdit.requestFocus();
            return false;
        } else if (!isPasswordValid()) {//password
            showToast(R.string.dev_msg_password_invalid);
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Measures UTF-8 bytes, not characters: 32 ASCII characters pass, 11 three-byte characters are
     * 33 bytes and fail, and an empty password passes. Every Java platform must support UTF-8, so
     * the catch is not expected to run.
     */
    private boolean isPasswordValid() {
        try {
            if (passwordEdit.getText().toString().trim()
                    .getBytes("utf-8").length <= 32) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the preview button is not listed because it has its own listener.
        switch (v.getId()) {
            case R.id.pic_scan:
                openScanner();
                break;
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                onSave();
                break;
            case R.id.next_btn:
                onNext();
                break;
            case R.id.subscribeitemimage:
                toggleSubscribe();
                break;
            case R.id.soundOnlyImage:
                toggleSoundOnly();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the field and the switch image in step; it touches views, so worker threads reach it
     * through runOnUiThread.
     */
    private void setSubscribeState(boolean isEnable) {
        if (isEnable) {
            subscribeState = 1;
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            subscribeState = 0;
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }

    /**
     * In update mode the server subscription changes at once on a worker thread: cancel when on,
     * register when off. The record is saved and the switch flipped only on success; on failure
     * the helper shows the toast and the switch stays.
     */
    private void toggleSubscribe() {

        if (this.editType.equals("update")) {
            showProgressDialog(getActivity().getString(R.string.common_msg_wait), false);
            new Thread() {
                @Override
                public void run() {
                    ModuleDeviceInfo dev = (ModuleDeviceInfo) DeviceManager.instance().getDeviceById(deviceId);
                    if (subscribeState == 1) {
                        boolean ret = cancelPush(dev);
                        if (ret) {
                            dev.setSubscribe(0);
                            DeviceManager.instance().updateDevice(dev);
                            if (getActivity() == null) {
                                hindProgressDialog();
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setSubscribeState(false);
                                }
                            });
                            // The toast is shown after the switch update is posted, from the
                            // worker thread.
                            showToast(R.string.push_cancel_push);
                        }
                        hindProgressDialog();
                    } else {
                        boolean ret = registerPush(dev);
                        if (ret) {
                            dev.setSubscribe(1);
                            DeviceManager.instance().updateDevice(dev);

                            if (getActivity() == null) {
                                hindProgressDialog();
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setSubscribeState(true);
                                }
                            });
                            showToast(R.string.push_push_success);
                        }
                        hindProgressDialog();
                    }
                }
            }.start();
        } else {
            // Add mode only flips the local state, which is applied at save time: 1 becomes 0, and
            // 0 or any other value becomes 1.
            subscribeState = subscribeState == 1 ? 0 : 1;
            if (subscribeState == 1) {
                subscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);//switch_on
            } else {
                subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);//switch_off
            }
        }
    }

    private void toggleSoundOnly() {
        // Same flip rule as the add-mode subscribe switch; the value is written into the record on
        // the next save.
        soundOnlyState = soundOnlyState == 1 ? 0 : 1;
        if (soundOnlyState == 1) {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchon_n);//switch_on
        } else {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchoff_n);//switch_off
        }
    }


    /**
     * Starts the scanner with request code 101; when nested, the parent fragment starts it so the
     * result is delivered there, and onScanResult takes the returned Intent.
     */
    private void openScanner() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        if (getParentFragment() == null) {
            startActivityForResult(intent, 101);
        } else {
            getParentFragment().startActivityForResult(intent, 101);
        }
    }


    private void goBack() {
        // Add mode pops this form off the back stack; edit mode sends message 8 with the content
        // container id to the activity.
        if ("add".equals(editType)) {
            //返回前一个 Fragment
            getFragmentManager().popBackStack();
        } else {
            sendToActivity(8, null, R.id.content);
        }
    }

    private void onSave() {
        // Records an analytics event for every save tap, whether or not validation passes.
        FlurryAgent.onEvent("dmss:doordevicemanager_save");
        if (editType.equals("add")) {
            if (validateInput()) {
                // Unlike saveDevice, this inserts on the UI thread without a login check; only
                // push registration runs on a worker thread.
                saveNewDevice();
                if (subscribeState == 1) {
                    showProgressDialog(getActivity().getString(R.string.common_msg_wait), false);
                    new Thread() {
                        @Override
                        public void run() {
                            DeviceInfo dev = DeviceManager.instance().getDeviceById(deviceId);
                            boolean ret = registerPush(dev);
                            // A failed registration turns the switch off and deletes the new
                            // record; if the activity is already gone only the dialog is hidden
                            // and the record is kept.
                            if (!ret) {
                                if (getActivity() == null) {
                                    hindProgressDialog();
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSubscribeState(false);
                                        }
                                    });
                                    DeviceManager.instance().deleteDevice(deviceId);
                                    deviceId = -1;
                                    hindProgressDialog();
                                }
                            } else {
                                hindProgressDialog();
                                // Message 27 is sent only after registration succeeds, or at once
                                // when subscription is off.
                                postToActivity(27, null, R.id.content);
                            }
                        }
                    }.start();
                } else {
                    postToActivity(27, null, R.id.content);
                }
            }
        } else {
            if (validateInput()) {
                String address = addressEdit.getText().toString().trim();
                String snAddress = snEdit.getText().toString().trim();
                // Same address-change rule as saveDevice: editing the address while subscribed is
                // refused with a toast.
                if (!address.equals(originalAddress) && !snAddress.equals(originalAddress) && subscribeState == 1) {
                    showToast(R.string.door_cancel_prepush);
                    hindProgressDialog();
                    return;
                }

                // Mutates and writes back the stored record, then refreshes the baseline so
                // unchanged values skip duplicate checks on the next save.
                ModuleDeviceInfo dev = buildDevice(false);
                DeviceManager.instance().updateDevice(dev);
                savedName = nameEdit.getText().toString().trim();
                savedAddress = getAddressByType(deviceType);
                savedPort = portEdit.getText().toString().trim();

                // Releases the login for this id, tells the activity with message 29, and leaves
                // the form.
                DeviceLoginManager.instance().releaseLogin(deviceId);
                postToActivity(29, null, R.id.content);
                titleCenter.setText(nameEdit.getText().toString().trim());
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Smart config path: after validation and a Wi-Fi check it builds an unsaved record without
     * UUID, port or type and hands it with the subscribe state to SmartConfigFragment in the right
     * pane.
     */
    private void onNext() {
        if (validateInput()) {
            if (!checkWifiConnected()) {
                return;
            }
            ModuleDeviceInfo dev = new ModuleDeviceInfo();
            dev.setDeviceCategory(1);
            dev.setName(nameEdit.getText().toString().trim());
            dev.setAddress(getAddressByType(deviceType));
            dev.setUserName(usernameEdit.getText().toString().trim());
            dev.setPassword(passwordEdit.getText().toString().trim());
            dev.setSubscribe(subscribeState);
            dev.setSoundOnly(soundOnlyState);
            dev.setRoomNo(roomNo);
            Bundle args = new Bundle();
            args.putSerializable("device", dev);
            args.putInt("deviceSubscribe", subscribeState);
            SmartConfigFragment smartConfigFragment = new SmartConfigFragment();
            smartConfigFragment.setArguments(args);
            replaceRightFragment(smartConfigFragment);
        }
    }

    private boolean checkWifiConnected() {
        // Only the Wi-Fi network's CONNECTED state counts; a mobile data connection still fails
        // with a toast.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = networkinfo.getState() == NetworkInfo.State.CONNECTED;
        if (!isWifiConnected) {
            showToast(R.string.smartconfig_msg_no_wifi);
            return false;
        }
        return true;
    }

    /**
     * Inserts a fresh record and takes its id from the last id in "devices"; -1 from that lookup
     * leaves deviceId unchanged. The saved* baseline is copied from the inserted record.
     */
    private void saveNewDevice() {
        try {
            ModuleDeviceInfo dev = buildDevice(true);
            DeviceManager.instance().addDevice(dev);
            int gId = AppManager.instance().getLastId("devices");
            if (gId != -1) deviceId = gId;
            savedName = dev.getName();
            savedAddress = dev.getAddress();
            savedPort = dev.getPort();
            savedUsername = dev.getUserName();
            savedPassword = dev.getPassword();
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(getActivity()).setMessage(R.string.dev_insert_database_error).setTitle(R.string.common_msg_title)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * A scanned text with four comma-separated fields is read as serial, username, password and
     * room number: "SN1,user,pw,2" sets serial "SN1" and shows room "3". Any other shape is used
     * whole as the serial and roomNo is left as it was.
     */
    public void onScanResult(Intent data) {
        Bundle bundle = data.getExtras();
        String result = bundle.getString("request");

        String results[] = result.split(",");
        if (results != null && results.length == 4) {
            result = results[0];
            roomNo = results[3];
        }
        // Re-applied so the serial row is visible before the scanned serial is written and its
        // error cleared.
        applyDeviceType(deviceType);
        if (!TextUtils.isEmpty(result)) snEdit.setError(null);
        snEdit.setText(result);
        // Room data is used only from a four-field scan; the credential rows are hidden but still
        // filled, so validation and login use the scanned username and password.
        if (roomNo != null && !roomNo.equals("") && results.length == 4) {
            usernameRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            roomNoRow.setVisibility(View.VISIBLE);
            usernameEdit.setText(results[1]);
            passwordEdit.setText(results[2]);
            try {
                int roomNoNum = Integer.parseInt(roomNo) + 1;
                roomNoName.setText(roomNoNum + "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 126 is looked at here; other codes, including the scanner's 101, go straight
        // to the base class.
        if (requestCode == 126) {
            if (data != null) {
                Intent intent = new Intent();
                intent.putExtras(data.getExtras());
            }
        } else if (requestCode == REQUEST_DEVICE_MONITOR) {
            if (data.getExtras().containsKey("deviceId")) {
                deviceId = data.getIntExtra("deviceId", -1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
