/*
 * Shows saved photos as a grid and handles tapping, deleting and sharing them in edit mode,
 * reading every path and selection through the shared LocalFileManager. newInstance stores the
 * path list and thumbnail list, and onCreate turns them into a PhotoGridAdapter, restoring them
 * from saved state when the system recreates the fragment. A tap opens a full-screen review of
 * only the photos in the tapped item's date group, starting at that photo. The grid has four
 * columns when the screen is taller than it is wide and six otherwise, and this is updated on
 * rotation.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.localFile.adapter.PhotoGridAdapter;
import com.mm.common.baseClass.BaseSingleFragmentActivity;

import java.util.ArrayList;

public class LocalFilePicFragment extends GridBaseFragment {

    /**
     * Set with the column count and passed to the review screen as "is_port".
     */
    private boolean isPortrait = false;
    /**
     * Holds the fragment most recently built by newInstance; onActivityCreated registers the edit
     * mode listener on it.
     */
    private static LocalFilePicFragment instance = null;
    /**
     * When set, the next onCreate reloads photos from the manager before building the adapter and
     * then clears the flag.
     */
    public static boolean needsRefresh = false;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup root,
            Bundle saved) {
        return null;
    }

    @Override
    protected void onGridItemClick(int position) {
        // The tapped position indexes the manager's whole photo list, while the review pages
        // through only the date group named by the adapter. The path's place in that group is the
        // starting page: a tap on path b in group [a, b, c] opens at index 1, titled "2/3".
        String path = LocalFileManager.getInstance(getActivity()).getPhotoPath(position);
        ArrayList<String> currentGroup = LocalFileManager.getInstance(getActivity())
                .getPhotoGroup(adapter.getDateString(position));

        int currentIndex = indexOfPath(path, currentGroup);
        // If the path is not in its date group, nothing opens.
        if (currentIndex < 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("paths", currentGroup);
        bundle.putInt("index", currentIndex);
        bundle.putBoolean("is_port", isPortrait);
        bundle.putString("className", LocalFilePicReviewFragment.class.getName());
        Intent it = new Intent();
        it.putExtras(bundle);
        it.setClass(getActivity(), BaseSingleFragmentActivity.class);
        // The review runs in a generic single-fragment activity, which builds the fragment named
        // by "className" and hands it this bundle as arguments.
        startActivityForResult(it, 0);
    }

    @Override
    public void onDelete() {
        // getActivity is null once the fragment is detached, and the manager lookup needs it.
        if (getActivity() == null || adapter == null) {
            return;
        }
        // Paths and thumbnails for the same selection are fetched together so deletePhotos can
        // remove both.
        ArrayList<String> paths = LocalFileManager.getInstance(getActivity())
                .getSelectedPhotoPaths(adapter.getSelection());
        ArrayList<String> thumbs = LocalFileManager.getInstance(getActivity())
                .getSelectedPhotoNames(adapter.getSelection());

        if (paths == null || paths.size() == 0) {
            return;
        }

        LocalFileManager.getInstance(getActivity()).deletePhotos(paths, thumbs);
        // The selection is cleared before the redraw so the deleted positions are not carried over
        // to other items.
        adapter.selectAll(false);
        adapter.notifyDataSetChanged();
        if(isInEditMode()){
            setEditMode(false);
        }
    }

    @Override
    public void onShare() {
        super.onShare();
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        ArrayList<String> paths = LocalFileManager.getInstance(getActivity())
                .getSelectedPhotoPaths(adapter.getSelection());
        if (Build.VERSION.SDK_INT >= 24) {
            for (int i = 0; i < paths.size(); i++) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                uriList.add(Uri.parse("file://" + paths.get(i)));
            }
        }else {
            for (int i = 0; i < paths.size(); i++) {
                uriList.add(Uri.parse("file://" + paths.get(i)));
            }
        }

        // One URI uses ACTION_SEND with a single stream extra; two or more use
        // ACTION_SEND_MULTIPLE with a list.
        if (uriList.size() == 1) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    @Override
    public boolean hasSelectedItems() {

        // Decides from the manager's resolved paths rather than the raw adapter selection, so a
        // selection that maps to no path counts as empty.
        ArrayList<String> paths = LocalFileManager.getInstance(getActivity())
                .getSelectedPhotoPaths(adapter.getSelection());

        if (paths == null || paths.size() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Matches paths with equals and returns the first match, or -1 when the path is absent or the
     * list is empty.
     */
    private int indexOfPath(String path, ArrayList<String> list) {

        for (int i = 0; i < list.size(); i += 1) {
            if (path.equals(list.get(i))) {
                return i;
            }
        }

        return -1;
    }

    public static LocalFilePicFragment newInstance(Context context, ArrayList<String> files,
            ArrayList<String> thumbs) {
        // Assigning the static field here means the most recently created photo grid is the one
        // onActivityCreated attaches its listener to.
        instance = new LocalFilePicFragment();
        instance.fileList = files;
        instance.selectedList = thumbs;
        return instance;
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When the system recreates this fragment the fields set by newInstance are null, so the
        // lists come back from the keys written in onSaveInstanceState.
        if (fileList == null && savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList("input");
            selectedList = savedInstanceState.getStringArrayList("inputThumb");
        }
        if (needsRefresh) {
            LocalFileManager.getInstance(getActivity()).loadPhotos();
            needsRefresh = false;
        }

        // No adapter is set when either list is missing or the fragment has no activity yet.
        if (fileList != null && selectedList != null && getActivity() != null) {
            setAdapter(new PhotoGridAdapter(getActivity(), fileList, selectedList));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("input", fileList);
        outState.putStringArrayList("inputThumb", selectedList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        initTitleViews();
        // Section 0 of the action bar is shown and section 2 hidden for the photo grid.
        actionBar.setSectionVisibility(0, View.VISIBLE);
        actionBar.setSectionVisibility(2, View.GONE);

        // The starting column count comes from the current display size, since
        // onConfigurationChanged only runs on a later rotation.
        if(getActivity().getWindowManager().getDefaultDisplay().getHeight()>getActivity().getWindowManager().getDefaultDisplay().getWidth()){
            gridView.setNumColumns(4);
            isPortrait = true;
        } else {
            isPortrait = false;
            gridView.setNumColumns(6);
        }
        
        if(instance != null){
            // The listener is registered on the static instance and calls this fragment's
            // setEditMode; it changes a different fragment when instance is not this one.
            instance.setOnEditModeListener(new OnEditModeListener() {
                
                @Override
                public void onEditModeChanged(boolean isEditMode) {
                    setEditMode(isEditMode);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(
            android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            gridView.setNumColumns(4);
            isPortrait = true;
        } else {
            isPortrait = false;
            gridView.setNumColumns(6);
        }
    }
}
