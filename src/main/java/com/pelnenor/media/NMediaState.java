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
 * Media playback state whose Java constants map one to one to the native integer values.
 */
public enum NMediaState implements NEnum {

	/**
	 * The media source is stopped.
	 */
	STOPPED(0),
	/**
	 * The media source is paused.
	 */
	PAUSED(1),
	/**
	 * The media source is started.
	 */
	RUNNING(2);

	/**
	 * The lookup map is built from the enum constants and used by get to map native integers back
	 * to constants.
	 */
	private static final Map<Integer, NMediaState> lookup = NTypes.getEnumMap(NMediaState.class);

	static {
		// Registers the enum with the native type map so native values of this type convert to
		// NMediaState.
		Native.register(NMediaState.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaStateTypeOf(rhValue);
			}
		}, NMediaState.class);
	}

	private static native int NMediaStateTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaStateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the audio/video state enumeration value associated with the specified 32-bit signed
	 * integer value.
	 * @param value The 32-bit signed integer value to get enumeration value.
	 * @return The <code>NMediaState</code> value associated with the specified 32-bit signed
	 * integer value.
	 */
	public static NMediaState get(int value) {
		// How unknown values are handled depends on NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NMediaState(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
