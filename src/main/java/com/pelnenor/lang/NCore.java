package com.pelnenor.lang;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

/**
 * Provides access to the native Core library, which the classes of com.pelnenor.lang, jna and io
 * bind.
 */
public final class NCore {

	/**
	 * Core library name
	 */
	public static final String DLL_NAME = "NCore";

	/**
	 * Every class of lang, jna and io reads this field, so NCore always initialises before any of
	 * them registers its natives.
	 */
	public static final NativeLibrary NATIVE_LIBRARY;

	static {
		try {
			// A failure here turns into ExceptionInInitializerError. NCore and every class that
			// binds NATIVE_LIBRARY then fail to initialise.
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NCore.class, NATIVE_LIBRARY);
		} catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}

	/**
	 * Gives the native type of a class through its ...TypeOf function.
	 */
	public static interface NativeTypeOf {
		int typeOf(HNObjectByReference rhValue);
	}

	private static native void NFree(Pointer ptr);

	/**
	 * Frees memory that the native library handed out; null is ignored.
	 */
	public static void free(Pointer ptr) {
		if (ptr != null) NFree(ptr);
	}

	private NCore() {
	}
}
