/*
 * Maps native biometric type flags to Java constants. Each constant holds a distinct single bit,
 * from 2^0 (MULTIPLE_BIOMETRICS, 1) to 2^19 (FOOT_PRINT, 524288), so several types can share one
 * int mask. lookup indexes the constants by value: get resolves one value, and getSet hands a
 * whole mask with lookup to NTypes.getEnumSet. The static initializer binds the native type-of
 * function and registers it with NTypeMap as an enum type.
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

import java.util.EnumSet;
import java.util.Map;

public enum SCardBiometricType implements NEnum {
	MULTIPLE_BIOMETRICS(1),
	FACIAL_FEATURES(2),
	VOICE(4),
	FINGERPRINT(8),
	IRIS(16),
	RETINA(32),
	HAND_GEOMETRY(64),
	SIGNATURE_DYNAMICS(128),
	KEYSTROKE_DYNAMICS(256),
	LIP_MOVEMENT(512),
	THERMAL_FACE_IMAGE(1024),
	THERMAL_HAND_IMAGE(2048),
	GAIT(4096),
	BODY_ODOR(8192),
	DNA(16384),
	EAR_SHAPE(32768),
	FINGER_GEOMETRY(65536),
	PALM_PRINT(131072),
	VEIN_PATTERN(262144),
	FOOT_PRINT(524288);
	
	// ===========================================================
	// Private fields
	// ===========================================================
	
	private static Map<Integer, SCardBiometricType> lookup = NTypes.getEnumMap(SCardBiometricType.class);
	
	// ===========================================================
	// Static initializer
	// ===========================================================
	
	static {
		// The constant constructors and the lookup initializer run before this block, so
		// registration sees a fully built lookup.
		Native.register(SCardBiometricType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return SCardBiometricTypeTypeOf(rhType);
			}
		}, SCardBiometricType.class);
	}
	
	// ===========================================================
	// Static native methods
	// ===========================================================
	
	private static native int SCardBiometricTypeTypeOf(HNObjectByReference rhType);
	
	// ===========================================================
	// Public static methods
	// ===========================================================
	
	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(SCardBiometricTypeTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Cleared once the NType wraps it, so unref in the finally block only receives the
			// handle when fromHandle throws.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}
	
	public static SCardBiometricType get(int value) {
		// Expects a single flag value. A combined mask such as 24 matches no constant on its own,
		// so masks belong in getSet.
		return NTypes.getEnum(value, lookup);
	}
	
	public static EnumSet<SCardBiometricType> getSet(int value) {
		// Because each bit belongs to exactly one constant, a mask decomposes without ambiguity:
		// 24 = 8 | 16 covers FINGERPRINT and IRIS.
		return NTypes.getEnumSet(value, lookup, SCardBiometricType.class);
	}
	
	// ===========================================================
	// Instance fields
	// ===========================================================
	
	private int value;

	// ===========================================================
	// Private constructor
	// ===========================================================
	
	private SCardBiometricType(int value) {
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
