package com.mm.common.baseClass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.logic.R;
import com.mm.common.util.PageTracker;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.dialog.LoadingDialog;
import com.mm.common.inject.ViewInjector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is the base class of fragments.
 */
public abstract class BaseFragment extends Fragment implements
        IMessageHandler, IEventSender {

    // Base message.
    protected static final int MSG_SEND_TO_ACTIVITY = -1000;
    // Prefix of page name
    private static final String PAGE_PRE = "page_";
    /**
     * Common toast
     */
    private static Toast mToast = null;
    /**
     * Static, so only one back key listener exists across all fragments. The last one set wins.
     */
    private static onKeyDownLister mKeyLister = null;
    // Back key listener last set by this fragment.
    private onKeyDownLister mOwnKeyLister = null;
    // Interface of fragment to notify activity.
    private IEventHandler mEventHandler;
    // Handler of fragment.
    protected BaseHandler mHandler;
    // common dialog
    private LoadingDialog mProgressDialog = null;
    // Name of page
    private String mPageName = null;

    /**
     * Handle back key press event
     *
     * @return true if this event has been consumed
     */
    public static boolean onBackKeyDown() {
        // Returns false when no listener is set, so the caller handles the back key itself.
        if (mKeyLister != null) {
            return mKeyLister.onBackPressed();
        }
        return false;
    }

    /**
     * Show confirm and cancel dialog
     */
    public static void showConfirmAndCancelDialog(Activity context, int resId,
                                                  CommonAlertDialog.OnDialogClickListener listener) {
        if (context != null) {
            // A null activity shows nothing. The cancel button only closes the dialog, and the
            // back key cannot close it.
            CommonAlertDialog dlg = new CommonAlertDialog(context, R.style.myDialogActivity);
            dlg.setTitleResId(R.string.common_msg_title)
                    .setMessageResId(resId).setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, listener)
                    .setCancelButton(R.string.common_cancel, null).show();
        }
    }

    /**
     * Show confirm dialog
     */
    public static void showConfirmDialog(Activity context, int resId,
                                         CommonAlertDialog.OnDialogClickListener listener) {
        if (context != null) {
            CommonAlertDialog dlg = new CommonAlertDialog(context, R.style.myDialogActivity);
            dlg.setTitleResId(R.string.common_msg_title)
                    .setMessageResId(resId).setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, listener)
                    .show();
        }
    }

    /**
     * Show confirm dialog
     */
    public static void showConfirmDialog(Activity context, String str,
                                         CommonAlertDialog.OnDialogClickListener listener) {
        if (context != null) {
            CommonAlertDialog dlg = new CommonAlertDialog(context, R.style.myDialogActivity);
            dlg.setTitleResId(R.string.common_msg_title).setMessage(str)
                    .setDismissible(false)
                    .setConfirmButton(R.string.common_confirm, listener)
                    .show();
        }
    }

    /**
     * Get size of the image
     */
    protected int[] getImageSize(int resId) {
        // Returns {0, 0} when the resource can't be decoded as a bitmap.
        int[] imageSize = new int[2];

        Bitmap bitmap = BitmapFactory
                .decodeResource(getResources(), resId);
        if (bitmap != null) {
            imageSize[0] = bitmap.getWidth();
            imageSize[1] = bitmap.getHeight();
        }

        return imageSize;
    }

    /**
     * Handle the messages that are not sent to the activity.
     */
    public abstract void handleMessege(Message msg);

    /**
     * If the progress dialog is displayed currently, then hind it.
     */
    protected void hindProgressDialog() {
        // Dropping the reference makes the next showProgressDialog build a new dialog for the
        // current activity.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Hind soft keyboard.
     */
    protected void hindSoftKeyboard() {
        // Needs an attached activity, because getActivity() is dereferenced without a check.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    getActivity().findViewById(android.R.id.content)
                            .getWindowToken(), 0);
        }
    }

    /**
     * Obtain a message from the handler of the fragment.
     */
    protected Message obtainMessage(int what) {
        // mHandler exists only after onCreate, so this must not be called earlier.
        return mHandler.obtainMessage(what);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity doesn't implement IEventHandler, sendToActivity drops every message.
        if (activity instanceof IEventHandler) {
            mEventHandler = (IEventHandler) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created only once, so a repeated onCreate keeps the same handler.
        if (null == mHandler) {
            mHandler = new BaseHandler(this);
        }

        // Registration needs the @Subscribe method below. It is undone in onDestroy, not in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    protected abstract View onCreateChildView(LayoutInflater inflater,
                                              ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are injected into whatever view the subclass returns.
        View view = onCreateChildView(inflater, container, savedInstanceState);
        ViewInjector.inject(this, view);
        return view;
    }

    /**
     * Override method onDestroy.
     *
     * <ul>
     * <li>unregister the event receiver</li>
     * </ul>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mOwnKeyLister != null && BaseFragment.mKeyLister == mOwnKeyLister) {
            BaseFragment.mKeyLister = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard and progress dialog are cleared with the view, while the fragment itself
        // may live on.
        hindSoftKeyboard();
        hindProgressDialog();
    }

    /**
     * Override method onDetach.
     *
     * @see #IEventHandler
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, messages to the activity are dropped instead of reaching the old activity.
        mEventHandler = null;
    }

    /**
     * Override method.
     *
     * @see #IEventSender
     * @see #IMessageHandler
     */
    @Override
    public void onHandleMessage(Message msg) {
        // Wrapped activity messages are unwrapped here: arg1 is the real type and arg2 is the
        // flush flag. All other messages go to the subclass.
        switch (msg.what) {
        case MSG_SEND_TO_ACTIVITY: {
            sendToActivity(msg.arg1, msg.getData(), msg.arg2);
            break;
        }
        default:
            handleMessege(msg);
            break;
        }
    }

    /**
     * Runs on the main thread. The event bus requires at least one such method; subclasses
     * override it to handle events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Built once from the simple class name, so a fragment named HomeFragment is tracked as
        // "page_HomeFragment".
        if (mPageName == null)
            mPageName = PAGE_PRE + getClass().getSimpleName();
        PageTracker.onPageStart(getActivity(), mPageName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onPageStart using the same page name.
        PageTracker.onPageEnd(getActivity(), mPageName);
    }

    /**
     * Send the message to the handler of host fragment.
     *
     * @param msgType
     *            the message type.
     * @param data
     *            the data.
     */
    protected void postMessage(int msgType, Bundle data) {
        // The message goes through this fragment's own handler, so it reaches handleMessege unless
        // its type is MSG_SEND_TO_ACTIVITY.
        Message msg = mHandler.obtainMessage();
        msg.what = msgType;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Send the message to itself.
     * <p>
     * The message will be handled in {@link #handleMessege(Message)}
     * </p>
     *
     * @param msg
     *            The message object to send.
     */
    protected void postMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Send the message to the handler of root activity.
     *
     * @param msgType
     *            the message type.
     * @param data
     *            the data.
     * @param isFlush
     *            extra argument passed on to the activity.
     */
    public void postToActivity(int msgType, Bundle data, int isFlush) {
        // The message first goes through this fragment's handler. onHandleMessage then forwards it
        // to the activity, which happens only after the current message finishes.
        Message msg = Message.obtain();
        msg.what = MSG_SEND_TO_ACTIVITY;
        msg.arg1 = msgType;
        msg.arg2 = isFlush;
        msg.setData(data);

        postMessage(msg);
    }

    /**
     * Send the message to the given handler.
     */
    protected void sendMessage(Handler handler, int msgId, int arg1, int arg2) {
        // A null handler sends nothing.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgId;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Send the message to the given handler.
     *
     * @param what
     *            the message type.
     * @param data
     *            the data.
     */
    protected void sendMessage(Handler handler, int what, Bundle data) {
        // A null handler sends nothing.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void sendToActivity(int msgType, Bundle data, int isFlush) {
        // Does nothing while the fragment is detached or the activity doesn't implement
        // IEventHandler.
        if (null != mEventHandler) {
            mEventHandler.handleFragmentEvent(msgType, data, isFlush);
        }
    }

    public void setOnBackKeyLister(onKeyDownLister mKeyLister) {
        // Sets the static listener, replacing the one set by any other fragment.
        BaseFragment.mKeyLister = mKeyLister;
        mOwnKeyLister = mKeyLister;
    }

    protected void setRequestedOrientation(boolean canRotate) {
        // true follows the sensor orientation; false locks the activity to portrait. Requires an
        // attached activity.
        if (canRotate) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Show input Method
     */
    protected void showInputMethod() {
        // Shows the keyboard forcibly for the activity's current focus. Requires an attached
        // activity.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive() || getActivity().getCurrentFocus() != null) {
            imm.showSoftInput(getActivity().getCurrentFocus(),
                    InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Show progress dialog
     *
     * @param id
     *            show the text
     * @param isCancable
     *            whether the dialog can be cancelled.
     */
    protected void showProgressDialog(int id, boolean isCancable) {
        showProgressDialog(getString(id), isCancable);
    }

    /**
     * Show progress dialog
     *
     * @param text
     *            show the text
     * @param isCancable
     *            whether the dialog can be cancelled.
     */
    protected void showProgressDialog(String text, boolean isCancable) {
        // Builds the dialog on first use. If it is already showing, the call is ignored and the
        // text stays unchanged.
        if (null == mProgressDialog) {
            mProgressDialog = new LoadingDialog(getActivity());
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(isCancable);

        } else if (mProgressDialog.isShowing()) {
            return;

        } else {
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(isCancable);
        }

        mProgressDialog.show();
    }

    protected void showToast(int resId) {
        // Skipped when the fragment isn't attached to an activity.
        if (this == null || getActivity() == null || !isAdded()) {
            return;
        }
        String text = getActivity().getString(resId);
        showToast(text);
    }

    protected void showToast(final String text) {
        if (this == null || getActivity() == null || !isAdded()) {
            return;
        }
        // The toast is shown on the UI thread, so this may be called from any thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // One toast is shared by all fragments. New text replaces the shown message
                // instead of stacking a second toast.
                if (mToast == null) {
                    mToast = Toast.makeText(getActivity().getApplicationContext(), text,
                            Toast.LENGTH_SHORT);

                } else {
                    mToast.setText(text);
                }
                mToast.show();

            }
        });
    }

    /**
     * Set through setOnBackKeyLister. It is called by onBackKeyDown.
     */
    public interface onKeyDownLister {
        /**
         * Handle back key press event
         *
         * @return true if this event has been consumed
         */
        boolean onBackPressed();
    }
}
