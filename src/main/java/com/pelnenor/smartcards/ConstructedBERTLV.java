/*
 * Wraps a native BER-TLV object that holds nested data objects, and exposes those children as a
 * list-like collection. The static initializer binds the native entry points. It also registers
 * with NTypeMap a type callback and a factory that wraps a raw handle as ConstructedBERTLV without
 * claiming it. DataObjectCollection maps each hook of its base class onto one native function that
 * receives the owner's handle, and adds lookups by tag. Hooks with no native counterpart throw
 * UnsupportedOperationException.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.pelnenor.util.NObjectCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class ConstructedBERTLV extends BERTLV {

	/**
	 * Tied to one owner whose handle the hooks receive. Each hook maps one base-class operation
	 * onto a native call and returns that call's status code.
	 */
	public static final class DataObjectCollection extends NObjectCollection<BERTLV> {

		DataObjectCollection(ConstructedBERTLV owner) {
			super(BERTLV.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return ConstructedBerTlvClearDataObjects(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return ConstructedBerTlvGetDataObjectCapacity(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return ConstructedBerTlvGetDataObjectEx(handle, index, rhValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return ConstructedBerTlvRemoveDataObject(handle, index);
		}

		/**
		 * Range removal has no native counterpart here. This hook, like the other throwing hooks
		 * below, rejects the call instead of returning a status code.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return ConstructedBerTlvSetDataObjectCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ConstructedBerTlvGetDataObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<BERTLV> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			return ConstructedBerTlvSetDataObject(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends the value and reports through rIndex where it landed. addNative below
			// instead inserts at a caller-given index.
			return ConstructedBerTlvAddDataObjectEx2(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return ConstructedBerTlvInsertDataObject(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Searches the owner's children by tag rather than by object, and returns the position
		 * reported by the native search.
		 */
		public int indexOf(int value) {
			IntByReference rValue = new IntByReference();
			NResult.check(ConstructedBerTlvFindDataObjectIndex(owner.getHandle(), value, rValue));
			return rValue.getValue();
		}

		public boolean contains(int value) {
			// Treats -1 from indexOf as "no child with this tag", so any other result, including
			// 0, counts as present.
			return indexOf(value) != -1;
		}

		/**
		 * Resolves a child by tag to a BERTLV wrapper. The native lookup result is checked before
		 * the handle is used.
		 */
		public BERTLV getByTag(int value) {
			HNObjectByReference rhDataObject = new HNObjectByReference();
			NResult.check(ConstructedBerTlvFindDataObjectEx(owner.getHandle(), value, rhDataObject));
			HNObject hDataObject = rhDataObject.getValue();
			try {
				BERTLV dataObject = NObject.fromHandle(hDataObject, true, true, BERTLV.class);
				// Clearing the local after wrapping succeeds means the finally block hands unref
				// null instead of the handle. The raw handle is therefore unref'd here only when
				// fromHandle throws.
				hDataObject = null;
				return dataObject;
			} finally {
				NObject.unref(hDataObject);
			}
		}
	}

	static {
		// Binds every native method declared in this class to the media library. This runs during
		// class initialization, so it completes before any of those methods can be called.
		Native.register(ConstructedBERTLV.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ConstructedBerTlvTypeOf(rhValue);
			}
		}, ConstructedBERTLV.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Wraps handles that arrive through the type map, passing false for claimHandle.
				return new ConstructedBERTLV(handle, false);
			}
		});
	}

	private static native int ConstructedBerTlvTypeOf(HNObjectByReference rhValue);

	private static native int ConstructedBerTlvGetDataObjectCount(HNObject handle, IntByReference rCount);

	private static native int ConstructedBerTlvGetDataObjectEx(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int ConstructedBerTlvGetDataObjectCapacity(HNObject handle, IntByReference rCapacity);

	private static native int ConstructedBerTlvSetDataObjectCapacity(HNObject handle, int capacity);

	private static native int ConstructedBerTlvSetDataObject(HNObject handle, int index, HNObject hValue);

	private static native int ConstructedBerTlvAddDataObjectEx2(HNObject handle, HNObject hValue, IntByReference rIndex);
	
	private static native int ConstructedBerTlvInsertDataObject(HNObject handle, int index, HNObject hValue);

	private static native int ConstructedBerTlvRemoveDataObject(HNObject handle, int index);

	private static native int ConstructedBerTlvClearDataObjects(HNObject handle);

	private static native int ConstructedBerTlvFindDataObjectIndex(HNObject handle, int tag, IntByReference rIndex);

	private static native int ConstructedBerTlvFindDataObjectEx(HNObject handle, int tag, HNObjectByReference rhDataObject);

	/**
	 * Fetches the native type descriptor and wraps it as an NType. The status is checked first,
	 * and the raw handle is unref'd only if wrapping fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ConstructedBerTlvTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Set by a field initializer, which runs after the super constructor returns, so code reached
	 * from BERTLV's constructor sees this field as null.
	 */
	private DataObjectCollection dataObjects = new DataObjectCollection(this);

	/**
	 * Private, so instances come only from the factory registered in the static block.
	 */
	private ConstructedBERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public DataObjectCollection getDataObjects() {
		return dataObjects;
	}

}
