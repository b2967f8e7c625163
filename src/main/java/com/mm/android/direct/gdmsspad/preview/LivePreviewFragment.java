/*
 * Live camera preview screen that fills a multi-cell PlayWindow and lets the user control it
 * through a bottom menu, popups, PTZ controls, orientation changes and fullscreen. A
 * LivePreviewManager owns the play logic. The fragment passes user actions to it and gets results
 * back through PreviewListener callbacks and through handleMessege, which runs on the fragment's
 * handler. Alarm-output, video-colour, encode-config and talk requests go to singleton managers,
 * which call back into this object. Sub-activities report back through onActivityResult, which
 * dispatches on request codes. onCreate runs initData before onCreateView builds the views,
 * because initViews reads isPushMode, linkChannels and the screen size that initData sets.
 * releaseResources in onDestroy detaches the manager, window, talk and encode listeners before it
 * stops playback.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.DeviceTalkActivity;
import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.FavoritePopup;
import com.mm.android.direct.gdmsspad.GuidePreferences;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.list.ChannelDataProvider;
import com.mm.android.direct.gdmsspad.list.ListViewWidget;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.task.LoadFileTask;
import com.mm.android.direct.gdmsspad.localSetting.SettingsStore;
import com.mm.android.direct.gdmsspad.utility.ErrorMessages;
import com.mm.android.direct.gdmsspad.widget.contrast.Contrast;
import com.mm.android.direct.gdmsspad.widget.rudder.CloudFunPan;
import com.mm.android.direct.gdmsspad.widget.rudder.Rudder;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.alarm.AlarmCallback;
import com.mm.buss.alarm.AlarmOutManager;
import com.mm.buss.color.ColorCallback;
import com.mm.buss.color.ColorSettingCallback;
import com.mm.buss.color.VideoColorManager;
import com.mm.buss.encode.EncodeConfigManager;
import com.mm.buss.preview.BasePreviewManager.FunctionType;
import com.mm.buss.preview.BasePreviewManager.PlayState;
import com.mm.buss.preview.LivePreviewManager;
import com.mm.buss.preview.PreviewListener;
import com.mm.buss.push.PushService;
import com.mm.buss.talk.ErrorInfo;
import com.mm.buss.talk.UploadTaskManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.data.AlarmChannel;
import com.mm.data.AppManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.ClockSync;
import com.mm.data.ConfigNameManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteChannel;
import com.mm.data.FavoriteStore;
import com.mm.logic.utility.FileUtils;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.logic.utility.UIUtility;
import com.mm.encode.EncodeConfig;
import com.mm.encode.ImageEncodeConfig;
import com.mm.params.TalkRequest;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.mm.uc.WindowPolicy;
import com.mm.widgets.pagetips.PageTips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * The fragment implements all of these listener interfaces itself, so one object receives the
 * window, manager, talk, alarm, colour and encode callbacks. They all read and write the same
 * fields, such as selectedIndex, videoColor and the menu button states.
 */
