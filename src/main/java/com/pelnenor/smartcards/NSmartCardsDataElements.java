/*
 * Never instantiated; it binds the native type lookup for smart-card data elements and exposes it
 * as an NType through nativeTypeOf. The static block registers the lookup with NTypeMap, with no
 * factory for wrapping handles.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NSmartCardsDataElements {

	static {
		Native.register(NSmartCardsDataElements.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSmartCardsDataElementsTypeOf(rhValue);
			}
		}, NSmartCardsDataElements.class);
	}

	private static native int NSmartCardsDataElementsTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSmartCardsDataElementsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once wrapping succeeds, hValue is nulled so the finally block does not unref a
			// handle now owned by the returned NType.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private NSmartCardsDataElements() {
	}

}
