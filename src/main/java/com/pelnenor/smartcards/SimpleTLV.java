/*
 * Wraps a native simple-TLV record, a one-byte tag plus a value buffer, and parses one or many
 * records from memory. Records are created from a tag, a ByteBuffer or an NBuffer. The ByteBuffer
 * paths advance the buffer's position by the byte count the native parser reports as consumed, so
 * consecutive calls read successive records. The NBuffer paths move no position. loadMany turns
 * the native handle array into Java objects through NObjectArray, then disposes that wrapper.
 * Accessors read and write the tag, length, value and three-byte-length setting on the native
 * handle.
 */
package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;

public final class SimpleTLV extends NObject implements Cloneable {

	static {
		Native.register(SimpleTLV.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SimpleTlvTypeOf(rhValue);
			}
		}, SimpleTLV.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new SimpleTLV(handle, false);
			}
		});
	}

	private static native int SimpleTlvTypeOf(HNObjectByReference rhValue);

	private static native int SimpleTlvLoadManyFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize,
			PointerByReference rarhSimpleTlvs, IntByReference rCount);

	private static native int SimpleTlvLoadManyFromMemoryEx(ByteBuffer buffer, NativeSize bufferSize, int flags,
			NativeSizeByReference rSize, PointerByReference rarhSimpleTlvs, IntByReference rCount);

	private static native int SimpleTlvCreateEx(byte tag, int flags, HNObjectByReference rhValue);

	private static native int SimpleTlvCreateFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize,
			HNObjectByReference rhValue);

	private static native int SimpleTlvCreateFromMemoryEx(ByteBuffer buffer, NativeSize bufferSize, int flags,
			NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int SimpleTlvGetTag(HNObject handle, ByteByReference rTag);

	private static native int SimpleTlvGetLength(HNObject handle, NativeSizeByReference rLength);

	private static native int SimpleTlvGetUseThreeByteLengthAlways(HNObject handle, BooleanByReference rValue);

	private static native int SimpleTlvSetUseThreeByteLengthAlways(HNObject handle, boolean value);

	private static native int SimpleTlvGetValueN(HNObject handle, HNObjectByReference rhValue);

	private static native int SimpleTlvSetValueN(HNObject handle, HNObject hValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTlvTypeOf(rhValue));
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
	 * Rejects tags outside 0..255 before narrowing to byte. For example, 200 passes and is cast to
	 * -56, which keeps the bit pattern 0xC8, while 256 is refused rather than wrapping to 0.
	 */
	private static HNObject create(int tag, int flags) {
		if (tag < 0 || tag > 255) {
			throw new IllegalArgumentException("tag must be in range [0..255]");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTlvCreateEx((byte)tag, flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// This path always passes flags 0, and sends the bytes from position to limit as the
			// size.
			NResult.check(SimpleTlvCreateFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			return rhValue.getValue();
		} finally {
			// Runs in finally, so the position moves by the reported consumed size even when the
			// check throws. For example, with 10 bytes remaining at position 0 and a 4-byte
			// record, position becomes 4, leaving 6 bytes for the next read.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	private static HNObject create(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The consumed size is requested but not used, because an NBuffer has no position here to
		// advance.
		NResult.check(SimpleTlvCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		return rhValue.getValue();
	}

	@Deprecated
	public static SimpleTLV[] loadMany(byte[] buffer) {
		// Wraps the array in a temporary ByteBuffer, so the position advance happens on that
		// wrapper and the caller's array keeps no offset.
		return loadMany(ByteBuffer.wrap(buffer));
	}

	public static SimpleTLV[] loadMany(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rarhSimpleTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Parses as many records as the remaining bytes hold. The native side returns a
			// pointer to an array of handles plus their count.
			NResult.check(SimpleTlvLoadManyFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rarhSimpleTlvs, rCount));
			Pointer arhSimpleTlvs = rarhSimpleTlvs.getValue();
			int simpleTlvCount = rCount.getValue();
			NObjectArray<SimpleTLV> st = null;
			try {
				st = new NObjectArray<SimpleTLV>(SimpleTLV.class, arhSimpleTlvs, simpleTlvCount);
				return st.getObjectArray();
			} finally {
				// If NObjectArray construction throws, st stays null and the raw handles are
				// released with unrefArray. Otherwise the wrapper is disposed after getObjectArray
				// has produced the Java objects.
				if (st == null) {
					unrefArray(arhSimpleTlvs, simpleTlvCount);
				} else {
					st.dispose();
				}
			}
		} finally {
			// Outer finally advances the position by the consumed size, whether or not parsing or
			// wrapping succeeded.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	public static SimpleTLV[] loadMany(NBuffer buffer) {
		// Delegates with flags 0, matching what the ByteBuffer overload always passes.
		return loadMany(buffer, 0);
	}

	public static SimpleTLV[] loadMany(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rarhSimpleTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// Unlike the ByteBuffer overload, the consumed size is ignored and no position is moved.
		NResult.check(SimpleTlvLoadManyFromMemoryN(buffer.getHandle(), flags, rSize, rarhSimpleTlvs, rCount));
		Pointer arhSimpleTlvs = rarhSimpleTlvs.getValue();
		int simpleTlvCount = rCount.getValue();
		NObjectArray<SimpleTLV> st = null;
		try {
			st = new NObjectArray<SimpleTLV>(SimpleTLV.class, arhSimpleTlvs, simpleTlvCount);
			return st.getObjectArray();
		} finally {
			if (st == null) {
				unrefArray(arhSimpleTlvs, simpleTlvCount);
			} else {
				st.dispose();
			}
		}
	}

	/**
	 * Used by the registered factory with claimHandle false; the public constructors pass true for
	 * the handles they create.
	 */
	private SimpleTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public SimpleTLV(int tag) {
		this(create(tag, 0), true);
	}

	public SimpleTLV(int tag, int flags) {
		this(create(tag, flags), true);
	}

	@Deprecated
	public SimpleTLV(byte[] buffer) {
		// Only the first record in the array is parsed, and any bytes after it are left unread.
		this(ByteBuffer.wrap(buffer));
	}

	public SimpleTLV(ByteBuffer buffer) {
		this(create(buffer), true);
	}

	public SimpleTLV(NBuffer buffer) {
		this(create(buffer, 0), true);
	}

	public SimpleTLV(NBuffer buffer, int flags) {
		this(create(buffer, flags), true);
	}

	public NBuffer getValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(SimpleTlvGetValueN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public void setValue(NBuffer value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(SimpleTlvSetValueN(getHandle(), value.getHandle()));
	}

	/**
	 * Returned as a signed byte: a tag created as 200 reads back as -56, and getTag() & 0xFF
	 * restores 200.
	 */
	public byte getTag() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(SimpleTlvGetTag(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getLength() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(SimpleTlvGetLength(getHandle(), rValue));
		// The native size is narrowed to int with intValue.
		return rValue.getValue().intValue();
	}

	public boolean isUseThreeByteLengthAlways() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(SimpleTlvGetUseThreeByteLengthAlways(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setUseThreeByteLengthAlways(boolean value) {
		NResult.check(SimpleTlvSetUseThreeByteLengthAlways(getHandle(), value));
	}

}
