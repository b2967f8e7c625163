// Stand-in for the time-bar library's DateSeekBar: a day's timeline from the start date, drawn in
// code, with the recorded spans (ClipRects) filled in and the current time under a thumb in the
// middle. Dragging moves the time (the view is pressed meanwhile) and on release reports the
// chosen time in epoch seconds with the window index; a pinch changes the scale (px per second).
package com.mm.progressbar.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DateSeekBar extends View {

	public interface OnSeekBarChangeListener {
		void onScaleChanged(DateSeekBar seekBar, float scale);

		void onStartTracking(DateSeekBar seekBar, float x, float y);

		void onTimeSelected(DateSeekBar seekBar, long time, int winIndex);

		void onStopTracking(DateSeekBar seekBar, float x, float y);
	}

	private static final int DAY = 24 * 3600;
	private static final int[] STEPS = { 60, 300, 600, 1800, 3600, 7200, 10800, 21600 };

	/** Width of the bar in px: a span shown whole has the scale BAR_WIDTH / span seconds. */
	public static int BAR_WIDTH = 1000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private final float density;
	private final int touchSlop;
	private OnSeekBarChangeListener listener;
	private ArrayList<ClipRect> clips;
	private long startSeconds = System.currentTimeMillis() / 1000;
	private float scale = (float) BAR_WIDTH / DAY;
	private float progress;
	private int winIndex;
	private int orientation;
	private boolean canTouch = true;
	private int fillBgColor = 0xFF333333;
	private int fillColor = 0xFF3A8EE6;
	private int thumbColor = 0xFFFFFFFF;
	private int scaleTextColor = 0xFFFFFFFF;
	private int dateTextColor = 0xFFFFFFFF;
	private float downX;
	private float lastX;
	private float pinchDistance;
	private boolean moved;

	public DateSeekBar(Context context) {
		this(context, null);
	}

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextSize(11 * density);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	public void setWinIndex(int index) {
		winIndex = index;
	}

	/** The origin of the timeline; progress and clip rects count seconds from it. */
	public void setStartDate(Date date) {
		startSeconds = date.getTime() / 1000;
		invalidate();
	}

	public void setClipRects(ArrayList<ClipRect> rects) {
		clips = rects;
		invalidate();
	}

	/** Pixels per second. */
	public void setScale(float pxPerSecond) {
		if (pxPerSecond > 0) {
			scale = pxPerSecond;
			invalidate();
		}
	}

	/** The time under the thumb, in seconds from the start date. */
	public void setProgress(float seconds) {
		progress = Math.max(0, Math.min(DAY, seconds));
		invalidate();
	}

	/** 0: scale labels under the record band (portrait), 1: above it (landscape). */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setFillBgColor(int color) {
		fillBgColor = color;
		invalidate();
	}

	/** Colour of the recorded spans. */
	public void setFillColoe(int color) {
		fillColor = color;
		invalidate();
	}

	public void setThumbColor(int color) {
		thumbColor = color;
		invalidate();
	}

	public void setScaleTextColrt(int color) {
		scaleTextColor = color;
		invalidate();
	}

	public void setDateTextColor(int color) {
		dateTextColor = color;
		invalidate();
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	/** Empties the bar: no spans, the start of the day, the whole day in view. */
	public void reset() {
		clips = null;
		progress = 0;
		scale = (float) Math.max(getWidth(), 1) / DAY;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			BAR_WIDTH = w;
		}
	}

	private float xOf(float seconds) {
		return getWidth() / 2f + (seconds - progress) * scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(fillBgColor);
		float bandTop = orientation == 0 ? h * 0.3f : h * 0.5f;
		float bandBottom = orientation == 0 ? h * 0.6f : h * 0.8f;
		paint.setColor(fillColor);
		if (clips != null) {
			for (ClipRect c : clips) {
				float l = Math.max(0, xOf(c.start));
				float r = Math.min(w, xOf(c.end));
				if (r > l) {
					canvas.drawRect(l, bandTop, Math.max(r, l + 1), bandBottom, paint);
				}
			}
		}
		int step = STEPS[STEPS.length - 1];
		for (int s : STEPS) {
			if (s * scale >= 70 * density) {
				step = s;
				break;
			}
		}
		float first = Math.max(0, progress - w / 2f / scale);
		float last = Math.min(DAY, progress + w / 2f / scale);
		paint.setStrokeWidth(density);
		paint.setTextAlign(Paint.Align.CENTER);
		float tickY = orientation == 0 ? bandBottom : bandTop;
		float textY = orientation == 0 ? bandBottom + paint.getTextSize() + 6 * density : bandTop - 6 * density;
		for (long t = (long) Math.ceil(first / step) * step; t <= last; t += step) {
			float x = xOf(t);
			paint.setColor(scaleTextColor);
			canvas.drawLine(x, tickY, x, tickY + (orientation == 0 ? 6 : -6) * density, paint);
			canvas.drawText(hourFormat.format(new Date((startSeconds + t) * 1000)), x, textY, paint);
		}
		paint.setColor(dateTextColor);
		canvas.drawText(dateFormat.format(new Date((startSeconds + (long) progress) * 1000)), w / 2f,
				orientation == 0 ? paint.getTextSize() + 4 * density : h - 4 * density, paint);
		paint.setColor(thumbColor);
		paint.setStrokeWidth(2 * density);
		canvas.drawLine(w / 2f, bandTop - 4 * density, w / 2f, bandBottom + 4 * density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canTouch) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			downX = lastX = event.getX();
			moved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (listener != null) {
				listener.onStartTracking(this, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pinchDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float d = distance(event);
				if (pinchDistance > 0 && d > 0) {
					float min = (float) Math.max(getWidth(), 1) / DAY;
					float max = (float) Math.max(getWidth(), 1) / 60;
					scale = Math.max(min, Math.min(max, scale * d / pinchDistance));
					pinchDistance = d;
					invalidate();
					if (listener != null) {
						listener.onScaleChanged(this, scale);
					}
				}
			} else {
				if (Math.abs(event.getX() - downX) > touchSlop) {
					moved = true;
				}
				if (moved) {
					setProgress(progress - (event.getX() - lastX) / scale);
				}
				lastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (listener != null) {
				listener.onStopTracking(this, event.getX(), event.getY());
				if (moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
					listener.onTimeSelected(this, startSeconds + (long) progress, winIndex);
				}
			}
			break;
		}
		return true;
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1);
		float dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
