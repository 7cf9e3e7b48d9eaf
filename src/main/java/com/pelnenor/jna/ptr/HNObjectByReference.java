package com.pelnenor.jna.ptr;

import com.pelnenor.jna.HNObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Out-parameter for an object handle; it reads null until the native side writes it.
 */
public final class HNObjectByReference extends ByReference {

	public HNObjectByReference() {
		super(Native.POINTER_SIZE);
		// The slot is cleared so that a call which fails without writing reads back as null.
		getPointer().setPointer(0, null);
	}

	public HNObject getValue() {
		Pointer p = getPointer().getPointer(0);
		// A null pointer gives a null handle, not a handle that wraps null.
		return p == null ? null : new HNObject(p);
	}
}
