/*
 * Presents a native collection of value structures held by an owner as a java.util.List. Each
 * element crosses the boundary through a fresh structure of class D, created by reflection, filled
 * through setObject or read through getObject, and disposed in a finally right after the native
 * call. Nothing is cached, so every get and size asks the native side. Structural changes bump
 * modCount only after the native call succeeds, because a failing check throws before the
 * increment.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.AbstractList;

/**
 * A live list view over a native collection of structures that the owner holds; each element is
 * exchanged through a structure of type D.
 */
public abstract class NStructureCollection<T, D extends NStructure<T>> extends AbstractList<T> {

	private final Class<D> structureClass;
	protected final NObject owner;

	protected NStructureCollection(Class<?> elementClass, Class<D> structureClass, NObject owner) {
		// The owner is checked when the list is built because every operation reads its handle.
		if (owner == null) throw new NullPointerException("owner");
		this.structureClass = structureClass;
		this.owner = owner;
	}

	protected abstract int getNative(HNObject handle, int index, D value);

	protected abstract int getAllNative(HNObject handle, NStructureArray<T, D> values, int valuesLength);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int setNative(HNObject handle, int index, D value);

	protected abstract int addNative(HNObject handle, D value);

	protected abstract int addWithOutIndexNative(HNObject handle, D value, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, int index, D value);

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getCapacityNative(HNObject handle, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject handle, int value);

	protected abstract int removeNative(HNObject handle, int index);

	protected abstract int removeRangeNative(HNObject handle, int index, int count);

	protected abstract int clearNative(HNObject handle);

	protected abstract int addCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected abstract int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected abstract NTypes.TargetTransform getObjectToCollection();

	/**
	 * Each structure class needs a no-argument constructor this class can call; any reflection
	 * failure surfaces as IllegalStateException carrying its cause.
	 */
	private D newStructure() {
		try {
			return structureClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The caller owns the returned structure and must dispose it, which each caller does in a
	 * finally.
	 */
	private D toStructure(T element) {
		D value = newStructure();
		value.setObject(element);
		return value;
	}

	@Override
	public T get(int index) {
		// getObject builds the Java value before the finally disposes the structure, so the
		// returned value must not depend on that structure's memory.
		D value = newStructure();
		try {
			NResult.check(getNative(owner.getHandle(), index, value));
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(owner.getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public T set(int index, T element) {
		// The old element is read before writing so it can be returned; set changes no size and so
		// leaves modCount alone.
		T old = get(index);
		D value = toStructure(element);
		try {
			NResult.check(setNative(owner.getHandle(), index, value));
		} finally {
			value.dispose();
		}
		return old;
	}

	@Override
	public boolean add(T element) {
		// The structure is disposed even when the native call fails, and modCount is then left
		// unchanged.
		D value = toStructure(element);
		try {
			NResult.check(addNative(owner.getHandle(), value));
		} finally {
			value.dispose();
		}
		modCount++;
		return true;
	}

	@Override
	public void add(int index, T element) {
		D value = toStructure(element);
		try {
			NResult.check(addNative(owner.getHandle(), index, value));
		} finally {
			value.dispose();
		}
		modCount++;
	}

	@Override
	public T remove(int index) {
		// Read before removal so the removed element can be returned; if the read fails, nothing
		// is removed.
		T old = get(index);
		NResult.check(removeNative(owner.getHandle(), index));
		modCount++;
		return old;
	}

	@Override
	public void clear() {
		NResult.check(clearNative(owner.getHandle()));
		modCount++;
	}
}
