/*
 * Wraps a native BER-TLV leaf whose value can be read or written as a whole NBuffer or through
 * typed native conversions. Each getter allocates a JNA by-reference holder and passes it with
 * this object's handle to the matching native function. It checks the status with NResult.check,
 * then returns the filled value. Each setter forwards its argument to its native counterpart the
 * same way. The static block binds the natives and registers a factory that wraps handles of this
 * native type as PrimitiveBERTLV.
 */
package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

public final class PrimitiveBERTLV extends BERTLV {

	static {
		Native.register(PrimitiveBERTLV.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return PrimitiveBerTlvTypeOf(rhValue);
			}
		}, PrimitiveBERTLV.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new PrimitiveBERTLV(handle, false);
			}
		});
	}

	private static native int PrimitiveBerTlvTypeOf(HNObjectByReference rhValue);

	private static native int PrimitiveBerTlvGetValueN(HNObject handle, HNObjectByReference rhValue);

	private static native int PrimitiveBerTlvGetValueAsBoolean(HNObject handle, BooleanByReference rValue);

	private static native int PrimitiveBerTlvGetValueAsInteger(HNObject handle, IntByReference rValue);

	private static native int PrimitiveBerTlvGetValueAsSByte(HNObject handle, ByteByReference rValue);

	private static native int PrimitiveBerTlvGetValueAsInt16(HNObject handle, ShortByReference rValue);

	private static native int PrimitiveBerTlvGetValueAsInt32(HNObject handle, IntByReference rValue);

	private static native int PrimitiveBerTlvSetValueN(HNObject handle, HNObject hValue);

	private static native int PrimitiveBerTlvSetValueAsBoolean(HNObject handle, boolean value);

	private static native int PrimitiveBerTlvSetValueAsInteger(HNObject handle, int value);

	private static native int PrimitiveBerTlvSetValueAsSByte(HNObject handle, byte value);

	private static native int PrimitiveBerTlvSetValueAsInt16(HNObject handle, short value);

	private static native int PrimitiveBerTlvSetValueAsInt32(HNObject handle, int value);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(PrimitiveBerTlvTypeOf(rhValue));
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
	 * Private, so instances come from the registered factory, which passes false for claimHandle.
	 */
	private PrimitiveBERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Returns the payload as a new NBuffer wrapper. The raw handle is unref'd here only if
	 * wrapping fails.
	 */
	public NBuffer getValue() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(PrimitiveBerTlvGetValueN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = NObject.fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public boolean getValueAsBoolean() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(PrimitiveBerTlvGetValueAsBoolean(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Uses the native Integer conversion, a separate entry from the Int32 one read by
	 * getValueAsInt, although both return a Java int.
	 */
	public int getValueAsInteger() {
		IntByReference rValue = new IntByReference();
		NResult.check(PrimitiveBerTlvGetValueAsInteger(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reads through the signed-byte conversion, so results fall in -128..127.
	 */
	public byte getValueAsByte() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(PrimitiveBerTlvGetValueAsSByte(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Reads through the 16-bit conversion into a signed Java short.
	 */
	public short getValueAsShort() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(PrimitiveBerTlvGetValueAsInt16(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getValueAsInt() {
		IntByReference rValue = new IntByReference();
		NResult.check(PrimitiveBerTlvGetValueAsInt32(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setValue(NBuffer value) {
		// Checked before getHandle so that a null argument fails with a NullPointerException
		// naming the parameter.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(PrimitiveBerTlvSetValueN(getHandle(), value.getHandle()));
	}

	public void setValue(boolean value) {
		NResult.check(PrimitiveBerTlvSetValueAsBoolean(getHandle(), value));
	}

	/**
	 * Named apart from setValue(int) because both take an int. This one goes to the native Integer
	 * setter, not the Int32 one.
	 */
	public void setValueAsInteger(int value) {
		NResult.check(PrimitiveBerTlvSetValueAsInteger(getHandle(), value));
	}

	/**
	 * Overloads are picked by the argument's static type: setValue(5) reaches Int32,
	 * setValue((byte) 5) reaches SByte, and setValue((short) 5) reaches Int16.
	 */
	public void setValue(byte value) {
		NResult.check(PrimitiveBerTlvSetValueAsSByte(getHandle(), value));
	}

	public void setValue(short value) {
		NResult.check(PrimitiveBerTlvSetValueAsInt16(getHandle(), value));
	}

	public void setValue(int value) {
		NResult.check(PrimitiveBerTlvSetValueAsInt32(getHandle(), value));
	}

}
