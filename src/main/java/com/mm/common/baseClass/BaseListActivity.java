/*
 * Gives list screens the same base helpers as the fragment activity: view injection on create,
 * keyboard hiding on destroy, one reusable ProgressDialog and a toast shared by every instance of
 * the class. Page tracking here calls FlurryAgent directly, and only while AnalyticsSwitch reports
 * analytics as enabled. On start it opens a timed event named after the page, and on stop it ends
 * the event of the same name, so both calls must agree on mPageName.
 */
package com.mm.common.baseClass;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.common.inject.ViewInjector;
import com.mm.common.util.AnalyticsSwitch;
import com.mm.common.util.DensityUtils;

public class BaseListActivity extends ListActivity {
    private ProgressDialog mProgressDialog = null;
    /**
     * One toast for this class, separate from the static toast in BaseFragmentActivity.
     */
    private static Toast mToast = null;
    private static final String PAGE_PRE = "page_";
    private String mPageName = null;

    protected void hindProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a new dialog.
            mProgressDialog = null;
        }
    }

    protected void hindSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Injects annotated fields and click methods from the root view right after the base
        // activity is created.
        ViewInjector.inject(this, DensityUtils.getRootView(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AnalyticsSwitch.isEnabled(this)) {
            // Below API level 14 the Flurry session is opened here and closed in onStop by each
            // activity itself.
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onStartSession(this);
            }
            if (mPageName == null) {
                mPageName = PAGE_PRE + this.getLocalClassName();
            }
            // The true flag makes this a timed event; endTimedEvent with the same name in onStop
            // closes it, so page_MainActivity started here is ended there.
            FlurryAgent.logEvent(mPageName,true);
            LogHelper.d("flurry", mPageName + "-------start", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AnalyticsSwitch.isEnabled(this)) {
            if (Build.VERSION.SDK_INT < 14) {
                FlurryAgent.onEndSession(this);
            }
            // Uses the name built in onStart, so a started page closes under the same event name.
            FlurryAgent.endTimedEvent(mPageName);
            LogHelper.d("flurry", mPageName + "-------stop", null);
        }
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    protected void showProgressDialog(int msgId, boolean cancelable) {
        showProgressDialog(getString(msgId), cancelable);
    }

    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            // A plain ProgressDialog is used here, unlike the LoadingDialog of the fragment base.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
        } else {
            // A dialog already on screen keeps its message and cancel flag; the call returns
            // without showing again.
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
            // Runs on the UI thread, so it can be called from worker threads.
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
