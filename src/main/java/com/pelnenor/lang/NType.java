/*
 * Wraps a native type descriptor. The static block registers it with NTypeMap like the other
 * wrappers. toString fetches the type's name as a native string, converts it to Java, and frees
 * the native copy.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.sun.jna.Native;

/**
 * A native type: the descriptor that every class's nativeTypeOf() returns.
 */
public final class NType extends NObject {

	static {
		Native.register(NType.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NTypeTypeOf(rhValue);
			}
		}, NType.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory leaves the handle unclaimed; NObject.fromHandle claims it.
				return new NType(handle, false);
			}
		});
	}

	private static native int NTypeTypeOf(HNObjectByReference rhValue);

	private static native int NTypeGetNameN(HNObject hType, HNStringByReference rhValue);

	private NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The type's name.
	 */
	@Override
	public String toString() {
		HNStringByReference rhValue = new HNStringByReference();
		// A negative result throws before any string is received, so nothing needs freeing on that
		// path.
		NResult.check(NTypeGetNameN(getHandle(), rhValue));
		HNString hValue = rhValue.getValue();
		try {
			return NTypes.toString(hValue);
		} finally {
			// The native name is freed in finally, so it is released even when the conversion
			// throws.
			NTypes.free(hValue);
		}
	}
}
