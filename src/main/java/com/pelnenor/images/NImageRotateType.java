/*
 * Lists the four quarter-turn rotations with their integer codes and checks a code's validity in
 * the native media library.
 */
package com.pelnenor.images;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum NImageRotateType implements NEnum {
	ROTATE_NONE(0),
	ROTATE_90(1),
	ROTATE_180(2),
	ROTATE_270(3),
	;

	private int value;
	/**
	 * Backs get, which NImageRotateFlipType.getRotateType also uses.
	 */
	private static final Map<Integer, NImageRotateType> lookup = NTypes.getEnumMap(NImageRotateType.class);

	static {
		// Must bind before isValid calls the native check.
		Native.register(NImageRotateType.class, NMedia.NATIVE_LIBRARY);
	}

	private static native boolean NImageRotateFlipTypeRotateTypeIsValid(int value);

	public static NImageRotateType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private NImageRotateType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isValid() {
		return NImageRotateFlipTypeRotateTypeIsValid(value);
	}

}
