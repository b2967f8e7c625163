/*
 * Finds four views by id inside the given view and becomes the click handler of the left and right
 * icons. onClick tells them apart by identity and passes the clicked view to the matching
 * listener, dropping the click if that listener is unset. The extra right icon gets only
 * visibility control, no click handling. The left and right icons must exist in the given view, or
 * registering the handler throws.
 */
package com.mm.android.direct.gdmsspad.widget.devTitle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.controller.title.TitleListener;

/**
 * Drives a title bar already in a page's layout (the views of device_title_layout: title_center,
 * title_left, title_right, title_rightEx). The left button reports to the title click listener,
 * the right button to the right listener.
 */
public class DevTitleBar implements View.OnClickListener {

    private TextView titleText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView rightExIcon;

    /**
     * Receives clicks on the left icon.
     */
    private TitleListener titleListener;
    private TitleListener rightListener;

    public DevTitleBar(View titleView) {
        titleText = (TextView) titleView.findViewById(R.id.title_center);
        leftIcon = (ImageView) titleView.findViewById(R.id.title_left);
        rightIcon = (ImageView) titleView.findViewById(R.id.title_right);
        rightExIcon = (ImageView) titleView.findViewById(R.id.title_rightEx);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, since both icons share this one handler.
        if (v == leftIcon && titleListener != null) {
            titleListener.onTitleClick(v);
        } else if (v == rightIcon && rightListener != null) {
            rightListener.onTitleClick(v);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleText(String title) {
        // Same effect as setTitle.
        setTitle(title);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    public void setLeftVisibility(int visibility) {
        // Takes the View visibility constants VISIBLE, INVISIBLE or GONE.
        leftIcon.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    public void setRightExVisibility(int visibility) {
        rightExIcon.setVisibility(visibility);
    }

    public void setRightListener(TitleListener listener) {
        rightListener = listener;
    }

    public void setOnTitleClickListener(TitleListener listener) {
        titleListener = listener;
    }
}
