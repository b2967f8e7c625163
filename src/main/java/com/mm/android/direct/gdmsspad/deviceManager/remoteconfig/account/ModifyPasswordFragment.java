/*
 * Lets the user change a stored device's password from a form with old, new and confirm fields.
 * The device is looked up from the "deviceId" argument before the views are set up. Saving checks
 * the new and confirm values locally, then hands the device, the old password and the new password
 * to ModifyPasswordManager with this fragment as listener. The outcome arrives in
 * onModifyPasswordResult, which closes the progress dialog. On success it stores the new password
 * on the device, logs that device out and leaves the screen.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.gdmsspad.widget.PwdStrengthBar.PwdStrengthBar;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.password.ModifyPasswordManager;
import com.mm.buss.password.ModifyPasswordTask;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.DataUtils;

public class ModifyPasswordFragment extends BaseFragment implements ModifyPasswordTask.OnModifyPasswordResultListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private PwdStrengthBar strengthBar;
    private DeviceInfo device;
    private int deviceId;

    /**
     * The -1 default means a missing argument gives an id that may match no device, leaving device
     * null; submit checks for that case.
     */
    private void readArguments() {
        deviceId = getArguments().getInt("deviceId",-1);
        loadDevice(deviceId);
    }

    /**
     * Posts to the UI thread so callers on any thread can use it, and skips the dialog once the
     * fragment is detached. The dialog cannot be cancelled, so the user must press confirm; when
     * way is true that press also pops this fragment. Exceptions from building or showing the
     * dialog are only printed.
     */
    private void showMessageDialog(final int res, final boolean way) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isDetached()) {
                    try {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title).setMessage(res).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (way) {
                                    goBack();
                                }
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initViews(View contentView) {
        ((TextView)contentView.findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
        ImageView backImage = (ImageView)contentView.findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        ImageView saveImage = (ImageView)contentView.findViewById(R.id.title_right_image);
        saveImage.setBackgroundResource(R.drawable.title_save_btn);
        saveImage.setVisibility(View.VISIBLE);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        oldPasswordEdit = (EditText)  contentView.findViewById(R.id.password_old_text);
        newPasswordEdit = (EditText) contentView.findViewById(R.id.password_new_text);
        confirmPasswordEdit = (EditText) contentView.findViewById(R.id.password_confirm_text);
        // Any error shown on the confirm field is cleared when it loses focus.
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    confirmPasswordEdit.setError(null);
                }
            }
        });
        strengthBar = (PwdStrengthBar) contentView.findViewById(R.id.device_new_pwd_strength);
        // The strength bar is recomputed after every edit of the new password. It is shown only
        // while that field has focus and starts hidden.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                strengthBar.updateStrength(DataUtils.getPasswordStrength(editable.toString()));

            }
        });
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    strengthBar.setVisibility(View.VISIBLE);
                } else {
                    strengthBar.setVisibility(View.GONE);
                }
            }
        });
        strengthBar.setVisibility(View.GONE);
    }

    private void dismissProgress() {
        hindProgressDialog();
    }

    private void loadDevice(int deviceId) {
        device = DeviceManager.getInstance().getDeviceById(deviceId);
    }

    /**
     * Closes any progress dialog first so it does not stay on screen after the fragment is popped.
     */
    private void goBack() {
        this.dismissProgress();
        getFragmentManager().popBackStack();
    }

    /**
     * Only the new and confirm values go through validatePasswordPair. Each of the three result
     * codes checked here shows its own string resource as a toast and stops the save. Any other
     * value goes on to the device check.
     */
    private void submit() {
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        int pwdVal = DataUtils.validatePasswordPair(newPassword, confirmPassword);
        if (pwdVal == 60001) {
            this.showToast(this.getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
        } else if (pwdVal == 60002) {
            this.showToast(this.getResources().getString(R.string.device_password_rule));
        }else if(pwdVal == 60003){
            this.showToast(this.getResources().getString(R.string.device_password_rule_length));
        } else {
            hindProgressDialog();
            // A null device has no connection, so the timeout dialog is shown and confirming it
            // leaves the screen.
            if(device == null) {
                this.showMessageDialog(R.string.common_msg_connect_timeout, true);
            } else {
                // The dialog stays up until onModifyPasswordResult hides it.
                showProgressDialog(R.string.common_msg_wait, false);
                ModifyPasswordManager.getInstance().modifyPassword(device, this.oldPasswordEdit.getText().toString().trim(), newPassword, this);
            }
        }

    }

    /**
     * Posted through mHandler, so the fields are emptied after the current callback returns.
     */
    private void clearInputs() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                oldPasswordEdit.setText("");
                newPasswordEdit.setText("");
                confirmPasswordEdit.setText("");
            }
        });

    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_password, container, false);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read before initViews so the device is known before any button can trigger
        // submit.
        readArguments();
        initViews(view);
        return view;
    }

    @Override
    public void handleMessege(Message message) {

    }

    /**
     * On success (0) the new password is read again from its field. clearInputs only posts its
     * work, so the field still holds the value at this point. The device is saved to DeviceManager
     * and reloaded by id, then logged out by id, and the fragment is popped. One specific negative
     * code gets the no-permission text in front of the mapped error string. Every other code shows
     * only the mapped error string.
     */
    @Override
    public void onModifyPasswordResult(int resultCode) {
        this.hindProgressDialog();
        if (resultCode ==0) {
            this.device.setPassword(this.newPasswordEdit.getText().toString().trim());
            DeviceManager.getInstance().updateDevice(this.device);
            loadDevice(deviceId);
            clearInputs();
            DeviceLoginManager.getInstance().logout(this.device.getId());
            this.showToast(R.string.common_msg_pwd_modify_success);
            this.getFragmentManager().popBackStack();
        } else if(resultCode == -2147483623) {
            this.showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorString(resultCode, this.getActivity()));
        }
        else {
            this.showToast(ErrorMessages.getErrorString(resultCode, this.getActivity()));
        }

    }
}
