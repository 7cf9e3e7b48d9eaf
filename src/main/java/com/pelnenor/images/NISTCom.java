/*
 * Wraps a native object of the media library that holds an ordered list of name/value string
 * pairs. The object can be created empty or parsed from a file, memory buffer or stream, and can
 * be saved back to a file. Every public constructor runs one of the private static create
 * overloads. Each overload calls a native factory, turns its result code into an exception, and
 * passes the new handle to the private constructor with ownership claimed. The nested
 * ItemCollection is built once per instance. It forwards index-based list operations and key-based
 * lookups to native functions through the owner's handle, so all reads and writes act directly on
 * native state.
 */
package com.pelnenor.images;

import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.jna.NNameStringPairData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Map;

public final class NISTCom extends NObject implements Cloneable {

	/**
	 * Presents the pairs as a collection of Map.Entry values backed by NNameStringPairData
	 * structures. Each override maps one generic collection operation onto the matching native
	 * call. Operations with no native counterpart throw UnsupportedOperationException, including
	 * bulk fetch, capacity, range removal and change notification.
	 */
	public static final class ItemCollection extends NStructureCollection<Map.Entry<String, String>, NNameStringPairData> {

		ItemCollection(NISTCom owner) {
			super(Map.Entry.class, NNameStringPairData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NNameStringPairData value) {
			return NISTCom.NistComGetItem(handle, index, value);
		}
		
		@Override
		protected int getAllNative(HNObject handle, NStructureArray<Map.Entry<String, String>, NNameStringPairData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, NNameStringPairData value) {
			return NISTCom.NistComSetItem(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NNameStringPairData value) {
			return NISTCom.NistComAddItem(handle, value);
		}
		
		@Override
		protected int addWithOutIndexNative(HNObject handle, NNameStringPairData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		/**
		 * The indexed overload goes to the native insert, while the single-argument add above
		 * appends to the end.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NNameStringPairData value) {
			return NISTCom.NistComInsertItem(handle, index, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NISTCom.NistComGetItemCount(handle, rValue);
		}
		
		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NISTCom.NistComRemoveItemAt(handle, index);
		}
		
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NISTCom.NistComClearItems(handle);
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
		 * Looks up by key rather than index. The key is converted to a native string, the native
		 * lookup fills rhValue, and the returned native string is copied into a Java String and
		 * then freed. Both native strings are released in finally blocks, even when NResult.check
		 * throws.
		 */
		public String get(String key) {
			NStringWrapper k = new NStringWrapper(key);
			try {
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(NistComGetValueN(owner.getHandle(), k.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				k.dispose();
			}
		}

		/**
		 * The value wrapper is disposed before the key wrapper, and both are disposed even if the
		 * native call fails. set and add differ only in which native by-key function they call.
		 */
		public void set(String key, String value) {
			NStringWrapper k = new NStringWrapper(key);
			try {
				NStringWrapper v = new NStringWrapper(value);
				try {
					NResult.check(NistComSetValueN(owner.getHandle(), k.getHandle(), v.getHandle()));
				} finally {
					v.dispose();
				}
			} finally {
				k.dispose();
			}
		}

		public void add(String key, String value) {
			NStringWrapper k = new NStringWrapper(key);
			try {
				NStringWrapper v = new NStringWrapper(value);
				try {
					NResult.check(NistComAddValueN(owner.getHandle(), k.getHandle(), v.getHandle()));
				} finally {
					v.dispose();
				}
			} finally {
				k.dispose();
			}
		}
	}

	static {
		// Binds this class's private native methods to the media library. It then maps the native
		// type to this class, with a factory that wraps existing handles without claiming them.
		Native.register(NISTCom.class, NMedia.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NISTCom.NistComTypeOf(rhValue);
			}
		}, NISTCom.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NISTCom(handle, false);
			}
		});
	}

	// ===========================================================
	// Private static methods region
	// ===========================================================

	private static native int NistComTypeOf(HNObjectByReference rhValue);

