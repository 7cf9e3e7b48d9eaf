/*
 * Wraps a native byte buffer. fromArray copies Java bytes into a new native buffer that the
 * wrapper owns. toByteArray asks for the size first and then copies exactly that many bytes back.
 * Both throw through NResult.check when a native call returns a negative result.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A native memory buffer.
 */
public final class NBuffer extends NObject {

	static {
		Native.register(NBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBufferTypeOf(rhValue);
			}
		}, NBuffer.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory does not claim the handle; NObject.fromHandle claims it afterwards.
				return new NBuffer(handle, false);
			}
		});
	}

	private static native int NBufferTypeOf(HNObjectByReference rhValue);

	private static native int NBufferCreateCopy(byte[] data, NativeSize size, HNObjectByReference rhValue);

	private static native int NBufferGetSize(HNObject hBuffer, NativeSizeByReference rValue);

	private static native int NBufferCopyTo(HNObject hBuffer, byte[] dst, NativeSize dstSize);

	private NBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * A native buffer holding a copy of the bytes.
	 */
	public static NBuffer fromArray(byte[] value) {
		if (value == null) throw new NullPointerException("value");
		HNObjectByReference rhValue = new HNObjectByReference();
		// A negative result throws here, before any wrapper exists, so no handle is left
		// half-owned.
		NResult.check(NBufferCreateCopy(value, new NativeSize(value.length), rhValue));
		// claimHandle is true, so dispose or close drops this reference.
		return new NBuffer(rhValue.getValue(), true);
	}

	/**
	 * A copy of the buffer's bytes.
	 */
	public byte[] toByteArray() {
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NBufferGetSize(getHandle(), rSize));
		// The array is sized from the native size query, and the copy passes that same length as
		// the destination capacity.
		byte[] value = new byte[rSize.getValue().intValue()];
		NResult.check(NBufferCopyTo(getHandle(), value, new NativeSize(value.length)));
		return value;
	}
}
