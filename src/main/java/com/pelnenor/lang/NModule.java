/*
 * Wraps a native module handle. The static block binds its functions from the Core library and
 * registers its native type and wrapping factory with NTypeMap.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

/**
 * A native module, such as the media module.
 */
public final class NModule extends NObject {

	static {
		Native.register(NModule.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NModuleTypeOf(rhValue);
			}
		}, NModule.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory leaves the handle unclaimed; NObject.fromHandle claims it.
				return new NModule(handle, false);
			}
		});
	}

	private static native int NModuleTypeOf(HNObjectByReference rhValue);

	private NModule(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
