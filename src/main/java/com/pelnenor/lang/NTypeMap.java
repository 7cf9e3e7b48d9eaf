package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records the Java class of each native type, with the factory that wraps its handles. Registering
 * a class also initialises the related classes given with it, so that they register too.
 */
public final class NTypeMap {

	private static final class Entry {
		final Class<?> cls;
		final NObject.FromHandle fromHandle;

		Entry(Class<?> cls, NObject.FromHandle fromHandle) {
			this.cls = cls;
			this.fromHandle = fromHandle;
		}
	}

	/**
	 * Keyed by the native address of the type handle. The map is concurrent because class
	 * initialisations on different threads may register at the same time.
	 */
	private static final Map<Long, Entry> entries = new ConcurrentHashMap<>();

	public static void add(NCore.NativeTypeOf typeOf, Class<?> cls, Class<?>... related) {
		put(typeOf, cls, null, related);
	}

	public static void add(NCore.NativeTypeOf typeOf, Class<? extends NObject> cls, NObject.FromHandle fromHandle, Class<?>... related) {
		put(typeOf, cls, fromHandle, related);
	}

	public static <E extends Enum<E> & NEnum> void addEnum(NCore.NativeTypeOf typeOf, Class<E> cls) {
		put(typeOf, cls, null);
	}

	public static <T> void addStructure(NCore.NativeTypeOf typeOf, Class<T> valueClass, Class<? extends NStructure<T>> dataClass) {
		put(typeOf, valueClass, null);
	}

	public static void addIntType(NCore.NativeTypeOf typeOf, Class<? extends NIntType> cls, Class<?>... related) {
		put(typeOf, cls, null, related);
	}

	/**
	 * The factory of the class registered for a native type, when that class is a cls.
	 */
	static NObject.FromHandle getFromHandle(HNObject hType, Class<?> cls) {
		// Only a class that is cls or a subclass matches, so the caller's cast succeeds. Entries
		// made without a factory never match.
		Entry entry = entries.get(Pointer.nativeValue(hType.getPointer()));
		return entry != null && entry.fromHandle != null && cls.isAssignableFrom(entry.cls) ? entry.fromHandle : null;
	}

	private static void put(NCore.NativeTypeOf typeOf, Class<?> cls, NObject.FromHandle fromHandle, Class<?>... related) {
		HNObjectByReference rhType = new HNObjectByReference();
		// A failing typeOf call throws before anything is recorded.
		NResult.check(typeOf.typeOf(rhType));
		// Registering the same native type again replaces the earlier entry.
		entries.put(Pointer.nativeValue(rhType.getValue().getPointer()), new Entry(cls, fromHandle));
		for (Class<?> c : related) {
			try {
				// Initialising each related class runs its static block, which registers that
				// class too.
				Class.forName(c.getName(), true, c.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private NTypeMap() {
	}
}
