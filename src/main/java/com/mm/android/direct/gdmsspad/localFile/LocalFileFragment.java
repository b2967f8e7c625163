/*
 * Shows the local files page, which swaps a video grid and a photo grid into the
 * R.id.right_fragment container as the two tabs are pressed. When the view is created, loadData
 * points the shared LocalFileManager at the module from the arguments and reloads it. It loads
 * videos at once if none are cached, and starts a background photo load if no photos are cached.
 * It then builds both child fragments from the lists it got, so view setup and the first
 * showFragment must come after it. The photo load callback rebuilds the photo fragment when the
 * data arrives, and puts it on screen only if the photo tab is still selected.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.localFile.task.LoadFileTask;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseTabFragment;

import java.util.ArrayList;

// 本地view
public class LocalFileFragment extends BaseTabFragment {

    /**
     * Set to the first fragment that reaches onResume while the field is empty, and cleared in
     * onDestroy.
     */
    public static LocalFileFragment instance = null;
    /**
     * Lists read from LocalFileManager in loadData and handed to the child fragments' newInstance
     * factories.
     */
    private ArrayList<String> videoPaths;
    private ArrayList<String> videoThumbs;
    private ArrayList<String> photoPaths;
    private ArrayList<String> photoThumbs;

    /**
     * Child grids built in loadData and swapped into R.id.right_fragment by showFragment.
     */
    private Fragment videoFragment;
    private Fragment photoFragment;

    /**
     * True while the photo tab is selected; the background photo load reads it to decide whether
     * to show the rebuilt photo grid.
     */
    private boolean showingPhotos = false;
    private boolean photosLoading = false;

    /**
     * Taken from the "LocalFileModule" argument; "DOOR" makes this fragment treat its host as a
     * DoorActivity, and any other value as a MainActivity.
     */
    private String module = "";

    @Override
    public void handleMessege(Message msg) {
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    protected View onCreateTabView(LayoutInflater inflater, ViewGroup root,
            Bundle saved) {
        // loadData must run before showFragment because it creates videoFragment, and findViews
        // (through initViews) must run before it because showFragment writes to title_left and
        // title_right.
        rootView = inflater.inflate(R.layout.localfile_fragment_layout, root, false);
        loadData();
        initViews(rootView);
        showFragment(videoFragment);
        // The cast depends on the module argument, so the host activity must match it or the cast
        // fails.
        if(module.equals("DOOR")){
            ((DoorActivity)getActivity()).hideTitleBar();
        }else {
            ((MainActivity)getActivity()).hideTitleBar();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 113 ends edit mode in whichever grid sits in the container; the instanceof
        // checks make this work for either grid and do nothing when the container is empty.
        if (requestCode == 113) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.right_fragment);
            if (fragment != null && fragment instanceof LocalFilePicFragment) {
                if (((LocalFilePicFragment) fragment).isInEditMode()) {
                    ((LocalFilePicFragment) fragment).setEditMode(false);
                }
            }
            if (fragment != null && fragment instanceof LocalFileVideoFragment) {
                if (((LocalFileVideoFragment) fragment).isInEditMode()) {
                    ((LocalFileVideoFragment) fragment).setEditMode(false);
                }
            }
        }
    }

    /**
     * Forwards the title's left button to whichever of the two known host activities holds this
     * fragment; any other host ignores it.
     */
    protected void onLeftButtonClick(View v) {
        final FragmentActivity parent = getActivity();
        if (parent != null && parent instanceof MainActivity) {
            ((MainActivity) parent).onTitleLeftClick(v);
        } else if (parent != null && parent instanceof DoorActivity) {
            ((DoorActivity) parent).onTitleLeftClick(v);
        }
    }

    protected void onRightButtonClick(View v) {
        refreshActivityMenu();
    }

    @Override
    protected void showOneFragment(View view) {
        // A second tap on the same view id within the utility's double-click window is dropped, so
        // one tab press is not processed twice.
        if (UIUtility.isFastDoubleClick(view.getId())) {
            return;
        }
        refreshActivityMenu();
        showingPhotos = false;
        showFragment(videoFragment);
    }

    @Override
    protected void showTwoFragment(View view) {
        if (UIUtility.isFastDoubleClick(view.getId())) {
            return;
        }
        refreshActivityMenu();
        showingPhotos = true;
        // photosLoading starts false and is only ever set to false, so this branch runs on every
        // tab press.
        if (!photosLoading) {
            showFragment(photoFragment);
        }
    }

    /**
     * Resets the shared title bar to its list state (left menu icon shown, extra left icon hidden,
     * right icon set to edit) and then replaces the child grid. commitAllowingStateLoss lets the
     * replace go ahead even after the host has saved its state, where a plain commit would throw.
     */
    private void showFragment(Fragment fragment) {
        title_left.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_left_ex).setVisibility(View.GONE);
        title_right.setImageResource(R.drawable.common_title_edit);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    private void initViews(View view) {
        findViews();

    }

    private void findViews() {

        // These views come from this fragment's own layout; title_left and tab_One are fields of
        // the base tab class.
        title_left = (ImageView) rootView.findViewById(R.id.title_left);
        title_left.setImageResource(R.drawable.common_title_menu);
        title_right = (ImageView) rootView.findViewById(R.id.title_right);
        title_right.setImageResource(R.drawable.common_title_edit);
        tab_One = (ImageView) rootView.findViewById(R.id.tag_video);
        tab_Two = (ImageView) rootView.findViewById(R.id.tag_photo);
    }

 
    /**
     * Only MainActivity has a menu to hide; on any other host this does nothing.
     */
    private void refreshActivityMenu() {
        FragmentActivity parent = getActivity();
        if(parent == null || !(parent instanceof MainActivity))return;
        ((MainActivity) parent).hideMenu();
    }
    

    private void loadData() {
        if (getArguments() != null) {
            // The mode is set on the shared manager before reloadAll, so every list read below
            // belongs to this module.
            module = getArguments().getString("LocalFileModule");
            // 一开始就使用此module设置localfileManager
            LocalFileManager.getInstance(getActivity()).setMode(module);
        }

        LocalFileManager.getInstance(getActivity()).reloadAll();

        //preload videos
        videoThumbs = LocalFileManager.getInstance(getActivity()).getVideoThumbs();
        videoPaths = LocalFileManager.getInstance(getActivity()).getVideoNames();

        // An empty thumbnail list counts as not loaded, so videos are loaded synchronously before
        // the grid is built.
        if (videoThumbs == null || videoPaths == null || videoThumbs.size() == 0) {
            LocalFileManager.getInstance(getActivity()).loadVideos();
            videoThumbs = LocalFileManager.getInstance(getActivity()).getVideoThumbs();
            videoPaths = LocalFileManager.getInstance(getActivity()).getVideoNames();
        }

        //preload photos
        photoPaths = LocalFileManager.getInstance(getActivity()).getPhotoPaths();
        photoThumbs = LocalFileManager.getInstance(getActivity()).getPhotoNames();

        // Photos that are missing or empty are loaded on a background LoadFileTask instead.
        // Meanwhile photoFragment is built below from whatever lists were returned, and the
        // callback replaces it when the task finishes.
        if (photoPaths == null || photoThumbs == null || photoPaths.size() == 0
                || photoThumbs.size() == 0) {

            final LoadFileTask task = new LoadFileTask(LocalFileManager.getInstance(getActivity()),
                    "photo", new LoadFileTask.OnLoadFinishedListener() {
                @Override
                public void onLoadFinished() {
                    // The fields are re-read here and the photo tab is rebuilt and redrawn only if
                    // the user is still on it and has not left the page.
                    photosLoading = false;
                    photoPaths = LocalFileManager.getInstance(getActivity()).getPhotoPaths();
                    photoThumbs = LocalFileManager.getInstance(getActivity()).getPhotoNames();
                    // isAdded guards against the load finishing after the fragment has left its
                    // activity, when getActivity and the child fragment manager cannot be used.
                    if (showingPhotos && isAdded()) {
                        photoFragment = LocalFilePicFragment.newInstance(getActivity(), photoPaths, photoThumbs);
                        showFragment(photoFragment);
                    }
                }
            });

            task.execute(new Integer[0]);

        }

        // Both grids are created on every view creation, so returning to this page shows the lists
        // read above.
        videoFragment = LocalFileVideoFragment.newInstance(getActivity(), videoPaths, videoThumbs);
        photoFragment = LocalFilePicFragment.newInstance(getActivity(), photoPaths, photoThumbs);
    }

    @Override
    public void onResume() {
        super.onResume();        
        // Only the first resumed fragment is recorded; a later one leaves the existing reference
        // in place until onDestroy clears it.
        if (instance == null) {
            instance = this;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy clears the static reference whichever fragment it points to.
        if (LocalFileFragment.instance != null) {
            LocalFileFragment.instance = null;
        }
        System.gc();
    }
}
