/*
 * Groups the smart-card biometry types under one native type. Loading this class binds its type-of
 * function to NMedia.NATIVE_LIBRARY. It then hands a callback for that function to NTypeMap, along
 * with this class and the enum classes SCardBiometricType, SCardBiometricSubtype and
 * SCardChallengeQualifier. nativeTypeOf calls the same function directly and wraps the returned
 * handle as an NType.
 */
package com.pelnenor.smartcards.biometry;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NSmartCardsBiometry {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		Native.register(NSmartCardsBiometry.class, NMedia.NATIVE_LIBRARY);
		// The anonymous callback defers the native lookup until NTypeMap invokes it. It must be
		// added after Native.register, so the native method it calls is already bound.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return NSmartCardsBiometryTypeOf(rhType);
			}
		}, NSmartCardsBiometry.class, SCardBiometricType.class, SCardBiometricSubtype.class, SCardChallengeQualifier.class);
	}

	// ===========================================================
	// Static native methods
	// ===========================================================

	private static native int NSmartCardsBiometryTypeOf(HNObjectByReference rhType);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(NSmartCardsBiometryTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Cleared after wrapping, so the finally block does not unref a handle the NType now
			// holds; if fromHandle throws, the handle is released instead.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}

	// ===========================================================
	// Private constructor
	// ===========================================================

	private NSmartCardsBiometry() {
	}
}
