// Stand-in for the scanner layer's CaptureActivityHandler: decodes the images handed to the
// scanner with zxing core while scanning, reports a hit to the listener on the main thread and
// then stops until restartPreviewAndDecode().
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

	private static final int DECODE_SUCCEEDED = 1;

	private final IHandleDecodeListener listener;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean scanning = true;

	CaptureActivityHandler(IHandleDecodeListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** Scans again after a hit. */
	public synchronized void restartPreviewAndDecode() {
		scanning = true;
	}

	synchronized void quit() {
		scanning = false;
		removeMessages(DECODE_SUCCEEDED);
	}

	/** Decodes one image; true when it held a code and scanning was on. */
	synchronized boolean decode(Bitmap image) {
		if (!scanning || image == null) {
			return false;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (ReaderException e) {
			return false;
		} finally {
			reader.reset();
		}
		scanning = false;
		obtainMessage(DECODE_SUCCEEDED, new Object[] { result, image }).sendToTarget();
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == DECODE_SUCCEEDED && listener != null) {
			Object[] hit = (Object[]) msg.obj;
			listener.handleDecode((Result) hit[0], (Bitmap) hit[1], 1f);
		}
	}
}
