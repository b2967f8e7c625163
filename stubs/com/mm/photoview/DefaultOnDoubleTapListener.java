// Stand-in for the photo-view library's DefaultOnDoubleTapListener: a double tap steps the zoom
// from fitted to medium to maximum and back to fitted, around the tapped point; a single tap is the
// view's click.
package com.mm.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

	private final PhotoViewAttacher attacher;

	public DefaultOnDoubleTapListener(PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

	/**
	 * A single tap clicks the view; the library's listener calls its photo and view tap listeners
	 * instead.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return attacher.getImageView().performClick();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float scale = attacher.getScale();
		float next;
		if (scale < attacher.getMediumScale() - 0.01f) {
			next = attacher.getMediumScale();
		} else if (scale < attacher.getMaximumScale() - 0.01f) {
			next = attacher.getMaximumScale();
		} else {
			next = attacher.getMinimumScale();
		}
		attacher.setScale(next, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
