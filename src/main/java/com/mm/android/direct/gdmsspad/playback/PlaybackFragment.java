/*
 * Runs the recorded-video playback screen: a grid of play windows, a seekable time bar, a bottom
 * menu and two popups, with a PlaybackPresenter doing the actual search, play and record work.
 * onCreate builds the presenter in initPlayer, then onCreateView builds the views, so every view
 * setup step can already hand objects to the presenter. Results come back as PlaybackCallback
 * calls and as handler messages handled in handleMessege. The shared state between presenter and
 * time bar is the RecordSegment each window stores under the "winCell" flag. In push mode, set by
 * the "isPushEvent" argument, the screen shows one window and plays a single channel from the
 * arguments; otherwise channels are picked in DeviceListActivity. onStop closes the current page
 * and onDestroy releases everything.
 */
package com.mm.android.direct.gdmsspad.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.data.AppManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.DeviceListActivity;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.GuidePreferences;
import com.mm.android.direct.gdmsspad.localFile.LocalFilePicFragment;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.localFile.task.LoadFileTask;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.playback.PlaybackCallback;
import com.mm.buss.playback.PlaybackPresenter;
import com.mm.buss.playback.RecordSegment;
import com.mm.buss.preview.BasePreviewManager;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.logic.utility.ShutterSoundPlayer;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.mm.uc.WindowPolicy;
import com.mm.widgets.pagetips.PageTips;

import java.util.ArrayList;
import java.util.Date;

