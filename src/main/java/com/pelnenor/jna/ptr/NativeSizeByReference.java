package com.pelnenor.jna.ptr;

import com.pelnenor.jna.NativeSize;
import com.sun.jna.ptr.ByReference;

/**
 * Out-parameter for a size_t; it reads 0 until the native side writes it.
 */
public final class NativeSizeByReference extends ByReference {

	public NativeSizeByReference() {
		super(NativeSize.SIZE);
		// The slot is cleared so that a call which fails without writing reads back as 0.
		getPointer().clear(NativeSize.SIZE);
	}

	public NativeSize getValue() {
		// On 32-bit platforms the value is masked as unsigned, so 0xFFFFFFFF reads as 4294967295,
		// not -1.
		return new NativeSize(NativeSize.SIZE == 8 ? getPointer().getLong(0) : getPointer().getInt(0) & 0xFFFFFFFFL);
	}
}
