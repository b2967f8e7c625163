/*
 * Shows one dialog layout that runs in several modes chosen by the "type" int extra. Types 1–2 and
 * 3–4 edit a view or group name, checked against FavoriteStore. Type 5 renames an alarm output
 * through ConfigNameManager. Types 6–7 edit a device name, checked against DeviceNameManager. Type
 * 8 asks for a password. Each name mode prefills the edit box from an extra and checks it on
 * confirm: not empty, accepted by UIUtility.isNameValid, and not already taken unless it is
 * unchanged. On success it hides the keyboard and, after a 200 ms delay, sets a result and
 * finishes. A type outside these values leaves every button without a listener. onStop finishes
 * the activity, so sending it to the background closes it, and any result not yet set stays
 * RESULT_CANCELED.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.mm.data.ConfigNameManager;
import com.mm.data.DeviceNameManager;
import com.mm.data.FavoriteStore;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragmentActivity;
import com.mm.logic.utility.CredentialUtility;
import com.mm.widgets.edittext.ClearEditText;

public class DialogActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView dialogText;
    private Button confirmButton;
    private Button cancelButton;
    private ClearEditText nameEdit;
    private Button singleButton;
    private View twoButtonLayout;

    /**
     * Mode selector read once in onCreate; it decides which extras are read and which listeners
     * are attached.
     */
    private int type;
    /**
     * Name as first shown in modes 1–5. A confirm that leaves the text equal to it skips the
     * uniqueness check. It is taken from the edit box after setText, so a missing extra gives ""
     * rather than null, and the equals calls on it cannot throw.
     */
    private String originalName;

    private InputMethodManager inputMethodManager;

    // Delays closing the dialog until the soft keyboard has been hidden
    private Handler handler = new Handler();

    private void initViews() {
        dialogText = (TextView) findViewById(R.id.dialog_text);
        nameEdit = (ClearEditText) findViewById(R.id.groupname_edit);
        confirmButton = (Button) findViewById(R.id.group_confirm);
        cancelButton = (Button) findViewById(R.id.group_cancel);
        singleButton = (Button) findViewById(R.id.single_bt);
        twoButtonLayout = findViewById(R.id.two_bt_layout);
    }

    /**
     * Confirm path for type 5. The dialog closes with result code 108 and no extras only if
     * validateName succeeds, and validateName has already stored the new name at that point. On
     * failure a toast has been shown and the dialog stays open.
     */
    private void onConfirm(final View view, final int deviceId, final int channelId) {
        String alarm = nameEdit.getText().toString().trim();
        if (validateName(alarm, deviceId, channelId)) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setResult(108);
                    finish();
                }
            }, 200);
        }
    }

    /**
     * Checks in a fixed order: empty, then invalid characters, then unchanged, then storing. For
     * example, with originalName "Out1", entering "Out1" returns true without writing anything.
     * Entering "Out2" when ConfigNameManager reports it taken shows the "name exists" toast and
     * returns false.
     */
    private boolean validateName(String alarm, int deviceId, int channelId) {
        if (alarm == null || alarm.length() == 0) {
            UIUtility.showToast(this, R.string.remote_chn_chn_name_null);
        } else if (!UIUtility.isNameValid(alarm)) {
            UIUtility.showToast(this, R.string.common_name_invalid);
        } else if (!alarm.equals(originalName)) {
            // Saving happens inside validation, so a true result means the rename has already been
            // written.
            if (!saveName(alarm, deviceId, channelId)) {
                UIUtility.showToast(this, R.string.common_name_exist);
            } else {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Writes the name through updateName only when checkName(sourceId, name) accepts it; the
     * caller's deviceId and channelId arrive here as sourceId and index.
     */
    private boolean saveName(String alarmOut, int sourceId, int index) {
        boolean result = ConfigNameManager.getInstance().checkName(sourceId, alarmOut);
        if (result) {
            ConfigNameManager.getInstance().updateName(alarmOut, sourceId, index);
        }
        return result;
    }

	/**
	 * Attached only to the cancel button in type 5; any other view id falls through without
	 * action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_cancel:
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                setResult(RESULT_CANCELED);
	                finish();
	            }
	        }, 200);
			break;

		default:
			break;
		}

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_name);

        // Defaults to 0, which matches no branch below.
        this.type = this.getIntent().getIntExtra("type", 0);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();
        if (this.type == 1 || this.type == 2) {

            dialogText.setText(R.string.common_name_input);

            final String viewname = this.getIntent().getStringExtra("viewname");
            nameEdit.setText(viewname);
            originalName = nameEdit.getText().toString();
            if (!TextUtils.isEmpty(viewname)) {
                // Puts the caret after the prefilled text; skipped when the extra is null or
                // empty.
                nameEdit.setSelection(viewname.length());
            }

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final String viewnameString = nameEdit.getText().toString().trim();
                    if (viewnameString == null || viewnameString.length() == 0) {
                        showToast(getString(R.string.common_name_null));
                    } else if (!(UIUtility.isNameValid(viewnameString))) {
                        showToast(getString(R.string.common_name_invalid));
                    } else if (!originalName.equals(viewnameString)
                            && !FavoriteStore.getInstance().isNameAvailable(viewnameString, 1)) {
                        showToast(getString(R.string.common_name_exist));
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // Returns the trimmed name, so surrounding spaces typed by the
                                // user are not passed back.
                                intent.putExtra("viewname", viewnameString);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 200);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }, 200);
                }
            });
        } else if (this.type == 3 || this.type == 4) {
            dialogText.setText(R.string.common_name_input);

            // Mirrors the view-name branch but reads and returns the "groupname" extra and checks
            // availability with 0.
            final String groupname = this.getIntent().getStringExtra("groupname");
            nameEdit.setText(groupname);
            originalName = nameEdit.getText().toString();
            if (!TextUtils.isEmpty(groupname)) {
                nameEdit.setSelection(groupname.length());
            }

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final String groupnameString = nameEdit.getText().toString().trim();
                    if (groupnameString == null || groupnameString.length() == 0) {
                        showToast(getString(R.string.common_name_null));
                    } else if (!(UIUtility.isNameValid(groupnameString))) {
                        showToast(getString(R.string.common_name_invalid));
                    } else if (!originalName.equals(groupnameString)
                            && !FavoriteStore.getInstance().isNameAvailable(groupnameString, 0)) {
                        showToast(getString(R.string.common_name_exist));
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("groupname", groupnameString);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 200);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }, 200);
                }
            });
        } else if (this.type == 5) {
            dialogText.setText(R.string.common_name_input);

            // Both ids default to 0 when absent and are passed unchanged to ConfigNameManager on
            // confirm.
            final int deviceId = getIntent().getIntExtra("deviceId", 0);
            final int channelId = getIntent().getIntExtra("channelId", 0);
            final String alarmoutName = getIntent().getStringExtra("alarmoutName");
            nameEdit.setText(alarmoutName);
            originalName = nameEdit.getText().toString();
            if (!TextUtils.isEmpty(alarmoutName)) {
                nameEdit.setSelection(alarmoutName.length());
            }

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onConfirm(view, deviceId, channelId);
                }
            });

            // Cancel here goes through onClick(View), which matches R.id.group_cancel.
            cancelButton.setOnClickListener(this);
        } else if (type == 6 || type == 7) {
            dialogText.setText(R.string.common_name_input);

            // This branch does not set originalName; it compares the input with the viewname extra
            // itself. If the extra is null, equals is false, so only isNameUnused decides.
            final String viewname = getIntent().getStringExtra("viewname");
            nameEdit.setText(viewname);
            if (!TextUtils.isEmpty(viewname)) {
                nameEdit.setSelection(viewname.length());
            }

            // Only the single button is visible in this mode. The confirm and cancel listeners
            // below are still attached to the hidden two-button layout.
            singleButton.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);

            singleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final String viewnameString = nameEdit.getText().toString().trim();
                    if (viewnameString == null || viewnameString.length() == 0) {
                        showToast(getString(R.string.common_name_null));
                    } else if (!(UIUtility.isNameValid(viewnameString))) {
                        showToast(getString(R.string.common_name_invalid));
                    } else if (!(DeviceNameManager.getInstance().isNameUnused(viewnameString)) && !viewnameString.equals(viewname)) {
                        showToast(getString(R.string.common_name_exist));
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("viewname", viewnameString);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 200);
                    }
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final String viewnameString = nameEdit.getText().toString().trim();
                    if (viewnameString == null || viewnameString.length() == 0) {
                        showToast(getString(R.string.common_name_null));
                    } else if (!(UIUtility.isNameValid(viewnameString))) {
                        showToast(getString(R.string.common_name_invalid));
                    } else if (!(DeviceNameManager.getInstance().isNameUnused(viewnameString)) && !viewnameString.equals(viewname)) {
                        showToast(getString(R.string.common_name_exist));
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("viewname", viewnameString);

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 200);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }, 200);
                }
            });
        } else if (type == 8) {
            // Touching outside does not close the password prompt, so the caller always gets an
            // explicit confirm or cancel result.
            setFinishOnTouchOutside(false);

            // Replaces the name box with the separate password box from the same layout.
            nameEdit.setVisibility(View.GONE);

            dialogText.setText(R.string.RC_account_enter_password);

            final ClearEditText passwordEdit = (ClearEditText) findViewById(R.id.enter_password_edit);
            passwordEdit.setVisibility(View.VISIBLE);

            passwordEdit.setHint(getString(R.string.RC_account_enter_password));

            // The expected password comes from the caller, while msg and pushType are only carried
            // back unchanged in the success result.
            final String password = getIntent().getStringExtra("password");

            final String msg = getIntent().getStringExtra("msg");

            final int pushType = getIntent().getIntExtra("pushType", 0);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String psw = passwordEdit.getText().toString();
                    // If encrypting the input throws, the stack trace is printed and the dialog
                    // stays open with no toast.
                    try {
                        // accepts the plain password or its encrypted form
                        if (psw != null && (psw.equals(password) || CredentialUtility.encrypt("PASSWORD_KEY_PLACEHOLDER", psw).equals(password))) {
                            // Unlike the name modes, this path finishes at once without the 200 ms
                            // delay.
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            Intent intent = new Intent();
                            intent.putExtra("msg", msg);
                            intent.putExtra("pushType", pushType);
                            setResult(RESULT_OK, intent);
                            DialogActivity.this.finish();
                        } else {
                            showToast(getString(R.string.login_psw_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Intent intent = new Intent();
                    // The "noinputpwd" flag lets the caller tell an explicit cancel from a dialog
                    // closed by onStop, which sets no extras.
                    intent.putExtra("noinputpwd", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means the dialog never resumes; reopening it needs a new start
        // from the caller.
        this.finish();
    }
}
