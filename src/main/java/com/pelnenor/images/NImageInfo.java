/*
 * Wraps a native image-information object and exposes its format, width, height and rotate/flip
 * transform as properties backed by native calls. Construction is package-private. The wrapper
 * either owns a fresh native object from create() or wraps an existing handle, without ownership,
 * through the type-map factory. Each getter passes the handle to native code, checks the result
 * code and converts the output value.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.pelnenor.util.NExpandableObject;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public class NImageInfo extends NExpandableObject {

	static {
		// Registers the native methods and the type mapping. The classes listed after the factory
		// are passed to NTypeMap.add together with this class.
		Native.register(NImageInfo.class, NMedia.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NImageInfo.NImageInfoTypeOf(rhValue);
			}
		}, NImageInfo.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NImageInfo(handle, false);
			}
		}, BMPInfo.class, IHeadInfo.class, JPEG2KInfo.class, JPEGInfo.class, PNGInfo.class, TIFFInfo.class, WSQInfo.class, NImage.class, NPropertyBag.class);
	}

	// ===========================================================
	// Private static methods region
	// ===========================================================

	private static native int NImageInfoTypeOf(HNObjectByReference rhValue);

	private static native int NImageInfoCreate(HNObjectByReference rhValue);

	private static native int NImageInfoGetFormatEx(HNObject handle, HNObjectByReference rhValue);

	private static native int NImageInfoGetWidth(HNObject handle, IntByReference rValue);

	private static native int NImageInfoGetHeight(HNObject handle, IntByReference rValue);

	private static native int NImageInfoGetTransform(HNObject handle, IntByReference rValue);

	private static native int NImageInfoSetTransform(HNObject handle, int transform);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageInfoCreate(rhValue));
		return rhValue.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after fromHandle succeeds stops the finally block from releasing the
			// handle that the returned NType now holds. On failure, unref releases it.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Constructors region
	// ===========================================================

	NImageInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	NImageInfo() {
		this(create(), true);
	}

	// ===========================================================
	// Properties region
	// ===========================================================

	public NImageFormat getFormat() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageInfoGetFormatEx(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImageFormat value = fromHandle(hValue, true, true, NImageFormat.class);
			// Same hand-off: on success the NImageFormat keeps the handle, and on failure unref
			// releases it.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageInfoGetWidth(getHandle(), rValue));
		int value = rValue.getValue();
		// The native width is a signed int. A negative value is rejected with ArithmeticException,
		// so callers only receive zero or more.
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageInfoGetHeight(getHandle(), rValue));
		int value = rValue.getValue();
		// Same non-negative guard as getWidth.
		if (value < 0) {
			throw new ArithmeticException();
		}
		return value;
	}

	public NImageRotateFlipType getTransform() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageInfoGetTransform(getHandle(), rValue));
		// The native transform code is decoded through NImageRotateFlipType's lookup.
		return NImageRotateFlipType.get(rValue.getValue());
	}

	public void setTransform(NImageRotateFlipType value) {
		// null is rejected up front because the native setter needs the constant's integer code.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NImageInfoSetTransform(getHandle(), value.getValue()));
	}

}
