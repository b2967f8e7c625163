/*
 * Shows an alert dialog whose title, message and two buttons are set through chainable setters
 * that each return the dialog. Each setter makes its view visible and fills it from a string
 * resource. A button click calls its listener, if any, with the dialog and the button's view id,
 * then dismisses the dialog.
 */
package com.mm.android.direct.gdmsspad.widget.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

public class CommonAlertDialog extends Dialog {
    private View contentLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private OnDialogButtonClickListener cancelListener;
    private OnDialogButtonClickListener confirmListener;
    private ListView listView;


    public CommonAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }


    private void initViews() {
        // Inflated without a parent and then set as the whole dialog content; the setters only
        // touch the views found here.
        View view = View.inflate(getContext(), R.layout.common_alert_dialog_layout, null);
        this.contentLayout = view.findViewById(R.id.content_layout);
        this.titleView = ((TextView) view.findViewById(R.id.dialog_title));
        this.messageView = ((TextView) view.findViewById(R.id.dialog_msg));
        this.confirmButton = ((TextView) view.findViewById(R.id.confirm_btn));
        this.cancelButton = ((TextView) view.findViewById(R.id.cancel_btn));
        this.listView = ((ListView) view.findViewById(R.id.dialog_list));
        setContentView(view);
    }

    public CommonAlertDialog setTitleResource(int titleStringRes) {
        // Visibility is forced on, so calling the setter is enough to show the title.
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(getContext().getString(titleStringRes));
        return this;
    }

    /**
     * The listener may be null, and the dialog is still dismissed on click. Calling this again
     * replaces both the text and the listener.
     */
    public CommonAlertDialog setCancelButton(int buttonStringRes, OnDialogButtonClickListener listener) {
        this.cancelButton.setVisibility(View.VISIBLE);
        this.cancelButton.setText(getContext().getString(buttonStringRes));
        this.cancelListener = listener;
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonAlertDialog.this.cancelListener != null) {
                    // which is the cancel button's view id, so one listener can tell the two
                    // buttons apart by comparing it.
                    CommonAlertDialog.this.cancelListener.onButtonClick(CommonAlertDialog.this, CommonAlertDialog.this.cancelButton.getId());
                }
                // Dismiss comes after the listener, so the listener still sees the dialog open.
                CommonAlertDialog.this.dismiss();
            }
        });
        return this;
    }

    /**
     * Wraps Dialog.setCancelable so it can be chained with the other setters.
     */
    public CommonAlertDialog setCancelableFlag(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    public CommonAlertDialog setMessageResource(int txtStringRes) {
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(getContext().getString(txtStringRes));
        return this;
    }

    public CommonAlertDialog setConfirmButton(int buttonTxtRes, OnDialogButtonClickListener listener) {
        this.confirmButton.setVisibility(View.VISIBLE);
        this.confirmButton.setText(getContext().getString(buttonTxtRes));
        this.confirmListener = listener;
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CommonAlertDialog.this.confirmListener != null) {
                    // Passes the confirm button's view id as which.
                    CommonAlertDialog.this.confirmListener.onButtonClick(CommonAlertDialog.this, CommonAlertDialog.this.confirmButton.getId());
                }
                CommonAlertDialog.this.dismiss();
            }
        });
        return this;
    }


    /**
     * Receives the dialog and the clicked button's view id.
     */
    public static abstract interface OnDialogButtonClickListener {

        public abstract void onButtonClick(CommonAlertDialog dialog, int which);
    }


}
