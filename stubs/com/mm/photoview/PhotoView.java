// Stand-in for the photo-view library's PhotoView: an ImageView whose picture can be zoomed and
// panned; the work is done by its PhotoViewAttacher.
package com.mm.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
		attacher.update();
	}

	public PhotoViewAttacher getIPhotoViewImplementation() {
		return attacher;
	}

	/**
	 * Only this setter reaches the attacher; the library's PhotoView also forwards its zoom and
	 * tap-listener setters.
	 */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		attacher.setOnDoubleTapListener(listener);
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
