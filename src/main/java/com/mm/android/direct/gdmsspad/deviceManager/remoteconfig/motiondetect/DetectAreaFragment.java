/*
 * Shows the live video of one channel under an editable grid so the user can mark the
 * motion-detection region. loadArguments copies the grid from a CFG_MOTION_INFO into a
 * row-by-column byte array, sizes the views, and creates the preview presenter. initViews lays the
 * PlayWindow and the MotionAreaView on top of each other, and startPreview then starts the stream.
 * The back button reads the edited grid from MotionAreaView, writes it into the same
 * CFG_MOTION_INFO through MotionDetectConfig, and passes that object to the calling fragment.
 * onStop and onStart pause and resume playback around the fragment being hidden.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.data.ChannelManager;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomHScrollView;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.CustomScrollView;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.preview.BasePreviewManager;
import com.mm.buss.preview.LivePreviewManager;
import com.mm.buss.preview.PreviewListener;
import com.mm.controller.player.BasePlayerFragment;
import com.mm.uc.PlayWindow;

import java.lang.reflect.Array;

public class DetectAreaFragment extends BasePlayerFragment implements PreviewListener {

    private FrameLayout        motionWindowParent;
    private CustomScrollView   vScroll;
    private CustomHScrollView  hScroll;

    private PlayWindow         playWindow;
    private MotionAreaView     motionAreaView;

    private CFG_MOTION_INFO    motionInfo;
    /**
     * Row-major copy of the region: the first index is the row and the second is the column. It is
     * handed to MotionAreaView and read back from it when the user leaves.
     */
    private byte[][]           areas;

    private ImageView          editBtn, deleteBtn, dragBtn;

    private LivePreviewManager presenter;
    private int                channelId;

    /**
     * Both dimensions come from the same getState() value, so the play window, overlay and scroll
     * views are all square.
     */
    private int                viewWidth;
    private int                viewHeight;

    private int                screenWidth;
    private int                screenHeight;
    
    /**
     * Lets onStart skip the first start, because onCreateView has already begun the preview.
     */
    private boolean firstStart = true;

    private Fragment           callerFragment;

    /**
     * The PreviewListener callbacks from here through onPlayProgress are left empty; this screen
     * reacts to playback only through the handler messages in handleMessege.
     */
    @Override
    public void onPlayFinished() {

    }

    @Override
    public void onWindowStateChanged(int num, boolean flag) {

    }

    @Override
    public void onOperationResult(int result, boolean flag, String infoid) {

    }

    @Override
    public void onPlayStateChanged(boolean flag) {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onRecordStateChanged(boolean flag) {

    }

    @Override
    public void onTalkStateChanged(boolean flag) {

    }

    @Override
    public void onPageChange(int curpage, int totalpage, int recordnum) {

    }

    @Override
    public void onSelectWinIndexChange(int index, int num) {

    }

    @Override
    public void onRecordInfo(String recordId, int totalTime, int type) {

    }

    @Override
    public void onPlayTimeChanged(long time) {

    }

    @Override
    public void onRecordTimeChanged(long time) {

    }

    @Override
    public void onStreamUrlChanged(boolean bPlaying, String strRtspUrl) {

    }

    @Override
    public void onPlayModeChanged(boolean bPlaying, int mode) {

    }

    @Override
    public void onPlayProgress(int recordfileLength, int curPosition) {

    }

    public static DetectAreaFragment newInstance(Fragment callerFragment) {
        DetectAreaFragment detectAreaFragment = new DetectAreaFragment();
        detectAreaFragment.callerFragment = callerFragment;
        return detectAreaFragment;
    }

    private void initViews(View view) {

        TextView centerTitleView = (TextView) view.findViewById(R.id.title_center);
        centerTitleView.setText(R.string.remote_region);
        ImageView leftBtn = (ImageView) view.findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The grid is written back only on this button, so leaving by any other route
                // drops the edits.
                areas = motionAreaView.getAreas();
                MotionDetectConfig.getInstance().setDetectRegion(motionInfo, areas);
                if (callerFragment != null && callerFragment instanceof MotionDetectConfigFragment) {
                    ((MotionDetectConfigFragment) callerFragment).onRegionSelected(motionInfo);
                }
                getFragmentManager().popBackStack();
            }
        });

        vScroll = (CustomScrollView) view.findViewById(R.id.motion_vScroll);
        hScroll = (CustomHScrollView) view.findViewById(R.id.motion_hScroll);
        vScroll.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
        hScroll.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));

        motionWindowParent = (FrameLayout) view.findViewById(R.id.motion_window_parent);
        motionWindowParent.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));

        playWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        playWindow.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
        // Set up as a one-window play area, and the presenter uses this fragment's handler for
        // results. startPreview depends on this having run first.
        playWindow.init(1, 1, 0);
        playWindow.setWindowListener(this);
        presenter.setPlayWindow(playWindow);
        presenter.setHandler(mHandler);

        motionAreaView = (MotionAreaView) view.findViewById(R.id.motion_areaView);
        motionAreaView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
        motionAreaView.setScrollViews(vScroll, hScroll);
        motionAreaView.setPlayView(playWindow);
        // Passed as rows, then columns. This reads areas[0], so the grid must have at least one
        // row.
        motionAreaView.setGridSize(areas.length, areas[0].length);
        motionAreaView.setAreas(areas);

        editBtn = (ImageView) view.findViewById(R.id.motion_edit);

        // Edit is the mode selected at start, matching mode 0 in MotionAreaView.
        editBtn.setSelected(true);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each mode button selects exactly one button. Scrolling is turned on only in mode
                // 2, so in modes 0 and 1 touches go to the grid instead of moving the view.
                motionAreaView.setMode(0);
                deleteBtn.setSelected(false);
                editBtn.setSelected(true);
                dragBtn.setSelected(false);
                vScroll.setScrollEnable(false);
                hScroll.setScrollEnable(false);
            }
        });
        deleteBtn = (ImageView) view.findViewById(R.id.motion_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motionAreaView.setMode(1);
                deleteBtn.setSelected(true);
                editBtn.setSelected(false);
                dragBtn.setSelected(false);
                vScroll.setScrollEnable(false);
                hScroll.setScrollEnable(false);
            }
        });
        dragBtn = (ImageView) view.findViewById(R.id.motion_drag);
        dragBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motionAreaView.setMode(2);
                deleteBtn.setSelected(false);
                editBtn.setSelected(false);
                dragBtn.setSelected(true);
                vScroll.setScrollEnable(true);
                hScroll.setScrollEnable(true);
            }
        });
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.detect_area, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initViews, which needs presenter, areas and the view size.
        loadArguments();
        initViews(view);
        startPreview();
        return view;
    }

    private void loadArguments() {
        motionInfo = (CFG_MOTION_INFO) getArguments().getSerializable("motionDetect");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        viewWidth = ((MainActivity) getActivity()).getState();
        viewHeight = ((MainActivity) getActivity()).getState();
        // When abDetectRegion is set, the size and cells come from the first entry of stuRegion;
        // otherwise they come from the top-level fields. Array.newInstance with {rows, cols}
        // builds byte[rows][cols]. For example, 3 rows by 4 columns gives areas.length 3 and
        // areas[0].length 4.
        if (motionInfo.abDetectRegion) {
            int[] length = { motionInfo.stuRegion[0].nMotionRow, motionInfo.stuRegion[0].nMotionCol };
            areas = (byte[][]) Array.newInstance(byte.class, length);
            for (int x = 0; x < areas.length; x++) {
                for (int y = 0; y < areas[x].length; y++) {
                    areas[x][y] = motionInfo.stuRegion[0].byRegion[x][y];
                }
            }
        } else {
            int[] length = { motionInfo.nMotionRow, motionInfo.nMotionCol };
            areas = (byte[][]) Array.newInstance(byte.class, length);
            for (int x = 0; x < areas.length; x++) {
                for (int y = 0; y < areas[x].length; y++) {
                    areas[x][y] = motionInfo.byRegion[x][y];
                }
            }
        }

        // The presenter is created here, before initViews gives it the play window and handler.
        presenter = new LivePreviewManager(getActivity());

        channelId = getArguments().getInt("channelId", -1);
        presenter.setListener(this);
    }

    private void startPreview() {
        // An unknown channel only shows a toast. The grid can still be edited, and onDestroy still
        // stops and releases the presenter.
        if (ChannelManager.getInstance().getChannel(channelId) == null) {
            UIUtility.showToast(getActivity(), R.string.push_chn_not_exist);
            return;
        }

        // Plays into the window currently selected in playWindow, which has only one window.
        presenter.startCameraPreview(playWindow.getSelectedWindowIndex(), channelId);
    }

    @Override
    public void handleMessege(Message msg) {

        // Messages arriving after detach are dropped. 1001 reports playing with arg1 as state, 103
        // and 123 report failure, 102 reports playing.
        if (!isDetached()) {
            // Both values are read for every message, but only 123, 103 and 102 use them.
            int nIndex = msg.getData().getInt("num");
            String textName = msg.getData().getString("textName");
            switch (msg.what) {
            case 1001:
                int state = msg.arg1;
                presenter.setPlayState(BasePreviewManager.PlayState.PLAYING, state, null);
                break;
            case 123:
            case 103:
                presenter.showWindowError(nIndex, textName);
                UIUtility.showToast(getActivity(), textName);
                break;
            case 102:
                presenter.onPlaySuccess(nIndex, textName);
                break;
            default:
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // Stop and release run after the base teardown, whether or not the preview ever started.
        super.onDestroy();
        presenter.stopAll();
        presenter.release();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	if (firstStart) {
        	firstStart = false;
    	} else {
    		// Replay is posted to the handler, so it runs after onStart returns rather than during
    		// it. Only the current page stopped in onStop is resumed.
    		mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					playWindow.playCurPageAsync();
				}
			});
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	// The null check covers a stop before the views were ever bound.
    	if (playWindow != null) {
    		playWindow.stopCurPageAsync();
    	}
    }
}
