// Stand-in for the scanner layer's ZxingView. The camera is a device: this view draws the
// viewfinder and decodes the images handed to it through decode(Bitmap) while the screen is
// resumed, reporting each code to the IHandleDecodeListener given to init.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ZxingView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IHandleDecodeListener listener;
	private CaptureActivityHandler handler;

	public ZxingView(Context context) {
		this(context, null);
	}

	public ZxingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, IHandleDecodeListener listener) {
		this.listener = listener;
	}

	/** The decoding handler while resumed, else null. */
	public CaptureActivityHandler getCaptureHandler() {
		return handler;
	}

	/**
	 * Opens no camera: images come only through decode(Bitmap), while a real scanner view reads
	 * camera frames.
	 */
	public void onResume() {
		if (handler == null) {
			handler = new CaptureActivityHandler(listener);
		}
	}

	public void onPause() {
		if (handler != null) {
			handler.quit();
			handler = null;
		}
	}

	public void onDestroy() {
		onPause();
		listener = null;
	}

	/** Hands one camera image to the scanner; true when a code was read from it. */
	public boolean decode(android.graphics.Bitmap image) {
		return handler != null && handler.decode(image);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int side = Math.min(w, h) * 3 / 5;
		int l = (w - side) / 2;
		int t = (h - side) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, t, paint);
		canvas.drawRect(0, t + side, w, h, paint);
		canvas.drawRect(0, t, l, t + side, paint);
		canvas.drawRect(l + side, t, w, t + side, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF00C000);
		canvas.drawRect(l, t, l + side, t + side, paint);
	}
}
