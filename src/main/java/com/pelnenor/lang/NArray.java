/*
 * Converts between Java primitive number arrays and native arrays. Each ELEMENT_TYPES index
 * doubles as the native element-type code. fromArray copies the Java array into temporary native
 * memory, creates the native array from it, and frees the memory. toArray queries the element type
 * and count, copies into temporary memory, and reads it back as the matching Java array.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * A native array of numbers, made from and turned into a Java array of byte, short, int, long,
 * float or double.
 */
public final class NArray extends NObject {

	/**
	 * Index 0 is unused, so valid codes run from 1 (byte) to 6 (double).
	 */
	private static final Class<?>[] ELEMENT_TYPES = { null, byte.class, short.class, int.class, long.class, float.class, double.class };

	static {
		Native.register(NArray.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NArrayTypeOf(rhValue);
			}
		}, NArray.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NArray(handle, false);
			}
		});
	}

	private static native int NArrayTypeOf(HNObjectByReference rhValue);

	private static native int NArrayCreate(int elementType, Pointer data, int count, HNObjectByReference rhValue);

	private static native int NArrayGetInfo(HNObject hArray, IntByReference rElementType, IntByReference rCount);

	private static native int NArrayCopyTo(HNObject hArray, Pointer dst);

	private NArray(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * A native copy of a Java array of numbers; null gives an NArray with a null handle.
	 */
	public static NArray fromArray(Object array) {
		// A null array gives a wrapper with a null handle that claims nothing.
		if (array == null) return new NArray(null, false);
		// For example, an int[] has component int.class, which gives code 3. A boxed or
		// non-numeric component type throws IllegalArgumentException.
		int elementType = elementTypeOf(array.getClass().getComponentType());
		int count = java.lang.reflect.Array.getLength(array);
		// The buffer size is the count times the native element size, so five ints need 20 bytes.
		Memory data = count == 0 ? null : new Memory((long) count * Native.getNativeSize(ELEMENT_TYPES[elementType]));
		try {
			if (array instanceof byte[]) data.write(0, (byte[]) array, 0, count);
			else if (array instanceof short[]) data.write(0, (short[]) array, 0, count);
			else if (array instanceof int[]) data.write(0, (int[]) array, 0, count);
			else if (array instanceof long[]) data.write(0, (long[]) array, 0, count);
			else if (array instanceof float[]) data.write(0, (float[]) array, 0, count);
			else if (array instanceof double[]) data.write(0, (double[]) array, 0, count);
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NArrayCreate(elementType, data, count, rhValue));
			// The wrapper claims the reference that NArrayCreate returned.
			return new NArray(rhValue.getValue(), true);
		} finally {
			// The staging memory is released whether creation succeeds or throws.
			if (data != null) data.close();
		}
	}

	private static int elementTypeOf(Class<?> componentType) {
		for (int i = 1; i < ELEMENT_TYPES.length; i++) {
			if (ELEMENT_TYPES[i] == componentType) return i;
		}
		throw new IllegalArgumentException("array must be an array of byte, short, int, long, float or double");
	}

	/**
	 * A Java array of the native values.
	 */
	public Object toArray() {
		IntByReference rElementType = new IntByReference();
		IntByReference rCount = new IntByReference();
		NResult.check(NArrayGetInfo(getHandle(), rElementType, rCount));
		int count = rCount.getValue();
		Class<?> type = ELEMENT_TYPES[rElementType.getValue()];
		// An empty native array gives a zero-length Java array of the right type without a copy.
		if (count == 0) return java.lang.reflect.Array.newInstance(type, 0);
		// Try-with-resources frees the staging memory on every return and on a thrown result.
		try (Memory data = new Memory((long) count * Native.getNativeSize(type))) {
			NResult.check(NArrayCopyTo(getHandle(), data));
			if (type == byte.class) return data.getByteArray(0, count);
			if (type == short.class) return data.getShortArray(0, count);
			if (type == int.class) return data.getIntArray(0, count);
			if (type == long.class) return data.getLongArray(0, count);
			if (type == float.class) return data.getFloatArray(0, count);
			// Double is the one type left, code 6.
			return data.getDoubleArray(0, count);
		}
	}
}
