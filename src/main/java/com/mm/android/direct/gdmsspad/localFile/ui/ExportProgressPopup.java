/*
 * Shows a full-screen dimmed popup that reports export progress together with the destination
 * folder. It hands taps on its close icon to a caller-supplied CancelListener. The destination
 * path is fixed once in the constructor, and the owner then feeds percentages through
 * updateProgress. dismiss clears the bar so that the next showing starts from zero.
 */
package com.mm.android.direct.gdmsspad.localFile.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.config.AppConfig;
import com.mm.android.direct.gdmsspad.localFile.LocalFileManager;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

public class ExportProgressPopup extends PopupWindow {

    private SeekBar progressBar;
    private TextView messageView;
    private ImageView closeButton;
    private Context context;
    private CancelListener cancelListener = null;
    /**
     * Chosen once per instance from the config flag and used only in the progress text, never to
     * write files here.
     */
    private String exportPath;

    public interface CancelListener {
        public void onCancel();
    }

    public ExportProgressPopup(Context context) {
        super(context);
        this.context = context;
        if(AppConfig.getInstance().getSslEnabled().equals("true")){
          exportPath = LocalFileManager.exportDir;
        }
        else{
            // The non-SSL case builds dcimDir/<app name with spaces replaced by hyphens>/; for
            // example, an app name "My App" gives dcimDir + "/My-App/".
            String devId = this.context.getResources().getString(UIUtility.getAppNameResId(context));
            devId = devId.replace(" ", "-");
            exportPath = LocalFileManager.dcimDir + "/" + devId + "/";
        }
        View body = LayoutInflater.from(context).inflate(R.layout.localfile_export_pop, null);
        progressBar = (SeekBar)body.findViewById(R.id.seekbar);
        messageView = (TextView)body.findViewById(R.id.text);
        closeButton = (ImageView) body.findViewById(R.id.close);
        setContentView(body);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x88000000));
        setFocusable(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Cancel only notifies the listener, and the popup stays visible until the
                // listener's owner dismisses it.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void updateProgress(float progress) {
        // The value is truncated, not rounded: 42.9 sets the bar to 42 and the text to "...(path)
        // 42%".
        progressBar.setProgress((int)progress);
        String progressStr = context.getString(R.string.mp4_converting) + "(" + exportPath + ") "
                + (int)progress + "%";
        messageView.setText(progressStr);
    }
    
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after hiding so that a reused popup does not briefly show the previous export's
        // percentage.
        progressBar.setProgress(0);
    }
}