public class LivePreviewFragment extends BasePlayerFragment implements View.OnClickListener, Contrast.OnResetListener,
        Contrast.OnSeekChangeListener, UploadTaskManager.Listener, AlarmCallback.Listener, ColorCallback.Listener,
        ColorSettingCallback.Listener, EncodeConfigManager.ConfigListener, PreviewListener, BaseFragment.onKeyDownLister {
    /**
     * initData sets this and releaseResources clears it, so it is non-null only between creation
     * and destruction of a live fragment. Any outside reader must expect null.
     */
    public static LivePreviewFragment instance = null;
    /**
     * Resolved once when the class loads from the storage path. thumbPath is a dot-prefixed
     * subfolder under it, and initData hands it to the manager as the snapshot prefix.
     */
    private static final String snapshotPath = FileUtils.getStoragePath() + "/snapshot/";
    private static final String thumbPath = snapshotPath + ".chnthumb/";
    // requestCode
    private final int SINGLE_PICK_REQUEST = 100;
    /**
     * Used by showFavoriteDialog. Its result may carry a view name that is saved as the current
     * page.
     */
    private final int FAVORITE_REQUEST = 103;
    /**
     * Used when StreamCustomActivity is started from onEncodeConfigResult. Its result only
     * unselects the stream menu button.
     */
    private final int STREAM_REQUEST = 102;
    /**
     * Used by openTalk. A RESULT_OK return starts or switches a talk session after the audio
     * permission check.
     */
    private final int TALK_REQUEST = 112;
    /**
     * Used when AlarmOutActivity is started from onAlarmOutResult. Its result clears the alarm
     * button selection.
     */
    private final int ALARM_REQUEST = 119;
    /**
     * Used when the add-device screen is opened from the channel list. A result code of 110 opens
     * the returned channel ids.
     */
    private final int ADDDEIVCE_REQUEST = 109;

    /**
     * updatePageTips overwrites this with a 1-based page number. onPageChange briefly stores the
     * play window's 0-based page here before that call replaces it.
     */
    private int currentPage = 0;
    private int pageCount = 1;
    private int pageCellNumber = 0;

    /**
     * Blocks onControlClick from opening the device list a second time while one pick is
     * outstanding. onActivityResult clears it for any SINGLE_PICK_REQUEST result, whatever the
     * result code.
     */
    private boolean singleOpenPending = false;

    // push
    private String pushMsg = null;
    /**
     * Value for non-push mode. handlePushArgs resets it to 4 outside push mode and uses 2 when a
     * push bundle lacks the key.
     */
    private int pushType = 4;
    /**
     * Read from the settings in initData and passed unchanged to every snapshot call.
     */
    private int captureMode = 0;

    /**
     * Default replaced by the stored PTZ setting in initData. It is cast to a byte in every PTZ
     * command, so settings above 127 would wrap.
     */
    private int ptzSpeed = 5;
    /**
     * The value handed to toggleInstantPlayback. initData maps setting index n from 0 to 11 onto 5
     * × (n + 1), so index 3 gives 20, and any other index gives 15.
     */
    private int realtimeInterval = 15;
    /**
     * AutoHideThread increments this once per second. startAutoHide, resetAutoHide and
     * cancelAutoHide set it back to zero, and the menu hides when it reaches 3.
     */
    private int idleSeconds = 0;
    private AutoHideThread autoHideThread = null;
    /**
     * The direction of the continuous PTZ move in progress. The rudder listener sends a stop for
     * it before it starts a new direction, and resets it to Unkown_Value on release.
     */
    private IWindowListener.Direction ptzDirection = IWindowListener.Direction.Unkown_Value;
    /**
     * Derived in readScreenSize as width <= height, then overridden by onConfigurationChanged from
     * the reported orientation.
     */
    private boolean portrait = true;
    private boolean ptzCloudShown = false;
    private boolean fullscreen = false;
    /**
     * Set when a favourite dialog or talk activity is launched so a second tap cannot stack
     * another one. onActivityResult clears it first, for every request code.
     */
    private boolean activityPending = false;
    /**
     * Loop condition of AutoHideThread. Clearing it makes the thread exit after its current
     * one-second sleep.
     */
    private boolean timerRunning = false;
    /**
     * The first onStart only flips this flag. Later onStart calls replay the current page.
     */
    private boolean firstStart = true;
    /**
     * Set when the audio button had to stop a talk session first. onStopTalkResult then switches
     * audio on for the selected window and clears the flag.
     */
    private boolean audioResumePending = false;
    /**
     * Cleared by notifyStart under lock and never set back in this class, so message 39 reaches
     * the activity at most once per fragment instance.
     */
    private Boolean notified = true;
    private Object lock = new Object();

    /**
     * These views are filled from the given ids by the InjectView annotation. The matching click
     * handlers further down are bound through InjectClickListener.
     */
    @InjectView(id = R.id.livepreview_closeall_btn, softKey = "livepreview_softkey_closeall_n")
    private ImageView mMemorySwitch;
    @InjectView(id = R.id.livepreview_alarmout_btn, softKey = "livepreview_softkey_alarmout_n")
    private ImageView mMenuAlarm;
    @InjectView(id = R.id.livepreview_ptz_btn, softKey = "livepreview_softkey_ptz_n")
    private ImageView mMenuCloud;
    @InjectView(id = R.id.livepreview_imageadjustment_btn, softKey = "livepreview_softkey_imageadjustment_n")
    private ImageView mMenuColor;
    @InjectView(id = R.id.livepreview_favorite_btn, softKey = "livepreview_softkey_favorite_n")
    private ImageView mMenuFavorite;
    @InjectView(id = R.id.livepreview_fish_btn, softKey = "livepreview_softkey_fisheye_n")
    private ImageView mMenuFish;
    @InjectView(id = R.id.livepreview_realtime_btn, softKey = "livepreview_softkey_realtimefive_n")
    private ImageView mMenuRealTime;
    @InjectView(id = R.id.livepreview_record_btn, softKey = "livepreview_softkey_record_n")
    private ImageView mMenuRecord;
    @InjectView(id = R.id.livepreview_snapshot_btn, softKey = "livepreview_softkey_snapshot_n")
    private ImageView mMenuSnap;
    @InjectView(id = R.id.livepreview_audio_btn, softKey = "livepreview_softkey_audiooff_n")
    private ImageView mMenuSound;
    @InjectView(id = R.id.livepreview_split_btn, softKey = "livepreview_softkey_foursplit_n")
    private ImageView mMenuSplit;
    @InjectView(id = R.id.livepreview_encoding_btn, softKey = "livepreview_softkey_encoding_n")
    private ImageView mMenuStream;
    @InjectView(id = R.id.livepreview_talk_btn, softKey = "livepreview_softkey_talkoff_n")
    private ImageView mMenuTalk;
    /**
     * Its selected state tracks whether the selected window is playing. It is set from the
     * select-change callback, from the play-success message and from onCloseAll.
     */
    @InjectView(id = R.id.livepreview_play_btn)
    private View mHomeStart;

    /**
     * Set only from the arguments in handlePushArgs. It changes the window count, the layout,
     * which menu items are shown, whether a back-key listener is set, and how long press and
     * double click behave.
     */
    private boolean isPushMode = false;
    private Activity activity;
    /* common view */
    private RelativeLayout titleLayout;
    private TextView titleView;
    private RelativeLayout windowParent;
    private PlayWindow playWindow;
    private LivePreviewManager playManager;
    /** The selected window, as the play window last reported it. */
    private int selectedIndex;
    private PageTips pageTips;
    private View dividerLayout;

    /**
     * Created once in initBottomMenu and reused for every show. dismissPopups closes all of these
     * except deletePopup, which the drag callbacks manage.
     */
    private PopupWindow splitPopup;
    private PopupWindow streamPopup;
    private PopupWindow favoritePopup;
    private PopupWindow colorPopup;
    private PopupWindow deletePopup;
    private ImageView fourSplitBtn;
    private ImageView sixSplitBtn;
    private ImageView nineSplitBtn;
    private ImageView sixteenSplitBtn;
    /**
     * hdBtn and sdBtn act as a radio pair. Every path that selects one first unselects both, so
     * they mirror the selected camera's stream type: 2 for HD, 3 otherwise.
     */
    private ImageView hdBtn;
    private ImageView sdBtn;

    private View ptzLayout;
    private ImageView fullscreenBtn;
    private View listLayout;
    private ListViewWidget channelListWidget;
    private Contrast contrast;
    private Rudder rudder;
    private CloudFunPan cloudFunPan;
    private RelativeLayout portraitCloudLayout;
    private LinearLayout bottomMenuLayout;
    private View rootLayout;
    private HorizontalScrollView scrollLayout;

    // size
    private int screenWidth;
    private int screenHeight;
    /**
     * They may hold ViewGroup.LayoutParams.MATCH_PARENT instead of a pixel size, which
     * computeLayoutSize uses for landscape outside fullscreen.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int realtimeIconRes;

    // animations
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private Animation menuSlideLeftAnim;
    private Animation menuSlideRightAnim;
    private FavoritePopup favoriteWidget;
    private GuidePreferences guidePrefs;
    /**
     * The colour config last fetched for the selected channel. onSeekChange and onReset edit its
     * first entry in place and send the whole object back, so the fetch must complete before the
     * sliders have any effect.
     */
    private AV_CFG_ChannelVideoColor videoColor;

    // --- temp vars
    private int pendingStreamType = -1;
    /**
     * Channel numbers delivered with a push. When non-empty, the window starts with four cells,
     * the channels open together, and updatePageTips and applyWindowSplit switch to linkage
     * behaviour.
     */
    private int[] linkChannels;
    /**
     * Set just before the FAQ screen opens, so the next onStart skips replaying the page. The FAQ
     * branch of onActivityResult replays the page's cells instead.
     */
    private boolean faqOpened;

    /**
     * 根据横竖屏状态，调整播放窗口的布局。
     */
    private void updateWindowLayout() {
        // Recomputes the size first because computeLayoutSize reads fullscreen, portrait and the
        // screen size. In landscape no rule is added, so the window takes the computed size at the
        // parent's top-left.
        computeLayoutSize();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        if (portrait)
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        playWindow.setLayoutParams(params);
        playWindow.requestLayout();
    }

    /**
     * Closes only the four menu popups. onStop closes favoriteWidget separately, and deletePopup
     * follows the drag gesture.
     */
    private void dismissPopups() {
        dismissPopup(splitPopup);
        dismissPopup(favoritePopup);
        dismissPopup(streamPopup);
        dismissPopup(colorPopup);
    }

    /**
     * Restarts one cell on a different stream type. An empty cell, or a click on the type already
     * in use (for example SD, 3, while the camera is on 3), returns before any button changes.
     * Otherwise the favourite view entry is updated so a saved view keeps the type, and the
     * multi-window stream policy is resynced.
     */
    private void switchStream(int windowIndex, int streamType, View currentBtn) {
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
        // 如果码流类型没有变化，则跳过
        if (camera == null || camera.getStreamType() == streamType)
            return;
        // Both buttons are cleared and then the clicked view selected, so only the new type shows
        // as chosen.
        hdBtn.setSelected(false);
        sdBtn.setSelected(false);
        currentBtn.setSelected(true);
        // 修改码流类型，并重新播放视频
        camera.setStreamType(streamType);
        // The cell is stopped, bound again to the same camera object and started asynchronously,
        // so the new play session runs with the changed stream type.
        playWindow.stop(windowIndex);
        playWindow.addCamera(windowIndex, camera);
        playWindow.playAsync(windowIndex);
        // 更新已打开视频列表中对应的数据
        if (playManager.isViewMode()) {
            FavoriteChannel channel = playManager.findViewCamera(windowIndex);
            if (channel != null)
                channel.setStreamType(streamType);
        }
        // 同步多屏视频码流策略
        playManager.syncStreamPolicy(false);
    }

    /**
     * Reads the push flag from the fragment arguments. A push bundle supplies the "::"-separated
     * message, the linked channel numbers and the push type. In either mode the manager is told
     * through setSharingParams whether this is push mode.
     */
    private void handlePushArgs(Bundle bundle) {
        isPushMode = bundle.getBoolean("isPushEvent", false);
        if (isPushMode) {
            pushMsg = bundle.getString("msg");
            linkChannels = bundle.getIntArray("linkChannelNums");
            // 获取推送消息类型
            pushType = bundle.getInt("pushType", 2);
            LogHelper.d("pushType", "pushType:" + pushType, null);
            // 启动推送模式，显示对应的推送视频
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePushPlay();
                }
            });
        } else {
            pushType = 4;
        }
        playManager.setSharingParams(isPushMode, false, null, null);
    }

    /**
     * Order matters. initWindow binds the play window to the manager before the other parts use
     * it, and layoutControls runs last because it positions the rudder, cloud panel, PTZ button
     * and page tips created by the earlier steps. In push mode initTitle is skipped, so
     * titleLayout stays null there.
     */
    private void initViews(View view) {
        // Initialize live preview title
        if (!isPushMode)
            initTitle();
        // Initialize camera window and other controls
        initWindow(view);
        // Initialize rudder and cloud.
        initPtzViews(view);
        // Initialize bottom menu.
        initBottomMenu(view);
        // Initialize channel list panel.
        initChannelList(view);
        // Initialize page tips, the page number indicator.
        initPageTips(view);
        // Layout the controls.
        layoutControls();
    }

    /**
     * Accepts a null popup or one that is not showing, so callers can dismiss unconditionally.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    /**
     * Maps the direction to a fixed PTZ command code for the selected window. Straight moves send
     * 0 as the first speed byte and ptzSpeed as the second, while diagonals send ptzSpeed in both.
     * A stop uses the same code with stop set, and Unkown_Value falls to the default case, so
     * stopping when no move is active sends nothing.
     */
    private void sendPtzCommand(IWindowListener.Direction direction, boolean stop) {
        switch (direction) {
            case Left: {
                playManager.ptzControl(selectedIndex, 2, (byte) 0, (byte) ptzSpeed, stop);
                break;
            }
            case Right: {
                playManager.ptzControl(selectedIndex, 3, (byte) 0, (byte) ptzSpeed, stop);
                break;
            }
            case Up: {
                playManager.ptzControl(selectedIndex, 0, (byte) 0, (byte) ptzSpeed, stop);
                break;
            }
            case Down: {
                playManager.ptzControl(selectedIndex, 1, (byte) 0, (byte) ptzSpeed, stop);
                break;
            }
            case Left_up: {
                playManager.ptzControl(selectedIndex, 32, (byte) ptzSpeed, (byte) ptzSpeed, stop);
                break;
            }
            case Left_down: {
                playManager.ptzControl(selectedIndex, 34, (byte) ptzSpeed, (byte) ptzSpeed, stop);
                break;
            }
            case Right_up: {
                playManager.ptzControl(selectedIndex, 33, (byte) ptzSpeed, (byte) ptzSpeed, stop);
                break;
            }
            case Right_down: {
                playManager.ptzControl(selectedIndex, 35, (byte) ptzSpeed, (byte) ptzSpeed, stop);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Passes the ids already playing so the device list can mark them. The pick returns through
     * SINGLE_PICK_REQUEST and is opened in the selected window.
     */
    private void openDeviceList(final String type) {
        ArrayList<Integer> opensDevices = playManager.getAllCameraIds();
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putIntegerArrayListExtra("openChannels", opensDevices);
        intent.setClass(activity, DeviceListActivity.class);
        startActivityForResult(intent, SINGLE_PICK_REQUEST);
    }

    /**
     * A missing or empty "channelIds" list is ignored. The start is posted to the handler, and
     * this path serves both the initial arguments and the add-device result.
     */
    private void handleChannelIds(Bundle bundle) {
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("channelIds");
        if (channelIds == null || channelIds.isEmpty())
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 打开传入的通道
                playManager.startMultiPreview(channelIds);
            }
        });
    }

    private void initPtzViews(View view) {
        rudder = (Rudder) view.findViewById(R.id.rudder);
        // The rudder reports a direction each time it changes, and Unkown_Value on release.
        // Release stops the active move. A new direction stops the old move and then starts the
        // new one, for example Up then Right_up sends stop-Up followed by start-Right_up. A
        // repeated report of the same direction sends nothing.
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onDirectionChanged(int dura, IWindowListener.Direction direction) {
                if (direction == IWindowListener.Direction.Unkown_Value) {
                    sendPtzCommand(ptzDirection, true);
                    ptzDirection = IWindowListener.Direction.Unkown_Value;
                } else {
                    if (direction != ptzDirection) {
                        // The window is told about the new direction before the commands go out,
                        // for any on-window PTZ indicator.
                        playWindow.notifyPTZEvent(selectedIndex, direction);
                        sendPtzCommand(ptzDirection, true);
                        ptzDirection = direction;
                        sendPtzCommand(direction, false);
                    }
                }
            }
        });
        cloudFunPan = (CloudFunPan) view.findViewById(R.id.cloud_fun_layout);
        cloudFunPan.setOnPTZControlClickListener(new CloudFunPan.OnPtzControlClickListener() {
            @Override
            public void onPtzValueClick(int value) {
                // Sends the clicked value as the second speed byte of fixed command 10, with no
                // stop afterwards.
                playManager.ptzControl(selectedIndex, 10, (byte) 0, (byte) value, false);
            }

            /**
             * 变倍、聚焦、光圈控制的回调。
             */
            @Override
            public void onPtzControl(CloudFunPan.PtzCommand command) {
                // Starts at 4, which is what any command without its own case below sends. The
                // asynchronous call takes no stop flag, unlike rudder moves.
                int ptzCommand = 4;
                switch (command) {
                    case ZOOM_DECREASE: {
                        ptzCommand = 5;
                        break;
                    }
                    case FOCUS_INCREASE: {
                        ptzCommand = 6;
                        break;
                    }
                    case FOCUS_DECREASE: {
                        ptzCommand = 7;
                        break;
                    }
                    case APERTURE_INCREASE: {
                        ptzCommand = 8;
                        break;
                    }
                    case APRETURE_DECREASE: {
                        ptzCommand = 9;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                playManager.ptzControlAsync(selectedIndex, ptzCommand, (byte) 0, (byte) ptzSpeed);
            }
        });
    }

    /**
     * In playback, only the window that is both the manager's saved playback window and the
     * selected one gets the realtime button enabled and selected, with stream, alarm, colour and
     * fisheye disabled. Every other window gets the reverse. In live mode everything except
     * realtime is re-enabled, and realtime keeps its previous enabled state while fisheye is on.
     */
    private void updateMenuState(boolean isPlayback, int winIndex) {
        if (isPlayback) {
            if (playManager.getSavedWindowIndex() == winIndex && selectedIndex == winIndex) {
                mMenuRealTime.setSelected(true);
                UIUtility.setViewEnabled(mMenuRealTime, true);
                UIUtility.setViewEnabled(mMenuStream, false);
                UIUtility.setViewEnabled(mMenuAlarm, false);
                UIUtility.setViewEnabled(mMenuColor, false);
                UIUtility.setViewEnabled(mMenuFish, false);
            } else {
                mMenuRealTime.setSelected(false);
                UIUtility.setViewEnabled(mMenuRealTime, false);
                UIUtility.setViewEnabled(mMenuStream, true);
                UIUtility.setViewEnabled(mMenuAlarm, true);
                UIUtility.setViewEnabled(mMenuColor, true);
                UIUtility.setViewEnabled(mMenuFish, true);
            }
        } else {
            mMenuRealTime.setSelected(false);
            if (!playManager.isFishEye())
                UIUtility.setViewEnabled(mMenuRealTime, true);
            UIUtility.setViewEnabled(mMenuStream, true);
            UIUtility.setViewEnabled(mMenuAlarm, true);
            UIUtility.setViewEnabled(mMenuColor, true);
            UIUtility.setViewEnabled(mMenuFish, true);
        }
    }

    /**
     * Fills the tips from the play window's current page state as soon as they are found.
     */
    private void initPageTips(View view) {
        pageTips = (PageTips) view.findViewById(R.id.preview_pageTips);
        pageTips.setMaxConntInDrawType(1);
        updatePageTips(false);
    }

    /**
     * Clicks on the list go to onClick. A tap on the surrounding layer closes the list, and the
     * add-device entry closes it before starting the add-device screen.
     */
    private void initChannelList(View view) {
        listLayout = view.findViewById(R.id.listview_layout);
        channelListWidget = (ListViewWidget) view.findViewById(R.id.listview);
        channelListWidget.setType("CCTV");
        channelListWidget.setOnAddDeviceListener(new ListViewWidget.OnAddDeviceListener() {
            @Override
            public void onAddDevice() {
                hideChannelList();
                // 进入添加设备页面
                Intent intent = new Intent();
                intent.setClass(activity, AddDeviceActivity.class);
                startActivityForResult(intent, ADDDEIVCE_REQUEST);
            }
        });
        channelListWidget.setOnClickListener(this);
        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChannelList();
            }
        });
    }

    private void setHomeStartSelected(boolean select) {
        mHomeStart.setSelected(select);
    }

    /**
     * The popup is closed first. The split change then goes through the manager, and the icon and
     * page tips are refreshed afterwards so they read the new page count.
     */
    private void setSplit(int mode) {
        dismissPopup(splitPopup);
        playManager.changeSplitNumber(mode);
        updateSplitIcon(mode);
        updatePageTips(false);
    }

    /**
     * Builds all menu popups once. The memory switch icon shows "open all" when FavoriteStore
     * holds entries of type 2 and "close all" otherwise. In push mode seven button groups are
     * hidden.
     */
    private void initBottomMenu(View view) {
        bottomMenuLayout = (LinearLayout) view.findViewById(R.id.preview_bottom_menu_layout);
        scrollLayout = (HorizontalScrollView) bottomMenuLayout.findViewById(R.id.hscroll_layout);
        initSplitPopup(view);
        initStreamPopup(view);
        initFavoritePopup(view);
        initColorPopup(view);
        initDeletePopup();

        mMenuRealTime.setImageResource(realtimeIconRes);
        ptzLayout = view.findViewById(R.id.livepreview_ptz_btn_ly);
        fullscreenBtn = (ImageView) view.findViewById(R.id.livepreview_fullscreen_btn);
        if (FavoriteStore.getInstance().getByType(2).size() > 0) {
            mMemorySwitch.setImageResource(R.drawable.livepreview_menu_openall);
        } else {
            mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
        }
        // 进入全屏模式
        fullscreenBtn.setOnClickListener(this);
        if (isPushMode) {
            view.findViewById(R.id.play_parent).setVisibility(View.GONE);
            view.findViewById(R.id.split_parent).setVisibility(View.GONE);
            view.findViewById(R.id.realtime_parent).setVisibility(View.GONE);
            view.findViewById(R.id.favorite_parent).setVisibility(View.GONE);
            view.findViewById(R.id.color_parent).setVisibility(View.GONE);
            view.findViewById(R.id.closeall_parent).setVisibility(View.GONE);
            view.findViewById(R.id.fullscreen_parent).setVisibility(View.GONE);
        }
        // Returning false leaves the long press unconsumed, so the normal click handling of the
        // talk button can still follow. Outside push mode the long press opens the device talk
        // screen.
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isPushMode) {
                    openTalk();
                }
                return false;
            }
        });
    }

    /**
     * With true, the page number and count come from the manager's saved views. With false they
     * come from the play window's pages. The tips are hidden for a single page.
     */
    private void updatePageTips(boolean isPlayback) {
        if (isPlayback) {
            currentPage = playManager.getViewPageIndex() + 1;
            pageCount = playManager.getViewIds().size();
        } else {
            currentPage = playWindow.getCurrentPage() + 1;
            pageCount = playWindow.getPageCount();
        }
        pageTips.setPages(pageCount, currentPage);
        if (pageCount == 1)
            pageTips.setVisibility(View.GONE);
        else
            pageTips.setVisibility(View.VISIBLE);
        // 推送多页联动模式后，重新计算页号及显示
        if (linkChannels != null && linkChannels.length > 0) {
            int maxPage = linkChannels.length / 4 + 1;
            if (maxPage > pageCount) {
                pageTips.setPages(maxPage, currentPage);
                pageTips.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Must run before the views are built. It publishes instance, creates the manager and wires it
     * to the handler, window flags and snapshot prefix, loads the settings, the sound and the
     * animations, checks for a pushed update, and finally reads the push arguments and then the
     * channel ids.
     */
    private void initData() {
        selectedIndex = 0;
        instance = this;
        activity = getActivity();

        playManager = new LivePreviewManager(activity);
        playManager.setListener(this);
        playManager.setHandler(mHandler);
        playManager.setSnapshotPrefix(thumbPath);
        guidePrefs = GuidePreferences.getInstance(activity);
        // The window pans instead of resizing when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 保持屏幕常亮
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 加载动画
        slideDownAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_top_to_bottom);
        slideUpAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.slide_bottom_to_top);
        menuSlideLeftAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.menu_slide_left);
        menuSlideRightAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                R.anim.menu_slide_right);

        // 获取屏幕大小
        readScreenSize();

        // The settings store is built over two private preference files, and the capture mode, PTZ
        // speed and instant-playback interval are read from it.
        SettingsStore settings = SettingsStore.getInstance(
                activity.getSharedPreferences("dss_config", Context.MODE_PRIVATE),
                activity.getSharedPreferences("dss_password", Context.MODE_PRIVATE));

        captureMode = settings.getCaptureMode();
        ptzSpeed = settings.getPtz();
        // Only indices 0 to 11 are mapped. Anything else falls to the default case, which matches
        // index 2 (15 and its icon).
        int value = settings.getPrePlaybackTime();
        switch (value) {
            case 0: {
                realtimeInterval = 5;
                realtimeIconRes = R.drawable.livepreview_menu_realtime5;
                break;
            }
            case 1: {
                realtimeInterval = 10;
                realtimeIconRes = R.drawable.livepreview_menu_realtime10;
                break;
            }
            case 2: {
                realtimeInterval = 15;
                realtimeIconRes = R.drawable.livepreview_menu_realtime15;
                break;
            }
            case 3: {
                realtimeInterval = 20;
                realtimeIconRes = R.drawable.livepreview_menu_realtime20;
                break;
            }
            case 4: {
                realtimeInterval = 25;
                realtimeIconRes = R.drawable.livepreview_menu_realtime25;
                break;
            }
            case 5: {
                realtimeInterval = 30;
                realtimeIconRes = R.drawable.livepreview_menu_realtime30;
                break;
            }
            case 6: {
                realtimeInterval = 35;
                realtimeIconRes = R.drawable.livepreview_menu_realtime35;
                break;
            }
            case 7: {
                realtimeInterval = 40;
                realtimeIconRes = R.drawable.livepreview_menu_realtime40;
                break;
            }
            case 8: {
                realtimeInterval = 45;
                realtimeIconRes = R.drawable.livepreview_menu_realtime45;
                break;
            }
            case 9: {
                realtimeInterval = 50;
                realtimeIconRes = R.drawable.livepreview_menu_realtime50;
                break;
            }
            case 10: {
                realtimeInterval = 55;
                realtimeIconRes = R.drawable.livepreview_menu_realtime55;
                break;
            }
            case 11: {
                realtimeInterval = 60;
                realtimeIconRes = R.drawable.livepreview_menu_realtime60;
                break;
            }
            default: {
                realtimeInterval = 15;
                realtimeIconRes = R.drawable.livepreview_menu_realtime15;
                break;
            }
        }
        // The capture sound is loaded under id 0 and the player handed to the manager, which uses
        // it for snapshots.
        ShutterSoundPlayer soundPlayer = new ShutterSoundPlayer(activity);
        soundPlayer.load(0, R.raw.capture);
        playManager.setSoundPlayer(soundPlayer);
        // 检测软件是否推送更新
        checkUpdate();

        // A fragment created without arguments skips both steps. Push arguments are handled before
        // the plain channel id list.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            handlePushArgs(bundle);
            handleChannelIds(bundle);
        }
    }

    /**
     * A split of 1 returns early and keeps the current icon. 6, 9 and 16 get their own icon, and
     * every other value, including 4, shows the four-window icon.
     */
    private void updateSplitIcon(int splitMode) {
        int resId = R.drawable.livepreview_menu_window4;
        switch (splitMode) {
            case 1: {
                // 单画面时不更新图标
                return;
            }
            case 6: {
                resId = R.drawable.livepreview_menu_window6;
                break;
            }
            case 9: {
                resId = R.drawable.livepreview_menu_window9;
                break;
            }
            case 16: {
                resId = R.drawable.livepreview_menu_window16;
                break;
            }
            default: {
                break;
            }
        }
        mMenuSplit.setImageResource(resId);
    }

    /**
     * Two choices. The channel button opens a FavoritePopup for the selected channel, and the view
     * button opens a DialogActivity to name and save the current page.
     */
    private void initFavoritePopup(View view) {
        View favoriteLayout = View.inflate(activity,
                R.layout.livepreview_choose_favorite_layout, null);
        favoritePopup = new PopupWindow(favoriteLayout, getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_favorite_width), getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_favorite_height));
        favoritePopup.setBackgroundDrawable(new BitmapDrawable());
        favoritePopup.setOutsideTouchable(true);
        favoritePopup.setFocusable(true);
        favoritePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuFavorite.setSelected(false);
                startAutoHide();
                MainActivity.getInstance().onPopupDismiss();
            }
        });
        ((ImageView) favoriteLayout.findViewById(R.id.livepreview_favchn_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChannelInfo channelInfo = playManager.getSelectedChannel();
                        if (channelInfo != null) {
                            favoriteWidget = new FavoritePopup(activity, channelInfo
                                    .getId());
                            favoriteWidget
                                    .setListener(new FavoritePopup.FavoriteDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            MainActivity.getInstance().onPopupDismiss();
                                            mMenuFavorite.setSelected(false);
                                        }
                                    });
                            int ox = portrait ? screenHeight / 2 : screenWidth / 2;
                            int oy = portrait ? screenWidth / 2 : screenHeight / 2;
                            // show reports whether the popup opened. Only then is the chooser
                            // closed and the favourite button kept selected.
                            if (favoriteWidget.show(rootLayout, ox, oy, 0, 0)) {
                                favoritePopup.dismiss();
                                // 显示弹窗，底部菜单滑出
                                MainActivity.getInstance().onPopupShow();
                                mMenuFavorite.setSelected(true);
                            }
                        }
                    }
                });
        ((ImageView) favoriteLayout.findViewById(R.id.livepreview_favview_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving a view needs at least one camera on the current page. Otherwise
                        // the tap does nothing and the chooser stays open.
                        if (playManager.hasCameraOnPage()) {
                            favoritePopup.dismiss();
                            showFavoriteDialog();
                        }
                    }
                });
    }

    /**
     * Returns half of the vertical space left after the status bar, title, given height, portrait
     * cloud panel and bottom menu, clamped at 0. For example 1280 − 50 − 100 − 600 − 300 − 100
     * gives 130, so 65. layoutControls uses it to decide where page tips fit.
     */
    private int calcPopupY(int height) {
        int y = (screenHeight - UIUtility.getStatusBarHeight(getActivity())
                - getResources().getDimensionPixelOffset(R.dimen.common_title_height) - height
                - getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height) - getResources()
                    .getDimensionPixelOffset(R.dimen.common_bottom_menu_height))
                / 2;
        if (y < 0) {
            return 0;
        }
        return y;
    }

    /**
     * The pushed-update flag is cleared whether or not the dialog is shown. A flag seen before
     * ClockSync is ready is therefore dropped without a prompt.
     */
    private void checkUpdate() {
        boolean isPushed = PushService.getInstance().hasPushUpdate(activity);
        PushService.getInstance().clearPushUpdate(activity);
        if (isPushed && ClockSync.getInstance().isReady()) {
            showUpdateDialog();
        }
    }

    /**
     * Slider changes and resets from the Contrast view come back to onSeekChange and onReset. The
     * parent view is passed to the control through setParentView.
     */
    private void initColorPopup(View view) {
        View colorLayout = View.inflate(activity,
                R.layout.livepreview_choose_color_layout, null);
        contrast = (Contrast) colorLayout.findViewById(R.id.contrast);
        contrast.setParentView(view);
        contrast.setOnSeekChangeListener(this);
        contrast.setOnResetListener(this);
        colorPopup = new PopupWindow(colorLayout, getResources()
                .getDimensionPixelOffset(R.dimen.popup_contrast_width), getResources()
                .getDimensionPixelOffset(R.dimen.popup_contrast_height));
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        colorPopup.setOutsideTouchable(true);
        colorPopup.setFocusable(true);
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuColor.setSelected(false);
                startAutoHide();
                MainActivity.getInstance().onPopupDismiss();
            }
        });
    }

    /**
     * Shown half a second later. The click listener ignores btn and opens the push fragment with
     * "isRepush" set, on the UI thread.
     */
    private void showUpdateDialog() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showConfirmAndCancelDialog(getActivity(), R.string.push_update_prompt,
                        new CommonAlertDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int btn) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isRepush", true);
                                        MainActivity.getInstance().showPushFragment(bundle);
                                    }
                                });
                            }
                        });
            }
        }, 500L);
    }

    /**
     * Each of the four buttons calls setSplit with its cell count. Closing the popup unselects the
     * split button and restarts the fullscreen auto-hide.
     */
    private void initSplitPopup(View view) {
        View splitLayout = View.inflate(activity,
                R.layout.livepreview_choose_split_layout, null);

        splitPopup = new PopupWindow(splitLayout, getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_split_width), getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_split_height));
        splitPopup.setBackgroundDrawable(new BitmapDrawable());
        splitPopup.setOutsideTouchable(true);
        splitPopup.setFocusable(true);
        splitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuSplit.setSelected(false);
                startAutoHide();
                MainActivity.getInstance().onPopupDismiss();
            }
        });

        fourSplitBtn = (ImageView) splitLayout.findViewById(R.id.livepreview_foursplit_btn);
        fourSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSplit(4);
            }
        });
        sixSplitBtn = (ImageView) splitLayout.findViewById(R.id.livepreview_sixsplit_btn);
        sixSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSplit(6);
            }
        });
        nineSplitBtn = (ImageView) splitLayout.findViewById(R.id.livepreview_ninesplit_btn);
        nineSplitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSplit(9);
            }
        });
        sixteenSplitBtn = (ImageView) splitLayout.findViewById(R.id.livepreview_sixteensplit_btn);
        sixteenSplitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSplit(16);
            }
        });
    }

    /**
     * The push message is split on "::", with field 1 as the device id and field 2 as the channel
     * number. The number is clamped to the last channel, so device 12 with 4 channels and channel
     * 5 opens channel 3. When the device has no channels, a message is sent so the handler's
     * failure branch reports it in the selected window.
     */
    private void handlePushPlay() {
        LogHelper.d("pushReaPlay", "监视推送信息：" + pushMsg, null);
        String[] pushInfos = pushMsg.split("::");
        String deviceID = pushInfos[1];
        int chnNum = Integer.parseInt(pushInfos[2]);
        List<ChannelInfo> list = ChannelManager.getInstance().getChannels(Integer.parseInt(deviceID));
        int size = list.size();
        chnNum = chnNum > size - 1 ? (size - 1) : chnNum;
        ChannelInfo channel = list.isEmpty() ? null : list.get(chnNum);
        if (channel == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("num", selectedIndex);
            bundle.putString("textName", activity.getString(R.string.push_chn_not_exist));
            // Code 103 goes to the same handleMessege branch that reports a failed play, with the
            // "channel does not exist" text as its info.
            sendMessage(mHandler, 103, bundle);
        } else {
            notifyStart();
            // For linkage, each linked number is looked up on the pushed device and missing ones
            // are skipped. The rest open together, and cells from the link count up to 3 are set
            // to NONE. With 2 links, cells 2 and 3 are cleared.
            if (linkChannels != null && linkChannels.length > 0) {
                // 向playManager中填充联动通道
                List<Integer> chnList = new ArrayList<Integer>();
                for (int index = 0; index < linkChannels.length; index++) {
                    ChannelInfo ch = ChannelManager.getInstance().getChannel(Integer.parseInt(deviceID),
                            linkChannels[index]);
                    if (ch != null)
                        chnList.add(ch.getId());
                }
                playManager.startMultiPreview(chnList);
                // 填充剩下的窗口
                for (int pos = linkChannels.length; pos < 4; pos++) {
                    playManager.setPlayState(PlayState.NONE, pos, null);
                }
            } else {
                int channelId = channel.getId();
                playManager.startCameraPreview(selectedIndex, channelId);
            }
        }
    }

    /**
     * The window is configured three ways: push with links, push without links, and the normal
     * mode. Cell 0 starts selected, and the window is handed to the manager, which drives playback
     * in it.
     */
    private void initWindow(View view) {
        rootLayout = view.findViewById(R.id.root_layout);
        dividerLayout = view.findViewById(R.id.preview_didiver_layout);
        windowParent = (RelativeLayout) view.findViewById(R.id.preview_window_parent);
        portraitCloudLayout = (RelativeLayout) view.findViewById(R.id.preview_portrait_cloud_layout);
        playWindow = (PlayWindow) view.findViewById(R.id.preview_window);
        playWindow.setToolbarHeight(getResources().getDimensionPixelOffset(R.dimen.common_window_toolbar_height));
        playWindow.setWindowPolicy(new WindowPolicy() {
            @Override
            public boolean isShowSwapWindowColor() {
                return true;
            }
        });
        if (isPushMode && linkChannels != null && linkChannels.length > 0) {
            playWindow.init(4, 4, 0);
        } else {
            if (isPushMode) {
                playWindow.init(1, 1, 0);
            } else {
                playWindow.init(16, 4, 0);
            }
        }
        playWindow.setCellSelected(0);
        playWindow.setWindowListener(this);
        playManager.setPlayWindow(playWindow);
    }

    /**
     * The full-width bar shown at the top of the play window while a cell is dragged. Its content
     * view's selected state is the drop-on-delete flag that onMoveWindowEnd reads, and dismissal
     * resets it.
     */
    private void initDeletePopup() {
        View deleteLayout = View.inflate(activity,
                R.layout.delete_window_popupwindow_layout, null);
        deletePopup = new PopupWindow(deleteLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deletePopup.getContentView().setSelected(false);
            }
        });
    }

    /**
     * The plain HD and SD buttons switch the selected cell directly (types 2 and 3). The custom
     * buttons instead fetch the encode config through changeStreamType and open the custom stream
     * screen when it arrives.
     */
    private void initStreamPopup(View view) {
        View streamLayout = View.inflate(activity,
                R.layout.livepreview_choose_stream_layout, null);
        int width = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_up_stream_height);
        streamPopup = new PopupWindow(streamLayout, width, height);
        streamPopup.setBackgroundDrawable(new BitmapDrawable());
        streamPopup.setOutsideTouchable(true);
        streamPopup.setFocusable(true);
        streamPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMenuStream.setSelected(false);
                startAutoHide();
                MainActivity.getInstance().onPopupDismiss();
            }
        });
        hdBtn = (ImageView) streamLayout.findViewById(R.id.livepreview_HD_btn);
        hdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStream(selectedIndex, 2, v);
            }
        });
        streamLayout.findViewById(R.id.livepreview_HD_custom_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeStreamType(2);
                    }
                });
        sdBtn = (ImageView) streamLayout.findViewById(R.id.livepreview_SD_btn);
        sdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStream(selectedIndex, 3, v);
            }
        });
        streamLayout.findViewById(R.id.livepreview_SD_custom_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeStreamType(3);
                    }
                });
    }

    /**
     * 播放过程中的对比度、亮度、饱和度等等数据的实现。
     */
    @Override
    public void onSeekChange(int progressType, SeekBar seek) {
        // Works only while the selected window plays and a colour config has been fetched.
        // progressType 1 to 4 sets brightness, contrast, hue and saturation, and any other type
        // resends the config unchanged. The reply arrives in onSetVideoColorResult, which hides
        // the progress dialog.
        if (!playManager.isSelectedPlaying() || videoColor == null)
            return;
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // Edits the fetched object in place, so later slider moves and resets build on the values
        // already sent.
        AV_CFG_VideoColor stuColor = videoColor.stuColor[0];
        int currentValue = seek.getProgress();
        switch (progressType) {
            case 1: {
                stuColor.nBrightness = currentValue;
                break;
            }
            case 2: {
                stuColor.nContrast = currentValue;
                break;
            }
            case 3: {
                stuColor.nHue = currentValue;
                break;
            }
            case 4: {
                stuColor.nSaturation = currentValue;
                break;
            }
            default: {
                break;
            }
        }
        // The target is the window the play window reports as selected now, and the device is
        // looked up for that window.
        int windowIndex = playWindow.getSelectedWindowIndex();
        int channel = ((DirectBaseCamera) playWindow.getCamera(windowIndex)).channel;
        VideoColorManager.getInstance().setVideoColor(playManager.getWindowDevice(windowIndex).getId(), channel, videoColor, this);
    }

    /**
     * Copies the four stored values into the sliders. Nothing happens before a config has been
     * fetched.
     */
    private void applyVideoColor() {
        if (videoColor != null) {
            AV_CFG_VideoColor stuColor = videoColor.stuColor[0];
            contrast.setValues(stuColor.nBrightness, stuColor.nContrast, stuColor.nHue,
                    stuColor.nSaturation);
        }
    }

    /**
     * Ignored while another sub-activity is pending. The dialog's result is handled under
     * FAVORITE_REQUEST.
     */
    private void showFavoriteDialog() {
        if (activityPending)
            return;
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setClass(activity, DialogActivity.class);
        startActivityForResult(intent, FAVORITE_REQUEST);
        mMenuFavorite.setSelected(true);
        activityPending = true;
    }

    /**
     * Uses the hosting activity's title bar, not a view of this fragment. The right button toggles
     * the channel list, and the help button is created hidden.
     */
    private void initTitle() {
        titleLayout = (RelativeLayout) activity.findViewById(R.id.title_layout);
        titleView = (TextView) titleLayout.findViewById(R.id.title_center);
        titleView.setText(R.string.fun_preview);
        ImageView rightList = (ImageView) titleLayout.findViewById(R.id.title_right);
        rightList.setImageResource(R.drawable.common_title_list);
        rightList.setVisibility(View.VISIBLE);
        rightList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().hideMenu();
                if (listLayout.getVisibility() == View.VISIBLE) {
                    hideChannelList();
                } else {
                    // 显示列表
                    MainActivity.getInstance().hideMenu();
                    playWindow.getAllCameras();
                    ArrayList<Integer> channels = new ArrayList<Integer>();
                    // The list marks channels already open. In view mode that means the channels
                    // on every saved page, otherwise the manager's list of playing camera ids.
                    if (playManager.isViewMode()) {
                        // 返回收藏的已打开通道列表
                        Iterator<List<FavoriteChannel>> j = playManager.getViewCameras().iterator();
                        while (j.hasNext()) {
                            List<FavoriteChannel> page = j.next();
                            for (FavoriteChannel fav : page) {
                                channels.add(fav.getChannelId());
                            }
                        }
                    } else {
                        // 返回播放列表
                        channels = playManager.getAllCameraIds();
                    }
                    listLayout.setClickable(true);
                    listLayout.startAnimation(menuSlideRightAnim);
                    listLayout.setVisibility(View.VISIBLE);
                    listLayout.bringToFront();
                    channelListWidget.setSelectedChannels(channels);
                }
            }
        });

        ImageView helpBtn = (ImageView) titleLayout
                .findViewById(R.id.title_right_ex);
        helpBtn.setImageResource(R.drawable.common_title_help);
        helpBtn.setVisibility(View.GONE);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().hideMenu();
                hideChannelList();
            }
        });
    }

    /**
     * The check and clear happen together under lock, so message 39 is sent to the activity at
     * most once, and only when guide preferences were loaded.
     */
    private void notifyStart() {
        synchronized (lock) {
            if (guidePrefs != null && notified) {
                notified = false;
                sendToActivity(39, null, 0);
            }
        }
    }

    /**
     * Sends an empty TalkRequest to stop, and only while the manager reports a talk. The outcome
     * arrives in onStopTalkResult.
     */
    private void stopTalkSession() {
        if (playManager.isTalking()) {
            TalkRequest request = new TalkRequest();
            UploadTaskManager.getInstance().stopTalk(request);
        }
    }

    @InjectClickListener(id = R.id.livepreview_alarmout_btn)
    private void onAlarmOutClick(View v) {
        // Skipped while the activity is finishing or the selected window is not playing. The alarm
        // outputs of the selected device come back in onAlarmOutResult.
        if (playManager != null && !activity.isFinishing()) {
            int selectedWin = selectedIndex;
            if (!playManager.isWindowPlaying(selectedWin))
                return;
            showProgressDialog(getString(R.string.common_msg_wait), false);
            DeviceInfo info = playManager.getSelectedDevice();
            AlarmOutManager.getInstance().getAlarmOut(info, this);
        }
    }

    @InjectClickListener(id = R.id.livepreview_audio_btn)
    private void onAudioClick(View v) {
        // 判断当前是否处于对讲状态
        if (playManager.isTalking()) {
            // Audio cannot simply be toggled during a talk. The talk is stopped and the flag makes
            // onStopTalkResult switch audio on once the stop succeeds.
            stopTalkSession();
            audioResumePending = true;
        } else {
            // 没有对讲，则可以开关选中设备的音频
            playManager.switchAudio(playWindow.getSelectedWindowIndex());
        }
    }

    @InjectClickListener(id = R.id.livepreview_imageadjustment_btn)
    private void onColorClick(View v) {
        // Requires the selected window to be playing. The popup opens at once with the old slider
        // values, and onGetVideoColorResult fills in the fetched ones or closes the popup on
        // failure.
        if (playManager != null && !activity.isFinishing()) {
            int selectedWin = selectedIndex;
            if (!playManager.isWindowPlaying(selectedWin))
                return;
            cancelAutoHide();
            showProgressDialog(getString(R.string.common_msg_wait), false);
            DirectRTCamera camera = (DirectRTCamera) playWindow.getCamera(playWindow.getSelectedWindowIndex());
            DeviceInfo info = playManager.getSelectedDevice();
            VideoColorManager.getInstance().getVideoColor(info, camera.getChannel(), this);
            // Half the popup width to the left centres it on the button, and −4 lifts it four
            // pixels above the menu bar.
            showPopupAbove(colorPopup, v, bottomMenuLayout, -colorPopup.getWidth() / 2, -4);
        }
    }

    @InjectClickListener(id = R.id.livepreview_favorite_btn)
    private void onFavoriteClick(View v) {
        // Needs a camera on the current page. The auto-hide timer is stopped while the popup is
        // open.
        if (playManager.hasCameraOnPage()) {
            showPopupAbove(favoritePopup, v, bottomMenuLayout, -favoritePopup.getWidth() / 2, -4);
            cancelAutoHide();
        }
    }

    @InjectClickListener(id = R.id.livepreview_fish_btn)
    private void onFishEyeClick(View v) {
        boolean isFish = playManager.isFishEye();
        // Toggles fisheye through the manager. Before entering it, the PTZ panel is hidden.
        if (isFish) {
            playManager.exitFishEye(true);
        } else {
            hideCloudPan();
            playManager.openFishEye();
        }
    }

    @InjectClickListener(id = R.id.livepreview_closeall_btn)
    private void onMemorySwitchClick(View v) {
        playManager.refresh();
    }

    @InjectClickListener(id = R.id.livepreview_ptz_btn)
    private void onPTZClick(final View v) {
        // A second tap hides the panel. Otherwise PTZ support is queried on a new thread while the
        // selected window plays, and the result is posted back to the handler. Every result other
        // than 105 and 104 exits fisheye and shows the rudder and cloud panel.
        if (ptzCloudShown) {
            hideCloudPan();
        } else {
            if (playManager.isSelectedPlaying()) {
                showProgressDialog(getActivity().getResources().getString(
                        R.string.common_msg_get_cfg), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 105: 获取失败， 104: 无权限。
                        final int result = playManager.queryPtzSupport();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hindProgressDialog();
                                if (result == 105) {
                                    // The failure text comes from the SDK's last-error code.
                                    showToast(ErrorMessages.getErrorText(
                                            INetSDK.GetLastError(), getActivity()));
                                } else if (result == 104) {
                                    showToast(R.string.common_msg_no_permission);
                                } else {
                                    playManager.exitFishEye(true);
                                    ptzCloudShown = true;
                                    v.setSelected(true);
                                    rudder.setVisibility(View.VISIBLE);
                                    rudder.bringToFront();
                                    cloudFunPan.setVisibility(View.VISIBLE);
                                    cloudFunPan.bringToFront();
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @InjectClickListener(id = R.id.livepreview_realtime_btn)
    private void onRealTimeClick(View v) {
        // Does nothing while the manager is in playback. Otherwise it toggles instant playback of
        // the selected playing window with the configured interval.
        if (playManager.isPlayback())
            return;
        if (playManager.isSelectedPlaying()) {
            playManager.toggleInstantPlayback(realtimeInterval);
        }
    }

    @InjectClickListener(id = R.id.livepreview_record_btn)
    private void onRecordClick(View v) {
        playManager.switchRecord();
    }

    @InjectClickListener(id = R.id.livepreview_snapshot_btn)
    private void onSnapClick(View v) {
        // Uses the tracked selected window and the configured capture mode. The outcome arrives in
        // onSnapshotResult.
        playManager.snapshot(captureMode, selectedIndex);
    }

    @InjectClickListener(id = R.id.livepreview_split_btn)
    private void onSplitClick(View v) {
        // Splitting is disabled while a saved view is shown.
        if (playManager.isViewMode())
            return;
        cancelAutoHide();
        showPopupAbove(splitPopup, mMenuSplit, bottomMenuLayout, -splitPopup.getWidth() / 2, -4);
    }

    @InjectClickListener(id = R.id.livepreview_play_btn)
    private void onStartOrStopClick(View v) {
        // A tap on an empty cell is ignored. The button's selected state is flipped in both
        // branches rather than set, so it relies on already matching the play state.
        if (!playWindow.isCameraExist(playWindow.getSelectedWindowIndex())) {
            return;
        }
        if (playManager.isSelectedPlaying()) {
            // Stopping also leaves fisheye and hides the PTZ panel, since both need a playing
            // window.
            playManager.stopPlay(playWindow.getSelectedWindowIndex(), "");
            v.setSelected(!v.isSelected());
            playManager.exitFishEye(false);
            hideCloudPan();
        } else {
            // A cell still showing its wait indicator is already starting, so no second start is
            // issued.
            if (playWindow.getWindow(playWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
                return;
            }
            playWindow.playAsync(playWindow.getSelectedWindowIndex());
            v.setSelected(!v.isSelected());
        }
    }

    @InjectClickListener(id = R.id.livepreview_encoding_btn)
    private void onStreamSwitchClick(View v) {
        // Opens only for a camera that is playing. The current type preselects HD for 2 and SD for
        // any other value.
        DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(selectedIndex);
        if (camera == null)
            return;
        if (!playManager.isSelectedPlaying())
            return;
        hdBtn.setSelected(false);
        sdBtn.setSelected(false);
        // 标记当前码流对应的按钮
        if (camera.getStreamType() == 2) {
            hdBtn.setSelected(true);
        } else {
            sdBtn.setSelected(true);
        }
        cancelAutoHide();
        showPopupAbove(streamPopup, mMenuStream, bottomMenuLayout, -streamPopup.getWidth() / 2, -4);
    }

    @InjectClickListener(id = R.id.livepreview_talk_btn)
    private void onTalkClick(final View v) {
        // Only onGuarantee does anything; the other three are left empty.
        HiPermission.create(getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onDeny(String permission, int requestCode) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onGuarantee(String permission, int requestCode) {
                // Stops an active talk, or starts one on the selected window when it is playing.
                // Both outcomes come back through the talk result callbacks, which hide the
                // progress dialog.
                int selectedWin = playWindow.getSelectedWindowIndex();
                // 根据是否已经开始对讲设置按钮状态
                if (playManager.isTalking()) {
                    // 已经开始对讲，关闭对讲
                    showProgressDialog(R.string.common_msg_wait, false);
                    playManager.stopTalk(false);
                } else if (playManager.isSelectedPlaying()) {
                    // 未开始对讲，但当前活动窗口正在播放视频，允许启动对讲
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    playManager.startTalk(selectedWin);
                }
            }
        });
    }

    /**
     * A square display counts as portrait because the comparison uses <=.
     */
    private void readScreenSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        portrait = screenWidth <= screenHeight;
    }

    /**
     * Fullscreen uses the whole screen. In portrait the height is 10/13 of the width, so a
     * 1300-pixel width gives 1000, and push mode first subtracts a left margin from the width. In
     * landscape both sides are MATCH_PARENT.
     */
    private void computeLayoutSize() {
        if (fullscreen) {
            layoutWidth = screenWidth;
            layoutHeight = screenHeight;
        } else if (isPushMode) {
            if (portrait) {
                layoutWidth = screenWidth
                        - getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
                layoutHeight = layoutWidth * 10 / 13;
            } else {
                layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (portrait) {
                layoutHeight = screenWidth * 10 / 13;
                layoutWidth = screenWidth;
            } else {
                layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * 隐藏云台操作面板
     */
    private void hideCloudPan() {
        // Does nothing when the panel is not shown, so callers may call it freely.
        if (ptzCloudShown) {
            mMenuCloud.setSelected(false);
            rudder.setVisibility(View.GONE);
            cloudFunPan.setVisibility(View.GONE);
            ptzCloudShown = false;
        }
    }

    /** 进入/退出 全屏切换 */
    private void toggleFullscreen() {
        // The flag flips before the helpers run, because computeLayoutSize reads it. Leaving
        // fullscreen runs enterFullscreen, the helper that shows the title and puts the window
        // above the bottom menu. Entering runs exitFullscreen, the helper that hides the title and
        // stretches the window to the bottom. onConfigurationChanged reads the size again once the
        // rotation lands.
        if (fullscreen) {
            fullscreen = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // 退出全屏
            readScreenSize();
            enterFullscreen();
        } else {
            fullscreen = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            readScreenSize();
            exitFullscreen();
        }
    }

    private void enterFullscreen() {
        // The window's fullscreen flag is cleared, and the play area gets a bottom margin equal to
        // the menu height plus an ABOVE rule, so the menu no longer overlaps it. Auto-hide is
        // cancelled because the menu stays visible in this mode.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) windowParent
                .getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                bottomMenuLayout.getHeight());
        params.addRule(RelativeLayout.ABOVE, R.id.preview_bottom_menu_layout);
        windowParent.setLayoutParams(params);
        titleLayout.setVisibility(View.VISIBLE);
        bottomMenuLayout.startAnimation(slideUpAnim);
        bottomMenuLayout.setVisibility(View.VISIBLE);
        fullscreenBtn.setImageResource(R.drawable.livepreview_menu_fullscreen);
        cancelAutoHide();
        updateWindowLayout();
    }

    private void exitFullscreen() {
        // The status bar is hidden and the play area is pinned to the parent's bottom with no
        // margin. The rudder and cloud panel are lifted 50dp so the overlaid menu does not cover
        // them, and the menu is brought to front and starts its auto-hide countdown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        bottomMenuLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) windowParent
                .getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        windowParent.setLayoutParams(params);
        titleLayout.setVisibility(View.GONE);
        bottomMenuLayout.startAnimation(slideUpAnim);
        bottomMenuLayout.setVisibility(View.VISIBLE);
        fullscreenBtn.setImageResource(R.drawable.livepreview_menu_normalscreen);
        RelativeLayout.LayoutParams rudderLayoutParams = (RelativeLayout.LayoutParams) rudder
                .getLayoutParams();
        rudderLayoutParams.setMargins(rudderLayoutParams.leftMargin, rudderLayoutParams.topMargin,
                rudderLayoutParams.rightMargin, UIUtility.dip2px(activity, 50.0F));
        rudder.setLayoutParams(rudderLayoutParams);
        RelativeLayout.LayoutParams cloudFunParams = (RelativeLayout.LayoutParams) cloudFunPan
                .getLayoutParams();
        cloudFunParams.setMargins(cloudFunParams.leftMargin, cloudFunParams.topMargin,
                cloudFunParams.rightMargin, UIUtility.dip2px(activity, 50.0F));
        cloudFunPan.setLayoutParams(cloudFunParams);
        startAutoHide();
        bottomMenuLayout.bringToFront();
        updateWindowLayout();
    }

    /**
     * Ignored while another sub-activity is pending. The chosen talk target returns under
     * TALK_REQUEST.
     */
    private void openTalk() {
        if (activityPending)
            return;
        Intent intent = new Intent();
        intent.putExtra("talkId", playManager.getTalkDeviceId());
        intent.setClass(activity, DeviceTalkActivity.class);
        startActivityForResult(intent, TALK_REQUEST);
        activityPending = true;
    }

    /**
     * Counts idle seconds. At 3 it stops itself, forgets itself if it is still the current thread,
     * and posts the menu hide to the UI thread. startAutoHide, resetAutoHide and cancelAutoHide
     * control it only through the shared counter and flag.
     */
    private class AutoHideThread extends Thread {
        @Override
        public void run() {
            while (timerRunning) {
                idleSeconds += 1;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 3秒后隐藏菜单
                if (idleSeconds == 3) {
                    timerRunning = false;
                    // Only clears the field when it still points here, so a thread started after a
                    // cancel is not forgotten.
                    if (autoHideThread == this)
                        autoHideThread = null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the orientation or fullscreen
                            // state may have changed during the wait.
                            if (!portrait && fullscreen) {
                                bottomMenuLayout.startAnimation(slideDownAnim);
                                bottomMenuLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

    private void startAutoHide() {
        // Only landscape fullscreen hides the menu. A running thread is reused by zeroing its
        // counter, so a start 2 seconds in pushes the hide to 3 seconds from now.
        if (!portrait && fullscreen) {
            idleSeconds = 0;
            timerRunning = true;
            if (autoHideThread == null) {
                autoHideThread = new AutoHideThread();
                autoHideThread.start();
            }
        }
    }

    private void cancelAutoHide() {
        // Stops the loop and drops the reference. The old thread still finishes its current sleep
        // before it sees the cleared flag.
        if (!portrait && fullscreen) {
            timerRunning = false;
            idleSeconds = 0;
            autoHideThread = null;
        }
    }

    private void resetAutoHide() {
        // Restarts the three-second countdown on any menu interaction and rewinds the slide-down
        // animation.
        if (!portrait && fullscreen) {
            slideDownAnim.reset();
            idleSeconds = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data setup comes before the views, which onCreateView builds from the fields set here.
        initData();
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.livepreview_fragment_layout, container,
                false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class produces the view, then initViews binds everything in it. Registering
        // with UploadTaskManager routes its talk callbacks to this fragment until releaseResources
        // clears it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        UploadTaskManager.getInstance().setListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resources are released only here, not in onDestroyView.
        LogHelper.d("LivePreview", toString() + ":onDestroy", null);
        // 释放所有资源
        releaseResources();
    }

    /**
     * Positions the PTZ controls and page tips for the current orientation. Portrait always shows
     * the rudder and cloud panel below the video. Landscape shows them over the video only while
     * the PTZ menu button is selected.
     */
    private void layoutControls() {
        // 重新布局窗口控件
        updateWindowLayout();

        // 根据竖屏、横屏的状态显示对应的云台按钮
        if (portrait) {
            // Half of the free height under the video, used below to decide whether the page tips
            // fit there.
            int height = calcPopupY(layoutHeight);
            mMenuCloud.setVisibility(View.GONE);
            ptzLayout.setVisibility(View.GONE);
            // rudder绘制开始坐标
            int x = 0;
            if (isPushMode)
                x = (screenWidth - UIUtility.dip2px(getActivity(), 100.0F)) * 3 / 100;
            else
                x = screenWidth * 3 / 100;
            if (isPushMode) {
                if (x < 20)
                    x = 20;
            } else if (x < 25) {
                x = 25;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rudder
                    .getLayoutParams();
            if (isPushMode)
                layoutParams.setMargins(UIUtility.dip2px(getActivity(), 20.0F), layoutParams.topMargin,
                        layoutParams.rightMargin, UIUtility.dip2px(getActivity(), 10.0F));
            else
                layoutParams.setMargins(x, layoutParams.topMargin, layoutParams.rightMargin,
                        UIUtility.dip2px(getActivity(), 10.0F));
            rudder.setLayoutParams(layoutParams);
            rudder.setVisibility(View.VISIBLE);
            rudder.bringToFront();

            // cloudFun绘制开始坐标
            RelativeLayout.LayoutParams cloudFunLayoutParams = (RelativeLayout.LayoutParams) cloudFunPan
                    .getLayoutParams();
            // The cloud panel takes the width left after both insets and the rudder allowance,
            // capped at 380dp. At 1080 pixels, x = 32 and a density of 2 give 1080 − 64 − 500 =
            // 516, which is under the 760 cap.
            int interval = 0;
            if (isPushMode)
                interval = screenWidth - x * 2
                        - UIUtility.dip2px(getActivity(), 320.0F);
            else
                interval = screenWidth - x * 2 - UIUtility.dip2px(getActivity(), 250.0F);

            if (interval > UIUtility.dip2px(getActivity(), 380.0F))
                interval = UIUtility.dip2px(getActivity(), 380.0F);
            cloudFunLayoutParams.setMargins(cloudFunLayoutParams.leftMargin,
                    cloudFunLayoutParams.topMargin, x, UIUtility.dip2px(getActivity(), 10.0F));
            cloudFunLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, rudder.getId());
            cloudFunLayoutParams.width = interval;
            cloudFunLayoutParams.height = UIUtility.dip2px(getActivity(), 250.0F);
            cloudFunPan.setLayoutParams(cloudFunLayoutParams);
            cloudFunPan.setVisibility(View.VISIBLE);
            cloudFunPan.bringToFront();

            // 动态设置PageTips的位置
            RelativeLayout.LayoutParams pageTipsParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pageTipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Tips go 12dp below the video when the free space exceeds their height plus 12dp.
            // Otherwise they are anchored to the bottom, lifted by that free height plus 27dp.
            if (height > pageTips.getViewHeight() + UIUtility.dip2px(getActivity(), 12.0F)) {
                pageTipsParam.addRule(RelativeLayout.BELOW, R.id.preview_window);
                pageTipsParam.setMargins(0, UIUtility.dip2px(getActivity(), 12.0F), 0, 0);
            } else {
                pageTipsParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                pageTipsParam.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27.0F) + height);
            }
            pageTips.setLayoutParams(pageTipsParam);
            portraitCloudLayout.setVisibility(View.VISIBLE);
            cloudFunPan.setCloudType(CloudFunPan.CloudType.Ver_Cloud);
            // 推送模式下的布局
            if (isPushMode)
                dividerLayout.setVisibility(View.GONE);
        } else {
            // Landscape shows the PTZ menu button and uses a fixed 200dp square cloud panel, 50dp
            // above the bottom.
            mMenuCloud.setVisibility(View.VISIBLE);
            ptzLayout.setVisibility(View.VISIBLE);
            // 横屏状态下，云台的布局
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rudder
                    .getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, UIUtility.dip2px(getActivity(), 50.0F));
            rudder.setLayoutParams(layoutParams);
            // cloudFunLayout
            RelativeLayout.LayoutParams cloudFunLayoutParams = (RelativeLayout.LayoutParams) cloudFunPan
                    .getLayoutParams();
            cloudFunLayoutParams.height = UIUtility.dip2px(getActivity(), 200.0F);
            cloudFunLayoutParams.width = UIUtility.dip2px(getActivity(), 200.0F);
            cloudFunLayoutParams.setMargins(cloudFunLayoutParams.leftMargin,
                    cloudFunLayoutParams.topMargin, cloudFunLayoutParams.rightMargin,
                    UIUtility.dip2px(getActivity(), 50.0F));
            cloudFunPan.setLayoutParams(cloudFunLayoutParams);

            if (mMenuCloud.isSelected()) {
                rudder.setVisibility(View.VISIBLE);
                rudder.bringToFront();
                cloudFunPan.setVisibility(View.VISIBLE);
                cloudFunPan.bringToFront();
            } else {
                rudder.setVisibility(View.GONE);
                cloudFunPan.setVisibility(View.GONE);
            }
            // 动态设置PageTips的位置
            RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pageTipsParams.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27.0F));
            pageTips.setLayoutParams(pageTipsParams);
            portraitCloudLayout.setVisibility(View.GONE);
            cloudFunPan.setCloudType(CloudFunPan.CloudType.Hor_Cloud);
            // 推送模式下的布局
            if (isPushMode)
                dividerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onRecordStopped(int windowIndex, int endReason) {
        // The manager's window index is mapped to the real window index. endReason 0 reports a
        // normal finish, and any other value the SD card message. The text goes out with code 124,
        // whose handler branch stops the record button flash and shows it.
        LogHelper.d("LivePreview", "录像停止，窗口：" + windowIndex + ",停止原因："
                + (endReason == 0 ? "正常停止" : "SD卡异常停止"), null);
        int index = playManager.toRealWindowIndex(windowIndex);
        getString(R.string.pb_record_finish);
        sendTextMessage(index, endReason == 0 ? getString(R.string.pb_record_finish)
                : getString(R.string.common_msg_sdcard_full),
                124);
    }

    public void applyWindowSplit(int lastWindowCount, int lastPage, int windowCount, int page) {
        // Fisheye is left unless the window is maximized. The manager then refills the cells for
        // the new count and page, in linkage mode when linked channels exist.
        if (!playWindow.isWindowMaximized())
            playManager.exitFishEye(false);
        // 判断是否为推送联动模式
        boolean isPushLinkage = linkChannels != null && linkChannels.length > 0;
        playManager.refreshWindows(windowCount, page, isPushLinkage);
    }

    @Override
    public void onStartTalkResult(int resultCode, int channel, int taskID, ErrorInfo info) {
        // Ignored when the fragment is not visible. On success a channel of −1 stops the flash on
        // any stored talk window, while another channel is treated as a window index whose flag is
        // set and whose talk button flashes. The channel and task id are then stored.
        if (isVisible()) {
            LogHelper.d("door", "onStartTalkResult:" + resultCode, null);
            hindProgressDialog();
            if (resultCode == 0) {
                playManager.setTalking(true);
                mMenuTalk.setSelected(true);
                // 开启对讲按钮闪烁
                if (channel == -1) {
                    int index = playManager.getTalkWindow();
                    if (index != -1)
                        playWindow.stopToolbarBtnFlash(playManager.getTalkWindow(),
                                playManager.getToolbarId(FunctionType.TALK), IWindowComponent.FlashMode.Normal);
                } else {
                    playManager.getWindowFlag(channel).setTalking(true);
                    playWindow.startToolbarBtnFlash(channel,
                            playManager.getToolbarId(FunctionType.TALK), IWindowComponent.FlashMode.Normal);
                }
                playManager.setTalkWindow(channel);
                playManager.setTalkTaskId(taskID);
            } else {
                // Failure clears the talk state, stops any flash and shows an error. Result −3
                // uses the general error text and other results use the talk-specific one.
                playManager.setTalking(false);
                mMenuTalk.setSelected(false);
                if (playManager.getTalkWindow() != -1) {
                    playWindow.stopToolbarBtnFlash(playManager.getTalkWindow(),
                            playManager.getToolbarId(FunctionType.TALK), IWindowComponent.FlashMode.Normal);
                }
                if (resultCode == -3) {
                    showToast(ErrorMessages.getErrorText(info.errorCode, activity));
                } else {
                    showToast(ErrorMessages.getTalkErrorText(info.errorCode, activity));
                }
                // 取消焦点通道标记，取消对讲任务
                playManager.setTalkWindow(-1);
                playManager.setTalkTaskId(-1);
            }
        }
    }

    @Override
    public void onAlarmOutResult(int errorCode, int deviceId, ALARM_CONTROL[] alarmControls) {
        // On success with outputs, each ALARM_CONTROL becomes an AlarmChannel, the names are
        // merged through ConfigNameManager, and AlarmOutActivity opens at a computed position over
        // the alarm button. No outputs shows error text 20005. Failure shows its own text for one
        // specific code and text 20003 otherwise.
        hindProgressDialog();
        if (errorCode == 0) {
            hindProgressDialog();
            if (alarmControls != null && alarmControls.length != 0) {
                List<AlarmChannel> oriAlarmChannels = new ArrayList<AlarmChannel>();
                for (int i = 0; i < alarmControls.length; i++) {
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setIndex(alarmControls[i].index);
                    alarmChannel.setState(alarmControls[i].state);
                    oriAlarmChannels.add(alarmChannel);
                }
                ConfigNameManager.getInstance().updateChannels(deviceId, oriAlarmChannels,
                        activity.getString(R.string.remote_alarm_out));
                List<AlarmChannel> list = ConfigNameManager.getInstance().getChannels(deviceId);
                int[] position = new int[2];
                int[] parentPostion = new int[2];
                mMenuAlarm.getLocationOnScreen(position);
                bottomMenuLayout.getLocationOnScreen(parentPostion);
                int screenW = getActivity().getWindowManager()
                        .getDefaultDisplay().getWidth();
                // When the button ends past the right edge, the menu scrolls by the overflow. A
                // button at x 1000, 100 wide, on a 1040-pixel screen scrolls 60 and is treated as
                // being at 940.
                if (position[0] + mMenuAlarm.getWidth() > screenW) {
                    int scrollX = scrollLayout.getScrollX();
                    int scrollGap = position[0] + mMenuAlarm.getWidth()
                            - screenW;
                    scrollLayout.smoothScrollTo(scrollX + scrollGap, 0);
                    position[0] -= scrollGap;
                }
                int positionX = position[0] + mMenuAlarm.getWidth() / 2;
                // The popup's vertical centre sits 4 pixels above the menu bar plus half the popup
                // height. Half the status bar is subtracted outside fullscreen, and push landscape
                // adds the time bar height.
                int positionY = parentPostion[1]
                        - 4
                        - getResources().getDimensionPixelOffset(R.dimen.popup_alarmout_height)
                        / 2;
                if (!fullscreen)
                    positionY -= UIUtility.getStatusBarHeight(activity) / 2;
                if (isPushMode && !portrait) {
                    positionY += getResources().getDimensionPixelOffset(
                            R.dimen.landscape_timebar_pannel_height);
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmChannels", (Serializable) list);
                bundle.putInt("deviceId", deviceId);
                bundle.putInt("titleTheme", 2);
                bundle.putInt("winX", positionX);
                bundle.putInt("winY", positionY);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmOutActivity.class);
                startActivityForResult(intent, ALARM_REQUEST);
                mMenuAlarm.setSelected(true);
                // 显示弹窗，底部菜单滑出
                MainActivity.getInstance().onPopupShow();
            } else {
                showToast(ErrorMessages.getErrorText(20005, activity));
            }
        } else {
            if (errorCode == -2147483623) {
                showToast(ErrorMessages.getErrorText(errorCode, activity));
            } else {
                showToast(ErrorMessages.getErrorText(20003, activity));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onGetVideoColorResult(int errorCode, AV_CFG_ChannelVideoColor object) {
        hindProgressDialog();
        if (errorCode == 0) {
            videoColor = object;
            applyVideoColor();
        } else {
            if (errorCode == -2147483623) {
                showToast(R.string.common_msg_no_permission);
            } else {
                showToast(R.string.common_msg_get_cfg_failed);
            }
            dismissPopup(colorPopup);
        }
    }

    @Override
    public void onEncodeConfigResult(int errorCode, CFG_ENCODE_INFO encodeInfo, EncodeConfig encodeConfig,
            ImageEncodeConfig channelConfig) {
        // Only handled while visible. On success the stream popup closes and StreamCustomActivity
        // opens with the pending stream type, the camera channel and the device id parsed from the
        // camera's login parameters.
        if (isVisible()) {
            hindProgressDialog();
            if (errorCode == 0) {
                dismissPopup(streamPopup);
                // This local shadows the selectedIndex field and takes the play window's current
                // selection.
                int selectedIndex = playWindow.getSelectedWindowIndex();
                DirectRTCamera camera = (DirectRTCamera) playWindow.getCamera(selectedIndex);
                if (camera != null) {
                    int currentAllowedStreamType = pendingStreamType;
                    int channel = camera.channel;
                    int deviceID = Integer.parseInt(camera.loginParam.deviceID);

                    mMenuStream.setSelected(true);
                    Intent intent = new Intent();
                    intent.putExtra("streamType", currentAllowedStreamType);
                    intent.putExtra("channelNum", channel);
                    intent.putExtra("deviceId", deviceID);
                    intent.setClass(activity, StreamCustomActivity.class);
                    startActivityForResult(intent, STREAM_REQUEST);
                }
            } else {
                if (errorCode == -2147483623) {
                    showToast(R.string.common_msg_no_permission);
                } else {
                    showToast(R.string.common_msg_get_cfg_failed);
                }
            }
        }
    }

    @Override
    public void onEncodeConfigListResult(int errorCode, CFG_ENCODE_INFO encodeInfo, EncodeConfig encodeConfig,
            ImageEncodeConfig channelConfig, ArrayList<String> streamTypeList) {
    }

    @Override
    public void onWindowsOpened(int windowCount, boolean isPlayback) {
        // After a batch opens, the channel list closes, the memory switch shows "close all", and
        // the tips and split icon are refreshed. A count of 9 shows the nine-window icon, and a
        // count of 1 keeps the current one.
        notifyStart();
        hideChannelList();
        mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
        updatePageTips(isPlayback);
        updateSplitIcon(windowCount);
    }

    @Override
    public void onRecordResult(int winIndex, boolean result, String path) {
        // On failure the path argument carries the message shown. On success a LoadFileTask
        // reloads the local "video" files.
        if (!result) {
            showToast(path);
        } else {
            new LoadFileTask(LocalFileManager.getInstance(activity), "video",
                    null).execute();
        }
    }

    /**
     * Opens a popup above parent, centred on anchor by the caller's offset, with its pointer under
     * the anchor. An anchor scrolled off either side first scrolls the menu and is treated as
     * sitting at the edge. Push landscape shifts the popup down by the time bar height.
     */
    public void showPopupAbove(PopupWindow popupWindow, View anchor, View parent, int offX,
            int offY) {
        anchor.setSelected(true);
        // 调整三角形
        View imagePop = popupWindow.getContentView().findViewById(
                R.id.poptriangle);
        int[] triangleSize = getImageSize(R.drawable.common_body_poptriangle_bg);
        int screenw = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int[] anchorLocation = new int[2];
        int[] parentLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        if (anchorLocation[0] < 0) {
            // 控制菜单栏滚动
            int scrollX = scrollLayout.getScrollX();
            int scrollGap = anchorLocation[0];
            scrollLayout.smoothScrollTo(scrollX + scrollGap, 0);
            anchorLocation[0] = 0;
        }
        if (anchorLocation[0] + anchor.getWidth() > screenw) {
            // 控制菜单栏滚动
            int scrollX = scrollLayout.getScrollX();
            int scrollGap = anchorLocation[0] + anchor.getWidth() - screenw;
            scrollLayout.smoothScrollTo(scrollX + scrollGap, 0);
            anchorLocation[0] -= scrollGap;
        }
        parent.getLocationOnScreen(parentLocation);
        int x = anchorLocation[0] + anchor.getWidth() / 2;
        int y = -1;
        if (isPushMode && !portrait) {
            y = parentLocation[1]
                    + getResources().getDimensionPixelOffset(
                            R.dimen.landscape_timebar_pannel_height);
        } else {
            y = parentLocation[1];
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x + offX,
                y - popupWindow.getHeight() + offY);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagePop
                .getLayoutParams();
        // Places the pointer. Near the left edge it goes at x minus half its width. Near the right
        // edge it goes at the popup width minus the remaining space minus half its width.
        // Otherwise it is centred. With screen 1080, popup 400 and pointer 20: x 100 gives 90, and
        // x 1000 gives 400 − 80 − 10 = 310.
        if (x < popupWindow.getWidth() / 2) { // 剩余空间不足
            layoutParams.leftMargin = x - triangleSize[0] / 2;
        } else if (screenw - x < popupWindow.getWidth() / 2) {
            layoutParams.leftMargin = popupWindow.getWidth() - (screenw - x) - triangleSize[0] / 2;
        } else {
            layoutParams.leftMargin = popupWindow.getWidth() / 2 - triangleSize[0] / 2;
        }
        // 三角形对准按钮
        imagePop.setLayoutParams(layoutParams);
        // 显示弹窗，底部菜单滑出
        MainActivity.getInstance().onPopupShow();
    }

    @Override
    public void onDeviceDisconnected(String devSN, int errId, int what) {
        LogHelper.d("LivePreview", "回调到界面层：设备已掉线：" + devSN, null);
    }

    @Override
    public void onSoundChanged(boolean isSound) {
        mMenuSound.setSelected(isSound);
    }

    @Override
    public void onPlaybackStateChanged(boolean isPlayback, int position) {
        updateMenuState(isPlayback, position);
    }

    @Override
    public void onSnapshotResult(boolean result, String path) {
        // On failure the path argument carries the message. On success the local picture list is
        // flagged for a reload.
        if (!result) {
            showToast(path);
        } else {
            if (!LocalFilePicFragment.needsRefresh) {
                // 本地文件已改变，标记
                LocalFilePicFragment.needsRefresh = true;
            }
        }
    }

    @Override
    public void onRecordSizeChanged(long size) {
    }

    @Override
    public void onCellRefresh(int tag) {
    }

    @Override
    public void onCloseAll() {
        // The memory switch shows "open all" only when FavoriteStore has entries of type 2. The
        // play button is unselected because nothing plays.
        if (FavoriteStore.getInstance().getByType(2).size() > 0) {
            mMemorySwitch.setImageResource(R.drawable.livepreview_menu_openall);
        }
        updatePageTips(false);
        setHomeStartSelected(false);
    }

    @Override
    public void onCellReset(int tag) {
    }

    @Override
    public void onRecordTimeChanged(long size) {
    }

    @Override
    public void onPlaybackChanged(boolean isPlayback) {
        playManager.syncStreamPolicy(false);
    }

    // 隐藏通道列表视图
    public void hideChannelList() {
        if (listLayout.getVisibility() == View.VISIBLE) {
            listLayout.setVisibility(View.GONE);
            listLayout.setClickable(false);
            channelListWidget.reset();
        }
    }

    protected void changeStreamType(int streamType) {
        // The type is stored before the checks, so it is kept even when no fetch follows.
        pendingStreamType = streamType;
        if (playManager == null || activity.isFinishing())
            return;
        if (!playManager.isSelectedPlaying())
            return;
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // 查询音视频编码配置
        DirectRTCamera camera = (DirectRTCamera) playWindow.getCamera(playWindow
                .getSelectedWindowIndex());
        DeviceInfo info = playManager.getSelectedDevice();
        // The reply arrives in onEncodeConfigResult through the EncodeConfigManager listener that onResume
        // sets.
        EncodeConfigManager.getInstance().loadConfig(info, camera.channel);
    }

    @Override
    public void onFishEyeChanged(boolean isFish) {
        // While fisheye is on, the realtime, stream, colour, PTZ and split buttons are disabled.
        // The rudder and cloud panel are disabled only in portrait, since onConfigurationChanged
        // re-enables them in landscape.
        mMenuFish.setSelected(isFish);
        UIUtility.setViewEnabled(mMenuRealTime, !isFish);
        UIUtility.setViewEnabled(mMenuStream, !isFish);
        UIUtility.setViewEnabled(mMenuColor, !isFish);
        UIUtility.setViewEnabled(mMenuCloud, !isFish);
        UIUtility.setViewEnabled(mMenuSplit, !isFish);
        if (portrait) {
            cloudFunPan.setControlEnabled(!isFish);
            rudder.setControlEnabled(!isFish);
        }
    }

    /**
     * 释放所有资源
     */
    public void releaseResources() {
        // The manager, window and talk listeners are detached before playback stops, so teardown
        // does not call back into this fragment. Shared caches and the keep-screen-on flag are
        // cleared, the manager and rudder are released, pending handler work is dropped, and
        // instance is reset.
        EncodeConfigManager.getInstance().setListener(null);
        UploadTaskManager.getInstance().setListener((UploadTaskManager.Listener) null);
        playWindow.setWindowListener(null);
        playManager.setListener((PreviewListener) null);
        playManager.stopAudio();
        playManager.stopAll();
        channelListWidget.reset();
        ChannelDataProvider.getInstance((FragmentActivity) activity).clear();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppManager.getInstance().clear();
        setOnBackKeyLister(null);
        playManager.release();
        rudder.release();

        // Drops posted runnables such as the push start, the delayed help prompt and the update
        // dialog, so none run after release.
        mHandler.removeCallbacksAndMessages(null);
        instance = null;
        System.gc();
    }

    @Override
    public void onSetVideoColorResult(int errorCode) {
        hindProgressDialog();
        // A successful save refreshes the sliders from the local values already sent. A failure
        // closes the popup, leaving the edited values in videoColor.
        if (errorCode == 0) {
            applyVideoColor();
        } else {
            showToast(R.string.common_msg_save_cfg_failed);
            dismissPopup(colorPopup);
        }
    }

    @Override
    public void onReset() {
        // Sets all four colour values to 50 and sends the config. It requires a fetched config and
        // a playing selected window.
        if (!playManager.isWindowPlaying(selectedIndex) || videoColor == null)
            return;
        showProgressDialog(getString(R.string.common_msg_wait), false);
        AV_CFG_VideoColor stuColor = videoColor.stuColor[0];
        stuColor.nBrightness = 50;
        stuColor.nContrast = 50;
        stuColor.nHue = 50;
        stuColor.nSaturation = 50;
        int windowIndex = playWindow.getSelectedWindowIndex();
        int channel = ((DirectBaseCamera) playWindow.getCamera(windowIndex)).channel;
        VideoColorManager.getInstance().setVideoColor(playManager.getWindowDevice(windowIndex).getId(), channel, videoColor, this);
    }

    @Override
    public void handleMessege(final Message msg) {
        // Ignored while not visible. Most window branches first check isWindowShown(num, viewId),
        // so a message for a window whose content has since changed is dropped. Any exception
        // inside a branch is caught and printed, so a bad message does not crash the screen.
        if (!isVisible())
            return;
        Bundle bundle = msg.getData();
        final int num = msg.getData().getInt("num");
        int videoID = msg.getData().getInt("viewId", -1);
        String info = msg.getData().getString("textName");
        int errorCode = msg.getData().getInt("code");
        try {
            switch (msg.what) {
                // Reports the failure with this code without the isWindowShown check. The help
                // prompt is shown only at split 1 or 4.
                case -2147483269: {
                    playManager.onPlayFail(num, info, -2147483269);
                    if (playWindow.getSplitNumber() == 1 || playWindow.getSplitNumber() == 4) {
                        playWindow.getWindow(num).showHelpBack();
                    }
                }
                    break;
                case 0:
                    // 推送消息命令的回调
                    if (bundle != null && bundle.getIntegerArrayList("playchannels") != null) {
                        playManager.startMultiPreview(bundle.getIntegerArrayList("playchannels"));
                    }
                    break;
                case 1:
                    if (bundle != null && bundle.getIntegerArrayList("playviews") != null) {
                        playManager.startView(bundle.getIntegerArrayList("playviews"));
                    }
                    break;
                // A popup that closed on its own clears its button here.
                case 43:
                    mMenuAlarm.setSelected(false);
                    MainActivity.getInstance().onPopupDismiss();
                    break;
                case 44:
                    mMenuStream.setSelected(false);
                    MainActivity.getInstance().onPopupDismiss();
                    break;
                case 102: {
                    // Play success. The play button is selected only when the successful window is
                    // the selected one, and electronic zoom is enabled for it.
                    if (playManager.isWindowShown(num, videoID)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int selectWindow = playWindow.getSelectedWindowIndex();
                                if (num == selectWindow) {
                                    setHomeStartSelected(true);
                                }
                            }
                        });
                        playWindow.enableEZoom(num);
                        playManager.onPlaySuccess(num, info);
                    }
                }
                    break;
                case 103: {
                    // Play failure for a window still showing that view. At split 1 or 4 its help
                    // prompt appears.
                    if (playManager.isWindowShown(num, videoID)) {
                        playManager.onPlayFail(num, info, errorCode);
                        if (playWindow.getSplitNumber() == 1 || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(num).showHelpBack();
                        }
                    }
                }
                    break;
                case 104: {
                    // 即时回放成功
                    if (playManager.isWindowShown(num, videoID)) {
                        playWindow.enableEZoom(num);
                        playManager.onPlaySuccess(num, info);
                        LogHelper.d("playback", "即时回放成功", null);
                        playManager.setSavedWindowIndex(num);
                        updateMenuState(true, num);
                    }
                }
                    break;
                case 105: {
                    // 回放失败，直接跳转到实时监视
                    if (playManager.isWindowShown(num, videoID)) {
                        playManager.onPlayFail(num, info, errorCode);
                        if (playWindow.getSplitNumber() == 1 || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(num).showHelpBack();
                        }
                        showToast(msg.getData().getString("error"));
                        playManager.stopPlayback(num, true);
                        LogHelper.d("playback", "即时回放失败，跳转到监视----" + info, null);
                    }
                }
                    break;
                case 108: {
                    // Talk start failed. The task id is cleared, the text for arg1 is shown, and
                    // the talk button is unselected.
                    hindProgressDialog();
                    playManager.setTalkTaskId(-1);
                    int res = msg.arg1;
                    showToast(ErrorMessages.getTalkErrorText(res, activity));
                    LogHelper
                            .d("LivePreview",
                                    "对讲失败  原因："
                                            + ErrorMessages.getTalkErrorText(
                                                    res, activity)
                                            + "errorCode:"
                                            + ErrorMessages.getErrorText(
                                                    INetSDK.GetLastError(), activity), null);
                    mMenuTalk.setSelected(false);
                }
                    break;
                case 110: {
                    hindProgressDialog();
                    LogHelper.d("LivePreview", "停止对讲失败", null);
                }
                    break;
                case 114: {
                    // Saving colour failed, so the popup closes.
                    hindProgressDialog();
                    showToast(R.string.common_msg_save_cfg_failed);
                    dismissPopup(colorPopup);
                }
                    break;
                case 123: {
                    // 侦听窗口停止的消息
                    if (playManager.isWindowShown(num, videoID)) {
                        if (playManager.isPlayback() && num == playManager.getSavedWindowIndex()) {
                            playManager.stopPlayback(num, false);
                            playWindow.switchPlayer(num, false);
                        }
                        playManager.onPlayFail(num, info, errorCode);
                        if (playWindow.getSplitNumber() == 1 || playWindow.getSplitNumber() == 4) {
                            playWindow.getWindow(num).showHelpBack();
                        }
                    }
                }
                    break;
                case 124: {
                    // Ends the record button flash and shows the text sent by onRecordStopped.
                    playWindow.stopToolbarBtnFlash(num, playManager.getToolbarId(FunctionType.RECORD),
                            IWindowComponent.FlashMode.Normal);
                    showToast(info);
                }
                    break;
                case 200: {
                    // Shows the "msg" text and hides the progress dialog. A null or empty text
                    // does nothing.
                    String errorBack = msg.getData().getString("msg");
                    if (errorBack == null || errorBack.isEmpty())
                        break;
                    showToast(errorBack);
                    hindProgressDialog();
                }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopTalkResult(int resultCode) {
        // Only a successful stop while visible resets the talk state, the button, the window flag
        // and the flash. A failed stop only hides the dialog. audioResumePending then switches
        // audio on for the selected window.
        if (isVisible()) {
            LogHelper.d("door", "onStopTalkResult:" + resultCode, null);
            hindProgressDialog();
            if (resultCode == 0) {
                playManager.setTalking(false);
                mMenuTalk.setSelected(false);
                // 关闭对讲按钮闪烁
                int talkingWinIndex = playManager.getTalkWindow();
                if (talkingWinIndex != -1) {
                    playManager.getWindowFlag(talkingWinIndex).setTalking(false);
                    playWindow.stopToolbarBtnFlash(talkingWinIndex,
                            playManager.getToolbarId(FunctionType.TALK), IWindowComponent.FlashMode.Normal);
                }
                playManager.setTalkTaskId(-1);
                playManager.setTalkWindow(-1);
                if (audioResumePending) {
                    playManager.switchAudio(playWindow.getSelectedWindowIndex());
                    audioResumePending = false;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cleared first so any result re-enables the favourite and talk launches. SINGLE_PICK
        // result 100 opens the picked channel in the selected window and records it in the view.
        // Any other request that returns result code 1 opens its "gIds" list. The remaining
        // branches then dispatch on the request code.
        activityPending = false;
        if (requestCode == SINGLE_PICK_REQUEST) {
            singleOpenPending = false;
            if (resultCode == 100) {
                notifyStart();
                int channelId = data.getIntExtra("channelId", -1);
                playManager.startCameraPreview(selectedIndex, channelId);
                playManager.addViewCamera(selectedIndex, channelId);
                playManager.syncStreamPolicy(false);
                mMemorySwitch.setImageResource(R.drawable.livepreview_menu_closeall);
            }
        } else if (resultCode == 1) {
            ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
            if (channelIds != null) {
                playManager.startMultiPreview(channelIds);
            }
        } else if (requestCode == FAVORITE_REQUEST) {
            if (data != null) {
                String name = data.getStringExtra("viewname");
                if (name != null) {
                    playManager.saveCurrentPage(name);
                }
            }
            mMenuFavorite.setSelected(false);
        } else if (requestCode == ADDDEIVCE_REQUEST) {
            if (resultCode == 110) {
                handleChannelIds(data.getExtras());
            }
        } else if (requestCode == TALK_REQUEST && resultCode == Activity.RESULT_OK) {
            // After the audio permission is granted, local audio stops and the talk targets the
            // returned device with channel −1. An active talk is switched to it, otherwise a new
            // request starts. The outcome arrives in onStartTalkResult.
            HiPermission.create(getActivity()).checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                @Override
                public void onClose() {
                }

                @Override
                public void onDeny(String permission, int requestCode3) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onGuarantee(String permission, int requestCode3) {
                    showProgressDialog(getString(R.string.common_msg_connecting), false);
                    playManager.stopAudio();
                    int deviceId = data.getIntExtra("talkId", -1);
                    DeviceInfo device = DeviceManager.getInstance().getDevice(deviceId);
                    if (playManager.isTalking()) {
                        UploadTaskManager.getInstance().switchTalk(device, -1);
                    } else {
                        TalkRequest request = new TalkRequest();
                        request.listener = null;
                        request.channel = -1;
                        request.device = device;
                        request.cancelled = false;
                        request.broadcast = false;
                        request.extra = null;
                        UploadTaskManager.getInstance().startTalk(request);
                    }
                }
            });
        } else if (requestCode == ALARM_REQUEST) {
            mMenuAlarm.setSelected(false);
            MainActivity.getInstance().onPopupDismiss();
        } else if (requestCode == STREAM_REQUEST) {
            mMenuStream.setSelected(false);
        } else if (requestCode == 145) {
            // FaqActvivity返回后，重新播放当前页
            for (int i = playWindow.getCurrentPage() * playWindow.getPageCellNumber(); i < (playWindow
                    .getCurrentPage() + 1) * playWindow.getPageCellNumber(); i++) {
                if (playWindow.isCameraExist(i))
                    playWindow.playAsync(i);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // 如果显示列表
        if (listLayout.getVisibility() == View.VISIBLE) {
            hideChannelList();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are dropped before dispatch. Every handled tap then restarts the
        // fullscreen auto-hide countdown, and ids without a case do nothing else.
        if (UIUtility.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.livepreview_split_btn: {
                onSplitClick(view);
                break;
            }
            case R.id.livepreview_snapshot_btn: {
                onSnapClick(view);
                break;
            }
            case R.id.livepreview_record_btn: {
                onRecordClick(view);
                break;
            }
            case R.id.livepreview_realtime_btn: {
                onRealTimeClick(view);
                break;
            }
            case R.id.livepreview_ptz_btn: {
                onPTZClick(view);
                break;
            }
            case R.id.livepreview_fish_btn: {
                onFishEyeClick(view);
                break;
            }
            case R.id.livepreview_encoding_btn: {
                onStreamSwitchClick(view);
                break;
            }
            case R.id.livepreview_talk_btn: {
                onTalkClick(view);
                break;
            }
            case R.id.livepreview_audio_btn: {
                onAudioClick(view);
                break;
            }
            case R.id.livepreview_alarmout_btn: {
                onAlarmOutClick(view);
                break;
            }
            case R.id.livepreview_imageadjustment_btn: {
                onColorClick(view);
                break;
            }
            case R.id.livepreview_favorite_btn: {
                onFavoriteClick(view);
                break;
            }
            case R.id.livepreview_closeall_btn: {
                onMemorySwitchClick(view);
                break;
            }
            case R.id.livepreview_fullscreen_btn: {
                toggleFullscreen();
                break;
            }
            default: {
                break;
            }
        }
        resetAutoHide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Popups are closed because their positions no longer fit. Landscape re-enables the PTZ
        // controls. Portrait resets the PTZ panel state and keeps the controls disabled while
        // fisheye is on. The size and layout are then recomputed.
        super.onConfigurationChanged(newConfig);
        dismissPopups();
        readScreenSize();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portrait = false;
            cloudFunPan.setControlEnabled(true);
            rudder.setControlEnabled(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            ptzCloudShown = false;
            mMenuCloud.setSelected(false);
            if (playManager.isFishEye()) {
                cloudFunPan.setControlEnabled(false);
                rudder.setControlEnabled(false);
            }
        }
        layoutControls();
    }

    @Override
    public void onControlClick(int windowIndex, IWindowListener.ControlType controlType) {
        // An empty cell's open control opens the device list for a single pick, except in push
        // mode or while a pick is pending. Refresh replays the cell. Help reads the cell's tag,
        // takes the part after the last "&&" as an integer device type, and opens the FAQ screen
        // with it.
        if (controlType == IWindowListener.ControlType.Control_Open) {
            // 防止重复打开设备列表
            if (!isPushMode && !singleOpenPending) {
                singleOpenPending = true;
                openDeviceList("single");
            }
        } else if (controlType == IWindowListener.ControlType.Control_Reflash) {
            playWindow.playAsync(windowIndex);
        }
        // FAQ
        else if (controlType == IWindowListener.ControlType.Control_Help) {
            // 跳转到帮助界面
            String windowTag = (String) ((CellWindow) playWindow.getWindow(windowIndex)).getTag();
            Log.i("info", "tag=" + windowTag);
            String[] tags = windowTag.split("&&");
            int devType = Integer.parseInt(tags[tags.length - 1]);
            Intent intent = new Intent(getActivity(), FaqActvivity.class);
            intent.putExtra("code", devType);
            faqOpened = true;
            this.startActivityForResult(intent, 145);
        }
    }

    @Override
    public void onEZooming(int windowIndex, float ratio) {
        // Only for a playing window. A ratio above 1 flashes the electronic PTZ button, and 1 or
        // below stops the flash.
        if (!playManager.isWindowPlaying(windowIndex))
            return;
        if (ratio <= 1.0f) {
            playWindow.stopToolbarBtnFlash(windowIndex,
                    playManager.getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
        } else {
            playWindow.startToolbarBtnFlash(windowIndex,
                    playManager.getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
        }
    }

    @Override
    public boolean onEvent(IWindowListener.EventType eventType, String noUseParam1, String noUseParam2) {
        // After all cameras are removed, the page tips are rebuilt from the saved views in view
        // mode, otherwise from the window pages. Returning false leaves the event to the window.
        if (eventType == IWindowListener.EventType.Event_Remove_All_Camera) {
            if (playManager.isViewMode()) {
                updatePageTips(true);
            } else {
                updatePageTips(false);
            }
        }
        return false;
    }

    @Override
    public void onMaximineWindowSize(int windowCount, int firstIndex, int page) {
        // A maximize changes the visible cells, so the tips and stream policy are refreshed.
        updatePageTips(false);
        playManager.syncStreamPolicy(true);
    }

    @Override
    public void onMoveWindowBegin(int windowIndex) {
        // The delete bar appears only when an occupied cell starts moving. The negative offset
        // places it over the top edge of the play window.
        if (playManager == null || activity.isFinishing()) {
            return;
        }
        if (!playWindow.isCameraExist(windowIndex))
            return;
        deletePopup.showAsDropDown(playWindow, 0,
                -playWindow.getHeight());
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float absX, float absY) {
        // A drop while the delete bar is selected removes the cell from the saved view, stops a
        // talk running in it, closes it and leaves playback if it was the playback window. If the
        // view becomes empty, view mode is reset. Every path closes the bar, and false is
        // returned.
        if (playManager == null || activity.isFinishing()) {
            dismissPopup(deletePopup);
            return false;
        }
        // 该窗口没有播放通道时不做处理
        if (!playWindow.isCameraExist(windowIndex)) {
            dismissPopup(deletePopup);
            return false;
        }
        if (deletePopup != null && deletePopup.getContentView().isSelected()) {
            // 删除当前通道
            playManager.removeViewCamera(windowIndex);
            // 关闭对讲
            if (playManager.getTalkWindow() == windowIndex) {
                stopTalkSession();
            }
            // 更新收藏文件
            playManager.closeWindow(windowIndex, "");
            if (playManager.isPlayback()) {
                // 拖动的通道为回放窗口时退出回放
                if (playManager.getSavedWindowIndex() == windowIndex) {
                    playManager.stopPlayback(windowIndex, false);
                }
            }
            playManager.syncStreamPolicy(false);
            if (playManager.isViewMode() && !playManager.hasViewCameras()) {
                // 收藏中已无通道时，重置收藏状态
                playManager.clearViewState();
                onCloseAll();
            }

        }
        dismissPopup(deletePopup);
        return false;
    }

    @Override
    public void onMovingWindow(int windowIndex, float absX, float absY) {
        // The bar is armed while the finger is within the bar's height of the play window's top
        // edge, and disarmed as soon as it moves below.
        int[] location = new int[2];
        playWindow.getLocationOnScreen(location);

        if (absY <= location[1] + deletePopup.getContentView().getHeight()) {
            deletePopup.getContentView().setSelected(true);
        } else {
            deletePopup.getContentView().setSelected(false);
        }
    }

    @Override
    public void onNoMorePage(boolean atBoundary) {
        // Asks the manager to switch saved views, passing the inverse of the boundary flag.
        playManager.switchView(!atBoundary);
    }

    @Override
    public void onPTZZoomEnd(int windowIndex, IWindowListener.ZoomType endType) {
    }

    @Override
    public void onPageChange(int currentPage, int lastPage, int page) {
        LogHelper.d("changepage", "onpaggeChange： newPage：" + currentPage + " ,  oldPage:"
                + lastPage, null);
        // Playback stops only when the page actually changed. The cells are then refilled for the
        // new page, and the selected index is taken from the window.
        if (currentPage != lastPage)
            playManager.stopPlayback(playManager.getSavedWindowIndex(), true);
        this.currentPage = playWindow.getCurrentPage();
        int windowCount = playWindow.getPageCellNumber();
        this.pageCellNumber = windowCount;
        applyWindowSplit(windowCount, lastPage, windowCount, currentPage);
        if (playManager.isViewMode() && !playWindow.isWindowMaximized()) {
            updatePageTips(true);
        } else {
            updatePageTips(false);
        }
        selectedIndex = playWindow.getSelectedWindowIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back key is routed here only outside push mode. The encode listener is set on every
        // resume and cleared in releaseResources.
        if (!isPushMode) {
            setOnBackKeyLister(this);
        }
        EncodeConfigManager.getInstance().setListener(this);
    }

    @Override
    public void onResumeWindowSize(int splitCount, int currentPage, int winIndex) {
        // Tips come from the saved views in view mode. The stream policy is resynced because the
        // visible cell size changed.
        if (playManager.isViewMode()) {
            updatePageTips(true);
        } else {
            updatePageTips(false);
        }
        playManager.syncStreamPolicy(true);
    }

    @Override
    public void onSelectWinIndexChange(final int newWinIndex, int oldWinIndex) {
        LogHelper.d("LivePreview", "oldWinIndex:" + oldWinIndex + ",newWinIndex:" + newWinIndex,
                null);
        // A tap on the already selected cell in landscape fullscreen toggles the bottom menu and
        // its auto-hide. Selecting another cell refreshes the menu state. After 300 ms the new
        // cell's help prompt is shown again if it was visible.
        if (playManager.isSelectedPlaying()) {
            setHomeStartSelected(true);
        } else {
            setHomeStartSelected(false);
        }
        selectedIndex = newWinIndex;
        if (newWinIndex == oldWinIndex) {
            // 切换底部菜单栏的显示或者隐藏
            if (!portrait && fullscreen) {
                if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
                    bottomMenuLayout.startAnimation(slideDownAnim);
                    bottomMenuLayout.setVisibility(View.GONE);
                    cancelAutoHide();
                } else {
                    bottomMenuLayout.startAnimation(slideUpAnim);
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    startAutoHide();
                }
            }
        } else {
            // 刷新菜单状态图标
            if (!portrait && fullscreen && bottomMenuLayout.getVisibility() == View.VISIBLE) {
                resetAutoHide();
            }
            updateMenuState(playManager.isPlayback(), newWinIndex);
        }
        playManager.onWindowSelected(newWinIndex);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playWindow.getWindow(newWinIndex) != null
                        && playWindow.getWindow(newWinIndex).isHelpBackVisiable())
                    playWindow.getWindow(newWinIndex).showHelpBack();
            }
        }, 300L);
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction endDirection) {
    }

    @Override
    public void onSplitNumber(int splitCount, int page, int lastSplitCount, int lastPage) {
        LogHelper.d("LivePreview", "onSplitNumber", null);
        // Cells are refilled for the new split. Tips are refreshed here outside view mode or when
        // maximized, and onWindowsOpened refreshes them otherwise.
        applyWindowSplit(lastSplitCount, lastPage, splitCount, page);
        if (!playManager.isViewMode() || playWindow.isWindowMaximized()) {
            updatePageTips(false);
        }
        this.selectedIndex = playWindow.getSelectedWindowIndex();
    }

    @Override
    public void onStart() {
        // The first start only clears the flag. A later start replays the current page unless it
        // follows the FAQ screen, in which case the flag is consumed and onActivityResult replays
        // the page.
        if (firstStart)
            firstStart = false;
        else if (!faqOpened) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    playWindow.playCurPageAsync();
                }
            });
        } else
            faqOpened = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends playback, fisheye and any talk, stops the current page, and
        // closes every popup, including the favourite widget.
        playManager.stopPlayback(playManager.getSavedWindowIndex(), true);
        playManager.exitFishEye(false);
        playManager.stopTalk(true);
        playWindow.stopCurPageAsync();
        dismissPopups();
        setHomeStartSelected(false);
        if (favoriteWidget != null)
            favoriteWidget.dismiss();
    }

    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex) {
        // In view mode each saved channel at the two cells takes the position the play window now
        // reports for its window index, so a reopened view keeps the swapped layout.
        int desPosition = playWindow.getWinPosition(desWinIndex);
        int movePosition = playWindow.getWinPosition(moveWinIndex);
        LogHelper.d("LivePreview", "moveWinIndex:" + moveWinIndex + ",desWinIndex:" + desWinIndex, null);
        LogHelper.d("LivePreview", "moveWinPosition:" + desPosition + ",desWinPosition:"
                + movePosition, null);
        if (playManager.isViewMode()) {
            FavoriteChannel channel = playManager.findViewCamera(moveWinIndex);
            if (channel != null) {
                LogHelper.d("LivePreview", "设置老窗口位置：" + movePosition, null);
                channel.setPosition(movePosition);
            }
            channel = playManager.findViewCamera(desWinIndex);
            if (channel != null) {
                LogHelper.d("LivePreview", "设置被交换窗口位置：" + desPosition, null);
                channel.setPosition(desPosition);
            }
        }
        playManager.syncStreamPolicy(true);
    }

    @Override
    public boolean onWindowDBClick(int windowIndex, int selectIndex) {
        // A zoomed cell is reset to normal scale and the double tap consumed. In push mode the tap
        // is consumed unless linked channels exist. A single-cell saved view page also consumes
        // it. A single split outside view mode returns to the default split, and all other cases
        // return false.
        if (playWindow.getScale(windowIndex) > 1.0f) {
            playWindow.setIdentity(windowIndex);
            playWindow.stopToolbarBtnFlash(windowIndex,
                    playManager.getToolbarId(FunctionType.EPTZ), IWindowComponent.FlashMode.Normal);
            return true;
        }
        if (isPushMode) {
            return linkChannels == null || linkChannels.length <= 0;
        }
        if (playManager.isViewMode()
                && ((Integer) playManager.getViewSplitNumbers().get(playManager.getViewPageIndex())).intValue()
                == 1) {
            return true;
        }
        if (playWindow.getSplitNumber() == 1 && !playManager.isViewMode()) {
            playWindow.setSplitMode(playManager.getDefaultSplitNumber());
            return true;
        }
        return false;
    }

    @Override
    public boolean onWindowLongPressed(int windowIndex) {
        // 推送模式下，不显示删除弹窗，更不允许交换窗口
        return isPushMode;
    }

    @Override
    public void onWindowUnSelected(int windowIndex) {
    }

}
