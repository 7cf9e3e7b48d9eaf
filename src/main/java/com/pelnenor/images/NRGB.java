/*
 * Holds an RGB color as three public int components and turns it into text through the native
 * media library. The static block binds the native methods and registers the class with the type
 * map alongside its NRGBData structure form. toString passes an NRGBData filled from this object,
 * plus an optional format handle, to the native formatter.
 */
package com.pelnenor.images;

import com.pelnenor.images.jna.NRGBData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NRGB {

	static {
		Native.register(NRGB.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NRgbTypeOf(rhValue);
			}
		}, NRGB.class, NRGBData.class);
	}

	private static native int NRgbTypeOf(HNObjectByReference rhValue);

	private static native int NRgbToStringN(NRGBData rgbData, HNString format, HNStringByReference rhValue);

	/**
	 * Returns type of the native language of the RGB value.
	 * 
	 * @return Type of the native language of the RGB value.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRgbTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the handle once fromHandle succeeds keeps the finally block from
			// unreferencing it; if fromHandle throws, the handle is released there.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public int red;
	public int green;
	public int blue;

	public NRGB() {
		this(0, 0, 0);
	}

	public NRGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	@Override
	public final String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper formatWrapper = new NStringWrapper(format);
		try {
			NRGBData value = new NRGBData();
			try {
				// The structure is filled from this instance so the native formatter reads these
				// components.
				value.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NRgbToStringN(value, formatWrapper.getHandle(), rhValue));
				try {
					return NTypes.toString(rhValue.getValue());
				} finally {
					// The native string is freed even when converting it to a Java string throws.
					NTypes.free(rhValue.getValue());
				}
			} finally {
				value.dispose();
			}
		} finally {
			formatWrapper.dispose();
		}
	}
}
