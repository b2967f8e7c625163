/*
 * Implements an add/edit form for a door-station device record. onCreate reads the mode ("add" or
 * "update") and the connection type from the arguments, and onCreateView builds the form. In
 * update mode the stored ModuleDeviceInfo is copied into the saved* fields and the inputs; in add
 * mode default values are filled in. Saving, previewing and toggling push subscription log in to
 * the device on worker threads behind a non-cancelable ProgressDialog, and they delete a newly
 * added record when login or subscription fails. The type value (0–5) decides which address rows
 * are shown and read, and a QR scan result can prefill the serial number, credentials and room
 * number.
 */
package com.mm.android.direct.gdmsspad.door.previewdevicemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class DoorAddDeviceDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by the save, preview and subscribe worker paths; dismissProgress closes it, nulls it
     * and clears isSubmitting.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays -1 when the argument is missing; only the value 2 gives the title bar a fixed 56dp
     * height, and any other value gives it a white background instead.
     */
    private int titleTheme;

    private TextView registerModeText;
    /**
     * Passed to every push subscribe and unsubscribe call as the application identifier.
     */
    private String packageName;

    private View portRow;
    private View addressRow;
    private View snRow;
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText snEdit;
    private EditText portEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Values of the stored device in update mode, or of the record just inserted by saveNewDevice;
     * validateInput compares the current name, address and port with them to decide whether the
     * duplicate checks apply.
     */
    private String savedName;
    private String savedAddress;
    private String savedPort;
    private String savedUserName;
    private String savedPassword;

    private View usernameRow;
    private View passwordRow;
    private View roomNoRow;
    private TextView roomNoText;

    private ImageView titleLeftImage;
    private ImageView titleRightImage;
    private ImageView subscribeImage;
    /**
     * 1 means on and 0 means off. In update mode it changes only after the remote call in
     * toggleSubscribe succeeds; in add mode it is a local flag that is applied when the device is
     * saved.
     */
    private int subscribeState = 1; // 默认订阅
    private ImageView soundOnlyImage;
    private ImageView picScanImage;
    /**
     * 1 or 0; toggled locally and written to the device by buildDevice, submitUpdate and
     * goToSmartConfig.
     */
    private int soundOnlyState = 0; // 默认不是音频设备
    /**
     * Kept zero-based, as stored on the device; the room row shows this value plus one.
     */
    private String roomNo = ""; // 门口机呼叫绑定的房间号
    private View previewBtn;
    private View nextBtn; // 下一步
    /**
     * bindViews calls equals on it without a null check, so the "editType" argument must be
     * present.
     */
    private String editType;
    /**
     * -1 means there is no stored record. It is set from the update arguments or by saveNewDevice,
     * and it is reset to -1 whenever a newly inserted record is deleted after a failure.
     */
    private int deviceId = -1;
    /**
     * Compared against both the address field and the serial field, because only one of them holds
     * the address for a given type.
     */
    private String originalAddress; // 原始地址 用于更新时判断地址是否变更

    private boolean isDirty = false;
    /**
     * Lets submitUpdate refuse to start a second worker while one is running; only dismissProgress
     * clears it.
     */
    private boolean isSubmitting = false;

    /**
     * 0 and 4 read the serial field, 1 and 2 read the address field, 3 reads the address and port
     * fields, and 5 reads the serial field and uses the smart-config flow. loadDevice replaces it
     * with the stored type, and onResume replaces it again with the argument value.
     */
    private int selectedType = 0;
    private View registerModeRow;


    /**
     * Runs from onCreate, before any view exists, so bindViews and setupTitleBar can rely on
     * editType, selectedType and titleTheme.
     */
    private void readArguments() {
        packageName = getActivity().getPackageName();
        editType = getArguments().getString("editType");
        selectedType = getArguments().getInt("type");
        titleTheme = getArguments().getInt("titleTheme", -1);

    }

    /**
     * Replaces the right-hand pane and records the step on the back stack under this class name,
     * so pressing back returns to this form. The commit is allowed after the state has been saved,
     * so the transaction may be lost if the activity is later restored.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(DoorAddDeviceDetailFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    /**
     * setupTitleBar must run first because updateLayoutForType, called at the end, changes
     * previewBtn, nextBtn and titleRightImage, which setupTitleBar assigns. setupAddressHint sees
     * the type from the arguments, before loadDevice replaces it with the stored type.
     */
    private void bindViews(View view) {
        setupTitleBar(view);
        portRow = view.findViewById(R.id.port_row);
        snRow = view.findViewById(R.id.sn_row);
        addressRow = view.findViewById(R.id.address_row);
        nameEdit = (EditText) view.findViewById(R.id.device_edit_name);
        addressEdit = (EditText) view.findViewById(R.id.device_edit_address);
        snEdit = (EditText) view.findViewById(R.id.device_edit_sn);
        portEdit = (EditText) view.findViewById(R.id.device_edit_port);
        usernameEdit = (EditText) view.findViewById(R.id.device_edit_user_name);
        passwordEdit = (EditText) view.findViewById(R.id.device_edit_password);
        usernameRow = view.findViewById(R.id.username_row);
        passwordRow = view.findViewById(R.id.password_row);
        roomNoRow = view.findViewById(R.id.roomNoRow);
        roomNoText = (TextView) view.findViewById(R.id.room_no_name);

        subscribeImage = (ImageView) view.findViewById(R.id.subscribeitemimage);
        subscribeImage.setOnClickListener(this);
        soundOnlyImage = (ImageView) view.findViewById(R.id.soundOnlyImage);
        soundOnlyImage.setOnClickListener(this);
        picScanImage = (ImageView) view.findViewById(R.id.pic_scan);
        picScanImage.setOnClickListener(this);

        registerModeText = (TextView) view.findViewById(R.id.register_mode_text);
        registerModeRow = view.findViewById(R.id.register_mode_row);
        registerModeRow.setVisibility(View.GONE);

        setupAddressHint();
        // A new device starts with the user name "admin" and a default name generated by
        // DeviceManager.
        if (editType.equals("add")) {
            usernameEdit.setText("admin");
            nameEdit.setText(DeviceManager.getInstance().getDefaultName("Device", 1));
        } else if (editType.equals("update")) {
            // loadDevice fills selectedType, the saved* fields and the inputs from the stored
            // record with this id.
            deviceId = getArguments().getInt("deviceId", -1);
            loadDevice(deviceId);

            ModuleDeviceInfo device = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
            if (device.getSubscribeState() == 0) {
                subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
            }
        }

        // In update mode this uses the type that loadDevice just read from the stored device, not
        // the one from the arguments.
        updateLayoutForType(selectedType);

    }

    /**
     * In add mode the left icon is a back arrow and the title comes from the type (0 and 4 share
     * one title, and unlisted types leave it empty). Otherwise the left icon is a close icon and
     * the title is the "name" argument.
     */
    private void setupTitleBar(View view) {
        View titleView = view.findViewById(R.id.title_preview);
        if (titleTheme == 2) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UIUtility.dpToPx(getActivity(), 56.0F));
            titleView.setLayoutParams(lp);

        } else {
            titleView.setBackgroundColor(Color.WHITE);
        }
        titleLeftImage = (ImageView)view.findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeftImage.setOnClickListener(this);
        if("add".equals(editType)) {
            titleLeftImage.setBackgroundResource(R.drawable.common_title_back);
        } else {
            titleLeftImage.setBackgroundResource(R.drawable.common_title_close);
        }
        TextView titleText = (TextView) view.findViewById(R.id.title_center);
        String title = null;
        if (editType.equals("add")) {
            switch (selectedType) {
                case 0:
                case 4:

                    title = getString(R.string.p_to_p);
                    break;
                case 1:

                    title = getString(R.string.quick_ddns);
                    break;
                case 2:

                    title = getString(R.string.dahua_ddns);
                    break;
                case 3:

                    title = getString(R.string.ip_domian);
                    break;
                case 5:

                    title = getString(R.string.dev_type_smart_cinfig);
                    break;
            }
        } else {
            title = getArguments().getString("name");
        }
        titleText.setText(title);

        titleRightImage = (ImageView) view.findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.common_title_save);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(this);

        previewBtn = view.findViewById(R.id.preview_btn);
        // Preview runs the full validation and then submitUpdate(true), which logs in, stores the
        // device and posts message 5 carrying the device id.
        previewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitUpdate(true);
                }
            }
        });

        // The next button goes through onClick to goToSmartConfig; it is shown only for type 5 in
        // add mode.
        nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
    }

    /**
     * 根据类型显示该类型的内容
     * @param type
     */
    private void updateLayoutForType(int type) {
        // Stores the type so that getAddressText, validateInput and buildDevice read the matching
        // row.
        selectedType = type;
        String title = null;
        switch (type) {
            case 0:
            case 4:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.GONE);
                snRow.setVisibility(View.VISIBLE);
                title = getString(R.string.p_to_p);
                break;
            case 1:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                title = getString(R.string.quick_ddns);
                break;
            case 2:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                title = getString(R.string.dahua_ddns);
                break;
            case 3:
                portRow.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                title = getString(R.string.ip_domian);
                break;
            // For smart config in add mode, the save icon and preview button give way to the next
            // button. INVISIBLE on the save icon keeps its space in the title bar. Nothing here
            // restores these views when another type is chosen later.
            case 5:
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.GONE);
                snRow.setVisibility(View.VISIBLE);
                if(editType.equals("add")) {
                    registerModeRow.setVisibility(View.GONE);
                    previewBtn.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.VISIBLE);
                    titleRightImage.setVisibility(View.INVISIBLE);
                } else if(editType.equals("update")) {
                    previewBtn.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.GONE);
                }
                title = getString(R.string.dev_type_smart_cinfig);
                break;
        }
        // The text is set even though bindViews hides its row; a type outside 0–5 sets it to null.
        registerModeText.setText(title);
    }

    /**
     * 根据当前类型，给地址项赋值
     * @param type
     */
    private void fillFields(int type) {
        // Puts savedAddress into the serial field for types 0, 4 and 5 and into the address field
        // for types 1–3; any other type fills nothing.
        switch (type) {
            case 0:
            case 4:
                snEdit.setText(savedAddress);
                break;
            case 1:
                addressEdit.setText(savedAddress);
                break;
            case 2:
                addressEdit.setText(savedAddress);
                break;
            case 3:
                addressEdit.setText(savedAddress);
                break;
            case 5:
                snEdit.setText(savedAddress);
                break;
        }

    }

    /**
     * Types 1 and 2 get a domain-suffix hint, and every other type gets a null hint.
     */
    private void setupAddressHint() {
        String hint = null;

        switch (selectedType) {
            case 1:
                hint = ".quickddns.com";
                break;
            case 2:
                hint = ".dahuaddns.com";
                break;
        }
        addressEdit.setHint(hint);
        // A field that holds only one of the two suffixes is cleared, so a bare suffix left over
        // from another type is not kept as the address.
        String edit = addressEdit.getText().toString().trim();
        if (".dahuaddns.com".equals(edit) || ".quickddns.com".equals(edit)) {
            addressEdit.setText("");
        }

        final String hintValue = hint;
        // When the empty field gains focus, the suffix is inserted and the cursor is placed at 0,
        // so typing "home" produces "home.quickddns.com" for type 1.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (addressEdit.getText().toString().length() == 0 && hasFocus) {
                    addressEdit.setText(hintValue);
                    addressEdit.setSelection(0);
                }
            }
        });
    }

    /**
     * 设置订阅开关
     *
     * @param device
     * @return
     */
    private boolean subscribePush(DeviceInfo device) {
        // 1、登陆
        LoginHandle handle = DeviceLoginManager.getInstance().login(device);
        // Called only from worker threads. A handle value of 0 means the login failed, and
        // handle.errorCode is turned into the message shown.
        if (handle.handle == 0L) {
            showToast(ErrorMessageUtility.getErrorMessage(handle.errorCode, getActivity()));
            return false;
        }
        // 2、获取注册ID
        String registerId = PushService.getInstance().getRegisterId(getActivity(), false);
        if (null == registerId) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }
        // 3、订阅
        boolean result = false;
        // A device without a room number subscribes with the default alarm types; one with a room
        // number subscribes with the types built from that room number. The cast requires the
        // device to be a ModuleDeviceInfo.
        if (((ModuleDeviceInfo) device).getRoomNo() == null || "".equals(((ModuleDeviceInfo) device).getRoomNo())) {
            result = PushService.getInstance().subscribe(handle.handle, registerId, packageName, 500654080L,
                    PushService.getInstance().getDefaultAlarmTypes(), device.getUuid(), device.getName());
        } else {
            result = PushService.getInstance().subscribe(handle.handle, registerId, packageName, 500654080L,
                    PushService.getInstance().getRoomAlarmTypes(((ModuleDeviceInfo) device).getRoomNo()),
                    device.getUuid(), device.getName());
        }
        // 4、注销登陆
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (!result) {
            showToast(R.string.push_push_failed);
            return false;
        }
        return true;
    }

    /**
     * 生成设备对象
     *
     * @return
     */
    private ModuleDeviceInfo buildDevice(boolean isAdd) {
        // With isAdd a new object gets a random UUID; otherwise the object comes from
        // DeviceManager by deviceId, which must already be set. The caller persists the result.
        ModuleDeviceInfo device = null;
        if (isAdd) {
            device = new ModuleDeviceInfo();
            device.setUuid(UUID.randomUUID().toString().trim());
        } else {
            device = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
        }
        device.setStreamType(1);
        device.setName(nameEdit.getText().toString().trim());
        // getAddressText keeps the case for type 3, but the address is uppercased here anyway, so
        // every stored address is uppercase.
        device.setAddress(getAddressText(selectedType).toUpperCase(Locale.US));
        device.setPort(portEdit.getText().toString().trim());
        device.setUserName(usernameEdit.getText().toString().trim());
        device.setPassword(passwordEdit.getText().toString().trim());
        device.setType(selectedType);
        device.setSubscribeState(subscribeState);
        device.setSoundOnlyState(soundOnlyState);
        try{
            // A room text of "3" is stored as "2". When the text is empty or not a number, the
            // parse throws and the device keeps whatever room number it already had.
            device.setRoomNo(String.valueOf(Integer.parseInt(roomNoText.getText().toString().trim()) - 1)); // room no是从0开始，显示的时候加一
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Types 0, 4 and 5 read the serial field uppercased, types 1 and 2 read the address field
     * uppercased, and type 3 reads the address field trimmed with its case kept. Any other type
     * returns null, and every caller dereferences the result.
     */
    private String getAddressText(int type) {
        String result = null;
        switch (type) {
            case 0:
            case 4:
            case 5:
                result = snEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                result = addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 2:
                result = addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                result = addressEdit.getText().toString().trim();
                break;
        }
        return result;
    }

    /**
     * 取消订阅
     *
     * @param device
     * @return
     */
    private boolean unsubscribePush(DeviceInfo device) {

        // 1、登陆
        LoginHandle handle = DeviceLoginManager.getInstance().login(device);
        // Uses the same login and register-ID sequence as subscribePush, and returns false early
        // if either step fails.
        if (handle.handle == 0L) {
            showToast(ErrorMessageUtility.getErrorMessage(handle.errorCode, getActivity()));
            return false;
        }
        // 2、获取注册ID
        String registerId = PushService.getInstance().getRegisterId(getActivity(), false);
        if (null == registerId) {
            LogHelper.d("push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }
        // 3、取消订阅
        boolean result = PushService.getInstance().subscribe(handle.handle, registerId, packageName, 1000L,
                new HashMap<String, ArrayList<Integer>>(), device.getUuid(), device.getName());
        // 4、注销登陆
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (!result) {
            showToast(R.string.push_cancel_push_failed);
            return false;
        }
        return true;
    }

    /**
     * Changes the state and the switch image together. It touches a view, so the worker threads
     * call it through runOnUiThread.
     */
    private void setSubscribeSwitch(boolean isOn) {
        if (isOn) {
            subscribeState = 1;
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            subscribeState = 0;
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }

    /**
     * fillFields runs first because it depends on selectedType, which loadDevice sets just before
     * this call.
     */
    private void fillForm() {
        // 设置地址域
        fillFields(selectedType);

        nameEdit.setText(savedName);
        portEdit.setText(savedPort);
        usernameEdit.setText(savedUserName);
        passwordEdit.setText(savedPassword);
        if (subscribeState == 1) {
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
        if (soundOnlyState == 1) {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
        // A device bound to a room hides the credential rows and shows the room row instead. A
        // stored "0" is shown as "1", and a non-numeric value leaves the room text unchanged.
        if (roomNo != null && !roomNo.equals("")) {
            usernameRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            roomNoRow.setVisibility(View.VISIBLE);
            try{
                int roomNoN = Integer.parseInt(roomNo) + 1;
                roomNoText.setText(roomNoN + "");
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called only in update mode. originalAddress is taken from the stored record, so later
     * comparisons use the address as stored (uppercase) rather than the text shown in the form.
     */
    private void loadDevice(int deviceId) {
        ModuleDeviceInfo device = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);

        savedAddress = device.getAddress();
        savedPort = device.getPort();
        savedUserName = device.getUserName();
        savedPassword = device.getPassword();
        savedName = device.getName();
        selectedType = device.getType();
        subscribeState = device.getSubscribeState();
        soundOnlyState = device.getSoundOnly();
        roomNo = device.getRoomNo();

        // 设置表单数据
        fillForm();
        originalAddress = device.getAddress();
    }

    private void submitUpdate(final boolean isPreview) {

        // A second tap while a submission is running is ignored, because isSubmitting stays true
        // until dismissProgress runs.
        if (!isSubmitting) {
            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.common_msg_wait),
                    getString(R.string.common_msg_connecting));
            progressDialog.setCancelable(false);
            isSubmitting = true;
            new Thread() {

                @Override
                public void run() {
                    // The session for this id is dropped first, so the login below opens a new
                    // session with the edited settings.
                    DeviceLoginManager.getInstance().logout(deviceId);
                    boolean isAdd = false;
                    ModuleDeviceInfo device;
                    // Changing the address of a subscribed device is refused. For example, with an
                    // original address of "ABC", a serial field of "ABD" and an empty address
                    // field, both comparisons differ and the submission stops. The comparison uses
                    // the trimmed text without uppercasing, so typing the same serial in lowercase
                    // also counts as a change.
                    if (deviceId != -1) {
                        if (!addressEdit.getText().toString().trim().equals(originalAddress)
                                && !snEdit.getText().toString().trim().equals(originalAddress)
                                && subscribeState == 1) {
                            showToast(R.string.door_cancel_prepush);
                            dismissProgress();
                            return;
                        }

                        // The edits are copied onto the stored object, but the subscription state
                        // is not. The record is written back only by updateDevice in the preview
                        // branch below.
                        device = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
                        device.setName(nameEdit.getText().toString().trim());
                        device.setAddress(getAddressText(selectedType).toUpperCase(Locale.US));
                        device.setPort(portEdit.getText().toString().trim());
                        device.setUserName(usernameEdit.getText().toString().trim());
                        device.setPassword(passwordEdit.getText().toString().trim());
                        device.setType(selectedType);
                        device.setSoundOnlyState(soundOnlyState);
                        device.setRoomNo(roomNo);
                    } else {
                        // saveNewDevice inserts the record and sets deviceId, which the lookup on
                        // the next line depends on.
                        isAdd = true;
                        saveNewDevice();
                        device = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
                    }

                    final LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                    // When the login fails, a newly inserted record is deleted and deviceId goes
                    // back to -1, so a retry inserts the device again instead of updating a
                    // half-added record.
                    if (handle.handle == 0L) {
                        if (isAdd) {
                            DeviceManager.getInstance().deleteDevice(deviceId);
                            deviceId = -1;
                        }

                        final int errorid = handle.errorCode;

                        // The dialogs must be built on the UI thread. The error code selects the
                        // message: one code shows a fixed dialog, three codes show the
                        // remaining-attempts count when it is between 1 and 5 (otherwise a generic
                        // error dialog), and any other code shows a toast.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                switch (errorid) {
                                    case -2147483544:
                                        new AlertDialog.Builder(getActivity()).setMessage(R.string.device_add_lock_tag)
                                                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setCancelable(false).show();
                                        break;
                                    case -2147483548:
                                    case -2147483547:
                                    case -2147483531:
                                        if (handle.leftLogTimes > 0 && handle.leftLogTimes <= 5) {
                                            // leftLogTimes fills both placeholders, so a value of
                                            // 3 puts 3 in both places in the message.
                                            String message = String.format(getResources().getString(R.string.device_add_login_error_count),
                                                    handle.leftLogTimes, handle.leftLogTimes);
                                            new AlertDialog.Builder(getActivity()).setMessage(message)
                                                    .setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false).show();
                                        } else {
                                            new AlertDialog.Builder(getActivity()).setMessage(ErrorMessageUtility.getErrorMessage(errorid, getActivity()))
                                                    .setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false).show();
                                        }
                                        break;
                                    default:
                                        showToast(ErrorMessageUtility.getErrorMessage(errorid, getActivity()));

                                }
                            }
                        });
                        dismissProgress();
                        return;
                    }

                    // Only a new device with the switch on subscribes here; an existing device
                    // changes its subscription through toggleSubscribe. A failed subscription
                    // turns the switch off and removes the new record.
                    if (isAdd && subscribeState == 1) {
                        if (!subscribePush(device)) {

                            device.setSubscribeState(0);

                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setSubscribeSwitch(false);
                                }
                            });
                            DeviceManager.getInstance().deleteDevice(deviceId);
                            deviceId = -1;
                            dismissProgress();
                            return;
                        } else {
                            device.setSubscribeState(1);
                        }
                    }
                    // After a successful add this form is treated as editing the stored device.
                    // onResume keeps this while deviceId is set.
                    editType = "update";

                    // The session opened above is closed after success, so the device is not kept
                    // logged in.
                    DeviceLoginManager.getInstance().logout(deviceId);

                    // Only the preview path persists the device here and tells the activity to
                    // open it. The activity receives the Bundle with the "gIds" key.
                    if (isPreview) {
                        DeviceManager.getInstance().updateDevice(device);

                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        data.putInt("gIds", deviceId);
                        intent.putExtras(data);
                        postToActivity(5, data, 0);
                    }
                    // Each return path in this worker calls dismissProgress, which keeps
                    // isSubmitting from staying stuck at true.
                    dismissProgress();
                }
            }.start();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast, focuses the offending
     * field and returns false. The order is: name present, valid, at most 80 characters and unique
     * unless unchanged, then port, address, duplicate device, user name and password.
     */
    private boolean validateInput() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null);
            nameEdit.requestFocus();
        } else if (!UIUtility.isNameValid(nameEdit.getText().toString().trim())) {
            showToast(R.string.common_name_invalid);
            nameEdit.requestFocus();
        } else if (nameEdit.getText().toString().trim().length() > 80) {
            showToast(R.string.remote_chn_chn_name_too_long);
            nameEdit.requestFocus();
        } else if (!nameEdit.getText().toString().trim().equals(savedName)
                && DeviceManager.getInstance().isNameExist(nameEdit.getText().toString().trim(), 1)) {
            // 设备名在修改状态下，与源设备名不一样时，需要判断设备名是否存在
            showToast(R.string.dev_msg_dev_exsit);
            nameEdit.requestFocus();
        } else if (portEdit.getText().toString().length() == 0) {
            showToast(R.string.dev_msg_port_null);
            portEdit.requestFocus();
        } else {
            try {
                int p = Integer.parseInt(portEdit.getText().toString());
                if (p > 65535 || p <= 0) {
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

            // getAddressText is given selectedType, so an empty serial field fails for types 0, 4
            // and 5 and an empty address field fails for the other types.
            if (getAddressText(selectedType).length() == 0) {

                switch (selectedType) {
                    case 0:
                    case 4:
                    case 5:
                        showToast(R.string.dev_msg_sn_null);
                        snEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_ip_null);
                        addressEdit.requestFocus();
                        break;
                }
            } else if ((getAddressText(selectedType).equals(savedAddress) && portEdit.getText().toString().trim().equals(savedPort))
                    || !editType.equals("add")
                    || !DeviceManager.getInstance().isDeviceExist(nameEdit.getText().toString().trim(),
                            getAddressText(selectedType).toUpperCase(Locale.US), portEdit.getText().toString().trim(), 1)) {

                if (usernameEdit.getText().toString().trim().length() == 0) {
                    showToast(R.string.dev_msg_username_null);
                    usernameEdit.requestFocus();
                } else if (!UIUtility.isNameValid(usernameEdit.getText().toString().trim())) {
                    showToast(R.string.dev_msg_username_invalid);
                    usernameEdit.requestFocus();
                } else if (!isPasswordValid()) {
                    showToast(R.string.dev_msg_password_invalid);
                    passwordEdit.requestFocus();
                } else {
                    return true;
                }
            } else {
                switch (selectedType) {
                    case 0:
                    case 4:
                    case 5:
                        showToast(R.string.dev_msg_dev_exsit);
                        snEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit);
                        addressEdit.requestFocus();
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Limits the UTF-8 byte length rather than the character count. Eleven characters that each
     * take three bytes total 33 bytes and are rejected, while an empty password passes.
     */
    private boolean isPasswordValid() {
        try {
            int pwdByteLenth = passwordEdit.getText().toString().trim().getBytes("utf-8").length;
            if (pwdByteLenth > 32) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void toggleSubscribe() {
        // In update mode the change is sent to the device immediately. The state is persisted and
        // the switch flipped only on success, so on failure the switch stays where it was.
        if (editType.equals("update")) {

            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.common_msg_wait),
                    getString(R.string.common_msg_connecting));
            progressDialog.setCancelable(false);
            isSubmitting = true;

            new Thread() {

                @Override
                public void run() {
                    ModuleDeviceInfo device = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
                    if (subscribeState == 1) {
                        // 取消订阅
                        if (unsubscribePush(device)) {
                            device.setSubscribeState(0);
                            DeviceManager.getInstance().updateDevice(device);
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setSubscribeSwitch(false);
                                }
                            });
                            showToast(R.string.push_cancel_push);
                        }
                    } else {
                        // 订阅
                        if (subscribePush(device)) {
                            device.setSubscribeState(1);
                            DeviceManager.getInstance().updateDevice(device);
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    setSubscribeSwitch(true);
                                }
                            });
                            showToast(R.string.push_push_success);
                        }
                    }
                    dismissProgress();
                }
            }.start();
        } else {
            // In add mode only the local flag flips; saveDevice or submitUpdate applies it after
            // the record is inserted.
            subscribeState = subscribeState == 1 ? 0 : 1;

            if (subscribeState == 1) {
                subscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
            } else {
                subscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
            }
        }
    }

    private void toggleSoundOnly() {
        // Flips the local flag only; it reaches the device record through buildDevice,
        // submitUpdate or goToSmartConfig.
        soundOnlyState = soundOnlyState == 1 ? 0 : 1;
        if (soundOnlyState == 1) {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchon_n);
        } else {
            soundOnlyImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
        }
    }

    /**
     * Request code 101 is the one onActivityResult checks. When this fragment is nested, the scan
     * is started from the parent fragment, so the result is delivered to the parent's
     * onActivityResult.
     */
    private void startCaptureActivity() {
        Intent i = new Intent(getActivity(), CaptureActivity.class);
        if (getParentFragment() == null) {
            startActivityForResult(i, 101);
        } else {
            getParentFragment().startActivityForResult(i, 101);
        }
    }

    /**
     * In add mode the page pops back to the previous fragment; in update mode it sends message 8
     * to the activity.
     */
    private void closePage() {
        if ("add".equals(editType)) {
            getFragmentManager().popBackStack();
        } else {
            sendToActivity(8, null, R.id.content);
        }
    }

    private void saveDevice() {
        FlurryAgent.onEvent("dmss:doordevicemanager_save");
        // The add path inserts the record before subscribing, because subscribePush needs the
        // stored device looked up by the new deviceId. A failed subscription deletes the record
        // again, and a successful one posts message 27.
        if (editType.equals("add")) {
            if (validateInput()) {
                saveNewDevice();
                // 如果开启了订阅
                if (subscribeState == 1) {
                    progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.common_msg_wait),
                            getString(R.string.common_msg_connecting));
                    progressDialog.setCancelable(false);
                    isSubmitting = true;
                    new Thread() {

                        @Override
                        public void run() {
                            DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
                            if (!subscribePush(device)) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        setSubscribeSwitch(false);
                                    }
                                });
                                // 订阅失败，删除设备
                                DeviceManager.getInstance().deleteDevice(deviceId);
                                deviceId = -1;
                                dismissProgress();
                            } else {
                                postToActivity(27, null, R.id.content);
                                dismissProgress();
                            }
                        }
                    }.start();
                } else {
                    postToActivity(27, null, R.id.content);
                }
            }
        } else {
            // The update path applies the same guard against changing the address of a subscribed
            // device as submitUpdate, then writes the record, drops any open session for it and
            // posts message 27.
            if (validateInput()) {
                if (!addressEdit.getText().toString().trim().equals(originalAddress)
                        && !snEdit.getText().toString().trim().equals(originalAddress) && subscribeState == 1) {
                    showToast(R.string.door_cancel_prepush);
                    dismissProgress();
                    return;
                }

                DeviceManager.getInstance().updateDevice(buildDevice(false));
                DeviceLoginManager.getInstance().logout(deviceId);
                postToActivity(27, null, R.id.content);

            }
        }
    }

    /**
     * Builds an unsaved device without a UUID, port or type and hands it to SmartConfigFragment.
     * It does this only after validation passes and Wi-Fi is connected.
     */
    private void goToSmartConfig() {
        if (validateInput() && isWifiConnected()) {
            ModuleDeviceInfo device = new ModuleDeviceInfo();
            device.setStreamType(1);
            device.setName(nameEdit.getText().toString().trim());
            device.setAddress(getAddressText(selectedType));
            device.setUserName(usernameEdit.getText().toString().trim());
            device.setPassword(passwordEdit.getText().toString().trim());
            device.setSubscribeState(subscribeState);
            device.setSoundOnlyState(soundOnlyState);
            device.setRoomNo(roomNo);

            // This fragment's own arguments Bundle is reused and changed, so the titleTheme change
            // from 0 to 1 and the added entries also appear in this fragment's arguments.
            Bundle bundle = getArguments();
            if(bundle.getInt("titleTheme") == 0) {
                bundle.putInt("titleTheme", 1);
            }
            bundle.putSerializable("device", device);

            bundle.putInt("deviceSubscribe", subscribeState);
            SmartConfigFragment smartConfigFragment = new SmartConfigFragment();
            smartConfigFragment.setArguments(bundle);
            showFragment(smartConfigFragment);
        }
    }

    private boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network counts here; a device connected only over mobile data gets the
        // no-Wi-Fi toast.
        NetworkInfo.State sta = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (NetworkInfo.State.CONNECTED == sta) {
            return true;
        } else {
            showToast(R.string.smartconfig_msg_no_wifi);
            return false;
        }
    }

    /**
     * The new row id is read back through AppManager. If it is -1, deviceId keeps its previous
     * value.
     */
    private void saveNewDevice() {
        try {
            ModuleDeviceInfo device = buildDevice(true);
            DeviceManager.getInstance().addDevice(device);

            int id = AppManager.getInstance().getLastId("devices");
            if (id != -1) {
                deviceId = id;
            }

            // The saved* fields take the inserted values, so validateInput later treats the name,
            // address and port as unchanged.
            savedName = device.getName();
            savedAddress = device.getAddress();
            savedPort = device.getPort();
            savedUserName = device.getUserName();
            savedPassword = device.getPassword();
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(getActivity()).setMessage(R.string.dev_insert_database_error)
                    .setTitle(R.string.common_msg_title)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * isSubmitting is cleared only when a dialog was actually showing. Worker threads call this as
     * their last step.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            isSubmitting = false;
        }
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The scan result is either a bare serial or four comma-separated parts: serial, user
        // name, password and a zero-based room number. For example, "SN1,admin,pw,2" sets the
        // serial to SN1 and shows room 3.
        if (requestCode == 101 && data != null) {
            String pic_result = data.getExtras().getString("request");
            String[] contrast = pic_result.split(",");
            if (contrast != null && contrast.length == 4) { // 扫描门口机二维码图片，增加绑定房间号
                pic_result = contrast[0];
                roomNo = contrast[3];
            }
            // The layout switches to the serial row so the scanned value is visible.
            updateLayoutForType(0);
            if (!TextUtils.isEmpty(pic_result)) {
                snEdit.setError(null);
            }
            snEdit.setText(pic_result);
            // Credentials and the room row are applied only for the four-part form; a bare serial
            // leaves the user name and password fields as they were.
            if (roomNo != null && !roomNo.equals("")
                    && contrast.length == 4 //如果绑定了房间号
                    ) { // 扫描门口机二维码图片，增加绑定房间号
                usernameRow.setVisibility(View.GONE);
                passwordRow.setVisibility(View.GONE);
                roomNoRow.setVisibility(View.VISIBLE);

                usernameEdit.setText(contrast[1]);
                passwordEdit.setText(contrast[2]);
                try{
                    int roomNoN = Integer.parseInt(roomNo) + 1;
                    roomNoText.setText(roomNoN + "");
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // The preview button is not handled here because it has its own listener.
        switch (v.getId()) {
            case R.id.pic_scan:
                startCaptureActivity();
                break;
            case R.id.subscribeitemimage:
                toggleSubscribe();
                break;
            case R.id.soundOnlyImage:
                toggleSoundOnly();
                break;

            case R.id.next_btn:
                goToSmartConfig();
                break;

            case R.id.title_left_image:
                closePage();
                break;
            case R.id.title_right_image:
                saveDevice();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onCreateView, because bindViews reads the fields set by readArguments.
        readArguments();
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null; this fragment builds its view in onCreateView instead.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The soft keyboard starts hidden, and the window resizes when the keyboard opens so the
        // lower rows stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.door_add_device_edit, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // editType and type are read again from the arguments on every resume, so a type set by a
        // scan is replaced by the argument value; a stored device keeps editType "update".
        editType = deviceId != -1 ? "update" : getArguments().getString("editType");
        selectedType = getArguments().getInt("type");
        // Reapplies the row and button visibility for the type each time the fragment resumes.
        updateLayoutForType(selectedType);
    }
}
