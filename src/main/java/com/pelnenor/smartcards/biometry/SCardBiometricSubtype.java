/*
 * Maps native biometric subtype codes to Java constants. Each constant stores its int code, and
 * lookup indexes the constants by code for get. The static initializer binds the native type-of
 * function and registers it with NTypeMap as an enum type; nativeTypeOf calls that function
 * directly.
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

public enum SCardBiometricSubtype implements NEnum {
	NONE(0), 
	RIGHT(1), 
	LEFT(2), 
	/**
	 * Finger codes follow 4 * n + side, where side is RIGHT's 1 or LEFT's 2 and n runs from 1
	 * (thumb) to 5 (little finger). For example, RIGHT_THUMB is 4 * 1 + 1 = 5 and LEFT_RING_FINGER
	 * is 4 * 4 + 2 = 18, so value & 3 recovers the side.
	 */
	RIGHT_THUMB(5), 
	RIGHT_POINTER_FINGER(9), 
	RIGHT_MIDDLE_FINGER(13), 
	RIGHT_RING_FINGER(17), 
	RIGHT_LITTLE_FINGER(21), 
	LEFT_THUMB(6), 
	LEFT_POINTER_FINGER(10), 
	LEFT_MIDDLE_FINGER(14), 
	LEFT_RING_FINGER(18), 
	LEFT_LITTLE_FINGER(22);
	
	// ===========================================================
	// Private fields
	// ===========================================================
	
	private static final Map<Integer, SCardBiometricSubtype> lookup = NTypes.getEnumMap(SCardBiometricSubtype.class);
	
	// ===========================================================
	// Static initializer
	// ===========================================================
	
	static {
		// Java runs the enum constant constructors and the lookup initializer before this block,
		// so lookup already holds every constant when the native type is registered.
		Native.register(SCardBiometricSubtype.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return SCardBiometricSubtypeTypeOf(rhType);
			}
		}, SCardBiometricSubtype.class);
	}
	
	// ===========================================================
	// Static native methods
	// ===========================================================
	
	private static native int SCardBiometricSubtypeTypeOf(HNObjectByReference rhType);
	
	// ===========================================================
	// Public static methods
	// ===========================================================
	
	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(SCardBiometricSubtypeTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Cleared once wrapped, so the finally block releases the handle only when fromHandle
			// throws.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}
	
	public static SCardBiometricSubtype get(int value) {
		// Resolves a native code through lookup; for example, 9 gives RIGHT_POINTER_FINGER. Codes
		// with no constant, such as 3, are left to NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}
	
	// ===========================================================
	// Instance fields
	// ===========================================================
	
	private int value;

	// ===========================================================
	// Private constructor
	// ===========================================================
	
	private SCardBiometricSubtype(int value) {
		this.value = value;
	}

	// ===========================================================
	// Public methods
	// ===========================================================
	
	@Override
	public int getValue() {
		return value;
	}
	
}
