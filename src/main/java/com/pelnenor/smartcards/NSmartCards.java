package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NLibrary;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.sun.jna.Native;

/**
 * Main class of smart cards library. This class only contains global library information.
 */
public final class NSmartCards {

/**
 * Same library name that the TLV classes load.
 */
public static final String DLL_NAME = "NSmartCards";

	private interface Library extends NLibrary {

		HNObject NSmartCardsModuleOf();

	}

	private static Library LIBRARY = null;

	static {
		try {
			LIBRARY = (NSmartCards.Library) Native.loadLibrary("NSmartCards", NSmartCards.Library.class, NCore.API_OPTIONS);
		} catch (Throwable e) {
			// Load failures are rethrown as an initializer error, so this class cannot be used if
			// the native library is missing.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Represents a handle to this module instance.
	 */
	public static NModule NATIVE_MODULE = NModule.fromHandle(LIBRARY.NSmartCardsModuleOf());

}
