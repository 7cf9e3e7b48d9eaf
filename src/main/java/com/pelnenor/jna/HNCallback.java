package com.pelnenor.jna;

import com.sun.jna.PointerType;

/**
 * Handle of a native callback.
 */
public final class HNCallback extends PointerType {

	/**
	 * JNA needs a public no-argument constructor to create this type when a native call returns
	 * it.
	 */
	public HNCallback() {
	}
}
