/*
 * Base activity that gives subclasses view injection, event bus registration, page tracking, and
 * helpers for alert dialogs, a reusable progress dialog, the soft keyboard and toasts. onCreate
 * injects views and then registers with the default EventBus; onDestroy hides the keyboard and
 * progress dialog and unregisters. onStart and onStop report page start and end under one name
 * built on the first start. The toast is static and shared by every activity, while the progress
 * dialog belongs to each instance.
 */
package com.mm.common.baseClass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.logic.R;
import com.mm.common.util.DensityUtils;
import com.mm.common.util.PageTracker;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.dialog.LoadingDialog;
import com.mm.common.inject.ViewInjector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is base class of activity
 */
public class BaseActivity extends Activity {

    // Prefix of page name
    private static final String PAGE_PRE = "page_";
    /**
     * Common toast
     */
    private static Toast mToast = null;
    // common dialog
    private LoadingDialog mProgressDialog = null;
    // Name of page
    private String mPageName = null;

    /**
     * Show confirm and cancel dialog
     */
    public static void showConfirmAndCancelDialog(Activity context, int id,
                                                  CommonAlertDialog.OnDialogClickListener listener) {
        // A null activity shows nothing. The dialog cannot be cancelled by the back key, and the
        // cancel button has no listener, so it only dismisses.
        if (context != null) {
            CommonAlertDialog dlg = new CommonAlertDialog(context, R.style.myDialogActivity);
            dlg.setTitleResId(R.string.common_msg_title)
                    .setMessageResId(id).setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, listener)
                    .setCancelButton(R.string.common_cancel, null).show();
        }
    }

    /**
     * Show confirm dialog
     */
    public static void showConfirmDialog(Activity context, int id,
                                         CommonAlertDialog.OnDialogClickListener listener) {
        // Same dialog as above but with a confirm button only, so the listener decides what
        // happens after confirming.
        if (context != null) {
            CommonAlertDialog dlg = new CommonAlertDialog(context, R.style.myDialogActivity);
            dlg.setTitleResId(R.string.common_msg_title)
                    .setMessageResId(id).setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, listener)
                    .show();
        }
    }

    /**
     * Show confirm dialog
     */
    public static void showConfirmDialog(Activity context, String message,
                                         CommonAlertDialog.OnDialogClickListener listener) {
        if (context != null) {
            CommonAlertDialog dlg = new CommonAlertDialog(context, R.style.myDialogActivity);
            dlg.setTitleResId(R.string.common_msg_title)
                    .setMessage(message).setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, listener)
                    .show();
        }
    }

    /**
     * If the progress dialog is displayed currently, then hind it.
     */
    protected void hindProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Reset so the next showProgressDialog builds a new LoadingDialog; a dialog that
            // exists but is not showing is kept for reuse.
            mProgressDialog = null;
        }
    }

    /**
     * Hind soft keyboard.
     */
    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides when the input method is active or any view has focus, using the window token of
        // the content view.
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Views are injected from the root view before the activity registers for events.
        ViewInjector.inject(this, DensityUtils.getRootView(this));
        // EventBus requires at least one @Subscribe method on the registered object;
        // onMessageEvent provides it, so subclasses need not.
        EventBus.getDefault().register(this);
    }

    /**
     * Override method onDestroy.
     *
     * <ul>
     * <li>hind soft keyboard</li>
     * <li>unregister from the event bus</li>
     * </ul>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keyboard and progress dialog are cleared before unregistering, so no dialog outlives the
        // activity.
        hindSoftKeyboard();
        hindProgressDialog();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty main-thread handler for MessageEvent; subclasses override it to react to posted
     * events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Name is built once, from the prefix and the class name relative to the package, e.g.
        // "page_" plus "ui.MainActivity" gives "page_ui.MainActivity".
        if (mPageName == null)
            mPageName = PAGE_PRE + getLocalClassName();
        PageTracker.onPageStart(this, mPageName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same name set in onStart, so start and end reports pair up.
        PageTracker.onPageEnd(this, mPageName);
    }

    /**
     * Show input Method
     */
    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for the focused view when the input method is inactive or a view has
        // focus, using SHOW_FORCED.
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Show progress dialog
     *
     * @param id         show the text
     * @param isCancable whether the dialog can be cancelled.
     */
    protected void showProgressDialog(int id, boolean isCancable) {
        showProgressDialog(getString(id), isCancable);

    }

    /**
     * Show progress dialog
     *
     * @param text       show the text
     * @param isCancable whether the dialog can be cancelled.
     */
    protected void showProgressDialog(String text, boolean isCancable) {
        // Three cases: no dialog yet creates one, a showing dialog is left alone, a hidden one is
        // updated and shown again.
        if (null == mProgressDialog) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(isCancable);

        } else if (mProgressDialog.isShowing()) {
            // An already showing dialog keeps its old text and cancelable flag; the new values are
            // ignored.
            return;

        } else {
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(isCancable);
        }

        mProgressDialog.show();
    }

    protected void showToast(int resId) {
        String text = getString(resId);
        showToast(text);
    }

    protected void showToast(final String text) {
        // Posted to the UI thread so callers on background threads can use it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // One static toast is reused, so a new text replaces the current one instead of
                // queueing another toast; it uses the application context, not this activity.
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), text,
                            Toast.LENGTH_SHORT);

                } else {
                    mToast.setText(text);
                }
                mToast.show();

            }
        });
    }
}
