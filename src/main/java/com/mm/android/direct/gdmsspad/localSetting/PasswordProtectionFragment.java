/*
 * Runs the password-protection screen: a switch that turns protection on or off and, while it is
 * on, a button to change the password. Every change goes through one reused PasswordDialog.
 * verifyPassword, createPassword and modifyPassword each reset its title, hints, visible fields
 * and confirm listener. Turning protection on with no stored password creates one first; any other
 * toggle, and every edit, checks the current password first. The on/off result is written to
 * SettingsStore and reported as message 36 with a "position" extra so the settings list can update
 * its label.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.controller.title.CommonTitle;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.logic.utility.CredentialUtility;

public class PasswordProtectionFragment extends BaseFragment implements
		View.OnClickListener {
	private SharedPreferences configPrefs;
	private SharedPreferences passwordPrefs;
	private SettingsStore settings;

	private ImageView protectionSwitch;
	private View modifyPwdLayout;
	private View modifyPwdButton;

	private PasswordDialog dialog;

	@Override
	public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adjust-resize mode is set on the host activity's window, so it stays in effect for
		// the whole activity, not just this fragment.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		View view = inflater.inflate(
				R.layout.localsetting_protection_fragment_layout, container,
				false);
		loadPrefs();
		initViews(view);

		return view;
	}

	private void loadPrefs() {
		configPrefs = getActivity().getSharedPreferences("dss_config", 0);
		passwordPrefs = getActivity().getSharedPreferences(
				"dss_password", 0);
		settings = SettingsStore.getInstance(configPrefs, passwordPrefs);
	}

	/**
	 * Position 1 means on and 0 means off. The value is stored, mirrored in the switch and the
	 * modify row, then sent as message 36 to the fragment in R.id.content under DoorActivity and
	 * in R.id.main_fragment otherwise.
	 */
	private void savePosition(int position) {
		settings.setIsOpen(position);

		if (position == 0) {
			protectionSwitch.setSelected(false);
			modifyPwdLayout.setVisibility(View.GONE);
		} else {
			protectionSwitch.setSelected(true);
			modifyPwdLayout.setVisibility(View.VISIBLE);
		}

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		if (getActivity() instanceof DoorActivity) {
			sendToActivity(36, bundle,
					R.id.content);
		} else {
			sendToActivity(36, bundle,
					R.id.main_fragment);
		}
	}

	private void initViews(View view) {
		CommonTitle title = (CommonTitle) view.findViewById(R.id.common_title);
		title.setTitleText(getString(R.string.local_cfg_pwd_protect));
		title.setLeftVisibility(View.INVISIBLE);

		protectionSwitch = (ImageView) view
				.findViewById(R.id.localconfig_protection_switch);
		modifyPwdLayout = view.findViewById(R.id.localconfig_modifypwd_layout);
		modifyPwdButton = view.findViewById(R.id.localconfig_modifypwd_btn);

		dialog = new PasswordDialog(getActivity(), R.style.myDialogActivity);
		// However the dialog closes, the typed text is wiped and the keyboard hidden, so the next
		// form starts empty.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				dialog.clearInputs();
				hindSoftKeyboard();
			}
		});

		protectionSwitch.setOnClickListener(this);
		modifyPwdButton.setOnClickListener(this);

		// Only a stored value of 1 shows as on; anything else shows as off and hides the modify
		// row.
		if (settings.getIsOpen() == 1) {
			protectionSwitch.setSelected(true);
			modifyPwdLayout.setVisibility(View.VISIBLE);
		} else {
			protectionSwitch.setSelected(false);
			modifyPwdLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * modify decides what follows a correct password: the change-password form, or saving
	 * position. A wrong password leaves the dialog open with a toast.
	 */
	private void verifyPassword(final boolean modify, final int position) {
		dialog.setTitle(getString(R.string.psd_protection_enter_psd));
		dialog.setFirstVisibility(View.VISIBLE);
		dialog.setFirstHint(getString(R.string.RC_account_enter_password));
		dialog.setSecondVisibility(View.GONE);
		dialog.setConfirmListener(new PasswordDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// verify password
				String userPwd = dialog.getFirstText();
				// The stored password is accepted either as typed or in its encrypted form; if
				// encrypt throws, the exception is printed and the input counts as wrong.
				boolean matched = userPwd.equals(settings.getPassword());

				if (!matched) {
					try {
						matched = CredentialUtility.encrypt("PASSWORD_KEY_PLACEHOLDER", userPwd).equals(settings.getPassword());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (!matched) {
					showToast(R.string.login_psw_error);
					return;
				}

				if (modify) {
					// The dialog is not dismissed here: modifyPassword reconfigures the same open
					// dialog, which is why it never calls show.
					modifyPassword();
				}
				else {
					savePosition(position);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	private void toggleProtection() {
		// A selected switch means protection is on, so this path verifies the password and then
		// saves position 0.
		if (protectionSwitch.isSelected()) {
			verifyPassword(false, 0);
		} else {
			// Only a null password leads to the create form; any stored value, even an empty one,
			// must be verified before position 1 is saved.
			if (settings.getPassword() == null) {
				createPassword();
			}
			else {
				verifyPassword(false, 1);
			}
		}
	}

	private void createPassword() {
		dialog.setTitle(getString(R.string.psd_protection_creat_psd));
		dialog.setFirstVisibility(View.VISIBLE);
		dialog.setFirstHint(getString(R.string.psd_protection_enter_new_psd));
		dialog.setSecondVisibility(View.VISIBLE);
		dialog.setSecondHint(getString(R.string.psd_protection_confirm_psd));
		dialog.setConfirmListener(new PasswordDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// Both fields must be equal; two empty fields also match and store an empty
				// password.
				if (dialog.getFirstText().equals(dialog.getSecondText())) {
					settings.setPassword(dialog.getFirstText());
					savePosition(1);
					dialog.dismiss();
				} else {
					showToast(R.string.common_msg_pwd_modify_dif_pwd);
				}
			}
		});
		dialog.show();
	}

	private void modifyPassword() {
		dialog.clearInputs();
		dialog.setTitle(getString(R.string.local_cfg_modify_pwd));
		dialog.setFirstVisibility(View.VISIBLE);
		dialog.setFirstHint(getString(R.string.psd_protection_enter_new_psd));
		dialog.setSecondVisibility(View.VISIBLE);
		dialog.setSecondHint(getString(R.string.psd_protection_confirm_psd));
		dialog.setConfirmListener(new PasswordDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				if (dialog.getFirstText().equals(dialog.getSecondText())) {
					settings.setPassword(dialog.getFirstText());
					dialog.dismiss();
				} else {
					showToast(R.string.common_msg_pwd_modify_dif_pwd);
				}
			}
		});
	}

	private void verifyThenModify() {
		verifyPassword(true, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.localconfig_protection_switch:
			toggleProtection();
			break;
		case R.id.localconfig_modifypwd_btn:
			verifyThenModify();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessege(Message msg) {

	}
}
