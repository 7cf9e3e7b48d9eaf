/*
 * Static helpers for the class byte of a smart card APDU command, each delegating to the native
 * library. Callers pass the byte as an int in 0..255, which is narrowed to a Java byte that keeps
 * the same bit pattern. isValid answers false for out-of-range input, while every other query
 * throws IllegalArgumentException. getValue builds a class byte from the last-or-only flag, a
 * secure messaging mode and a channel number, and the other getters take such a byte apart again.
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
import com.sun.jna.ptr.ByteByReference;

public final class APDUClass {

	static {
		// Binds the natives only. Unlike the enums in this package, this class registers nothing
		// with NTypeMap.
		Native.register(APDUClass.class, NMedia.NATIVE_LIBRARY);
	}

	private static native int ApduClassTypeOf(HNObjectByReference rhValue);

	private static native int ApduClassCreate(boolean isLastOrTheOnly, int secureMessaging, int channelNumber, ByteByReference rValue);

	private static native boolean ApduClassIsValid(byte value);

	private static native boolean ApduClassIsInterindustry(byte value);

	private static native boolean ApduClassIsProprietary(byte value);

	private static native boolean ApduClassIsInterindustryFirst(byte value);

	private static native boolean ApduClassIsInterindustryFurther(byte value);

	private static native boolean ApduClassIsInterindustryReserved(byte value);

	private static native boolean ApduClassIsLastOrTheOnly(byte value);

	private static native int ApduClassGetSecureMessaging(byte value);

	private static native int ApduClassGetChannelNumber(byte value);

	private static native int ApduClassToStringN(byte value, HNString format, HNStringByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduClassTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("resource") // It should not be disposed here
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * A null secureMessaging fails with NullPointerException at getValue() before the native call.
	 * The channel number is not range-checked here, so only the native status checked by
	 * NResult.check can reject it.
	 */
	public static int getValue(boolean isLastOrTheOnly, APDUClassSecureMessaging secureMessaging, int channelNumber) {
		ByteByReference rValue = new ByteByReference();
		NResult.check(ApduClassCreate(isLastOrTheOnly, secureMessaging.getValue(), channelNumber, rValue));
		return rValue.getValue();
	}

	/**
	 * Out-of-range input returns false without calling into native code, so 256 and -1 are both
	 * false. For 200, the cast yields byte -56, whose bits are the same as 0xC8, and that value is
	 * what the native check sees.
	 */
	public static boolean isValid(int value) {
		if ((value < 0) || (value > 255)) return false;
		return ApduClassIsValid((byte) value);
	}

	public static boolean isInterindustry(int value) {
		// This guard is repeated in every query except isValid, and it throws rather than
		// returning false, so callers must validate the input before asking.
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassIsInterindustry((byte) value);
	}

	public static boolean isProprietary(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassIsProprietary((byte) value);
	}

	public static boolean isInterindustryFirst(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassIsInterindustryFirst((byte) value);
	}

	public static boolean isInterindustryFurther(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassIsInterindustryFurther((byte) value);
	}

	public static boolean isInterindustryReserved(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassIsInterindustryReserved((byte) value);
	}

	public static boolean isLastOrTheOnly(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassIsLastOrTheOnly((byte) value);
	}

	public static APDUClassSecureMessaging getSecureMessaging(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		// The native int is mapped to a constant through APDUClassSecureMessaging.get.
		return APDUClassSecureMessaging.get(ApduClassGetSecureMessaging((byte) value));
	}

	public static int getChannelNumber(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduClassGetChannelNumber((byte) value);
	}

	/**
	 * Delegates with a null format; unlike the other helpers, this is an instance method.
	 */
	public String toString(int value) {
		return toString(value, null);
	}

	/**
	 * Checks the range before allocating the format wrapper. The native string is freed in the
	 * inner finally after it is copied, and the wrapper is disposed in the outer finally.
	 */
	public String toString(int value, String format) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(ApduClassToStringN((byte) value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}
}
