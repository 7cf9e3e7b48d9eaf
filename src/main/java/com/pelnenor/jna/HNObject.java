package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native object.
 */
public final class HNObject extends PointerType {

	/**
	 * JNA needs a public no-argument constructor to create this type when a native call returns
	 * it.
	 */
	public HNObject() {
	}

	public HNObject(Pointer p) {
		super(p);
	}
}
