// Stand-in for the widget library's PopSeekBar: a SeekBar that shows its value in a bubble above
// the thumb while it is dragged (anchored in the parent view given by setParentView) and reports
// its changes to an OnPopSeekBarChangeListener.
package com.mm.widgets.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class PopSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	public interface OnPopSeekBarChangeListener extends SeekBar.OnSeekBarChangeListener {
	}

	private OnPopSeekBarChangeListener listener;
	private View parentView;
	private PopupWindow popup;
	private TextView popupText;

	public PopSeekBar(Context context) {
		this(context, null);
	}

	public PopSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public PopSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnSeekBarChangeListener(this);
	}

	public void setOnPopSeekBarChangeListener(OnPopSeekBarChangeListener l) {
		listener = l;
	}

	/** The view the value bubble is shown in; the bar's own root view when not set. */
	public void setParentView(View view) {
		parentView = view;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		showPopup();
		if (listener != null) {
			listener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (popup != null && popup.isShowing()) {
			showPopup();
		}
		if (listener != null) {
			listener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (popup != null) {
			popup.dismiss();
		}
		if (listener != null) {
			listener.onStopTrackingTouch(seekBar);
		}
	}

	private void showPopup() {
		View anchor = parentView != null ? parentView : getRootView();
		if (anchor.getWindowToken() == null) {
			return;
		}
		if (popup == null) {
			popupText = new TextView(getContext());
			popupText.setTextColor(Color.WHITE);
			popupText.setGravity(Gravity.CENTER);
			int pad = (int) (6 * getResources().getDisplayMetrics().density);
			popupText.setPadding(pad, pad / 2, pad, pad / 2);
			popup = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new ColorDrawable(0xCC333333));
		}
		popupText.setText(String.valueOf(getProgress()));
		popupText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int[] at = new int[2];
		getLocationInWindow(at);
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = at[0] + getPaddingLeft() + (getMax() > 0 ? track * getProgress() / getMax() : 0) - popupText.getMeasuredWidth() / 2;
		int y = at[1] - popupText.getMeasuredHeight();
		if (popup.isShowing()) {
			popup.update(x, y, -1, -1);
		} else {
			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}
	}
}
