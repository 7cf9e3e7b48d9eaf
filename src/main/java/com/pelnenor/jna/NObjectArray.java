package com.pelnenor.jna;

import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.lang.reflect.Array;

/**
 * Takes over a native array of object handles: each handle is claimed by a wrapper of type T, and
 * dispose frees the array itself.
 */
public final class NObjectArray<T extends NObject> {

	private Pointer arhObjects;
	private final T[] objects;

	@SuppressWarnings("unchecked")
	public NObjectArray(Class<T> cls, Pointer arhObjects, int count) {
		objects = (T[]) Array.newInstance(cls, count);
		for (int i = 0; i < count; i++) {
			// Slot i lies at i * POINTER_SIZE. The product is widened to long before multiplying.
			Pointer p = arhObjects.getPointer((long) i * Native.POINTER_SIZE);
			// Each handle's reference passes to its wrapper, and null slots stay null.
			objects[i] = NObject.fromHandle(p == null ? null : new HNObject(p), cls);
		}
		this.arhObjects = arhObjects;
	}

	public T[] getObjectArray() {
		return objects;
	}

	/**
	 * Frees only the array; the wrappers stay alive and must be disposed one by one.
	 */
	public void dispose() {
		NCore.free(arhObjects);
		// Clearing the pointer makes a second dispose do nothing, because NCore.free ignores null.
		arhObjects = null;
	}
}
