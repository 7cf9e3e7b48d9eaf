/*
 * Lists the sixteen rotate-and-flip combinations of an image plus UNSPECIFIED, each with an
 * integer code. Validity, splitting, combining and minimizing are done by native functions that
 * take and return those codes. get maps each returned code back to a constant through the lookup
 * map.
 */
package com.pelnenor.images;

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
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;
import java.util.Map;

public enum NImageRotateFlipType implements NEnum  {
	/**
	 * Codes follow rotation + 4 * flip group, with rotations none, 90, 180, 270 and groups none,
	 * X, Y, XY, so ROTATE_90_FLIP_Y is 1 + 4 * 2 = 9.
	 */
	ROTATE_NONE_FLIP_NONE(0),
	ROTATE_90_FLIP_NONE(1),
	ROTATE_180_FLIP_NONE(2),
	ROTATE_270_FLIP_NONE(3),
	ROTATE_NONE_FLIP_X(4),
	ROTATE_90_FLIP_X(5),
	ROTATE_180_FLIP_X(6),
	ROTATE_270_FLIP_X(7),
	ROTATE_NONE_FLIP_Y(8),
	ROTATE_90_FLIP_Y(9),
	ROTATE_180_FLIP_Y(10),
	ROTATE_270_FLIP_Y(11),
	ROTATE_NONE_FLIP_XY(12),
	ROTATE_90_FLIP_XY(13),
	ROTATE_180_FLIP_XY(14),
	ROTATE_270_FLIP_XY(15),
	UNSPECIFIED(-1),
	;

	private int value;
	/**
	 * Built from the constants at class load; every method returning a constant relies on it.
	 */
	private static final Map<Integer, NImageRotateFlipType> lookup = NTypes.getEnumMap(NImageRotateFlipType.class);

	static {
		// Binds the native declarations below to the media library, which must happen before any
		// of them runs.
		Native.register(NImageRotateFlipType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageRotateFlipTypeTypeOf(rhValue);
			}
		}, NImageRotateFlipType.class);
	}

	private static native int NImageRotateFlipTypeTypeOf(HNObjectByReference rhValue);
	private static native boolean NImageRotateFlipTypeIsValid(int value);
	private static native int NImageRotateFlipTypeGetRotateType(int value);
	private static native int NImageRotateFlipTypeGetFlipType(int value);
	private static native int NImageRotateFlipTypeMinimizeRotation(int value);
	private static native int NImageRotateFlipTypeMinimizeFlip(int value);
	private static native int NImageRotateFlipTypeCreate(int rotateType, int flipType, IntByReference rValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageRotateFlipTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passes to the wrapper, so the finally block releases the handle only if
			// wrapping threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}


	public static NImageRotateFlipType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * The flip set is packed into one integer, and the code the native side writes into rValue is
	 * mapped back through get.
	 */
	public static NImageRotateFlipType create(NImageRotateType rotate, EnumSet<NImageFlipType> flip) {
		if (rotate == null) {
			throw new NullPointerException("rotate");
		}

		if (flip == null) {
			throw new NullPointerException("flip");
		}

		IntByReference rValue = new IntByReference();
		NResult.check(NImageRotateFlipTypeCreate(rotate.getValue(), NTypes.getValue(flip), rValue));
		return get(rValue.getValue());
	}

	private NImageRotateFlipType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isValid() {
		return NImageRotateFlipTypeIsValid(value);
	}

	/**
	 * Both minimize methods ask the native side for an equivalent code and convert it back through
	 * get.
	 */
	public NImageRotateFlipType minimizeRotation() {
		return get(NImageRotateFlipTypeMinimizeRotation(value));
	}

	public NImageRotateFlipType minimizeFlip() {
		return get(NImageRotateFlipTypeMinimizeFlip(value));
	}

	public NImageRotateType getRotateType() {
		return NImageRotateType.get(NImageRotateFlipTypeGetRotateType(value));
	}

	public EnumSet<NImageFlipType> getFlipType() {
		return NImageFlipType.getSet(NImageRotateFlipTypeGetFlipType(value));
	}
}
