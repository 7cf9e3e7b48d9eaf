package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * Provides access to the native Media library and its module.
 */
public final class NMedia {

	/**
	 * Media library name
	 */
	public static final String DLL_NAME = "NMedia";

	/**
	 * Shared by every class in this package for Native.register, so it must be loaded before any
	 * of them.
	 */
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			// Any load failure is rethrown below as ExceptionInInitializerError, so the class
			// cannot be used at all without the library.
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NMedia.class, NATIVE_LIBRARY);
		} catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}

	/**
	 * Determines the NModule of Media module.
	 *
	 * @return The {@link NModule} of Media module.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The NModule wrapper takes the reference; the local is cleared so it is not released
			// twice.
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private static native int NMediaModuleOf(HNObjectByReference rhValue);

	private NMedia() {
		// Static API only.
	}
}
