package com.pelnenor.images;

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
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 *
 * <p> This type describes the native type WSQInfo.
 * <p>
 * WSQ is a lossy image compression format developed for fingerprint images. Among other things, WSQInfo also specifies compression bit rate.
 * </p>
 *
 */
public final class WSQInfo extends NImageInfo {

	static {
		// Native methods resolve only after this registration, so it precedes every other use of
		// the class.
		Native.register(WSQInfo.class, NMedia.NATIVE_LIBRARY);
		// The trailing NISTCom class is registered alongside this type so the wrapper mapping is
		// available together.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return WsqInfoTypeOf(rhValue);
			}
		}, WSQInfo.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new WSQInfo(handle, false);
			}
		}, NISTCom.class);
	}

	private static native int WsqInfoTypeOf(HNObjectByReference rhValue);

	/**
	 * Value exposed as a public constant; getBitRate reports what the native object actually
	 * holds.
	 */
	public static final float DEFAULT_BIT_RATE = 0.75f;

	private static native int WsqInfoGetBitRate(HNObject hWsqInfo, FloatByReference pValue);

	private static native int WsqInfoSetBitRate(HNObject hWsqInfo, float value);

	// Implementation numbers of Neurotechnology WSQ encoders per platform.
	static final public int IMPLEMENTATION_NEUROTECHNOLOGY_WIN32_X86 = 10150;
	static final public int IMPLEMENTATION_NEUROTECHNOLOGY_WIN64_X64 = 10151;
	static final public int IMPLEMENTATION_NEUROTECHNOLOGY_DEBIAN_I386 = 10152;
	static final public int IMPLEMENTATION_NEUROTECHNOLOGY_DEBIAN_AMD64 = 10153;
	static final public int IMPLEMENTATION_NEUROTECHNOLOGY_MACOSX_INTEL = 10154;
	static final public int IMPLEMENTATION_NEUROTECHNOLOGY_MACOSX_INTEL64 = 10155;

	private static native int WsqInfoGetImplementationNumber(HNObject hWsqInfo, ShortByReference pValue);

	private static native int WsqInfoHasNistCom(HNObject hWsqInfo, BooleanByReference pValue);

	private static native int WsqInfoSetHasNistCom(HNObject hWsqInfo, boolean value);

	private static native int WsqInfoGetNistCom(HNObject hWsqInfo, HNObjectByReference phValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(WsqInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned type object owns the handle; on failure the finally block releases it.
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private WSQInfo(HNObject handle, boolean hasOwnership) {
		super(handle, hasOwnership);
	}

	public float getBitRate() {
		FloatByReference rValue = new FloatByReference();
		// The bit rate is read from the native object on every call, never cached here.
		NResult.check(WsqInfoGetBitRate(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setBitRate(float value) {
		NResult.check(WsqInfoSetBitRate(getHandle(), value));
	}

	/**
	 * Gets the implementation number as an unsigned 16-bit value.
	 */
	public int getImplementationNumber() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(WsqInfoGetImplementationNumber(getHandle(), rValue));
		// The native value is a signed short, so masking keeps codes above 32767 positive, e.g. a
		// raw -1 becomes 65535.
		return rValue.getValue() & 0xFFFF;
	}

	
	/**
	 * Gets whether NIST COM information is present.
	 */
	public boolean hasNISTCom() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(WsqInfoHasNistCom(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setHasNISTCom(boolean value) {
		// Changes only the presence flag; the content comes from getNISTCom.
		NResult.check(WsqInfoSetHasNistCom(getHandle(), value));
	}

	/**
	 * Gets the NIST COM information.
	 *
	 * @return NIST COM information.
	 */
	public NISTCom getNISTCom() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(WsqInfoGetNistCom(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Wraps the returned handle with ownership, so the caller receives an object that
			// releases it.
			NISTCom value = fromHandle(hValue, true, true, NISTCom.class);
			// Ownership of the handle has passed to the returned object.
			hValue = null;
			return value;
		} finally {
			// Skipped after success because hValue is null; unreferences the handle if fromHandle
			// threw.
			unref(hValue);
		}
	}

}
