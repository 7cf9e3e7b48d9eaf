package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Defines the format of the audio data in the channels of an audio signal.
 * <p>
 * Currently supported formats are unsigned integer, signed integer, and floating point.
 * </p>
 *
 */
public enum NChannelFormat implements NEnum {

	/**
	 * Unsigned integer - the minimum value of the data is translated to 0, the maximum is translated to the maximum value that can be represented by the
	 * bits in the data.
	 */
	UNSIGNED_INTEGER(0),

	/**
	 * Signed integer - the minimum value of the data is translated to the minimum integer value that can be represented by the bits in the data, the maximum is
	 * translated to the maximum value that can be represented by the bits in the data.
	 */
	SIGNED_INTEGER(1),

	/**
	 * Floating point - the minimum value of the data is translated to -1, the maximum is translated to 1.
	 */
	FLOATING_POINT(2);

	/**
	 * Determines the {@link NType} of NChannelFormat.
	 *
	 * @return The {@link NType} of NChannelFormat.
	 */
	public static NType nativeTypeOf() {
		// Same ownership hand-off as in the media format classes: the NType takes the reference
		// unless wrapping fails.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NChannelFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the local stops the finally block from releasing a handle the NType now
			// owns.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Maps native integer values to constants; get() resolves through it instead of relying on
	 * ordinal order.
	 */
	private static final Map<Integer, NChannelFormat> lookup = NTypes.getEnumMap(NChannelFormat.class);

	private static native int NChannelFormatTypeOf(HNObjectByReference rhValue);

	private static native boolean NChannelFormatIsValid(int value);

	/**
	 * Gets an enumeration value of NChannelFormat by its integer value.
	 *
	 * @param value the value.
	 * @return the NChannelFormat.
	 */
	public static NChannelFormat get(int value) {
		// Resolution of values with no constant is left to NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * The native integer value; it matches the ordinal for these constants but is stored
	 * separately so the two may differ.
	 */
	private int value;

	private NChannelFormat(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public boolean isValid() {
		// Validity is decided by the native library, not by membership in this enum.
		return NChannelFormatIsValid(value);
	}

	static {
		// Binding must happen before the static native methods are first called.
		Native.register(NChannelFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NChannelFormatTypeOf(rhValue);
			}
		}, NChannelFormat.class);
	}
}
