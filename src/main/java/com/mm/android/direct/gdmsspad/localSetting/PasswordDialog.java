/*
 * A password dialog with a title and two text inputs, built from one inflated layout when it is
 * constructed. The cancel button clears both inputs and dismisses the dialog. The confirm button
 * only notifies the registered ConfirmListener, which must read getFirstText/getSecondText and
 * dismiss the dialog itself. The dialog is its own dismiss listener, so the inputs are emptied
 * however it closes.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.widgets.edittext.ClearEditText;

public class PasswordDialog extends Dialog implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	private TextView titleView;

	private ClearEditText firstEdit;

	private ClearEditText secondEdit;

	private View cancelButton;

	private View confirmButton;

	/**
	 * Optional; while it is null, pressing confirm does nothing.
	 */
	private ConfirmListener confirmListener;

	public PasswordDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	/**
	 * Runs from the constructor, so the view fields are assigned before any public getter or
	 * setter can run. The null checks in those methods guard against findViewById finding no view.
	 */
	private void initViews() {
		View contentView = View.inflate(getContext(),
				R.layout.localsetting_password_layout, null);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		firstEdit = (ClearEditText) contentView.findViewById(R.id.first_edit);
		secondEdit = (ClearEditText) contentView.findViewById(R.id.second_edit);
		cancelButton = contentView.findViewById(R.id.cancel_btn);
		confirmButton = contentView.findViewById(R.id.confirm_btn);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		this.setContentView(contentView);
		// Registering itself as dismiss listener means back-press and programmatic dismissals also
		// clear both inputs through onDismiss.
		this.setOnDismissListener(this);
	}

	/**
	 * Returns the trimmed text, so "  abc " yields "abc" and whitespace-only input yields an empty
	 * string; it returns null only when the view was not found.
	 */
	public String getFirstText() {
		return firstEdit == null ? null : firstEdit.getText().toString().trim();
	}

	public void setFirstVisibility(int visibility) {
		if (firstEdit != null) {
			firstEdit.setVisibility(visibility);
		}
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setFirstHint(String hint) {
		if (firstEdit != null) {
			firstEdit.setHint(hint);
		}
	}

	public String getSecondText() {
		return secondEdit == null ? null : secondEdit.getText().toString()
				.trim();
	}

	public void setSecondVisibility(int visibility) {
		if (secondEdit != null) {
			secondEdit.setVisibility(visibility);
		}
	}

	public void setSecondHint(String hint) {
		if (secondEdit != null) {
			secondEdit.setHint(hint);
		}
	}

	public void clearInputs() {
		if (firstEdit != null) {
			firstEdit.setText("");
		}
		if (secondEdit != null) {
			secondEdit.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			clearInputs();
			this.dismiss();
			break;
		case R.id.confirm_btn:
			// Confirm neither clears nor dismisses; when the listener calls dismiss(), onDismiss
			// clears the inputs.
			if (confirmListener != null) {
				confirmListener.onConfirm();
			}
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		clearInputs();
	}

	/**
	 * Overrides Dialog.setTitle(CharSequence) so the text goes to the layout's own title view
	 * instead of the window title.
	 */
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	};

	public interface ConfirmListener {
		public void onConfirm();
	}
}
