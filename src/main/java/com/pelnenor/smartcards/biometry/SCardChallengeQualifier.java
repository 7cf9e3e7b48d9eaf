/*
 * Maps the two native challenge-qualifier codes, 0 for UNSPECIFIED and 1 for UTF8_CODING, to Java
 * constants. Each constant stores its code, and lookup indexes the constants by code for get. The
 * static initializer binds the native type-of function to NMedia.NATIVE_LIBRARY and registers it
 * with NTypeMap as an enum type; nativeTypeOf calls the same function directly.
 */
package com.pelnenor.smartcards.biometry;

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

public enum SCardChallengeQualifier implements NEnum {
	UNSPECIFIED(0), 
	UTF8_CODING(1);
	
	// ===========================================================
	// Private fields
	// ===========================================================
	
	private static Map<Integer, SCardChallengeQualifier> lookup = NTypes.getEnumMap(SCardChallengeQualifier.class);
	
	// ===========================================================
	// Static initializer
	// ===========================================================
	
	static {
		// Both constants and lookup are initialized before this block runs, so the registered enum
		// class is complete.
		Native.register(SCardChallengeQualifier.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return SCardChallengeQualifierTypeOf(rhType);
			}
		}, SCardChallengeQualifier.class);
	}
	
	// ===========================================================
	// Static native methods
	// ===========================================================
	
	private static native int SCardChallengeQualifierTypeOf(HNObjectByReference rhType);
	
	// ===========================================================
	// Public static methods
	// ===========================================================
	
	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(SCardChallengeQualifierTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Cleared after wrapping so the finally block does not release a handle the NType now
			// holds; on a throw from fromHandle the handle is released.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}
	
	public static SCardChallengeQualifier get(int value) {
		// Looks the code up in lookup, so 1 yields UTF8_CODING. Any code other than 0 or 1 is left
		// to NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}
	
	// ===========================================================
	// Instance fields
	// ===========================================================
	
	private int value;

	// ===========================================================
	// Private constructor
	// ===========================================================
	
	private SCardChallengeQualifier(int value) {
		this.value = value;
	}

	// ===========================================================
	// Public methods
	// ===========================================================
	
	@Override
	public int getValue() {
		// Returns the code given to the constructor, which is also the key lookup uses for this
		// constant.
		return value;
	}
	
}
