package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native NUL-terminated UTF-8 string.
 */
public final class HNString extends PointerType {

	/**
	 * JNA needs a public no-argument constructor to create this type when a native call returns
	 * it.
	 */
	public HNString() {
	}

	public HNString(Pointer p) {
		super(p);
	}
}
