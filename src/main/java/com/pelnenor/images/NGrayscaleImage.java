package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;

/**
 * Represents an grayscale image - 8-bit deep image with single channel of color. Black and white
 * image can be thought as a 1-bit deep image.
 * 
 * @deprecated This class is deprecated.
 */
@Deprecated
public final class NGrayscaleImage extends NImage {

	// ===========================================================
	// Native methods
	// ===========================================================

	static {
		// Binds the native methods and registers the type with its handle factory when the class
		// loads; the registry is how instances are obtained, as the constructor is private.
		Native.register(NGrayscaleImage.class, NMedia.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NGrayscaleImageTypeOf(rhValue);
			}
		}, NGrayscaleImage.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Registry-made wrappers do not claim the handle and so never release its
				// reference.
				return new NGrayscaleImage(handle, false);
			}
		});
	}

	private static native int NGrayscaleImageTypeOf(HNObjectByReference rhType);

	private static native int NGrayscaleImageGetMinValue(HNObject hThis, ByteByReference rValue);

	private static native int NGrayscaleImageSetMinValue(HNObject hThis, byte value);

	private static native int NGrayscaleImageGetMaxValue(HNObject hThis, ByteByReference rValue);

	private static native int NGrayscaleImageSetMaxValue(HNObject hThis, byte value);

	private static native int NGrayscaleImageGetPixel(HNObject hThis, int x, int y,
			ByteByReference rValue);

	private static native int NGrayscaleImageSetPixel(HNObject hThis, int x, int y, byte value);

	public static NType nativeTypeOf() {
		final HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NGrayscaleImageTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType result = fromHandle(hType, true, true, NType.class);
			// Once the NType wrapper holds the handle, clearing the local stops finally from
			// releasing it; on failure the handle is released.
			hType = null;
			return result;
		} finally {
			unref(hType);
		}
	}

	// ===========================================================
	// Java API
	// ===========================================================

	/**
	 * Constructor, which is used to create an instance of this class from native handle.
	 * 
	 * @param handle
	 *            Pointer to native <c>HNGrayscaleImage</c> object.
	 * @param claimHandle
	 *            If <b>false</b> native handle will not be decremented when object is no longer
	 *            needed.
	 */
	private NGrayscaleImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Minimum grayscale value.
	 */
	public byte getMin() {
		// Every accessor checks the native result code before reading the out value, so a failed
		// call throws instead of returning the unset default.
		ByteByReference rValue = new ByteByReference();
		NResult.check(NGrayscaleImageGetMinValue(getHandle(), rValue));
		// The Java byte is signed, so stored values above 127 come back negative; mask with 0xFF
		// for the 0-255 range.
		return rValue.getValue();
	}

	/**
	 * Java bytes are signed, so levels above 127 are passed as negative values, for example (byte)
	 * 200 is -56.
	 */
	public void setMin(byte value) {
		NResult.check(NGrayscaleImageSetMinValue(getHandle(), value));
	}

	/**
	 * Maximum grayscale value.
	 */
	public byte getMax() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NGrayscaleImageGetMaxValue(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setMax(byte value) {
		NResult.check(NGrayscaleImageSetMaxValue(getHandle(), value));
	}

	/**
	 * Gets the pixel value at the given coordinates.
	 */
	public byte get(int x, int y) {
		// Coordinates are checked only by the native side, whose failure code NResult.check turns
		// into an exception.
		ByteByReference rValue = new ByteByReference();
		NResult.check(NGrayscaleImageGetPixel(getHandle(), x, y, rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the pixel value at the given coordinates.
	 */
	public void set(int x, int y, byte value) {
		NResult.check(NGrayscaleImageSetPixel(getHandle(), x, y, value));
	}
}
