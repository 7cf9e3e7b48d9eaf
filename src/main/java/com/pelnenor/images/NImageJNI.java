/*
 * Declares one native method taking a raw image handle and an Android Bitmap.
 */
package com.pelnenor.images;

import android.graphics.Bitmap;

final class NImageJNI {

	static native int copyToBitmap(long hImage, Bitmap bitmap);

	private NImageJNI() {
		// Empty
	}
}
