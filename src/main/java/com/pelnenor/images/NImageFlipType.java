/*
 * Lists the two flip flags, each on a distinct bit, and converts between these constants and
 * native integer codes. Whether a combination of flags is valid is decided by the native library.
 */
package com.pelnenor.images;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum NImageFlipType implements NEnum {

	/**
	 * The two values use separate bits, so both flips together encode as 0x04 | 0x08 = 0x0C.
	 */
	FLIP_X(0x04),
	FLIP_Y(0x08);

	// ===========================================================
	// Private static fields region
	// ===========================================================

	private static final Map<Integer, NImageFlipType> lookup = NTypes.getEnumMap(NImageFlipType.class);

	// ===========================================================
	// Private static methods region
	// ===========================================================

	private static native boolean NImageRotateFlipTypeFlipTypeIsValid(int value);

	// ===========================================================
	// Private fields region
	// ===========================================================

	private int value;

	// ===========================================================
	// Public static methods region
	// ===========================================================

	public static NImageFlipType get(int value) {
		// Maps one integer code to its constant through the lookup table built from the enum
		// values.
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NImageFlipType> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NImageFlipType.class);
	}
	
	/**
	 * Folds the set into one integer with NTypes.getValue and asks native code whether that
	 * combination is valid.
	 */
	public static boolean isValid(EnumSet<NImageFlipType> value) {
		return	NImageRotateFlipTypeFlipTypeIsValid(NTypes.getValue(value));
	}
	
	static {
		// Binds the native validity check to the media library when the enum class initializes.
		Native.register(NImageFlipType.class, NMedia.NATIVE_LIBRARY);
	}

	// ===========================================================
	// Constructors region
	// ===========================================================

	private NImageFlipType(int value) {
		this.value = value;
	}

	// ===========================================================
	// Public methods region
	// ===========================================================

	public int getValue() {
		return value;
	}
}
