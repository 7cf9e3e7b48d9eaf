/*
 * Mirrors a native interlace mode enumeration, with each constant carrying the int the native
 * library uses for it. get resolves an int back to a constant through a lookup map built by
 * NTypes.getEnumMap when the class initializes. isValid asks the native library about the
 * constant's value rather than relying on the Java list. The static block binds the natives and
 * registers the enum with NTypeMap.
 */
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

public enum NVideoInterlaceMode implements NEnum {

	UNKNOWN(0),
	INTERLACED(1),
	PROGRESSIVE(2);

	private static final Map<Integer, NVideoInterlaceMode> lookup = NTypes.getEnumMap(NVideoInterlaceMode.class);

	private int value;

	static {
		Native.register(NVideoInterlaceMode.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVideoInterlaceModeTypeOf(rhValue);
			}
		}, NVideoInterlaceMode.class);
	}

	private static native int NVideoInterlaceModeTypeOf(HNObjectByReference rhValue);

	private static native boolean NVideoInterlaceModeIsValid(int value);

	/**
	 * hValue is nulled after fromHandle succeeds, so the finally block unrefs the raw handle only
	 * when wrapping it failed.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoInterlaceModeTypeOf(rhValue));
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
	 * Resolves through the shared lookup map; NVideoFormat.getInterlaceMode relies on this to turn
	 * native ints into constants.
	 */
	public static NVideoInterlaceMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	NVideoInterlaceMode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Makes a native call on every invocation, even for constants declared here.
	 */
	public boolean isValid() {
		return NVideoInterlaceModeIsValid(value);
	}
}
