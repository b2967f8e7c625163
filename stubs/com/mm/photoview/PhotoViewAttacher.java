// Stand-in for the photo-view library's PhotoViewAttacher: makes an ImageView's picture zoomable
// (pinch, double tap through an OnDoubleTapListener) and pannable while zoomed. The picture is fitted
// into the view, then scaled between getMinimumScale() and getMaximumScale().
package com.mm.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private boolean scaling;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			// Only drags pan here: a fling stops at once, while the library's attacher keeps
			// scrolling after a fling.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!scaling) {
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		gestures.setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));
		scaler = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				scaling = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float target = Math.max(getMinimumScale(), Math.min(getMaximumScale(), getScale() * detector.getScaleFactor()));
				setScale(target, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				scaling = false;
				PhotoViewAttacher.this.onScaleEnd(getScale());
			}
		});
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * The three zoom limits are fixed here. The library's attacher starts from the same 1, 1.75
	 * and 3 but lets setMinimumScale, setMediumScale and setMaximumScale change them.
	 */
	public float getMinimumScale() {
		return 1f;
	}

	public float getMediumScale() {
		return 1.75f;
	}

	public float getMaximumScale() {
		return 3f;
	}

	/** The zoom over the fitted picture (1 = fitted). */
	public float getScale() {
		float[] v = new float[9];
		suppMatrix.getValues(v);
		return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
	}

	/** Zooms to scale, keeping the view point (focalX, focalY) in place. */
	public void setScale(float scale, float focalX, float focalY) {
		float s = scale / getScale();
		suppMatrix.postScale(s, s, focalX, focalY);
		apply();
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		gestures.setOnDoubleTapListener(listener != null ? listener : new DefaultOnDoubleTapListener(this));
	}

	/** Fits the (new) picture into the view and drops the zoom. */
	public void update() {
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h),
					getBaseFit());
		}
		apply();
	}

	/** How the unzoomed picture is fitted into the view. */
	protected Matrix.ScaleToFit getBaseFit() {
		return Matrix.ScaleToFit.CENTER;
	}

	/** Called when a pinch ends, with the zoom reached. */
	protected void onScaleEnd(float scale) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		// This keeps the drag whenever the picture is zoomed. The library's attacher instead lets
		// the pager take over once a zoomed picture is dragged to its edge.
		if (parent != null) {
			// The pager turns pages only while the picture is not zoomed in.
			parent.requestDisallowInterceptTouchEvent(getScale() > getMinimumScale() + 0.01f || event.getPointerCount() > 1);
		}
		scaler.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
		if (r - l != or - ol || b - t != ob - ot) {
			update();
		}
	}

	/** Keeps the zoomed picture covering the view, or centred where it is smaller than the view. */
	private void apply() {
		Drawable d = imageView.getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			float w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			float h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
			float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}
}
