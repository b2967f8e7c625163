/*
 * Provides a bar of share, delete and export icons that forwards taps to an
 * OnActionBarClickListener, with delete gated by a confirmation popup. The constructor inflates
 * the bar and builds that popup once. A delete tap shows the popup only when canDelete() is true,
 * and its confirm button dismisses it before calling onDelete. While the popup is open, the
 * MainActivity or DoorActivity passed to setActivity shows its dimming background, and the popup's
 * dismiss listener hides it again.
 */
package com.mm.android.direct.gdmsspad.localFile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

public class FileActionBar extends LinearLayout implements View.OnClickListener{

    private ImageView shareButton, exportButton;
    private PopupWindow deletePopup;
    private Context context = null;
    private Activity activity = null;
    private View actionBarView;
    private ImageView deleteButton;
    private View shareLayout, deleteLayout, exportLayout;

    public interface OnActionBarClickListener {
        void onShare();
        void onDelete();
        void onExport();
        boolean canDelete();
    }

    private OnActionBarClickListener listener;

    public FileActionBar(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;

        // Inflating with this as root attaches the layout to this LinearLayout, so the
        // findViewById calls below search the inflated children.
        actionBarView = LayoutInflater.from(context).inflate(R.layout.localfile_action_bar, this);
        // Must run before deleteButton.setOnClickListener below, because deleteButton is only
        // looked up inside initDeletePopup.
        initDeletePopup();

        shareButton = (ImageView)findViewById(R.id.share);
        exportButton = (ImageView)findViewById(R.id.export);
        shareLayout = findViewById(R.id.share_ly);
        deleteLayout = findViewById(R.id.delete_ly);
        exportLayout = findViewById(R.id.export_ly);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
    }

    private void initDeletePopup() {
        deleteButton = (ImageView)findViewById(R.id.delete);
        View view = View.inflate(context, R.layout.popup_localfile_delete_layout, null);
        int width = getResources().getDimensionPixelOffset(R.dimen.popup_up_localfile_delete_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_up_localfile_delete_height);
        deletePopup = new PopupWindow(view, width, height);
        deletePopup.setBackgroundDrawable(new BitmapDrawable());
        deletePopup.setOutsideTouchable(false);
        deletePopup.setFocusable(true);
        
        View.OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the confirm button does nothing and the popup stays open.
                if (listener != null) {
                    // Dismissing first also fires the dismiss listener, which removes the activity
                    // backdrop before the delete runs.
                    dismissPopup(deletePopup);
                    listener.onDelete();
                }
            }
        };
        Button button = (Button) view.findViewById(R.id.localfile_delete_bt);
        button.setOnClickListener(onClick);
        deletePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // activity stays null until setActivity is called, and instanceof is then false,
                // so no backdrop call is made.
                if(activity instanceof MainActivity){
                    MainActivity.instance.hidePopupBg();
                }else if(activity instanceof DoorActivity){
                    DoorActivity.instance.hidePopWindowBg();
                }
            }
        });
    }

    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Works in screen coordinates: x is the horizontal centre of mainLayout plus offsetX, and y is
     * the top of parent minus the popup height plus offsetY.
     */
    private void showPopupAbove(PopupWindow popup, View mainLayout, View parent, int offsetX, int offsetY) {
        int[] location = new int[2];
        int[] location2 = new int[2];
        mainLayout.getLocationOnScreen(location);
        int[] location3 = new int[2];
        parent.getLocationOnScreen(location3);
        location2[0] = location[0] + mainLayout.getWidth() / 2;
        location2[1] = location3[1];
        // Example: an icon at x=300 with width 60 has its centre at 330, and popup width 200 with
        // offsetX -100 gives 230. A bar top at y=1000, popup height 120 and offsetY -4 give 876,
        // so the popup sits centred just above the icon.
        popup.showAtLocation(mainLayout, Gravity.NO_GRAVITY, location2[0] + offsetX, location2[1] - popup.getHeight() + offsetY);
        if(activity instanceof MainActivity){
            MainActivity.instance.showPopupBg();
        }else if(activity instanceof DoorActivity){
            DoorActivity.instance.showPopWindowBg();
        }
    }

    /**
     * Sections are 0 share, 1 delete and 2 export; any other number is ignored.
     */
    public void setSectionVisibility(int section, int visibility) {
        switch (section) {
        case 0:
            shareLayout.setVisibility(visibility);
            break;
        case 1:
            deleteLayout.setVisibility(visibility);
            break;
        case 2:
            exportLayout.setVisibility(visibility);
            break;
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null && view != null) {
            switch (view.getId()) {
                case R.id.share:
                    this.listener.onShare();
                    break;
                case R.id.export:
                    this.listener.onExport();
                    break;
                case R.id.delete:
                    // Delete goes through the confirmation popup and only when the listener allows
                    // it, while share and export fire at once; every tap is dropped while no
                    // listener is set.
                    if (listener.canDelete()) {
                        showPopupAbove(deletePopup, deleteButton, actionBarView, -deletePopup.getWidth()/2, -4);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After 200 ms, an open popup is dismissed and shown again, so its position is recomputed
        // from the views' current screen locations, and the backdrop is hidden and restored along
        // with it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deletePopup.isShowing()) {
                    dismissPopup(deletePopup);
                    showPopupAbove(deletePopup, deleteButton, actionBarView, -deletePopup.getWidth()/2, -4);
                }
            }

        }, 200);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }
    
    /**
     * Enables or disables all three icons together, drawing disabled ones at alpha 33 of 255;
     * disabled views receive no clicks.
     */
    public void setBtnState(boolean state){
        deleteButton.setEnabled(state);
        exportButton.setEnabled(state);
        shareButton.setEnabled(state);
        if(state){
            deleteButton.setAlpha(255);
            exportButton.setAlpha(255);
            shareButton.setAlpha(255);
        }
        else{
            deleteButton.setAlpha(33);
            exportButton.setAlpha(33);
            shareButton.setAlpha(33);
        }
    }
    
    public void setOnActionBarClickListener(OnActionBarClickListener listener) {
        this.listener = listener;
    }
}
