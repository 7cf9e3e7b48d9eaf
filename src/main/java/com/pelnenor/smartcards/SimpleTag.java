/*
 * Exposes native routines for one-byte tag values. The static initializer binds this class's
 * native methods to NMedia.NATIVE_LIBRARY, and nativeTypeOf returns the native type descriptor.
 * The instance methods check that an int lies in 0..255, narrow it to a byte, and ask the native
 * side whether it is valid or how it prints. Each native status code passes through NResult.check
 * before any output is read.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class SimpleTag {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds the private native declarations below by name, so it has to run before any of them
		// is called.
		Native.register(SimpleTag.class, NMedia.NATIVE_LIBRARY);
	}

	// ===========================================================
	// Static native methods
	// ===========================================================

	private static native int SimpleTagTypeOf(HNObjectByReference rhType);

	private static native boolean SimpleTagIsValid(byte value);

	private static native int SimpleTagToStringN(byte value, HNString format, HNStringByReference rhString);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(SimpleTagTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// The handle is cleared once it is wrapped, so the finally block passes null to unref.
			// If fromHandle throws, the original handle reaches unref instead.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public String toString(int value) {
		return toString(value, null);
	}

	public String toString(int value, String format) {
		// The cast below keeps only the low eight bits, so 255 reaches the native side as byte
		// 0xFF (Java value -1); 256 or -1 is rejected here rather than silently wrapping.
		if (value < 0 || value > 0xFF) throw new IllegalArgumentException("value must be in range [0..255]");
		NStringWrapper fmt = new NStringWrapper(format);
		try {
			HNStringByReference rString = new HNStringByReference();
			NResult.check(SimpleTagToStringN((byte) value, fmt.getHandle(), rString));
			HNString hString = rString.getValue();
			try {
				return NTypes.toString(hString);
			} finally {
				// The Java string is built before this runs, so freeing the native string cannot
				// affect the returned value.
				NTypes.free(hString);
			}
		} finally {
			// The wrapper is disposed only after the native call that reads its handle has
			// returned.
			fmt.dispose();
		}
	}

	public boolean isValid(int value) {
		if (value < 0 || value > 0xFF) throw new IllegalArgumentException("value must be in range [0..255]");
		return SimpleTagIsValid((byte) value);
	}
}
