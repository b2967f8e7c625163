// Stand-in for the widget library's ClearEditText: an EditText with a clear button (a cross drawn
// in code at the right end) shown while it has focus and text; tapping the cross clears the
// text. Focus changes also go to the OnFocusChangeEXListener.
package com.mm.widgets.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearEditText extends EditText {

	public interface OnFocusChangeEXListener {
		void onFocusChange(View v, boolean hasFocus);
	}

	private final Drawable clearIcon;
	private OnFocusChangeEXListener focusChangeEXListener;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int size = (int) (18 * getResources().getDisplayMetrics().density);
		clearIcon = new CrossDrawable(getCurrentHintTextColor());
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		updateClearIcon();
	}

	public void setOnFocusChangeEXListener(OnFocusChangeEXListener listener) {
		focusChangeEXListener = listener;
	}

	private boolean isClearIconVisible() {
		return getCompoundDrawables()[2] != null;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
		if (focusChangeEXListener != null) {
			focusChangeEXListener.onFocusChange(this, focused);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()
				&& event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		if (clearIcon == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && length() > 0 && isEnabled();
		if (show != (d[2] != null)) {
			setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
		}
	}

	/** A round grey button with a white cross. */
	private static class CrossDrawable extends Drawable {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int color;

		CrossDrawable(int color) {
			this.color = color;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float r = Math.min(b.width(), b.height()) / 2f;
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(r / 4);
			float a = r / 2;
			canvas.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
			canvas.drawLine(cx - a, cy + a, cx + a, cy - a, paint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter filter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
