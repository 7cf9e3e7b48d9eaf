package com.pelnenor.jna;

import com.sun.jna.Memory;

/**
 * Native memory laid out as the structure of a Java value of type T; subclasses read and write
 * the fields at their offsets.
 */
public abstract class NStructure<T> extends Memory {

	protected NStructure(int size) {
		super(size);
		// The memory is zeroed, so any field that doSetObject does not write reads as zero.
		clear();
	}

	protected abstract T doGetObject();

	protected abstract void doSetObject(T value);

	public T getObject() {
		return doGetObject();
	}

	public void setObject(T value) {
		// Null is rejected here so that subclasses need not check for it.
		if (value == null) throw new NullPointerException("value");
		doSetObject(value);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