	private static native int NistComCreate(int flags, HNObjectByReference rhValue);
	private static native int NistComCreateFromFileN(HNString hFileName, int flags, HNObjectByReference rhValue);
	private static native int NistComCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int NistComCreateFromMemory(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int NistComCreateFromStream(HNObject hStream, int flags, HNObjectByReference rhValue);

	private static native int NistComGetItemCount(HNObject handle, IntByReference rValue);
	private static native int NistComGetItem(HNObject handle, int index, NNameStringPairData value);
	private static native int NistComSetItem(HNObject handle, int index, NNameStringPairData value);
	private static native int NistComAddItem(HNObject handle, NNameStringPairData value);
	private static native int NistComInsertItem(HNObject handle, int index, NNameStringPairData value);
	private static native int NistComRemoveItemAt(HNObject handle, int index);
	private static native int NistComClearItems(HNObject handle);

	private static native int NistComGetValueN(HNObject handle, HNString key, HNStringByReference rhValue);
	private static native int NistComSetValueN(HNObject handle, HNString key, HNString value);
	private static native int NistComAddValueN(HNObject handle, HNString key, HNString value);
	
	private static native int NistComSaveToFileN(HNObject handle, HNString hFileName, int flags);

	/**
	 * The native factory writes the new handle into rhValue. A failing result code makes
	 * NResult.check throw before any handle is returned.
	 */
	private static HNObject create(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NistComCreate(flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// The status passes through three checks so that failures surface as exceptions,
			// including the IOException the signature declares. The native file name is disposed
			// in finally either way.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComCreateFromFileN(hFileName.getHandle(), flags, rhValue))));
			return rhValue.getValue();
		} finally {
			hFileName.dispose();
		}
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// remaining() is passed as the size, so the parser sees only the bytes from position
			// to limit. Flags are fixed at 0, and rSize receives how many bytes were used.
			NResult.check(NistComCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Advances the buffer past the consumed bytes, so a following read starts after this
			// record. For example, position 10 with 100 bytes remaining and 60 consumed leaves
			// position 70. Because this runs in finally, the position moves by whatever rSize
			// holds even when the check throws.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// Unlike the ByteBuffer overload, this passes the buffer's handle and does not touch any
		// position.
		NResult.check(NistComCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	@Deprecated
	private static HNObject create(final InputStream in, int flags) throws IOException {
		// Adapts the InputStream to a temporary NStream, which is disposed after parsing whether
		// it succeeds or fails.
		NStream stream = NStream.fromInputStream(in);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComCreateFromStream(stream.getHandle(), flags, rhValue))));
			return rhValue.getValue();
		} finally {
			stream.dispose();
		}
	}

	@Deprecated
	private static HNObject create(final ReadableByteChannel ch, int flags) throws IOException {
		// Same as the InputStream overload, but the temporary NStream wraps a channel.
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComCreateFromStream(stream.getHandle(), flags, rhValue))));
			return rhValue.getValue();
		} finally {
			stream.dispose();
		}
	}

	private static HNObject create(NStream stream, int flags) throws IOException {
		// Takes the caller's NStream and does not dispose it, so the caller keeps ownership of the
		// stream.
		if (stream == null) {
			throw new NullPointerException("stream");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComCreateFromStream(stream.getHandle(), flags, rhValue))));
		return rhValue.getValue();
	}

	// ===========================================================
	// Public static methods region
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NistComTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue after fromHandle succeeds keeps the finally block from releasing the
			// handle now held by the returned NType. If fromHandle throws, hValue is still set and
			// unref releases it.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	// ===========================================================
	// Constructors region
	// ===========================================================

	private NISTCom(HNObject handle, boolean claimHandle) {
		// claimHandle tells NObject whether this wrapper owns the handle. The public constructors
		// pass true for freshly created handles, and the type-map factory passes false.
		super(handle, claimHandle);
	}

	public NISTCom(int flags) {
		this(create(flags), true);
	}

	/**
	 * Every overload that omits flags passes 0.
	 */
	public NISTCom() {
		this(create(0), true);
	}

	public NISTCom(String fileName, int flags) throws IOException {
		this(create(fileName, flags), true);
	}

	public NISTCom(String fileName) throws IOException {
		this(create(fileName, 0), true);
	}

	public NISTCom(ByteBuffer buffer) {
		this(create(buffer), true);
	}
	
	public NISTCom(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public NISTCom(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	@Deprecated
	public NISTCom(InputStream in) throws IOException {
		this(create(in, 0), true);
	}

	@Deprecated
	public NISTCom(InputStream in, int flags) throws IOException {
		this(create(in, flags), true);
	}

	@Deprecated
	public NISTCom(ReadableByteChannel ch) throws IOException {
		this(create(ch, 0), true);
	}

	@Deprecated
	public NISTCom(ReadableByteChannel ch, int flags) throws IOException {
		this(create(ch, flags), true);
	}

	public NISTCom(NStream stream) throws IOException {
		this(create(stream, 0), true);
	}

	public NISTCom(NStream stream, int flags) throws IOException {
		this(create(stream, flags), true);
	}

	// ===========================================================
	// Public methods region
	// ===========================================================
	
	public void save(String fileName) throws IOException {
		save(fileName, 0);
	}

	public void save(String fileName, int flags) throws IOException {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// Uses the same status-checking chain as loading from a file. The native file name is
			// released in finally.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NistComSaveToFileN(getHandle(), hFileName.getHandle(), flags))));
		} finally {
			hFileName.dispose();
		}
	}
	
	public ItemCollection getItems() {
		// Returns the same collection object on every call; it reads live native state rather than
		// a snapshot.
		return items;
	}

	// ===========================================================
	// Private fields region
	// ===========================================================

	private ItemCollection items = new ItemCollection(this);

}
