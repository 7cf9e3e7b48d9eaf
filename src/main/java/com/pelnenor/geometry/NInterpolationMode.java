/*
 * Lists three interpolation modes, each carrying the integer code stored in value, and maps codes
 * back to constants through a table built by NTypes.getEnumMap. The static block binds the enum's
 * native type query and registers it with NTypeMap as an enum.
 */
package com.pelnenor.geometry;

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

public enum NInterpolationMode implements NEnum {
	BILINEAR(3),
	BICUBIC(4),
	NEAREST_NEIGHBOR(5),
	;

	private int value;

	static {
		Native.register(NInterpolationMode.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NInterpolationModeTypeOf(rhValue);
			}
		}, NInterpolationMode.class);
	}

	/**
	 * Java creates enum constants before any other static initializer runs, so getEnumMap runs
	 * after all three exist. With this table, get(4) returns BICUBIC.
	 */
	private static final Map<Integer, NInterpolationMode> lookup = NTypes.getEnumMap(NInterpolationMode.class);

	private native static int NInterpolationModeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NInterpolationModeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NInterpolationMode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	public static NInterpolationMode get(int value) {
		return NTypes.getEnum(value, lookup);
	}
}
