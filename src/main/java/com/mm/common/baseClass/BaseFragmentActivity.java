/*
 * Serves as a base activity for screens that host fragments. On creation it binds annotated views
 * through ViewInjector and registers with EventBus, and on destruction it hides the keyboard and
 * unregisters. Start and stop report the screen to PageTracker under one lazily built page name,
 * so onStart must run before onStop reads it. Subclasses also get helpers for one reusable loading
 * dialog, a toast shared by every instance of the class, a confirm/cancel dialog and showing or
 * hiding the soft keyboard.
 */
package com.mm.common.baseClass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.logic.R;
import com.mm.common.inject.ViewInjector;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.dialog.LoadingDialog;
import com.mm.common.util.DensityUtils;
import com.mm.common.util.PageTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Set only while a dialog exists; hideProgressDialog clears it, so the next show builds a
     * fresh LoadingDialog.
     */
    private LoadingDialog mProgressDialog = null;
    /**
     * Static, so every instance of this class reuses one toast: a new message replaces the visible
     * text instead of stacking another toast.
     */
    private static Toast mToast = null;
    private static final String PAGE_PRE = "page_";
    /**
     * Built once in onStart and reused by onStop, so both tracker calls get the same name.
     */
    private String mPageName = null;

    public static void showConfirmAndCancelDialog(Activity activityInstanse, int sMessageId,
                                                   CommonAlertDialog.OnDialogClickListener onOkListener) {
        // Shows nothing when the activity is null; otherwise the message appears under the common
        // title, confirm runs onOkListener and cancel gets a null listener.
        if (activityInstanse != null) {
            new CommonAlertDialog(activityInstanse, R.style.myDialogActivity)
                    .setTitleResId(R.string.common_msg_title)
                    .setMessageResId(sMessageId)
                    .setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, onOkListener)
                    .setCancelButton(R.string.common_cancel, null)
                    .show();
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Dismiss and clear go together; a dialog that exists but is not showing is kept and
            // reused by showProgressDialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getCurrentFocus() != null) {
            // Uses the content view's window token, so it does not need to know which view holds
            // focus.
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs after super.onCreate, injecting views found from the root view into this activity's
        // annotated fields and click methods.
        ViewInjector.inject(this, DensityUtils.getRootView(this));
        // Paired with the unregister in onDestroy, so a destroyed activity receives no more
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    protected void onStart() {
        super.onStart();
            if (mPageName == null) {
                // For an activity whose name relative to the app package is LoginActivity, this
                // gives page_LoginActivity.
                mPageName = PAGE_PRE + this.getLocalClassName();
            }
            PageTracker.onPageStart(this, mPageName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageTracker.onPageEnd(this, mPageName);
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up for the focused view when the manager reports inactive or when
        // some view has focus.
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    protected void showProgressDialog(int msgId, boolean cancelable) {
        showProgressDialog(getString(msgId), cancelable);
    }

    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        } else {
            // While a dialog is already visible, a second call returns early and leaves its
            // message and cancel flag unchanged.
            if (mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        }
        mProgressDialog.show();
    }

    protected void showToast(int msgId) {
        showToast(this.getString(msgId));
    }

    protected void showToast(final String text) {
            // Posted to the UI thread so background threads can call it; the shared toast is only
            // touched on that thread and is built from the application context.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                }
            });
    }
}
