// Stand-in for the scanner layer's IHandleDecodeListener (com.google.zxing.client.android): told
// of each code the scanner view decodes, with the image it was read from.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IHandleDecodeListener {

	void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
