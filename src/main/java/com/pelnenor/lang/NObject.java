package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Java wrapper of a reference-counted native object. A wrapper that claims its handle owns one
 * reference, which dispose (or close) drops.
 */
public class NObject implements AutoCloseable {

	static {
		Native.register(NObject.class, NCore.NATIVE_LIBRARY);
	}

	/**
	 * Makes the Java wrapper of a handle of a registered native type.
	 */
	public static interface FromHandle {
		NObject fromHandle(HNObject handle);
	}

	private static native void NObjectUnref(HNObject hObject);

	private static native int NObjectGetType(HNObject hObject, HNObjectByReference rhValue);

	private static native int NObjectGetOwner(HNObject hObject, HNObjectByReference rhValue);

	private static native int NTypeGetBaseType(HNObject hType, HNObjectByReference rhValue);

	private HNObject handle;
	private boolean claimed;

	/**
	 * With claimHandle false, dispose leaves the native reference alone.
	 */
	protected NObject(HNObject handle, boolean claimHandle) {
		this.handle = handle;
		this.claimed = claimHandle;
	}

	/**
	 * Wraps a handle in the Java class registered for its native type (or the nearest of its base
	 * types); the wrapper takes over the caller's reference. A null handle gives null.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, Class<T> cls) {
		if (handle == null) return null;
		try {
			// Initialising cls runs its static block, which registers the class in NTypeMap before
			// the lookup.
			Class.forName(cls.getName(), true, cls.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NObjectGetType(handle, rhType));
		// Walks from the object's type through its base types until one has a factory for cls or a
		// subclass. rhType is reused, and a null base ends the loop.
		for (HNObject hType = rhType.getValue(); hType != null; hType = rhType.getValue()) {
			FromHandle factory = NTypeMap.getFromHandle(hType, cls);
			if (factory != null) {
				NObject value = factory.fromHandle(handle);
				// Factories make unclaimed wrappers, so the claim is set here. The wrapper takes
				// over the caller's reference.
				value.claimed = true;
				return cls.cast(value);
			}
			NResult.check(NTypeGetBaseType(hType, rhType));
		}
		// When nothing matches, no wrapper exists and the reference stays with the caller.
		throw new IllegalArgumentException("The native object is not a " + cls.getSimpleName());
	}

	/**
	 * Same as {@link #fromHandle(HNObject, Class)}.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, boolean claimHandle, boolean ownsHandle, Class<T> cls) {
		return fromHandle(handle, cls);
	}

	/**
	 * Drops one reference of a handle; null is ignored.
	 */
	public static void unref(HNObject handle) {
		if (handle != null) NObjectUnref(handle);
	}

	/**
	 * Drops every handle of a native handle array and frees the array.
	 */
	protected static void unrefArray(Pointer arhObjects, int count) {
		if (arhObjects == null) return;
		for (int i = 0; i < count; i++) {
			// Slot i lies at i * POINTER_SIZE, and null slots are skipped.
			Pointer p = arhObjects.getPointer((long) i * Native.POINTER_SIZE);
			if (p != null) NObjectUnref(new HNObject(p));
		}
		NCore.free(arhObjects);
	}

	protected static HNObject toHandle(NObject obj) {
		return obj == null ? null : obj.getHandle();
	}

	public final HNObject getHandle() {
		return handle;
	}

	/**
	 * The object that owns this one, or null.
	 */
	public NObject getOwner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetOwner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NObject value = fromHandle(hValue, NObject.class);
			// hValue is cleared once a wrapper owns it, so the finally block drops the reference
			// only if fromHandle threw.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Wrappers of the same native object are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Wrappers of the same handle are equal whether or not they claim it. A disposed wrapper,
		// with a null handle, equals only itself.
		return obj == this || obj instanceof NObject && handle != null && handle.equals(((NObject) obj).handle);
	}

	@Override
	public int hashCode() {
		return handle == null ? 0 : handle.hashCode();
	}

	public void dispose() {
		// Only a claiming wrapper drops its reference. Clearing both fields makes a second dispose
		// do nothing.
		if (claimed) unref(handle);
		handle = null;
		claimed = false;
	}

	@Override
	public void close() {
		dispose();
	}
}
