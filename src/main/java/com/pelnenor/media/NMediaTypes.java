/*
 * Binds this class's native methods through JNA, then passes the native type-of callback to
 * NTypeMap.add together with NMediaTypes and the NMediaType, NMediaState and NVideoInterlaceMode
 * classes. nativeTypeOf calls the same native function and wraps the returned handle as an NType.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NMediaTypes {

	static {
		// Binding must happen first, because the native methods have no implementation until JNA
		// registers them.
		Native.register(NMediaTypes.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NMediaTypesTypeOf(rhValue);
			}
		}, NMediaTypes.class, NMediaType.class, NMediaState.class, NVideoInterlaceMode.class);
	}

	private static native int NMediaTypesTypeOf(HNObjectByReference rhValue);

	/**
	 * The private constructor prevents instances; the class exposes only static members.
	 */
	private NMediaTypes() {
	}

	/**
	 * Returns the reference to the <code>NType</code> object associated with media types in unmanaged API.
	 * @return The reference to <code>NType</code> object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaTypesTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// hValue is cleared once the NType owns the handle, so the finally block hands the
			// handle to unref only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

}
