package com.pelnenor.util.jna;

import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Two native string pointers, the name at offset 0 and the value after it. Strings that Java
 * sets are Java's; strings that the native side writes are the native side's and are freed on
 * dispose.
 */
public final class NNameStringPairData extends NStructure<Map.Entry<String, String>> {

	/**
	 * Both start as wrappers of null so dispose can run before any set.
	 */
	private NStringWrapper name = new NStringWrapper(null);
	private NStringWrapper value = new NStringWrapper(null);

	public NNameStringPairData() {
		super(2 * Native.POINTER_SIZE);
	}

	/**
	 * A wrapper of null has no handle and gives a null pointer, stored as null.
	 */
	private static Pointer pointerOf(NStringWrapper s) {
		return s.getHandle() == null ? null : s.getHandle().getPointer();
	}

	private static String stringAt(Pointer p) {
		return NTypes.toString(p == null ? null : new HNString(p));
	}

	@Override
	protected Map.Entry<String, String> doGetObject() {
		// Pointers here may be the native side's or the wrappers'; both are only read.
		return new AbstractMap.SimpleEntry<>(stringAt(getPointer(0)), stringAt(getPointer(Native.POINTER_SIZE)));
	}

	@Override
	protected void doSetObject(Map.Entry<String, String> entry) {
		// The wrappers are kept as fields so the memory they point at outlives the pointers stored
		// below.
		name = new NStringWrapper(entry.getKey());
		value = new NStringWrapper(entry.getValue());
		setPointer(0, pointerOf(name));
		setPointer(Native.POINTER_SIZE, pointerOf(value));
	}

	@Override
	public void dispose() {
		Pointer n = getPointer(0);
		Pointer v = getPointer(Native.POINTER_SIZE);
		// A pointer that differs from the wrapper's own was written by the native side, so NCore
		// frees it. Pointers of our own are released by the wrappers.
		if (n != null && !n.equals(pointerOf(name))) NCore.free(n);
		if (v != null && !v.equals(pointerOf(value))) NCore.free(v);
		name.dispose();
		value.dispose();
		// Runs last because the pointers above are read from this structure's memory.
		super.dispose();
	}
}