public class PlaybackFragment extends BasePlayerFragment implements View.OnClickListener, PlaybackCallback,
        BaseFragment.onKeyDownLister, DateSeekBar.OnSeekBarChangeListener {

    /**
     * Static handle to the live fragment, set in initPlayer and cleared back to null in release.
     */
    public static PlaybackFragment instance = null;

    private PlayWindow playWindow;
    private View bottomMenuLayout;
    private View timeBarLayout;
    private DateSeekBar timeBar;

    private PopupWindow splitPopup;
    private ImageView splitButton;
    private ImageView playPauseButton;

    private PopupWindow deletePopup;
    private ImageView closeAllButton;
    /**
     * Set when the device list is launched from an empty window and cleared in onActivityResult,
     * so repeated open taps cannot start the list twice before it returns.
     */
    private boolean deviceListOpening = false;

    private PageTips pageTips;
    /**
     * Portrait flag read by updateLayout and passed to getWindowColor; computeWindowSize rewrites
     * it from the display's width and height on every layout pass.
     */
    private boolean isPortrait;

    private PlaybackPresenter playbackController;

    /**
     * Snapshot mode read in initPlayer from the "dss_config" preferences key "captureMode",
     * default 0, and passed unchanged to the presenter's snapshot call.
     */
    private int captureMode = 0;
    private GuidePreferences storageHelper;

    /**
     * True when the fragment was opened with the "isPushEvent" argument; it switches to a single
     * window, hides the split and close-all buttons, skips the title bar and back-key listener,
     * and blocks dragging and long presses.
     */
    private boolean isPushEvent;

    private HorizontalScrollView bottomMenuScroll;

    /**
     * The injected menu buttons below are filled by the InjectView annotation; the sound and
     * fisheye ones are later toggled selected from the presenter's onSoundChanged and
     * onFishEyeChanged callbacks.
     */
    @InjectView(id = R.id.playback_snapshot_btn, image = "playback_softkey_snapshot_n")
    private ImageView mLandMenuSnap;
    @InjectView(id = R.id.playback_record_btn, image = "playback_softkey_record_n")
    private ImageView mLandMenuRecord;
    /**
     * The tag attribute stores the button's own id, which onSpeedClick reads back to tell the
     * faster button from the slower one.
     */
    @InjectView(id = R.id.playback_faster_btn, tag = R.id.playback_faster_btn, image = "playback_softkey_fast_n")
    private ImageView mLandMenuFast;
    @InjectView(id = R.id.playback_slower_btn, tag = R.id.playback_slower_btn, image = "playback_softkey_slow_n")
    private ImageView mLandMenuSlow;
    @InjectView(id = R.id.playback_frame_btn, image = "playback_body_next_n")
    private ImageView mLandMenuFrame;
    @InjectView(id = R.id.playback_audio_btn, image = "playback_softkey_audiooff_n")
    private ImageView mLandMenuSound;
    @InjectView(id = R.id.playback_fish_btn, image = "playback_softkey_fisheye_n")
    private ImageView mLandMenuFish;

    private ImageView fourSplitButton;
    private ImageView sixSplitButton;
    private ImageView nineSplitButton;
    private ImageView sixteenSplitButton;

    /**
     * Starts a record search for one channel using keys channelId, startTime, endTime and
     * recordType from args; it serves both the push arguments and the device list result. A
     * missing channelId or recordType becomes -1, and both times must be in "yyyy-MM-dd HH:mm:ss"
     * form for TimeUtils.parseTime. The selected window is put into PROGRESS first so it shows
     * loading while the search runs.
     */
    private void playPushEvent(final Bundle args) {
        // 推送播放时界面显示进度条
        playbackController.setPlayState(BasePreviewManager.PlayState.PROGRESS, playWindow.getSelectedWindowIndex(), "");
        final int channelId = args.getInt("channelId", -1);
        final String startTime = args.getString("startTime");
        final String endTime = args.getString("endTime");

        NET_TIME startTimes = TimeUtils.parseTime(startTime, "yyyy-MM-dd HH:mm:ss");
        NET_TIME endTimes = TimeUtils.parseTime(endTime, "yyyy-MM-dd HH:mm:ss");
        int recordType = args.getInt("recordType", -1);
        playbackController.startSearch(playWindow.getSelectedWindowIndex(), channelId, startTimes, endTimes, recordType);
    }

    /**
     * Order matters: the play window must exist before the time bar and page tips, and
     * updateLayout at the end sizes all of them and refreshes the time bar from the selected
     * window.
     */
    private void initViews(View view) {
        if (!isPushEvent) {
            initTitleBar();
        }

        initPlayWindow(view);
        initBottomMenu(view);
        initTimeBar(view);
        initPageTips(view);

        initDeletePopup();

        updateLayout(isPortrait);
    }

    /**
     * Null-safe dismiss used for both popups, since either may not be built yet or already hidden.
     */
    private void dismissPopup(PopupWindow pop) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Splits the leftover portrait height between above and below the play window: screen height
     * minus status bar, title, window height, cloud panel and bottom menu, halved. Example: 1280 -
     * 50 - 96 - 600 - 200 - 100 = 234, so 117 is returned. A negative result is clamped to 0 so
     * updateLayout never sees a negative gap.
     */
    private int calcWindowHeight(int windowWidth) {
        int height = (getActivity().getWindowManager().getDefaultDisplay().getHeight() - UIUtility
                .getStatusBarHeight(getActivity())
                - getResources().getDimensionPixelOffset(R.dimen.common_title_height) - windowWidth
                - getResources().getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height) - getResources()
                .getDimensionPixelOffset(R.dimen.common_bottom_menu_height)) / 2;

        if (height < 0) {
            return 0;
        }

        return height;
    }

    /**
     * Maps a segment's record type to the time bar fill color: 0 green, 1 red, 2 yellow, any other
     * value gray. Only type -1 uses isSelected, picking light gray when true; refreshTimeBar
     * passes isPortrait here, so a -1 segment is light gray in portrait and gray in landscape.
     */
    private int getWindowColor(int type, boolean isSelected) {
        int colorId = R.color.colour_video_gray100_n;
        switch (type) {
            case -1: {
                if (isSelected) {
                    colorId = R.color.colour_video_lightgray100_n;
                } else {
                    colorId = R.color.colour_video_gray100_n;
                }
                break;
            }
            case 0: {
                colorId = R.color.colour_video_green100_n;
                break;
            }
            case 1: {
                colorId = R.color.colour_video_red100_n;
                break;
            }
            case 2: {
                colorId = R.color.colour_video_yellow100_n;
                break;
            }
        }

        return getResources().getColor(colorId);
    }

    /**
     * Sets up the window grid: one cell when pushed, otherwise 16 windows shown four per page,
     * with cell 0 selected and this fragment as listener for selection, drag, page and click
     * events.
     */
    private void initPlayWindow(View view) {
        playWindow = (PlayWindow) view.findViewById(R.id.playback_window);
        playWindow.setToolbarHeight(getResources().getDimensionPixelOffset(R.dimen.common_window_toolbar_height));
        playWindow.setWindowPolicy(new WindowPolicy() {
            @Override
            public boolean isShowSwapWindowColor() {
                return true;
            }
        });
        if (isPushEvent) {
            playWindow.init(1, 1, 0);
        } else {
            playWindow.init(16, 4, 0);
        }
        playWindow.setCellSelected(0);
        playWindow.setWindowListener(this);

        // The third addStrategy values 102, 103 and 106 are the same codes that handleMessege
        // switches on; the presenter receives the configured window only after all strategies are
        // added.
        playWindow.addStrategy(1002, 0, 102);
        playWindow.addStrategy(1002, 1, 106);

        playWindow.addStrategy(1003, 0, 103);

        playWindow.addStrategy(1000, 0, 102);
        playWindow.addStrategy(1000, 1, 106);
        playWindow.addStrategy(1001, 0, 103);

        playWindow.addStrategy(1004, 0, 102);
        playWindow.addStrategy(1004, 1, 106);
        playWindow.addStrategy(1005, 0, 103);

        playbackController.setPlayWindow(playWindow);
    }

    /**
     * Runs from onCreate, before any view exists, so it must build the presenter that
     * initPlayWindow and onCreateView later hand views and the sound player to. The keep-screen-on
     * flag set here is cleared in release.
     */
    private void initPlayer() {
        instance = this;

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        captureMode = getActivity().getSharedPreferences("dss_config", 0).getInt("captureMode", 0);
        playbackController = new PlaybackPresenter(getActivity());
        playbackController.setHandler(mHandler);
        playbackController.setCallback(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isPushEvent = bundle.getBoolean("isPushEvent", false);
            if (isPushEvent) {
                // Deferred through mHandler because playPushEvent uses playWindow, which is only
                // assigned in onCreateView, so the search cannot start inline here.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playPushEvent(bundle);
                    }
                });
            }
        }
        if (!isPushEvent) {
            setOnBackKeyLister(this);
        }
    }

    /**
     * Always closes the popup and updates the icon, but only re-splits when the cell count per
     * page actually changes. The presenter then refreshes the page at the new split so windows on
     * that page are redrawn.
     */
    private void changeSplitMode(int mode) {
        dismissPopup(splitPopup);
        updateSplitIcon(mode);
        if (playWindow.getPageCellNumber() != mode) {
            playWindow.setSplitMode(mode);
            updatePageTips();
            playbackController.refreshPage(mode, playWindow.getCurrentPage());
        }
    }

    /**
     * In push mode the parents of the split and close-all buttons are hidden, since a single
     * window has nothing to split or close all of.
     */
    private void initBottomMenu(View view) {
        bottomMenuLayout = view.findViewById(R.id.playback_bottom_menu_layut);
        bottomMenuScroll = (HorizontalScrollView) bottomMenuLayout.findViewById(R.id.hscroll_layout);
        splitButton = (ImageView) view.findViewById(R.id.playback_split_btn);
        mLandMenuSlow = (ImageView) view.findViewById(R.id.playback_slower_btn);
        playPauseButton = (ImageView) view.findViewById(R.id.playback_stop_btn);
        closeAllButton = (ImageView) view.findViewById(R.id.playback_closeall_btn);

        initSplitPopup(view);
        splitButton.setOnClickListener(this);
        mLandMenuSlow.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        if (isPushEvent) {
            ((View) splitButton.getParent()).setVisibility(View.GONE);
            ((View) closeAllButton.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1 returns without touching the icon; modes 4 and any unlisted value keep the
     * four-window icon, and 6, 9 and 16 pick their own.
     */
    private void updateSplitIcon(int mode) {
        int imageId = R.drawable.livepreview_menu_window4;
        switch (mode) {
            case 1:
                return;
            case 4:
                break;
            case 6: {
                imageId = R.drawable.livepreview_menu_window6;
                break;
            }
            case 9: {
                imageId = R.drawable.livepreview_menu_window9;
                break;
            }
            case 16: {
                imageId = R.drawable.livepreview_menu_window16;
                break;
            }
        }

        splitButton.setImageResource(imageId);
    }

    /**
     * The bar starts on window 0 at midnight of the current local day, set through the Date hour,
     * minute and second setters, until refreshTimeBar loads a window's segment.
     */
    private void initTimeBar(View view) {
        timeBarLayout = view.findViewById(R.id.playback_timebar_layut);
        timeBar = (DateSeekBar) view.findViewById(R.id.timeBar);

        timeBar.setWinIndex(0);
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        timeBar.setStartDate(date);

        timeBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The isPortrait argument is not read; the branch follows this.isPortrait, which
     * computeWindowSize has just recomputed from the display. Portrait uses a fixed-size centered
     * window with a horizontal, dark-on-light time bar; landscape fills the parent with a
     * vertical, light-on-dark bar.
     */
    private void updateLayout(boolean isPortrait) {
        dismissPopup(splitPopup);

        RelativeLayout.LayoutParams params = null;

        int windowSize[] = computeWindowSize();
        if (this.isPortrait) {
            int height = calcWindowHeight(windowSize[1]);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources()
                    .getDimensionPixelOffset(R.dimen.portrait_cloud_pannel_height));
            params.addRule(RelativeLayout.ABOVE, R.id.playback_bottom_menu_layut);
            timeBarLayout.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(windowSize[0], windowSize[1]);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            playWindow.setLayoutParams(params);
            playWindow.requestLayout();

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Page tips go just below the window when the gap from calcWindowHeight fits them plus
            // a 12 dp margin; otherwise they are pinned to the bottom, raised by the gap plus 27
            // dp so they still sit near the window.
            if (height > pageTips.getViewHeight() + UIUtility.dip2px(getActivity(), 12.0F)) {
                params.addRule(RelativeLayout.BELOW, R.id.playback_window);
                params.setMargins(0, UIUtility.dip2px(getActivity(), 12.0F), 0, 0);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 0, height + UIUtility.dip2px(getActivity(), 27.0F));
            }
            pageTips.setLayoutParams(params);

            timeBar.setOrientation(0);
            timeBar.setFillBgColor(getResources().getColor(R.color.colour_timebg_darkgray100_n));
            timeBar.setThumbColor(getResources().getColor(R.color.colour_timescale_lightblack100_n));
            timeBar.setScaleTextColrt(getResources().getColor(R.color.colour_timescale_lightblack100_n));
            timeBar.setDateTextColor(getResources().getColor(R.color.colour_timescale_lightblack100_n));
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources()
                    .getDimensionPixelOffset(R.dimen.landscape_timebar_pannel_height));
            params.addRule(RelativeLayout.ABOVE, R.id.playback_bottom_menu_layut);
            timeBarLayout.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            playWindow.setLayoutParams(params);
            playWindow.requestLayout();

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, UIUtility.dip2px(getActivity(), 27.0F));
            pageTips.setLayoutParams(params);

            timeBar.setOrientation(1);
            timeBar.setFillBgColor(getResources().getColor(R.color.colour_timebg_lightblack100_n));
            timeBar.setThumbColor(getResources().getColor(R.color.colour_timescale_white100_n));
            timeBar.setScaleTextColrt(getResources().getColor(R.color.colour_timescale_white100_n));
            timeBar.setDateTextColor(getResources().getColor(R.color.colour_timescale_white100_n));
        }

        refreshTimeBar(playWindow.getSelectedWindowIndex());
    }

    /**
     * Also sets isPortrait: width not greater than height counts as portrait, so a square display
     * is portrait. Portrait width is the screen width, minus a left margin in push mode, and
     * height is width * 10 / 13 with integer division. Example: 1080 wide gives 1080 x 830; in
     * push mode with a 40 px margin, 1040 x 800. Landscape returns MATCH_PARENT for both sides.
     */
    private int[] computeWindowSize() {
        Display screen = getActivity().getWindowManager().getDefaultDisplay();
        int screenW = screen.getWidth();
        this.isPortrait = screenW <= screen.getHeight();
        int windowSize[] = new int[2];
        if (isPushEvent) {
            if (isPortrait) {
                windowSize[0] = screenW - getResources().getDimensionPixelOffset(R.dimen.push_mode_margin_left);
                windowSize[1] = windowSize[0] * 10 / 13;
            } else {
                windowSize[0] = ViewGroup.LayoutParams.MATCH_PARENT;
                windowSize[1] = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (isPortrait) {
                windowSize[0] = screenW;
                windowSize[1] = screenW * 10 / 13;
            } else {
                windowSize[0] = ViewGroup.LayoutParams.MATCH_PARENT;
                windowSize[1] = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        return windowSize;
    }

    /**
     * Hides both right title icons and sets the title text; skipped in push mode.
     */
    private void initTitleBar() {
        View root = getActivity().findViewById(R.id.title_layout);
        ImageView title = (ImageView) root.findViewById(R.id.title_right);
        title.setVisibility(View.INVISIBLE);
        ImageView titleEx = (ImageView) root.findViewById(R.id.title_right_ex);
        titleEx.setVisibility(View.INVISIBLE);
        TextView titleCenter = (TextView) root.findViewById(R.id.title_center);
        titleCenter.setText(R.string.fun_playback);
    }

    /**
     * Changes the icon only for the selected window, so events from other windows leave the button
     * alone. Status 0 shows the pause icon and any other status shows the play icon.
     */
    private void updatePlayPauseIcon(int windowIndex) {
        if (windowIndex == playWindow.getSelectedWindowIndex()) {
            if (playWindow.getPlayerStatus(windowIndex) == 0) {
                playPauseButton.setImageResource(R.drawable.playback_menu_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.playback_menu_play);
            }
        }
    }

    private void initPageTips(View view) {
        pageTips = (PageTips) view.findViewById(R.id.playback_pageTips);
        pageTips.setMaxConntInDrawType(1);
        pageTips.setPages(1, 1);
    }

    /**
     * The drop target for dragging a window off the grid. Its content view's selected state marks
     * whether the finger is over it, and the dismiss listener clears that so each new drag starts
     * unselected.
     */
    private void initDeletePopup() {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        View view = View.inflate(getActivity(), R.layout.delete_window_popupwindow_layout, null);
        deletePopup = new PopupWindow(view, width, height);

        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deletePopup.getContentView().setSelected(false);
            }
        });
    }

    /**
     * Unlike updatePlayPauseIcon, this ignores which window reported the state. State 0 shows the
     * pause icon, 1 to 4 show play, and any other value leaves the icon as it is.
     */
    private void setPlayButtonState(int playState) {
        switch (playState) {
            case 0:
                playPauseButton.setImageResource(R.drawable.playback_menu_pause);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                playPauseButton.setImageResource(R.drawable.playback_menu_play);
                break;
        }
    }

    /**
     * 切换画面分割
     */
    private void initSplitPopup(View view) {
        // A background drawable plus outside-touchable and focusable lets a touch outside close
        // the popup, which triggers the dismiss listener.
        View splitview = View.inflate(getActivity(), R.layout.livepreview_choose_split_layout, null);
        splitPopup = new PopupWindow(splitview, getResources().getDimensionPixelOffset(
                R.dimen.popup_up_split_width), getResources()
                .getDimensionPixelOffset(R.dimen.popup_up_split_height));
        splitPopup.setBackgroundDrawable(new BitmapDrawable());
        splitPopup.setOutsideTouchable(true);
        splitPopup.setFocusable(true);

        // Undoes what showSplitPopup and showPopupAbove did on open: the split button's selected
        // state and the dimmed background in MainActivity.
        splitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                splitButton.setSelected(false);
                MainActivity.instance.hidePopupBg();
            }
        });

        fourSplitButton = (ImageView) splitview.findViewById(R.id.livepreview_foursplit_btn);
        fourSplitButton.setOnClickListener(this);
        sixSplitButton = (ImageView) splitview.findViewById(R.id.livepreview_sixsplit_btn);
        sixSplitButton.setOnClickListener(this);

        nineSplitButton = (ImageView) splitview.findViewById(R.id.livepreview_ninesplit_btn);
        nineSplitButton.setOnClickListener(this);
        sixteenSplitButton = (ImageView) splitview.findViewById(R.id.livepreview_sixteensplit_btn);
        sixteenSplitButton.setOnClickListener(this);
    }

    /**
     * Returns false, so the back key is not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Stops every window through the presenter, then clears the time bar and resets the play icon.
     */
    private void closeAll() {
        playbackController.stopAll();
        resetTimeBar();
    }

    /**
     * Does nothing unless windowIndex is the selected window and the user is not pressing the bar,
     * so a refresh never fights an active drag. An empty window or a window without a "winCell"
     * segment resets the bar. Otherwise clips are built from the segment's files relative to its
     * base time, and the bar takes the segment's start, scale, current time and a color from
     * getWindowColor, all in a posted runnable.
     */
    private void refreshTimeBar(final int windowIndex) {
        if (windowIndex != playWindow.getSelectedWindowIndex() || timeBar == null || timeBar.isPressed()) {
            return;
        }

        if (!playWindow.isCameraExist(windowIndex)) {
            timeBar.setWinIndex(windowIndex);
            resetTimeBar();
        } else {
            if (playWindow.getFlag(windowIndex, "winCell") == null) {
                resetTimeBar();
                return;
            }

            final RecordSegment segment = (RecordSegment) playWindow.getFlag(windowIndex, "winCell");
            if (segment == null) {
                timeBar.setWinIndex(windowIndex);
                resetTimeBar();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ClipRect> clips = playbackController.buildTimeBar(segment.getFiles(),
                                segment.getBaseTime());
                        timeBar.setWinIndex(windowIndex);
                        timeBar.setStartDate(segment.getBaseTime());
                        timeBar.setClipRects(clips);
                        timeBar.setScale(segment.getScale());
                        timeBar.setProgress(segment.getCurrentTime());
                        timeBar.setFillColoe(getWindowColor(segment.getRecordType(), isPortrait));
                    }
                });
            }
        }
    }

    /**
     * The x offset of minus half the popup width centers the popup on the button's middle, and -4
     * lifts it a little above the menu.
     */
    private void showSplitPopup(View view) {
        splitButton.setSelected(true);
        showPopupAbove(splitPopup, view, bottomMenuLayout, -splitPopup.getWidth() / 2, -4);
    }

    /**
     * Passes the presenter's active task ids as "openChannels" with type "playback_single"; the
     * result arrives in onActivityResult under request code 100.
     */
    private void openDeviceList() {
        ArrayList<Integer> channels = playbackController.getActiveTaskIds();
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("openChannels", channels);
        intent.putExtra("type", "playback_single");
        intent.setClass(getActivity(), DeviceListActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Toggles play or pause on the selected window; the view argument is not used, so
     * onControlClick can pass playPauseButton.
     */
    private void stopWindow(View view) {
        playbackController.togglePlay(playWindow.getSelectedWindowIndex());
    }

    /**
     * Posted so the reset and the play icon change run through mHandler; returns early if the time
     * bar was never created.
     */
    private void resetTimeBar() {
        if (timeBar == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                timeBar.reset();
                playPauseButton.setImageResource(R.drawable.playback_menu_play);
            }
        });
    }

    /**
     * Shows one-based "current of total" pages: page index 0 of 3 appears as 1 of 3. With a single
     * page the tips are hidden.
     */
    private void updatePageTips() {
        if (pageTips != null) {
            int currentPage = playWindow.getCurrentPage() + 1;
            int pageCount = playWindow.getPageCount();
            pageTips.setPages(pageCount, currentPage);

            if (pageCount == 1) {
                pageTips.setVisibility(View.GONE);
            } else {
                pageTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The handlers below are bound by InjectClickListener and are also called from onClick for the
     * same ids; each acts on the selected window.
     */
    @InjectClickListener(id = R.id.playback_audio_btn)
    private void onAudioClick(View view) {
        playbackController.switchAudio(playWindow.getSelectedWindowIndex());
    }

    /**
     * Toggles fisheye: exits when already active, otherwise opens it.
     */
    @InjectClickListener(id = R.id.playback_fish_btn)
    private void onFishEyeClick(View view) {
        if (playbackController.isFishEye()) {
            playbackController.exitFishEye(true);
        } else {
            playbackController.openFishEye();
        }
    }

    @InjectClickListener(id = R.id.playback_frame_btn)
    private void onFrameClick(View view) {
        playbackController.stepNextFrame(playWindow.getSelectedWindowIndex());
    }

    @InjectClickListener(id = R.id.playback_record_btn)
    private void onRecordClick(View view) {
        playbackController.switchRecord();
    }

    /**
     * Null-checked because the snapshot button can be tapped while the presenter is not set.
     */
    @InjectClickListener(id = R.id.playback_snapshot_btn)
    private void onSnapClick(View view) {
        if (playbackController != null) {
            playbackController.snapshot(captureMode, playWindow.getSelectedWindowIndex());
        }
    }

    /**
     * Bound to both speed buttons through secondId; the tag holds the button's own id, so
     * comparing it with the faster id gives the direction.
     */
    @InjectClickListener(id = R.id.playback_faster_btn, secondId = R.id.playback_slower_btn)
    private void onSpeedClick(View view) {
        int resId = (Integer) view.getTag();
        boolean isFaster = resId == R.id.playback_faster_btn;
        playbackController.changeSpeed(playWindow.getSelectedWindowIndex(), isFaster);
    }

    /**
     * -1 resets the bar regardless of selection, as does a reset of the selected window; resets of
     * other windows leave the bar alone.
     */
    @Override
    public void onWindowReset(final int windowIndex) {
        if (windowIndex == -1 || windowIndex == playWindow.getSelectedWindowIndex()) {
            resetTimeBar();
        }
    }

    /**
     * Picks the finish text for code 0 and the storage-full text for any other code, and uses code
     * 107, which handleMessege handles by showing textName as a toast and re-enabling the time bar
     * for the selected window.
     */
    @Override
    public void onRecordStopped(int channel, int code) {
        getString(R.string.pb_record_finish);
        final String back = code == 0 ? getString(R.string.pb_record_finish) : getString(R.string.common_msg_sdcard_full);
        sendTextMessage(channel, back, 107);
    }

    /**
     * Skipped while the bar is pressed so playback time does not move the thumb under the user's
     * finger. Only the selected window's updates move the bar, reading the current time from its
     * segment rather than from mTime.
     */
    @Override
    public void onPlayerTime(final int winIndex, Time mTime) {
        if (timeBar.isPressed()) {
            return;
        }
        if (winIndex == playWindow.getSelectedWindowIndex()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    RecordSegment segment = (RecordSegment) playWindow.getFlag(winIndex, "winCell");
                    if (segment != null) {
                        timeBar.setProgress(segment.getCurrentTime());
                    }
                }
            });
        }
    }

    /**
     * Returns early when playWindow is null, so a fragment destroyed before its views were built
     * releases nothing. The callback and window listener are removed before stopAll so stop events
     * are not routed back here, and the final removeCallbacksAndMessages(null) drops every
     * runnable and message still queued on mHandler.
     */
    public void release() {
        if (playWindow == null) {
            return;
        }

        LogHelper.d("playback", playbackController.toString() + " :onDestroy", null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Release objects
        playbackController.setCallback((PlaybackCallback) null);
        playWindow.setWindowListener(null);
        playbackController.stopAll();
        playbackController.release();
        instance = null;
        AppManager.getInstance().clear();
        setOnBackKeyLister(null);

        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    /**
     * Packs the result under "num", "result" and "errorString", the keys the 106 case in
     * handleMessege reads. On success a LoadFileTask for "video" reloads local files so the new
     * recording appears.
     */
    @Override
    public void onRecordResult(int windowIndex, boolean isResultSuccess, String errorString) {
        Bundle bundle = new Bundle();
        bundle.putInt("num", windowIndex);
        bundle.putBoolean("result", isResultSuccess);
        bundle.putSerializable("errorString", errorString);
        postMessage(106, bundle);
        if (isResultSuccess) {
            new LoadFileTask(LocalFileManager.getInstance(getActivity()), "video",
                    null).execute();
        }
    }

    /**
     * Shows popupWindow with its bottom edge at popView's top, centered on oriView, and moves the
     * arrow so it still points at oriView when the popup is pushed against a screen edge.
     */
    public void showPopupAbove(PopupWindow popupWindow, View oriView, View popView,
                               int x, int y) {
        int[] point = new int[2];
        int[] imageSize = null;
        Display screen = getActivity().getWindowManager().getDefaultDisplay();
        int screenW = screen.getWidth();
        View poptriangle = popupWindow.getContentView().findViewById(R.id.poptriangle);

        imageSize = getImageSize(R.drawable.common_body_poptriangle_bg);
        int[] location = new int[2];
        oriView.getLocationOnScreen(location);

        int[] popLocation = new int[2];
        popView.getLocationOnScreen(popLocation);

        // A button scrolled off the left edge gets a negative x; the menu is scrolled to bring it
        // into view and x is clamped to 0 for the math below.
        if (location[0] < 0) {
            int scroll = bottomMenuScroll.getScrollX();
            bottomMenuScroll.smoothScrollTo(scroll + location[0], 0);
            location[0] = 0;
        }

        point[0] = location[0] + oriView.getWidth() / 2;
        point[1] = popLocation[1];

        popupWindow.showAtLocation(oriView, 0, point[0] + x, point[1] - popupWindow.getHeight() + y);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poptriangle.getLayoutParams();
        // Arrow margin, with example popup width 400, screen width 1080 and imageSize[0] 30: a
        // center at 100 (under half the width) gives 100 - 15 = 85; a center at 1000 (80 from the
        // right edge) gives 400 - 80 - 15 = 305; otherwise it is centered at 200 - 15 = 185.
        if (point[0] < popupWindow.getWidth() / 2) {
            params.leftMargin = point[0] - imageSize[0] / 2;
        } else {
            if (screenW - point[0] < popupWindow.getWidth() / 2) {
                params.leftMargin = popupWindow.getWidth() - (screenW - point[0]) - imageSize[0] / 2;
            } else {
                params.leftMargin = popupWindow.getWidth() / 2 - imageSize[0] / 2;
            }
        }
        poptriangle.setLayoutParams(params);
        MainActivity.getInstance().showPopupBg();
    }

    /**
     * Saves the zoom on the selected window's segment so refreshTimeBar restores it when the user
     * returns to that window.
     */
    @Override
    public void onScaleChanged(DateSeekBar seekBar, float scale) {
        int num = playWindow.getSelectedWindowIndex();
        if (playWindow.isCameraExist(num)) {
            RecordSegment segment = (RecordSegment) playWindow.getFlag(num, "winCell");
            if (segment != null) {
                segment.setScale(scale);
            }
        }
    }

    @Override
    public void onStartTracking(DateSeekBar seekBar, float x, float y) {

    }

    /**
     * clampToRecords returns -1 when the chosen time is not usable for the segment's records; the
     * bar then snaps back to the current time. Otherwise playback jumps to the clamped time in
     * that window.
     */
    @Override
    public void onTimeSelected(DateSeekBar seekBar, long time, int winIndex) {
        if (playWindow.isCameraExist(winIndex)) {
            RecordSegment segment = (RecordSegment) playWindow.getFlag(winIndex, "winCell");
            if (segment != null) {
                // 判断时间是否在录像段或时间点
                long newTime = playbackController.clampToRecords(time, segment);
                if (newTime == -1) {
                    seekBar.setProgress(segment.getCurrentTime());
                    return;
                }

                playbackController.playAt(winIndex, newTime);
            }
        }
    }

    @Override
    public void onStopTracking(DateSeekBar seekBar, float x, float y) {

    }

    /**
     * Runs on the UI thread and checks only the current page's cells: page 2 with 4 cells per page
     * checks positions 8 to 11. A window is stopped with a "disconnected - device - channel"
     * message when its camera's deviceID, parsed as an int, equals subType and both device and
     * channel are known.
     */
    @Override
    public void onDeviceDisconnected(String sn, int type, int subType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int pageIndex = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
                for (int i = pageIndex; i < pageIndex + playWindow.getPageCellNumber(); i++) {
                    int windowIndex = playWindow.getWinIndex(i);
                    DirectBaseCamera camera = (DirectBaseCamera) playWindow.getCamera(windowIndex);
                    if (camera != null && subType == Integer.parseInt(camera.loginParam.deviceID)) {
                        DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(subType);
                        if (deviceInfo != null) {
                            ChannelInfo info = ChannelManager.getInstance().getChannel(subType, camera.channel);
                            if (info != null) {
                                String name = getActivity().getString(R.string.dev_state_disconnected) + " - " + deviceInfo.getName() + " - " + info.getName();
                                playbackController.stopPlay(windowIndex, name);
                                playbackController.exitFishEye(true);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSoundChanged(boolean isEnable) {
        mLandMenuSound.setSelected(isEnable);
    }

    /**
     * Only picture changes set the local picture list's refresh flag; video changes are ignored
     * here.
     */
    @Override
    public void onFileChanged(boolean pic, String filePath) {
        if (pic) {
            LocalFilePicFragment.needsRefresh = true;
        }
    }

    /**
     * Updates the button from any window's status, not only the selected one's.
     */
    @Override
    public void onPlayerStatus(int windowIndex, int playerStatus) {
        setPlayButtonState(playerStatus);
    }

    /**
     * Closes the failed window with the text for the error code; in push mode the window is also
     * cleared to NONE, since there is no device list to refill it from.
     */
    @Override
    public void onPlayerError(int windowIndex, int errorCode) {
        playbackController.closeWindow(windowIndex, ErrorMessageUtility.getErrorMessage(errorCode, getActivity()));
        if (isPushEvent) {
            playbackController.setPlayState(BasePreviewManager.PlayState.NONE, windowIndex, null);
        }
    }

    @Override
    public void onFishEyeChanged(boolean isEnable) {
        mLandMenuFish.setSelected(isEnable);
    }

    /**
     * Codes: 102 play started, 103 window error with fisheye and zoom flash cleared and speed set
     * to 1, 104 and 108 time bar refresh, 106 record result, 107 toast. Messages that arrive while
     * the fragment is hidden are dropped, and any exception is printed instead of thrown.
     */
    @Override
    public void handleMessege(Message msg) {
        // onPause之后的消息不做处理
        if (!isVisible()) {
            return;
        }

        // Every case reads the window index from "num" and most read text from "textName".
        Bundle bundle = msg.getData();
        int num = msg.getData().getInt("num");
        String name = msg.getData().getString("textName");
        try {
            switch (msg.what) {
                case 102: {
                    playbackController.onPlaySuccess(num, name);
                    refreshTimeBar(num);
                    updatePlayPauseIcon(num);
                    break;
                }
                case 103: {
                    playbackController.exitFishEye(true);
                    playbackController.showWindowError(num, name);
                    playbackController.setSpeedIcon(num,
                            playbackController.getToolbarId(BasePreviewManager.FunctionType.SPEED), 1f);
                    playWindow.stopToolbarBtnFlash(num,
                            playbackController.getToolbarId(BasePreviewManager.FunctionType.EPTZ),
                            IWindowComponent.FlashMode.Normal);
                    updatePlayPauseIcon(num);
                    break;
                }
                case 107: {
                    showToast(name);
                    if (num == playWindow.getSelectedWindowIndex()) {
                        timeBar.setCanTouch(true);
                    }
                    break;
                }
                case 108: {
                    refreshTimeBar(num);
                    break;
                }
                case 104: {
                    refreshTimeBar(num);
                    updatePlayPauseIcon(num);
                    break;
                }
                case 106: {
                    // A failed record start shows its error; a started recording locks the time
                    // bar for the selected window so seeking cannot happen while recording.
                    if (!bundle.getBoolean("result", false)) {
                        String errorString = msg.getData().getString("errorString");
                        showToast(errorString);
                    } else {
                        if (num == playWindow.getSelectedWindowIndex()) {
                            timeBar.setCanTouch(false);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 100 is the device list. It always clears deviceListOpening; only result code 100
     * plays the returned extras through playPushEvent, and the guide step is sent first when guide
     * playback is active.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100: {
                deviceListOpening = false;
                if (resultCode == 100) {
                    if (storageHelper != null && storageHelper.isGuidePlayback()) {
                        sendToActivity(40, null, 0);
                    }
                    playPushEvent(data.getExtras());
                }
            }

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Repeat taps on the same view id are filtered by isFastDoubleClick before dispatch.
     */
    @Override
    public void onClick(View v) {
        if (UIUtility.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.livepreview_sixteensplit_btn:
                // 16分屏
                changeSplitMode(16);
                break;
            case R.id.livepreview_ninesplit_btn:
                // 9分屏
                changeSplitMode(9);
                break;
            case R.id.livepreview_sixsplit_btn:
                // 6分屏
                changeSplitMode(6);
                break;
            case R.id.livepreview_foursplit_btn:
                // 4分屏
                changeSplitMode(4);
                break;
            case R.id.playback_split_btn:
                showSplitPopup(v);
                break;
            case R.id.playback_snapshot_btn:
                // 拍照
                onSnapClick(v);
                break;
            case R.id.playback_record_btn:
                // 录像
                onRecordClick(v);
                break;
            case R.id.playback_slower_btn:
                onSpeedClick(v);
                break;
            case R.id.playback_stop_btn:
                stopWindow(v);
                break;
            case R.id.playback_faster_btn:
                onSpeedClick(v);
                break;
            case R.id.playback_frame_btn:
                // 单帧
                onFrameClick(v);
                break;
            case R.id.playback_audio_btn:
                // 声音
                onAudioClick(v);
                break;
            case R.id.playback_fish_btn:
                // 鱼眼
                onFishEyeClick(v);
                break;
            case R.id.playback_closeall_btn:
                // 关闭全部
                closeAll();
                break;
        }
    }

    /**
     * The orientation stored here is replaced by computeWindowSize during updateLayout; the layout
     * is rebuilt before the superclass call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        updateLayout(isPortrait);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Open launches the device list only outside push mode and when none is already open; Reflash
     * replays the window asynchronously, and Replay toggles play and pause like the stop button.
     */
    @Override
    public void onControlClick(int windowIndex, IWindowListener.ControlType controlType) {
        if (controlType == IWindowListener.ControlType.Control_Open) {
            if (!isPushEvent && !deviceListOpening) {
                deviceListOpening = true;
                openDeviceList();
            }
        } else if (controlType == IWindowListener.ControlType.Control_Reflash) {
            playWindow.playAsync(windowIndex);
        } else if (controlType == IWindowListener.ControlType.Control_Replay) {
            stopWindow(playPauseButton);
        }

    }

    /**
     * initPlayer runs after the superclass onCreate and before onCreateView, so the presenter
     * exists by the time views are bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.d("playback", this.toString() + " :onCreate", null);
        super.onCreate(savedInstanceState);
        initPlayer();
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playback_fragment_layout, container, false);
    }

    /**
     * The superclass inflates the layout, presumably through onCreateChildView, and the views are
     * initialised before the shutter sound is loaded and handed to the presenter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.d("playback", this.toString() + " :onCreateView", null);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        ShutterSoundPlayer shutterSoundPlayer = new ShutterSoundPlayer(getActivity());
        shutterSoundPlayer.load(0, R.raw.capture);
        playbackController.setSoundPlayer(shutterSoundPlayer);
        storageHelper = GuidePreferences.getInstance(getActivity());
        return view;
    }

    /**
     * release runs after the superclass onDestroy, and its playWindow check covers the case where
     * no views were ever built.
     */
    @Override
    public void onDestroy() {
        LogHelper.d("playback", this.toString() + " :onDestroy", null);
        super.onDestroy();
        release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A zoom above 1 flashes the EPTZ toolbar button; 1 or less stops the flash.
     */
    @Override
    public void onEZooming(int windowIndex, float scale) {
        if (playbackController == null) {
            return;
        }

        if (scale <= 1.0f) {
            playWindow.stopToolbarBtnFlash(windowIndex,
                    playbackController.getToolbarId(BasePreviewManager.FunctionType.EPTZ),
                    IWindowComponent.FlashMode.Normal);
        } else {
            playWindow.startToolbarBtnFlash(windowIndex,
                    playbackController.getToolbarId(BasePreviewManager.FunctionType.EPTZ),
                    IWindowComponent.FlashMode.Normal);
        }
    }

    /**
     * Only removing all cameras updates the page tips, and false is returned for every event type.
     */
    @Override
    public boolean onEvent(IWindowListener.EventType eventType, String param1, String param2) {
        if (eventType == IWindowListener.EventType.Event_Remove_All_Camera) {
            updatePageTips();
        }

        return false;
    }

    /**
     * Shows the delete target over the top of the grid when a window with a camera or a pending
     * task starts moving; push mode never offers it.
     */
    @Override
    public void onMoveWindowBegin(int windowIndex) {
        if (isPushEvent) {
            return;
        }
        if (playWindow.isCameraExist(windowIndex) || playbackController.hasTask(windowIndex)) {
            deletePopup.showAsDropDown(playWindow, 0, -playWindow.getHeight());
        }
    }

    /**
     * Returns true only when the window was dropped on the delete target and closed. Every other
     * path, including a finishing activity, just hides the target and returns false.
     */
    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        if (playbackController == null || getActivity().isFinishing()) {
            dismissPopup(deletePopup);
            return false;
        }

        if (playWindow.isCameraExist(windowIndex) || playbackController.hasTask(windowIndex)) {
            if ((deletePopup != null) && deletePopup.getContentView().isSelected()) {
                dismissPopup(deletePopup);
                playbackController.closeWindow(windowIndex, "");
                return true;
            } else {
                dismissPopup(deletePopup);
            }
        } else {
            dismissPopup(deletePopup);
        }

        return false;
    }

    /**
     * The target counts as hit while the finger's y is within the popup's height from the grid's
     * top on screen.
     */
    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
        int[] pos = new int[2];
        playWindow.getLocationOnScreen(pos);
        if (y <= pos[1] + deletePopup.getContentView().getHeight()) {
            deletePopup.getContentView().setSelected(true);
        } else {
            deletePopup.getContentView().setSelected(false);
        }
    }

    /**
     * Leaving the page is reported only when the index actually changed. The loop walks the cells
     * of the page at currentIndex, redrawing the play/pause icon for the selected window and the
     * loading state for windows still opening.
     */
    @Override
    public void onPageChange(int currentIndex, int oldIndex, int windowCount) {
        if (currentIndex != oldIndex) {
            playbackController.onPageChange();
        }

        updatePageTips();
        if (!playWindow.isWindowMaximized()) {
            playbackController.exitFishEye(false);
        }

        playbackController.refreshPage(playWindow.getPageCellNumber(), currentIndex);
        // 翻页时恢复按钮状态
        int startPosition = currentIndex * playWindow.getPageCellNumber();
        for (int i = startPosition; i < startPosition + playWindow.getPageCellNumber(); i++) {
            int windowIndex = playWindow.getWinIndex(i);

            if (windowIndex == playWindow.getSelectedWindowIndex()) {
                updatePlayPauseIcon(windowIndex);
            }
            // windows that are still opening show the loading state again
            if (playbackController.hasTask(windowIndex)) {
                playbackController.setPlayState(BasePreviewManager.PlayState.PROGRESS, windowIndex, "");
            }
        }
    }

    /**
     * Logs only; no state is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogHelper.d("playback", this.toString() + " :onSaveInstanceState", null);
        super.onSaveInstanceState(outState);
    }

    /**
     * refreshTimeBar and updatePlayPauseIcon act only when newIndex is the selected window. The
     * pressed state is cleared first so a drag left on the previous window does not block the
     * refresh. Touch on the bar is disabled while the selected window is recording.
     */
    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        if (newIndex == oldIndex) {
            return;
        }

        timeBar.setPressed(false);
        if (!playWindow.isCameraExist(newIndex)) {
            timeBar.setWinIndex(newIndex);
            resetTimeBar();
        } else {
            if (playWindow.isRecording(playWindow.getSelectedWindowIndex())) {
                timeBar.setCanTouch(false);
            } else {
                timeBar.setCanTouch(true);
            }
            refreshTimeBar(newIndex);
        }

        playbackController.onWindowSelected(newIndex);
        updatePlayPauseIcon(newIndex);
    }

    /**
     * Frees the current page only: windows still opening are closed and set to NONE in push mode
     * or NORMAL otherwise; playing windows stop recording first, then stop playing. Other pages
     * are left as they are.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null || playbackController == null) {
            return;
        }

        dismissPopup(splitPopup);
        playbackController.onPageChange();
        int curPage = playWindow.getCurrentPage();
        int curWinStart = playWindow.getPageCellNumber() * curPage;
        for (int i = curWinStart; i < curWinStart + playWindow.getPageCellNumber(); i++) {
            int index = playWindow.getWinIndex(i);
            // windows that are still opening also need to stop
            if (playbackController.hasTask(index)) {
                playbackController.closeWindow(index, "");
                if (isPushEvent) {
                    playbackController.setPlayState(BasePreviewManager.PlayState.NONE, index, "");
                } else {
                    playbackController.setPlayState(BasePreviewManager.PlayState.NORMAL, index, "");
                }
            } else if (playWindow.isCameraExist(index)) {
                if (playWindow.isRecording(index)) {
                    playbackController.stopRecord(index);
                }
                playbackController.stopPlay(index, null);
            }
        }

        playbackController.exitFishEye(false);
    }

    /**
     * A zoomed window is reset to normal scale on double tap and the tap is consumed. In push mode
     * every double tap is consumed; otherwise false is returned.
     */
    @Override
    public boolean onWindowDBClick(int windowIndex, int position) {
        if (playWindow.getScale(windowIndex) > 1.0f) {
            playWindow.setIdentity(windowIndex);
            playWindow.stopToolbarBtnFlash(windowIndex,
                    playbackController.getToolbarId(BasePreviewManager.FunctionType.EPTZ),
                    IWindowComponent.FlashMode.Normal);
            return true;
        }

        if (isPushEvent) {
            return true;
        }

        return false;
    }

    /**
     * Long presses are consumed in push mode and passed on otherwise.
     */
    @Override
    public boolean onWindowLongPressed(int windowIndex) {
        if (isPushEvent) {
            return true;
        }

        return false;
    }
}
