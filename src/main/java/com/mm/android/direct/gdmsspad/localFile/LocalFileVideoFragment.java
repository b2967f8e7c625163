/*
 * Shows recorded videos as a grid and handles playing, deleting, sharing and exporting them in
 * edit mode, reading every path and selection through the shared LocalFileManager. It is built
 * like the photo grid: newInstance stores the lists, onCreate builds a VideoGridAdapter, and the
 * column count (two in portrait, four otherwise) follows the screen. Tapping opens a playback
 * screen. Sharing looks on disk for a ".dav" or ".mp4" file beside each selected path. Exporting
 * runs a ConvertTask that reports progress to the edit dialog and ends in onConvertFinished, which
 * shows a result toast and leaves edit mode.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.localFile.adapter.VideoGridAdapter;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.convert.ConvertTask;
import com.mm.common.baseClass.BaseSingleFragmentActivity;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalFileVideoFragment extends GridBaseFragment implements ConvertTask.ConvertListener {

    /**
     * Holds the fragment most recently built by newInstance; onActivityCreated registers the edit
     * mode listener on it.
     */
    private static LocalFileVideoFragment instance = null;



    @Override
    protected void onGridItemClick(int position) {
        // The position is checked against the manager's current list, so a tap on a stale grid
        // position opens nothing.
        ArrayList<String> videoPaths = LocalFileManager.getInstance(getActivity()).getVideoPaths();
        if (videoPaths == null || videoPaths.size() == 0 || position < 0
                || position >= videoPaths.size()) {
            return;
        }
        String filePath = videoPaths.get(position);
        Bundle data = new Bundle();
        data.putString("path", filePath);
        // The display name is made from the adapter's original path for this position, while
        // "path" is the manager's path.
        data.putString("name", TimeUtils.getDisplayName(adapter.getOriginalPath(position)));
        data.putString("className", FilePlaybackFragment.class.getName());
        // The module tells the playback screen which host opened it: "DOOR" for DoorActivity and
        // "CCTV" for any other host.
        if(getActivity() instanceof DoorActivity){
            data.putString("module", "DOOR");
        }else{
            data.putString("module", "CCTV");
        }
        Intent it = new Intent();
        it.putExtras(data);
        it.setClass(getActivity(), BaseSingleFragmentActivity.class);
        startActivityForResult(it, 0);
    }

    @Override
    public void onDelete() {
        ArrayList<String> videoPaths = LocalFileManager.getInstance(getActivity())
                .getSelectedVideoPaths(adapter.getSelection());
        if (videoPaths == null || videoPaths.size() == 0) {
            return;
        }
        // Only paths are passed to deleteVideos, unlike photos, which also pass thumbnails.
        LocalFileManager.getInstance(getActivity()).deleteVideos(videoPaths);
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
                .getSelectedVideoPaths(adapter.getSelection());
        if (Build.VERSION.SDK_INT >= 24) {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                // Each path's extension is swapped for ".dav" and then for ".mp4": "/dir/clip.x"
                // is tried as "/dir/clip.dav", then "/dir/clip.mp4". If neither file exists, a
                // toast is shown and the whole share stops, even if other files were found.
                String dstPath = path.substring(0, path.lastIndexOf(".")) + ".dav";
                //check file for convert
                File dstFile = new File(dstPath);
                if (!dstFile.exists()) {
                    dstPath = dstPath.replace(".dav", ".mp4");
                    dstFile = new File(dstPath);
                    if (!dstFile.exists()) {
                        showToast("File not exist");
                        return;
                    }
                }

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                uriList.add(Uri.parse("file://" + dstPath));
            }
        }else {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                String dstPath = path.substring(0, path.lastIndexOf(".")) + ".dav";
                //check file for convert
                File dstFile = new File(dstPath);
                if (!dstFile.exists()) {
                    dstPath = dstPath.replace(".dav", ".mp4");
                    dstFile = new File(dstPath);
                    if (!dstFile.exists()) {
                        showToast("File not exist");
                        return;
                    }
                }
                uriList.add(Uri.parse("file://" + dstPath));
            }
        }

        if (uriList.size() == 1) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is left open because the shared file may be either ".dav" or ".mp4".
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    @Override
    public void onExport() {

        ArrayList<String> paths = LocalFileManager.getInstance(getActivity())
                .getSelectedVideoPaths(adapter.getSelection());

        if (paths == null || paths.size() == 0) {
            return;
        }

        String targetDir;
        // With SSL enabled, videos export to the manager's export folder. Otherwise they go to a
        // DCIM subfolder named after the app, with spaces turned into hyphens, so "My App" becomes
        // "My-App".
        if(AppConfig.getInstance().getSslEnabled().equals("true")) {
            targetDir = LocalFileManager.exportDir;
        } else {
            String deviceName = getResources().getString(UIUtility.getAppNameResId(getActivity()))
                    .replace(" ", "-");
            targetDir = LocalFileManager.dcimDir + "/" + deviceName + "/";
        }

        // A new ConvertTask is made for each export, and it reports back through onProgress and
        // onConvertFinished.
        selectionHelper = null;
        selectionHelper = new ConvertTask(paths, targetDir, this);
        selectionHelper.execute(new Integer[0]);
        // The edit dialog stays open as a progress display until onConvertFinished dismisses it,
        // and isEditing marks the export as running.
        editDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        isEditing = true;
    }

    @Override
    public boolean hasSelectedItems() {
        // Decides from the manager's resolved video paths, so a selection that maps to no path
        // counts as empty.
        ArrayList<String> paths = LocalFileManager.getInstance(getActivity())
                .getSelectedVideoPaths(adapter.getSelection());

        if (paths == null || paths.size() == 0) {
            return false;
        }

        return true;
    }

    public static LocalFileVideoFragment newInstance(Context context, ArrayList<String> files,
            ArrayList<String> thumbs) {
        // Assigning the static field makes this the fragment that onActivityCreated attaches the
        // edit mode listener to.
        instance = new LocalFileVideoFragment();
        instance.fileList = files;
        instance.selectedList = thumbs;
        return instance;
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("input", fileList);
        outState.putStringArrayList("inputThumb", selectedList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // When the system recreates this fragment the fields from newInstance are null, so they
        // come back from the keys written in onSaveInstanceState.
        if (fileList == null && savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList("input");
            selectedList = savedInstanceState.getStringArrayList("inputThumb");
        }

        // No adapter is set when either list is missing or the fragment has no activity yet.
        if (fileList != null && selectedList != null && getActivity() != null) {
            setAdapter(new VideoGridAdapter(getActivity(), fileList, selectedList));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The starting column count comes from the current display size; later rotations go
        // through onConfigurationChanged.
        if(getActivity().getWindowManager().getDefaultDisplay().getHeight()>getActivity().getWindowManager().getDefaultDisplay().getWidth()){
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(4);
        }
        if (instance != null) {
            // The listener is registered on the static instance and calls this fragment's
            // setEditMode.
            instance.setOnEditModeListener(new OnEditModeListener() {

                @Override
                public void onEditModeChanged(boolean isEditMode) {
                    setEditMode(isEditMode);
                }
            });
        }
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup root, Bundle saved) {
        return null;
    }

    @Override
    public void onConfigurationChanged(
            android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(4);
        }
    }

    @Override
    public void onProgress(float progress) {
        // Converter progress goes straight to the dialog opened in onExport.
        editDialog.updateProgress(progress);
    }

    @Override
    public void onConvertFinished(final int status, final int total, final int convert) {
        String result;
        // Status 2 closes the dialog and leaves edit mode at once with no toast. Every other
        // status builds a summary first: with total 5 and convert 3, "$1$" becomes 5 and "$2$"
        // becomes 2.
        switch (status) {
            default:
                result = getString(R.string.mp4_convert_result);
                final StringBuffer message = new StringBuffer(
                        result.replace("$1$", total + "").replace("$2$", (total - convert) + ""));
                // The toast, leaving edit mode and closing the dialog are delayed 2000 ms; status
                // 1 adds the sdcard-full message and status 3 adds the convert-error message on a
                // new line.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switch (status) {
                            case 1:
                                message.append("\r\n");
                                message.append(getString(R.string.common_msg_sdcard_full));
                                break;
                            case 3:
                                message.append("\r\n");
                                message.append(getString(R.string.mp4_msg_error));
                                break;
                            default:
                                break;
                        }
                        showToast(message.toString());
                        if (isInEditMode()) {
                            setEditMode(false);
                        }
                        editDialog.dismiss();
                        isEditing = false;
                    }
                }, 2000);
                break;
            case 2:
                if (isInEditMode()) {
                    setEditMode(false);
                }
                editDialog.dismiss();
                isEditing = false;
                break;
        }
    }
}
