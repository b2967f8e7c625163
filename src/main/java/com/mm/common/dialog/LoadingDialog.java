/*
 * Progress dialog in the shared dialog theme that shows a message in an inflated layout, centred
 * and sized to its content. setMessage updates that text and returns the dialog for chaining.
 */
package com.mm.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.logic.R;

public class LoadingDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialogActivity);
        initViews();
    }

    /**
     * Init views of the loading dialog
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.common_progress_dialog_layout, null);

        setContentView(view);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_massage);
        // Centre the window and size it to its content rather than to the theme's default size.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LoadingDialog setMessage(String message) {
        // Skips the text when the layout has no message view.
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }
}
