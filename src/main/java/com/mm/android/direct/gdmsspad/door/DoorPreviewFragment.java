/*
 * Runs the door-station preview screen: a live view from a door device in a PlayWindow, with
 * answering and hanging up pushed calls, two-way talk, door unlock, snapshot, local recording and
 * stream switching. Playback, talk, ring and unlock work is delegated to DoorPreviewController,
 * whose asynchronous outcomes come back through listener callbacks such as onStartTalkResult,
 * onStopTalkResult, onOpenDoorResult, onDeviceEvent, play and setMuted, and these update the
 * views. Call and talk state is shared across methods through mTalking, mTalkChannel,
 * mNoAnswerCall, mCallId and mPendingClose. Order matters: onCreate builds the controller,
 * onCreateView initialises it and wires every view, and only then does onViewCreated open a
 * channel or start handling a pushed call from the arguments.
 */
package com.mm.android.direct.gdmsspad.door;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.MyApplication;
import com.mm.android.direct.gdmsspad.door.eventmassage.EventMessageStore;
import com.mm.android.direct.gdmsspad.door.eventmassage.PushMessage;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorAddDeviceActivity;
import com.mm.android.direct.gdmsspad.door.previewdevicemanager.DoorDeviceListActivity;
import com.mm.android.direct.gdmsspad.list.ListViewWidget;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.door.DoorInfoTask;
import com.mm.buss.login.DeviceLoginListener;
import com.mm.buss.login.DeviceLoginManager;
import com.mm.buss.talk.ErrorInfo;
import com.mm.buss.talk.UploadTaskManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.MessageEvent;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorPreviewFragment extends BaseFragment implements PlaybackControl, DoorInfoTask.Listener, UploadTaskManager.Listener, DeviceLoginListener {

    /**
     * Snapshot folder under the app storage path; thumbDir is a dot-prefixed subfolder of it,
     * handed to the controller in onCreate for channel thumbnails.
     */
    private static final String snapshotDir = FileUtils.getStoragePath() + "/snapshot/";

    private static final String thumbDir = snapshotDir + ".chnthumb/";

    /**
     * Device of a pushed call, set only in onViewCreated from the parsed push message; its type
     * picks the path, with 0 opening a plain preview and any other value ringing or talking.
     */
    private ModuleDeviceInfo mCallInfo;
    /**
     * Call id from the push message, passed to every startTalk and stopTalk; set back to null when
     * a talk stops or fails to start, and for a call received in the background.
     */
    private String mCallId;
    private RelativeLayout mTitleHint;
    private PopupWindow mDeletePopup;
    private ImageView mRecordIcon;
    private ImageView mCloseDeviceIcon;
    private TextView mTitleCenter;
    /**
     * Read from the "NoAnswerCall" argument in answerCall and forwarded to the controller's talk
     * calls; reset to false after a talk stops or fails.
     */
    boolean mNoAnswerCall = false;
    private ListViewWidget mListView;
    private ShutterSoundPlayer mHelper;
    private LinearLayout mMenuLayout;
    private RelativeLayout mAnswerLayout;
    private ImageView mSoundButton;

    private boolean mDropdownDisabled;
    /**
     * Talk state, written only inside setCallIcon's UI-thread runnable; it decides whether
     * toggleSound acts and which device unlockDoor targets.
     */
    boolean mTalking = false;
    boolean mTitleHintVisible = true;
    private View mTitleBar;
    private ImageView mTitleLeftImage;
    private ImageView mTitleRightImage;
    private View mListLayout;
    private View mRootView;
    private ImageView mAnswerButton;
    private ImageView mHangUpButton;
    private PopupWindow mOpenPopup;
    private RelativeLayout mMenuRootLayout;
    private TextView mUnlockNum;
    private ImageView mStartTalkButton;
    private ImageView mUnlockButton;
    private ImageView mStreamButton;
    private DoorPreviewController mController;
    /**
     * Static handle to the most recently created fragment, assigned in onCreate.
     */
    public static DoorPreviewFragment instance = null;
    private PlayWindow mPlayWindow;
    private TextView mDeviceTitle;

    /**
     * Device last opened by openChannel; toggleRecord uses it to find the login handle for the
     * key-frame request.
     */
    private ModuleDeviceInfo mCurrentInfo;
    /**
     * Only ever cancelled here; answerCall, hangUp and onDestroy each cancel it, null it and reset
     * mTimerCount together.
     */
    private Timer mTimer;
    /**
     * Lets onStart skip restarting playback on the first start, because onViewCreated opens the
     * channel itself.
     */
    private boolean mFirstStart=true;
    /**
     * Device id of the active talk, stored by onStartTalkResult on success and compared in
     * onDeviceDisconnected; -1 when no talk is known.
     */
    private int mTalkChannel =-1;
    private int  mTimerCount=0;

    /**
     * True while a pushed call rings unanswered, set in onViewCreated when ringing starts;
     * answerCall and hangUp clear it, and onMessageEvent hangs up only while it is set.
     */
    private boolean mPendingClose=false;

    /**
     * Handler built with the no-argument constructor, so it binds to the looper of the thread that
     * creates the fragment; it reacts only to codes 4 (hang up) and 1003 (record icon blink).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    DoorPreviewFragment.this.hangUp();
                    break;
                }
                // 录像时闪烁录像图标
                case 1003: {
                    // Each 1003 message flips the icon, so messages arriving at a steady rate make
                    // it blink.
                    if (mRecordIcon.getVisibility() == View.GONE) {
                        mRecordIcon.setVisibility(View.VISIBLE);
                    } else {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    // Runs after the flip so a message arriving once recording has ended always
                    // leaves the icon hidden.
                    if (!mController.isRecording(0)) {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //---- method ----
    private void initFromArguments(Bundle bundle) {
        // "gIds" may hold a single int or an integer list; Bundle.getInt returns the -1 default
        // when the key is absent or holds another type, which sends control to the list branch.
        int channel =bundle.getInt("gIds",-1);

        if(channel!=-1){
            // The int form is treated as a device id, because openChannel looks it up with
            // getDeviceById.
            openChannel(channel);
        }else {
            // The list form holds channel ids; only the first entry is used, mapped to its owning
            // device before opening.
            ArrayList<Integer> openChannels=bundle.getIntegerArrayList("gIds");
            if(openChannels==null){
                return;
            }
            DeviceInfo info= DeviceManager.getInstance().getDeviceByChannelId(openChannels.get(0));
            if (info != null) {
                openChannel(info.getId());
            }
        }


    }

    private void dismissPopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
            // Clearing selection resets the highlight that onPopupTouch sets on the delete popup.
            window.getContentView().setSelected(false);
        }
    }

    /**
     * Places a popup centred over parent and sitting on top of align. x = parent left + parent
     * width / 2 + hOffset; y = align top − popup height + vOffset. Example: parent left 100 and
     * width 80 give 140; with hOffset −100 for a 200-wide popup, x = 40; align top 900, height 120
     * and vOffset −4 give y = 776. The dim background shown afterwards is hidden again by the
     * popup's dismiss listener.
     */
    private void showPopupAbove(PopupWindow window, View parent, View align, int hOffset, int vOffset) {
        int[] location = new int[2];
        int[] distance = new int[2];
        parent.getLocationOnScreen(distance);
        align.getLocationOnScreen(location);
        location[0] = distance[0] + parent.getWidth() / 2;
        location[1] = location[1];
        window.showAtLocation(parent, 0, location[0] + hOffset, location[1] - window.getHeight() + vOffset);
        DoorActivity.getInstance().showPopWindowBg();
    }

    private void initOpenMenu(View view) {
        View menuView = View.inflate(getActivity(), R.layout.menu_second_open, null);
        int width = getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_up_favorite_height);
        mOpenPopup = new PopupWindow(menuView, width, height);
      // A background drawable plus focusable lets the popup take key events such as back and
      // dismiss itself.
      mOpenPopup.setBackgroundDrawable(new BitmapDrawable());
      mOpenPopup.setOutsideTouchable(false);
      mOpenPopup.setFocusable(true);
      // Pairs with showPopupAbove: every dismissal removes the activity's dimming background.
      mOpenPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          DoorActivity.getInstance().hidePopWindowBg();
        }
      });
        ImageView open1 = (ImageView) menuView.findViewById(R.id.open1);
        ImageView open2 = (ImageView) menuView.findViewById(R.id.open2);
        // The two buttons pass 0 and 1 to unlockDoor, which forwards the number unchanged to the
        // controller's openDoor.
        open1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.unlockDoor(0);
            }
        });
        open2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.unlockDoor(1);

            }
        });
    }

    private void initListView(View v) {
        mListLayout = v.findViewById(R.id.door_listview_layout);
        mListView = (ListViewWidget) v.findViewById(R.id.door_listview);
        mListView.setType("DOOR");
        mListView.setOnAddDeviceListener(new ListViewWidget.OnAddDeviceListener() {
            @Override
            public void onAddDevice() {
                DoorPreviewFragment.this.hideDeviceList();
                Intent i = new Intent();
                i.setClass(getActivity(), DoorAddDeviceActivity.class);
                // Request code 109; onActivityResult rereads the returned extras only when the
                // result code is 110.
                startActivityForResult(i, 109);
            }
        });

        // An empty listener makes the list clickable, so taps on it are consumed and do not reach
        // mListLayout, whose click closes the panel.
        mListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Taps on the backdrop around the list close the panel.
        mListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.hideDeviceList();
            }
        });
    }

    private DeviceInfo getDeviceInfo(int channel) {
        // Needs a camera in the slot; unlockDoor and startTalk call this only after isPlaying(0).
        // The login deviceID string is parsed as an int, e.g. "12" looks up device 12.
        int deviceId = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(channel)).loginParam.deviceID);
        return DeviceManager.getInstance().getDeviceById(deviceId);
    }




    private void startLoadTask() {

        // Stops the sound player on a separate thread so the UI thread is not blocked; skipped
        // when no player exists.
        if (mHelper != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHelper.stop(0);
                }

            }).start();
        }
    }


    /**
     * For a call launched from a push, takes the text before the first "::" in "msg" as the
     * message uid and marks it read; e.g. "abc::7" yields "abc", and a string with no separator is
     * used whole.
     */
    private void handleIntentExtras() {
        Intent intent = getActivity().getIntent();
        boolean isCallMessage = intent.getBooleanExtra("type", false);

        String msg = intent.getStringExtra("msg");

        if (isCallMessage && msg != null) {
            String messageUid = msg.split("::")[0];

            EventMessageStore.getInstance().markAsRead(getActivity(), messageUid);
        }
    }

    private void showPreviewTitle() {
        mTitleLeftImage.setVisibility(View.VISIBLE);
        mTitleCenter.setText(getResources().getString(R.string.fun_preview));
        mAnswerLayout.setVisibility(View.GONE);
    }

    /**
     * The visibility check avoids a redundant layout change when the menu is already shown.
     */
    private void showMenuLayout() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            mMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenuLayout() {

            mMenuLayout.setVisibility(View.GONE);

    }

    /**
     * Answering: stops the ring for non-plain call types, clears the pending-close flag, shows the
     * controls and preview title, cancels the timer and, for a no-answer call not yet talking,
     * starts a talk whose outcome arrives in onStartTalkResult.
     */
    private void answerCall() {
        if (mCallInfo.getType() != 0) {

            mController.stopRing(0);
        }
        mPendingClose=false;
        showPreviewControls();
        // Records the call uid as answered; onMessageEvent acts only on uids whose entry is false.
        MyApplication.getInstance().getChannelStates().put(mCallInfo.getUuid(), true);
        showPreviewTitle();
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
            mTimerCount=0;
        }

        startLoadTask();
        handleIntentExtras();
        mNoAnswerCall = getArguments().getBoolean("NoAnswerCall", false);
        if (mNoAnswerCall && !isTalking()) {
            showProgressDialog(R.string.common_msg_wait,false);
            mController.startTalk(mCallInfo, mNoAnswerCall, mCallId);
        }
    }

    /**
     * Hanging up repeats answerCall's reset steps, then clears the controller's call channel with
     * -1, stops the preview and hides the title and unlock hints; a running talk is left to the
     * caller, as onMessageEvent does by calling startTalk.
     */
    private void hangUp() {
        if (mCallInfo.getType() != 0) {
            mController.stopRing(0);
        }
        mPendingClose=false;
        showPreviewControls();
        mController.setCallChannel(false, -1);
        showPreviewTitle();
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
            mTimerCount=0;
        }

        startLoadTask();

        clearPreview();

        hideTitleHint();

        mUnlockNum.setVisibility(View.GONE);

    }

    /**
     * Hides the unlock count; the hide then show leaves the menu visible in all cases.
     */
    private void hideUnlockHint() {
        mUnlockNum.setVisibility(View.GONE);
        hideMenuLayout();
        showMenuLayout();
    }

    /**
     * Passes true as the first stopTalk argument, the same value as the stop branch of startTalk;
     * release passes false.
     */
    private void restartTalk() {
        mController.stopTalk(true, mNoAnswerCall, mCallId);

    }

    /**
     * Acts only when audio is open, then clears the sound button's selected state.
     */
    private void muteSound() {
        if (mController.isAudioOpen()) {
            mController.closeAudio();
            Log.i("info", "11");
            mSoundButton.setSelected(false);
        }
    }

    /**
     * When visible, forgets the talk channel and, on the UI thread, shows a wait dialog and calls
     * stopTalk(false, …); the dialog is hidden in onStopTalkResult.
     */
    @Override
    public void release() {
        if (isVisible()) {
            mTalkChannel =-1;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DoorPreviewFragment.this.showProgressDialog(R.string.common_msg_wait,false);
                    DoorPreviewFragment.this.mController.stopTalk(false, mNoAnswerCall, mCallId);
                }
            });
        }
    }

    @Override
    public void stop(int channel) {
        // Hands the channel number to BaseFragment's sendMessage together with mHandler.
        sendMessage(mHandler, channel, null);
    }


    /**
     * While the delete popup shows, marks it selected if the touch y lies within popup height of
     * the play window's top. Example: window top 200 and popup height 80 select for y ≤ 280;
     * onPopupDismissTouch then acts on that selection.
     */
    public void onPopupTouch(int type, float x, float y) {
        if (mDeletePopup.isShowing()) {
            int[] location = new int[2];
            mPlayWindow.getLocationOnScreen(location);
            if (y <= location[1] + mDeletePopup.getContentView().getHeight()) {
                mDeletePopup.getContentView().setSelected(true);
            } else {
                mDeletePopup.getContentView().setSelected(false);
            }
        }
    }

    /**
     * Reports a finished recording on the UI thread by calling onRecordStopped with stoped false,
     * so channel 0 shows the finish toast and other values the storage-full toast.
     */
    @Override
    public void play(final int flag, final int channel) {
        if (isVisible() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DoorPreviewFragment.this.onRecordStopped(false, flag, channel);
                }
            });
        }
    }

    /**
     * Outcome of controller.startTalk. 0 sets the call icon and stores the talking device id; −4
     * only reports that talk is already open and keeps state; any other code clears the talk
     * fields and shows the mapped error. Non-plain call types re-show the menu on both failure
     * paths.
     */
    @Override
    public void onStartTalkResult(final int result, final int type, int channel, ErrorInfo info) {

        if (isVisible()) {
            LogHelper.d("door", "onStartTalkResult:" + result,null);
            hindProgressDialog();
            if (0 == result) {
                onTalkResult(result);
                mTalkChannel =channel;
            } else {
                if (-4 == result) {
                    showToast(getResources().getString(R.string.preview_talk_already_opend));
                    if (mCallInfo != null) {
                        if (mCallInfo.getType() != 0) {
                            hideUnlockHint();
                        }
                    }
                } else {

                    mTalkChannel =-1;
                    showToast(ErrorMessageUtility.getErrorMessage(result, getActivity()));
                    mNoAnswerCall = false;
                    mCallId = null;
                    if (mCallInfo != null) {
                        if (mCallInfo.getType() != 0) {
                            hideUnlockHint();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setMuted(int flag, boolean muted) {
        // A mute notification is handled as a finished recording on channel 0, which shows the
        // finish toast.
        if (muted) {
            onRecordStopped(false, flag, 0);
        }
    }

    @Override
    public void seek(long seconds) {
        // Waits one second, then on the handler's looper shows a connecting dialog and calls
        // stopTalk(true, …).
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DoorPreviewFragment.this.showProgressDialog(R.string.common_msg_connecting, false);
                DoorPreviewFragment.this.mController.stopTalk(true, mNoAnswerCall, mCallId);

            }
        }, 1000);
    }

    public void initControls(View v) {
        mAnswerLayout = (RelativeLayout) v.findViewById(R.id.door_answer_layout);
        mMenuLayout = (LinearLayout) v.findViewById(R.id.menu_layout);
        mMenuRootLayout = (RelativeLayout) v.findViewById(R.id.rl_menu_layout);
        mPlayWindow =(PlayWindow) v.findViewById(R.id.playwindow);

        // Login events reach onDeviceEvent; the listener is removed in onDestroy.
        DeviceLoginManager.getInstance().addListener(this);
        UploadTaskManager.getInstance().setListener(this);

        mAnswerButton = (ImageView) v.findViewById(R.id.answer);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.answerCall();
            }
        });
        mHangUpButton = (ImageView) v.findViewById(R.id.hang_up);
        mHangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.hangUp();
            }
        });
    }

    /**
     * Opens the door lock through the controller; the wait dialog is closed in onOpenDoorResult.
     */
    public void startCall(ModuleDeviceInfo module, int channel) {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        mController.openDoor(module, channel);
    }

    @Override
    public void onStringEvent(String msg) {
    }

    @Override
    public void onDeviceEvent(String arg0, int arg1, String deviceId) {
        if (isVisible()) {
            // Every device event while visible is treated as a disconnect of the device whose id
            // string is parsed here.
            onDeviceDisconnected(Integer.parseInt(deviceId));
        }
    }

    @Override
    public void setPaused(boolean paused) {

    }

    /**
     * Despite the name, stoped true means recording has just started (toggleRecord passes true
     * after startRecord) and starts the record timer; false stops the timer, hides the icon and
     * toasts by channel, 0 for a normal finish and other values for full storage.
     */
    public void onRecordStopped(boolean stoped, int flag, int channel) {
        if (stoped) {
            mController.startRecordTimer();
        } else {
            String title = getString(R.string.pb_record_finish);
            String text;
            if (channel == 0) {
                text = getString(R.string.pb_record_finish);
            } else {
                text = getString(R.string.common_msg_sdcard_full);
            }
            mController.stopRecordTimer();
            mRecordIcon.setVisibility(View.GONE);
            showToast(text);
        }
    }


    public void showPreviewControls() {
        mMenuRootLayout.setVisibility(View.VISIBLE);
        mTitleLeftImage.setEnabled(true);
        mTitleRightImage.setEnabled(true);
    }

    /**
     * Opens the device list screen in "singleopen" mode.
     */
    @Override
    public void showControls(int channel) {
        openDeviceList("singleopen");
    }



    /**
     * The title bar belongs to the activity layout, so it is looked up through getActivity rather
     * than rootView. The remaining init calls fill the fields later code reads; for example
     * initUnlockButton's setCallIcon needs mStartTalkButton, and openChannel from onViewCreated
     * needs mTitleHint and mDeviceTitle from initDevicePanel.
     */
    public void initTitleBar(View rootView) {
        mTitleBar = (RelativeLayout) getActivity().findViewById(R.id.title);
        mTitleLeftImage = (ImageView) mTitleBar.findViewById(R.id.title_left_image);

        mTitleRightImage = (ImageView) mTitleBar.findViewById(R.id.title_right_image);
        mTitleRightImage.setVisibility(View.VISIBLE);
        mTitleRightImage.setImageResource(R.drawable.title_door_dev_list_btn);
        mTitleCenter = (TextView) mTitleBar.findViewById(R.id.title_center);
        mTitleCenter.setVisibility(View.VISIBLE);
        mTitleCenter.setText(R.string.fun_preview);
        mTitleBar.findViewById(R.id.door_tag).setVisibility(View.GONE);
        mTitleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorActivity.getInstance().hideMenu();
                // The right title button toggles the device list overlay.
                if (mListLayout.getVisibility() == View.VISIBLE) {
                    DoorPreviewFragment.this.hideDeviceList();
                } else {
                    DoorActivity.getInstance().hideMenu();
                    // Preselects the channel now shown: channel 0 of the playing device. A device
                    // with no channel record gets one named "channel1" and is read again, so the
                    // list has an id to mark.
                    ArrayList<Integer> openChannels = new ArrayList<>();
                    DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
                    if (camera != null) {
                        int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                        ChannelInfo chInfo = ChannelManager.getInstance().getChannel(deviceId, 0);
                        if (chInfo == null) {
                            ChannelManager.getInstance().addChannels(deviceId, new String[]{"channel1"});
                            chInfo = ChannelManager.getInstance().getChannel(deviceId, 0);

                        }
                        if (chInfo != null) {
                            openChannels.add(chInfo.getId());
                        }

                    }


                    mListLayout.setClickable(true);
                    mListLayout.setVisibility(View.VISIBLE);
                    // bringToFront keeps the overlay above the play window.
                    mListLayout.bringToFront();
                    mListView.setSelectedChannels(openChannels);
                }
            }
        });


        initControls(rootView);

        initSoundButtons(rootView);

        initUnlockButton(rootView);

        initDevicePanel(rootView);

        initOpenMenu(rootView);

        initListView(rootView);
    }


    /**
     * Starts the device list screen with request code 120. In "multiopen" mode the current channel
     * 0 id is passed as "openChannels", creating the channel record first if missing; the "type"
     * extra tells the list which mode to use.
     */
    public void openDeviceList(String from) {
        Intent i = new Intent();
        if ("multiopen".equals(from)) {
            // 传递已经打开的通道
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(0);
            if(camera!=null){
                int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                ChannelInfo chInfo = ChannelManager.getInstance().getChannel(deviceId, 0);
                if (chInfo == null) {
                    ChannelManager.getInstance().addChannels(deviceId, new String[]{"channel1"});
                    chInfo = ChannelManager.getInstance().getChannel(deviceId, 0);
                }
                if(chInfo!=null){
                    ArrayList<Integer> openChannels = new ArrayList<Integer>();
                    openChannels.add(chInfo.getId());
                    i.putIntegerArrayListExtra("openChannels", openChannels);
                }
            }

        }
        i.putExtra("type", from);
        i.setClass(getActivity(), DoorDeviceListActivity.class);
        startActivityForResult(i, 120);
    }

    /**
     * runOnUiThread runs at once on the UI thread but queues the change from other threads, so
     * isTalking may still return the old value right after a call from a background thread.
     */
    public void setCallIcon(final boolean toCallMode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoorPreviewFragment.this.mTalking = toCallMode;
                if (mStartTalkButton != null) {
                    if (mTalking)
                        mStartTalkButton.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                    else {
                        mStartTalkButton.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                    }
                }
            }
        });

    }

    /**
     * Releasing a drag over the selected delete popup closes the preview, hides the hints, shows
     * the menu, stops the talk and mutes audio. The popup is always deselected and dismissed, and
     * the method always returns false.
     */
    public boolean onPopupDismissTouch(int type, float x, float y) {

        if (mDeletePopup != null) {
            if (mDeletePopup.getContentView().isSelected()) {
                clearPreview();
                hideTitleHint();
                hideUnlockHint();
                restartTalk();
                muteSound();
            }
            mDeletePopup.getContentView().setSelected(false);
            dismissPopup(mDeletePopup);
        }
        return false;
    }



    public void hideDeviceList() {
        if (mListLayout.getVisibility() == View.VISIBLE) {
            mListLayout.setVisibility(View.GONE);
            mListLayout.setClickable(false);
            // reset clears the list's state each time the overlay closes.
            mListView.reset();
        }
    }

    /**
     * Sets the call icon from the result, shows the mapped error on failure, then refreshes the
     * controller's talk state and closes the dialog.
     */
    public void onTalkResult(int result) {
        if (result == 0) {
            setCallIcon(true);
        } else {
            setCallIcon(false);
            showToast(ErrorMessageUtility.getErrorMessage(result, getActivity()));
        }
        mController.refreshTalkState();
        hindProgressDialog();

    }

    /**
     * Toggles talk. Starting needs a playing preview: all playback is stopped first, then a talk
     * is opened to the device of channel 0. Stopping calls stopTalk and re-shows the menu for
     * non-plain call types. v is not read, so onMessageEvent can pass null.
     */
    public void startTalk(View v) {
        // The fragment registers itself again as the upload listener before each toggle.
        UploadTaskManager.getInstance().setListener(this);
        if (!isTalking()) {
            if (mController.isPlaying(0)) {
                DeviceInfo info = getDeviceInfo(0);
                if (info != null) {
                    mController.stopAll();
                    showProgressDialog(R.string.common_msg_connecting, false);
                    mController.startTalk(info, mNoAnswerCall, mCallId);
                }
            }
        } else {

            showProgressDialog(R.string.common_msg_connecting, false);
            mController.stopTalk(true, mNoAnswerCall, mCallId);

            if (mCallInfo != null) {
                if (mCallInfo.getType() != 0) {
                    hideUnlockHint();
                }
            }

        }
    }

    @Override
    public void setUnlockNumVisible(boolean visible) {
        if (visible) {
            mUnlockNum.setVisibility(View.VISIBLE);
        } else {
            mUnlockNum.setVisibility(View.GONE);

        }
    }

    /**
     * Called once from onCreateView; leaves the controller outside talk mode.
     */
    public void showStartTalk() {
        mStartTalkButton.setVisibility(View.VISIBLE);
        mController.setTalkMode(false);
    }

    /**
     * Resets the call icon and sound button and refreshes the controller's talk state after a
     * successful stop.
     */
    public void onTalkStopped(int result) {
        setCallIcon(false);
        mController.refreshTalkState();
        mSoundButton.setSelected(false);
        hindProgressDialog();
    }

    public void initSoundButtons(View view) {
        mSoundButton = (ImageView) view.findViewById(R.id.preview_sound);

            // Each menu button runs its action and then, if the menu was hidden, shows it again
            // (hide followed by show).
            mSoundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoorPreviewFragment.this.toggleSound();
                    if (mMenuLayout.getVisibility() == View.GONE) {
                        hideMenuLayout();
                        showMenuLayout();
                    }
                }
            });


        ((ImageView) view.findViewById(R.id.preview_snapshot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.takeSnapshot();
                if (mMenuLayout.getVisibility() == View.GONE) {
                    hideMenuLayout();
                    showMenuLayout();
                }
            }
        });

        ((ImageView) view.findViewById(R.id.preview_record)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.toggleRecord();
                if (mMenuLayout.getVisibility() == View.GONE) {
                    hideMenuLayout();
                    showMenuLayout();
                }
            }
        });

        mStreamButton = (ImageView) view.findViewById(R.id.preview_stream);
        mStreamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorPreviewFragment.this.toggleStream();
                if (mMenuLayout.getVisibility() == View.GONE) {
                    hideMenuLayout();
                    showMenuLayout();
                }
            }
        });
    }

    public void clearPreview() {
        // Stops playback and clears the device name; openChannel sets both again.
        mController.stopPreview();
        mDeviceTitle.setText("");
    }

    public void onOpenDoorResult(int result) {
        hindProgressDialog();
        if (result == 0) {
            showToast(R.string.open_door_success);
        } else {
            showToast(R.string.open_door_failed);
        }
    }

    /**
     * When the unlock count is visible, the unlock button toggles the two-lock popup, centred over
     * the button by −width/2 and raised 4 px; otherwise it unlocks lock 0 at once. The controller
     * drives the count through setUnlockNumVisible.
     */
    public void initUnlockButton(View view) {
        mUnlockNum = (TextView) view.findViewById(R.id.unlock_num);
        mUnlockNum.setVisibility(View.GONE);

        mStartTalkButton = (ImageView) view.findViewById(R.id.menu_starttalk);
        setCallIcon(false);


        mStartTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DoorPreviewFragment.this.startTalk(v);

            }
        });
        mUnlockButton = (ImageView) view.findViewById(R.id.menu_unlock);
        mUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mUnlockNum.getVisibility() == View.VISIBLE) {
                    if (mOpenPopup.isShowing()) {
                        dismissPopup(mOpenPopup);
                    } else {
                        DoorPreviewFragment.this.showPopupAbove(mOpenPopup, mUnlockButton, mMenuRootLayout, -mOpenPopup.getWidth() / 2, -4);
                    }

                } else {
                    DoorPreviewFragment.this.unlockDoor(0);
                }
            }
        });
    }

    public void showTitleHint() {
        mTitleHint.setVisibility(View.VISIBLE);
        mTitleHintVisible = true;
    }

    /**
     * Picks the target device: the talk device from UploadTaskManager while talking, else the
     * device of preview channel 0. Nothing happens when neither exists. After confirmation in a
     * dialog that cannot be cancelled by back or outside taps, startCall sends the unlock.
     */
    public void unlockDoor(int channel) {

        DeviceInfo info = null;

        if (mTalking) {
            info = DeviceManager.getInstance().getDeviceById(UploadTaskManager.getInstance().getTalkDeviceId());
        } else {
            if (mController.isPlaying(0)) {
                info = getDeviceInfo(0);
            }

        }

        if (info != null) {

            // The device is cast to ModuleDeviceInfo, which openDoor takes as its argument.
            final ModuleDeviceInfo moduleInfo = (ModuleDeviceInfo) info;
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.door_open_makesure)
                    .setTitle(R.string.common_msg_title)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startCall(moduleInfo,channel);
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    public void initDevicePanel(View view) {
        mTitleHint = (RelativeLayout) view.findViewById(R.id.title_hint);
        mDeviceTitle = (TextView) view.findViewById(R.id.device_title);
        mRecordIcon = (ImageView) view.findViewById(R.id.record_icon);
        mCloseDeviceIcon = (ImageView) view.findViewById(R.id.close_device_icon);
        // The close icon stops the preview and hides the hint but leaves talk running.
        mCloseDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreview();
                hideTitleHint();
            }
        });
        View delView = View.inflate(getActivity(), R.layout.door_preview_delete_window, null);
        // −1 and −2 are MATCH_PARENT and WRAP_CONTENT, so the delete popup spans the full width
        // and is as tall as its content.
        mDeletePopup = new PopupWindow(delView, -1, -2);
        mDeletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DoorPreviewFragment.this.mDeletePopup.getContentView().setSelected(false);
            }
        });
    }

    public void hideTitleHint() {
        // INVISIBLE keeps the hint's space in the layout, unlike GONE.
        mTitleHint.setVisibility(View.INVISIBLE);
        mTitleHintVisible = false;
    }

    public void setStreamIcon(final int streamType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 2 shows the "clear" icon and any other value the "smooth" one; openChannel
                // passes 3 to match startPreview(channel, 3).
                if (streamType == 2) {
                    mStreamButton.setImageResource(R.drawable.door_body_clear);
                } else {
                    mStreamButton.setImageResource(R.drawable.door_body_smooth);
                }
            }
        });

    }

    /**
     * The argument is a device id, since it is resolved with getDeviceById; −1 is ignored. Any
     * running talk is stopped first, the current device is recorded even when the lookup fails,
     * and a known device gets a DoorInfoTask, a preview on stream 3, its name as the title and the
     * hint shown.
     */
    public void openChannel(int channel) {

        if (channel != -1) {

            hideUnlockHint();
            if (isTalking()) {
                restartTalk();
                mController.refreshTalkState();
            }
            ModuleDeviceInfo info = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(channel);

            this.mCurrentInfo = info;
            DeviceManager.getInstance().setCurrentDevice(info);

            if (info != null) {
                new DoorInfoTask(info, DoorPreviewFragment.this).execute();
                setStreamIcon(3);
                mController.startPreview(channel, 3);
                mDeviceTitle.setText(info.getName());
                showTitleHint();
            }
        }

    }

    public boolean isTalking() {
        return mTalking;
    }

    /**
     * Only code 0 is handled: the list overlay closes and the device owning bundle "channelId" is
     * opened.
     */
    @Override
    public void handleMessege(Message data) {
        if (isVisible()) {
            Bundle bundle = data.getData();
            switch (data.what) {
                case 0:
                    hideDeviceList();
                    int channelId;
                    if (bundle != null) {
                        channelId = bundle.getInt("channelId");
                        DeviceInfo info = DeviceManager.getInstance().getDeviceByChannelId(channelId);
                        if (info != null) {
                            openChannel(info.getId());
                        }
                    }
                    break;
            }

        }
    }




    /**
     * Works only while talking; the selected state marks audio as closed.
     */
    public void toggleSound() {
        if (isTalking()) {
            if (mController.isAudioOpen()) {
                mController.closeAudio();
                Log.i("info", "222");
                mSoundButton.setSelected(true);
            } else {
                mController.openAudio();
                mSoundButton.setSelected(false);
            }

        }

    }

    public void showPopupDropdown(int type) {
        if (!mDropdownDisabled) {
            // A y offset of minus the play window height makes the popup appear over the top of
            // the play window instead of below it.
            mDeletePopup.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
        }
    }

    public void toggleStream() {

        // Switching is skipped when nothing plays on channel 0.
        if (mController.isPlaying(0)) {
            mController.switchStream();
        }
    }

    /**
     * Runs on the UI thread. If talking to that device, the talk is stopped and the icons reset;
     * separately, if the preview camera belongs to the device, playback on slot 0 stops. Both
     * checks can fire, giving two toasts.
     */
    public void onDeviceDisconnected(final int deviceID) {
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //如果正在talk
                    if (mTalking) {
                        if(mTalkChannel==deviceID){
                            DoorPreviewFragment.this.showProgressDialog(R.string.common_msg_connecting, false);
                            DoorPreviewFragment.this.mController.stopTalk(true, mNoAnswerCall, mCallId);
                            setCallIcon(false);
                            mSoundButton.setSelected(false);
                            showToast(getString(R.string.dev_state_disconnected));
                        }
                    }

                    DirectBaseCamera camera = ((DirectBaseCamera) mPlayWindow.getCamera(0));
                    if (camera != null && deviceID == Integer.parseInt(camera.loginParam.deviceID)) {

                        mPlayWindow.stopAsync(0);
                        showToast(getString(R.string.dev_state_disconnected));
                    }
                }
            });


        }
    }

    public void takeSnapshot() {
        if (mController.isPlaying(0)) {

            //判断sdcard

            if (checkSdcard()) {
                // −1 from snapshot means failure; checkSdcard has already shown a toast when
                // storage is the problem.
                if (mController.snapshot(0) == -1) {
                    showToast(R.string.preview_snapshot_failed);
                }

            }
        }
    }

    @Override
    public void onStopTalkResult(final int result) {
        if (isVisible()) {
            LogHelper.d("door", "onStopTalkResult:" + result,null);
            hindProgressDialog();
            if (0 == result) {
                onTalkStopped(result);
            }
            mTalkChannel =-1;
            mNoAnswerCall = false;
            mCallId = null;
        }

    }

    /**
     * Toggles local recording on slot 0. When starting, storage is checked (checkSdcard already
     * shows the reason on failure), the device is asked for a key frame through its login handle
     * and the selected camera's channel, the login is released by device id, then recording starts
     * and onRecordStopped(true, …) starts the timer.
     */
    public void toggleRecord() {
        if (mController.isPlaying(0)) {
            if (mController.isRecording(0)) {//是否正在录像
                mController.stopRecord(0); //停止本地录像
            } else {


                if (!checkSdcard()) {

                } else {
                    DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());

                    if(mCurrentInfo!=null){
                        INetSDK.MakeKeyFrame(DeviceLoginManager.getInstance().getLoginInfo(mCurrentInfo).handle,camera.channel,0);

                        LoginManager.instance().release(String.valueOf(mCurrentInfo.getId()));
                    }


                    mController.startRecord(0);
                    onRecordStopped(true, 0, 0);
                }
            }
        }
    }

    public boolean checkSdcard() {

        // True only when storage is mounted and has space; otherwise the matching reason is
        // toasted and false is returned.
        if (!FileUtils.isSdCardMounted()) {
            showToast(R.string.common_msg_no_sdcard);
        } else if (!FileUtils.hasEnoughStorageSpace()) {
            showToast(R.string.common_msg_sdcard_full);
        } else {
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 109 is the add-device screen; result 110 reopens from its extras in the same way as the
        // arguments.
        if (requestCode == 109) {
            if(resultCode==110){
                initFromArguments(data.getExtras());
            }
        } else {
            if (requestCode == 120 && data != null) {
                // 120 is the device list: "channelId" is tried first (getInt returns 0 when
                // absent), then "gIds" as a device id. When neither resolves, control falls
                // through to the result-code checks below.
                int channelId = data.getExtras().getInt("channelId");
                DeviceInfo info = DeviceManager.getInstance().getDeviceByChannelId(channelId);
                if (info != null) {
                    openChannel(info.getId());
                    return;
                }
                //如果之前没有通道，先检查一下
                int vd = data.getExtras().getInt("gIds");
                DeviceInfo di = DeviceManager.getInstance().getDeviceById(vd);
                if (di != null) {
                    openChannel(di.getId());
                    return;
                }
            }
            if (200 == resultCode && data != null) {
                // Result 200 carries channel ids; the first one is checked to exist and then
                // mapped to its owning device.
                List<Integer> openChannels = data.getExtras().getIntegerArrayList("gIds");
                if (openChannels != null) {
                    ChannelInfo channelinfo = ChannelManager.getInstance().getChannelById(openChannels.get(0));
                    if (channelinfo != null) {
                        DeviceInfo info = DeviceManager.getInstance().getDeviceByChannelId(channelinfo.getId());
                        if (info != null) {
                            openChannel(info.getId());
                        }
                    }
                }
            } else if (100 == resultCode && data != null) {
                // Result 100 carries a single device id; −1 when missing, which openChannel
                // ignores.
                openChannel(data.getIntExtra("gIds", -1));
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller must exist before onCreateView calls mController.init.
        mController = new DoorPreviewController(getActivity());
        mController.setThumbnailDir(thumbDir);
        instance = this;
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView is overridden to inflate the layout directly.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Static flag set before inflation, so any PlayWindow built from this layout already sees
        // door mode.
        PlayWindow.isDoorMode=true;
        mRootView = inflater.inflate(R.layout.door_previewfragment, container, false);
        // The controller gets the root view before initTitleBar runs and wires the views.
        mController.init(this,mRootView,this);
        initTitleBar(mRootView);
        showStartTalk();
        return mRootView;
    }


    @Override
    public void onDestroy() {
        // The fragment is detached from the controller before stopAll and destroy, so results
        // produced during teardown are not delivered to it.
        mController.stopPreview();
        mController.setFragment((DoorPreviewFragment)null);
        mController.stopAll();
        mController.destroy();
        DeviceLoginManager.getInstance().removeListener(this);
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
            mTimerCount=0;
        }

        startLoadTask();
        dismissPopup(mOpenPopup);
        // Only a request to the VM; collection is not guaranteed.
        System.gc();
        super.onDestroy();
    }
    /**
     * Runs on the main thread. The event text is a call uid; when that call was never answered and
     * is still ringing, the call is hung up, and a running talk is stopped through startTalk's
     * stop branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        String uid= event.getmMessage();
        Log.i("nxw_type","receiver uid:"+uid);
        if(!MyApplication.getInstance().getChannelStates().get(uid)){
            if(mPendingClose){
                Log.i("nxw_type","receiver uid and close");
                hangUp();
                if(isTalking()){
                    startTalk(null);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("nxw_times","first"+mFirstStart);
        // Later starts resume playback of the current page, posted so it runs after onStart
        // returns.
        if(mFirstStart) {
            mFirstStart=false;

        }else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("nxw_times","Play");
                    mPlayWindow.playCurPageAsync();
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Preview playback and slot 0 of the play window stop whenever the screen leaves view;
        // onStart resumes them.
        mController.stopAll();
        mPlayWindow.stopAsync(0);
        // Talk is stopped only when active, so the stopped result reaches onStopTalkResult while
        // still visible.
        if(mTalking){
            mController.stopTalk(true, mNoAnswerCall, mCallId);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments nothing opens; otherwise the channel is opened from "gIds" first.
        if(getArguments()==null){
            return;
        }else {
            initFromArguments(getArguments());
            boolean   pushmsg   = getArguments().getBoolean("type",false);
            if(pushmsg){
                String typeConetnt = getArguments().getString("msg");
                if(typeConetnt==null){
                    return;
                }
                // Push path: the record gives the calling device id and call id; an unknown device
                // ends handling.
                PushMessage pushMessage= EventMessageStore.getInstance().parseRecord(typeConetnt);
                mCallInfo =(ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(pushMessage.deviceId);
                if(mCallInfo==null){
                    return;
                }else {
                    mCallId=pushMessage.callId;
                    System.out.println("mCallID------------------"+mCallId);
                    boolean isBack=getArguments().getBoolean("status_background",false);
                    // Type 0 marks the call channel and opens its preview directly; other types
                    // fetch door info on a new cached thread pool, so the task runs without
                    // waiting behind other AsyncTasks.
                    if(mCallInfo.getType()==0){
                        mController.setCallChannel(true,pushMessage.deviceId);
                        Log.i("nxw_door_play", "onViewCreated");
                        openChannel(pushMessage.deviceId);
                    }else {
                        new DoorInfoTask(mCallInfo,DoorPreviewFragment.this).executeOnExecutor(Executors.newCachedThreadPool());

                        // A call received in the background starts talk at once with a cleared
                        // call id; otherwise the ring starts and the call waits for answer or
                        // hang-up.
                        if (isBack){

                            Log.i("door_nxw_", " isback");
                            mNoAnswerCall = false;
                            mCallId = null;
                            showProgressDialog(R.string.common_msg_wait,false);
                            mController.startTalk(mCallInfo, mNoAnswerCall, mCallId);

                        }else {
                            mController.startRing(0);
                            mPendingClose=true;
                        }

                    }

                    // Source 11 answers the call automatically right after setup.
                    if(getArguments().getInt("source",0) ==11){
                        Log.i("nxw_door"," answer");
                        answerCall();
                    }


                }
            }
        }
    }

}
