// Stand-in for the widget library's GestureImageView: shows a bitmap that can be pinch-zoomed
// and panned (reporting the zoom reached to a ZoomListener); a double tap restores the whole
// picture and is reported to a DoubleClickListener.
package com.mm.widgets.gestureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mm.photoview.PhotoViewAttacher;

public class GestureImageView extends ImageView {

	/** full: the picture is stretched over the whole view. */
	public enum ScaleType {
		full
	}

	public interface ZoomListener {
		void onZoom(float endScale);
	}

	public interface DoubleClickListener {
		void onDoubleClick(android.view.View view);
	}

	private PhotoViewAttacher attacher;
	private boolean fill;
	private ZoomListener zoomListener;
	private DoubleClickListener doubleClickListener;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this) {
			@Override
			protected Matrix.ScaleToFit getBaseFit() {
				return fill ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
			}

			@Override
			protected void onScaleEnd(float scale) {
				if (zoomListener != null) {
					zoomListener.onZoom(scale);
				}
			}
		};
		attacher.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				attacher.update();
				if (doubleClickListener != null) {
					doubleClickListener.onDoubleClick(GestureImageView.this);
				}
				return true;
			}
		});
	}

	public void setScaleType(ScaleType type) {
		fill = type == ScaleType.full;
		attacher.update();
	}

	/** Shows the bitmap unzoomed; null clears the picture. */
	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setOnEZoomListener(ZoomListener listener) {
		zoomListener = listener;
	}

	public void setOnGestureDoubleClickListener(DoubleClickListener listener) {
		doubleClickListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}
}
