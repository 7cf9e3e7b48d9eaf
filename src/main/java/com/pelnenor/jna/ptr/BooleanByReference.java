package com.pelnenor.jna.ptr;

import com.sun.jna.ptr.ByReference;

/**
 * Out-parameter for a native boolean (a 32-bit int); it reads false until the native side writes
 * it.
 */
public final class BooleanByReference extends ByReference {

	public BooleanByReference() {
		// Four bytes, because the native boolean is a 32-bit int; any nonzero value reads as true.
		super(4);
		getPointer().setInt(0, 0);
	}

	public boolean getValue() {
		return getPointer().getInt(0) != 0;
	}
}
