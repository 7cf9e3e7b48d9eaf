/*
 * Presents a native collection of objects held by an owner as a java.util.List. Each operation
 * passes the owner's current handle to an abstract native hook that a subclass binds, checks the
 * returned status with NResult.check, and converts handles to and from Java objects of the element
 * class. Nothing is cached, so size and get query the native side on every call and always reflect
 * its current contents. Structural changes bump modCount only after the native call succeeds, so
 * AbstractList's iterators fail fast after a change made through this view.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.AbstractList;

/**
 * A live list view over a native collection of objects that the owner holds.
 */
public abstract class NObjectCollection<E extends NObject> extends AbstractList<E> {

	private final Class<E> elementClass;
	protected final NObject owner;

	protected NObjectCollection(Class<E> elementClass, NObject owner) {
		// The owner is checked when the list is built because every later operation reads its
		// handle; a missing owner fails here rather than on first use.
		if (owner == null) throw new NullPointerException("owner");
		this.elementClass = elementClass;
		this.owner = owner;
	}

	protected abstract int clearNative(HNObject handle);

	protected abstract int getCapacityNative(HNObject handle, IntByReference rValue);

	protected abstract int getNative(HNObject handle, int index, HNObjectByReference rhValue);

	protected abstract int removeNative(HNObject handle, int index);

	protected abstract int removeRangeNative(HNObject handle, int index, int count);

	protected abstract int setCapacityNative(HNObject handle, int value);

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getAllNative(HNObject handle, NObjectArray<E> values, int valuesLength);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	protected abstract int setNative(HNObject handle, int index, HNObject hValue);

	protected abstract int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, int index, HNObject hValue);

	protected abstract int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex);

	protected abstract int addCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected abstract int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected abstract NTypes.TargetTransform getObjectToCollection();

	/**
	 * Null elements are rejected before any native call, so add, set and remove(Object) throw
	 * NullPointerException and leave the native collection unchanged.
	 */
	private static HNObject handleOf(NObject value) {
		if (value == null) throw new NullPointerException("value");
		return value.getHandle();
	}

	@Override
	public E get(int index) {
		// The code treats the handle returned here as owned by this method until a Java wrapper
		// takes it.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(owner.getHandle(), index, rhValue));
		HNObject hValue = rhValue.getValue();
		// If wrapping throws, the finally releases the handle; on success hValue is set to null
		// first, so the finally no longer passes the handle the wrapper now holds.
		try {
			E value = NObject.fromHandle(hValue, elementClass);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(owner.getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public E set(int index, E element) {
		// The old element is read first so it can be returned as List.set requires; if that read
		// fails, setNative never runs. set changes no size, so it leaves modCount alone.
		E old = get(index);
		NResult.check(setNative(owner.getHandle(), index, handleOf(element)));
		return old;
	}

	@Override
	public boolean add(E element) {
		IntByReference rIndex = new IntByReference();
		// The element goes where the native side places it, and the method returns true whenever
		// the call succeeds, as List.add requires.
		NResult.check(addWithOutIndexNative(owner.getHandle(), handleOf(element), rIndex));
		modCount++;
		return true;
	}

	@Override
	public void add(int index, E element) {
		NResult.check(addNative(owner.getHandle(), index, handleOf(element)));
		modCount++;
	}

	@Override
	public E remove(int index) {
		// Read before removal so the removed element can be returned; a failing read means nothing
		// is removed.
		E old = get(index);
		NResult.check(removeNative(owner.getHandle(), index));
		modCount++;
		return old;
	}

	@Override
	public boolean remove(Object o) {
		IntByReference rIndex = new IntByReference();
		// elementClass.cast throws ClassCastException for an object of another type, and null is
		// rejected by handleOf; a negative out index means no element matched, which gives false.
		NResult.check(removeWithOutIndexNative(owner.getHandle(), handleOf(elementClass.cast(o)), rIndex));
		modCount++;
		return rIndex.getValue() >= 0;
	}

	@Override
	public void clear() {
		NResult.check(clearNative(owner.getHandle()));
		modCount++;
	}

	/**
	 * Capacity is read and written straight on the native side and never touches modCount, since
	 * it changes no element.
	 */
	public int getCapacity() {
		IntByReference rValue = new IntByReference();
		NResult.check(getCapacityNative(owner.getHandle(), rValue));
		return rValue.getValue();
	}

	public void setCapacity(int value) {
		NResult.check(setCapacityNative(owner.getHandle(), value));
	}
}
