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

import java.util.Map;

/**
 * Each constant carries the integer value the native library uses for that pixel type, and get()
 * maps such an integer back to a constant.
 */
public enum NPixelType implements NEnum {

	UNDEFINED(0x00000000),

	GRAYSCALE(0x00000001),

	RGB(0x00000003);

	/**
	 * Built from the constants' values; this must run after the constants are created, which the
	 * enum's declaration order ensures.
	 */
	private static final Map<Integer, NPixelType> lookup = NTypes.getEnumMap(NPixelType.class);

	/**
	 * Returns type of the native language of the pixel type value.
	 * 
	 * @return Type of the native language of the pixel type value.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPixelTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Once fromHandle succeeds the wrapper owns the handle, so the local is set to null
			// and the finally block does not release it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(NPixelType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPixelTypeTypeOf(rhValue);
			}
		}, NPixelType.class);
	}

	private static native int NPixelTypeTypeOf(HNObjectByReference rhValue);

	private static native boolean NPixelTypeIsValid(int pixelType);

	private static native boolean NPixelTypeCanBeIndexed(int pixelType);

	public static NPixelType get(int value) {
		// Which constant, if any, an unlisted value maps to is decided by NTypes.getEnum.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	NPixelType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public boolean isValid() {
		return NPixelTypeIsValid(value);
	}

	/**
	 * Checks whether the pixel type can be indexed
	 * 
	 * @return <code>true</code> if the pixel type can be indexed, otherwise <code>false</code>.
	 */
	public boolean canBeIndexed() {
		return NPixelTypeCanBeIndexed(value);
	}
}
