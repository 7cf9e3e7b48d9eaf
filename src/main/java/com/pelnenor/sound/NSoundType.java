/*
 * Maps the native sound type codes 0, 1 and 2 to UNDEFINED, MONO and STEREO. Each constant stores
 * its code, and lookup indexes the constants by code so get can resolve raw values, such as the
 * one NSoundFormat.getSoundType reads from a format. The static initializer binds the native
 * functions and registers the type-of callback with NTypeMap as an enum type. isValid asks the
 * native side about the stored code.
 */
package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum NSoundType implements NEnum {
	UNDEFINED(0), 
	MONO(1), 
	STEREO(2);

	// ===========================================================
	// Private fields
	// ===========================================================

	private static final Map<Integer, NSoundType> lookup = NTypes.getEnumMap(NSoundType.class);

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Constants and lookup are already initialized when this block runs, so the enum
		// registered with NTypeMap is complete.
		Native.register(NSoundType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return NSoundTypeTypeOf(rhType);
			}
		}, NSoundType.class);
	}

	// ===========================================================
	// Static native methods
	// ===========================================================

	private static native int NSoundTypeTypeOf(HNObjectByReference rhType);

	private static native boolean NSoundTypeIsValid(int value);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(NSoundTypeTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Cleared once the NType wraps it, so the finally block releases the handle only if
			// fromHandle threw.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}

	public static NSoundType get(int value) {
		// Resolves a raw code through lookup, so 2 yields STEREO. Codes outside 0..2 are left to
		// NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}

	// ===========================================================
	// Instance fields
	// ===========================================================

	private int value;

	// ===========================================================
	// Private constructor
	// ===========================================================

	private NSoundType(int value) {
		this.value = value;
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	@Override
	public int getValue() {
		return value;
	}

	public boolean isValid() {
		// Passes the stored code, so the answer depends only on which constant this is.
		return NSoundTypeIsValid(value);
	}

}
