/*
 * Wraps a natively owned video format object so Java code can read and change its width, height,
 * stride, frame rate, interlace mode and pixel aspect ratio. Each accessor passes the handle from
 * getHandle() to a native function bound in the static block. NResult.check turns a failing status
 * into an exception before any output value is read. The static block also gives NTypeMap a
 * type-of callback and a factory that wraps an existing handle without claiming it, while the
 * public constructor creates a fresh native object and claims it. Rational properties travel
 * through a temporary NRationalData that is disposed in a finally block whether or not the native
 * call succeeds.
 */
package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NRational;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.lang.jna.NRationalData;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public final class NVideoFormat extends NMediaFormat {

	/**
	 * Subtype codes are plain int constants rather than an enum, and mediaSubtypeToString accepts
	 * any int, so codes outside this list are still handed to the native formatter.
	 */
	public static final int UNKNOWN = 0;
	public static final int RGB24 = 20;
	public static final int ARGB32 = 21;
	public static final int RGB32 = 22;
	public static final int RGB555 = 24;
	public static final int RGB565 = 23;
	public static final int RGB8 = 41;
	public static final int L8 = 50;
	public static final int L16 = 81;
	public static final int AI44 = 875841857;
	public static final int AYUV = 1448433985;
	public static final int YUY2 = 844715353;
	public static final int YVYU = 1431918169;
	public static final int YVU9 = 961893977;
	public static final int UYVY = 1498831189;
	public static final int NV11 = 825316942;
	public static final int NV12 = 842094158;
	public static final int NV21 = 825382478;
	public static final int YV12 = 842094169;
	public static final int I420 = 808596553;
	public static final int IYUV = 1448433993;
	public static final int Y210 = 808530521;
	public static final int Y216 = 909193817;
	public static final int Y410 = 808531033;
	public static final int Y416 = 909194329;
	public static final int Y41P = 1345401945;
	public static final int Y41T = 1412510809;
	public static final int Y42T = 1412576345;
	public static final int P210 = 808530512;
	public static final int P216 = 909193808;
	public static final int P010 = 808530000;
	public static final int P016 = 909193296;
	public static final int V210 = 808530550;
	public static final int V216 = 909193846;
	public static final int V410 = 808531062;
	public static final int MP43 = 859066445;
	public static final int MP4S = 1395937357;
	public static final int M4S2 = 844313677;
	public static final int MP4V = 1446269005;
	public static final int WMV1 = 827739479;
	public static final int WMV2 = 844516695;
	public static final int WMV3 = 861293911;
	public static final int WVC1 = 826496599;
	public static final int MSS1 = 827544397;
	public static final int MSS2 = 844321613;
	public static final int MPG1 = 826757197;
	public static final int DVSL = 1819506276;
	public static final int DVSD = 1685288548;
	public static final int DVHD = 1684567652;
	public static final int DV25 = 892499556;
	public static final int DV50 = 808810084;
	public static final int DVH1 = 828929636;
	public static final int DVC = 543389284;
	public static final int H264 = 875967048;
	public static final int MJPG = 1196444237;
	public static final int DX50 = 808802372;

	static {
		// Binds every private static native method declared below to the library named by
		// NMedia.NATIVE_LIBRARY; without this binding, the first call to any of them fails with
		// UnsatisfiedLinkError.
		Native.register(NVideoFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			public int typeOf(HNObjectByReference rhValue) {
				return NVideoFormatTypeOf(rhValue);
			}
		}, NVideoFormat.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles reached through the type map are wrapped with claimHandle false, unlike
				// the public constructor, which passes true for the handle it gets from create().
				return new NVideoFormat(handle, false);
			}
		});
	}

	private static native int NVideoFormatTypeOf(HNObjectByReference rhValue);

	private static native int NVideoFormatCreate(HNObjectByReference rHandle);

	private static native int NVideoFormatGetWidth(HNObject handle, IntByReference rValue);

	private static native int NVideoFormatSetWidth(HNObject handle, int value);

	private static native int NVideoFormatGetHeight(HNObject handle, IntByReference rValue);

	private static native int NVideoFormatSetHeight(HNObject handle, int value);

	private static native int NVideoFormatGetStride(HNObject handle, NativeSizeByReference rValue);

	private static native int NVideoFormatSetStride(HNObject handle, NativeSize value);

	private static native int NVideoFormatGetFrameRate(HNObject handle, NRationalData value);

	private static native int NVideoFormatSetFrameRate(HNObject handle, NRationalData value);

	private static native int NVideoFormatGetInterlaceMode(HNObject handle, IntByReference rValue);

	private static native int NVideoFormatSetInterlaceMode(HNObject handle, int value);

	private static native int NVideoFormatGetPixelAspectRatio(HNObject handle, NRationalData value);

	private static native int NVideoFormatSetPixelAspectRatio(HNObject handle, NRationalData value);

	private static native int NVideoFormatMediaSubtypeToStringN(int value, HNString format, HNStringByReference rhValue);

	/**
	 * If NVideoFormatCreate reports an error, NResult.check throws before rHandle is read, so the
	 * public constructor never reaches super with a handle.
	 */
	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NVideoFormatCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * After fromHandle succeeds, hValue is set to null, so the finally block passes null to unref.
	 * Only when fromHandle throws does unref receive the raw handle.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("resource") // It should not be disposed here
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Ignores this instance's state and delegates to the static overload with a null format, which
	 * NStringWrapper wraps like any other string.
	 */
	public String mediaSubtypeToString(int value) {
		return mediaSubtypeToString(value, null);
	}

	/**
	 * The native side returns a new string handle through rhValue, and NTypes.toString copies it
	 * into a Java String. The inner finally frees the native string before the outer finally
	 * disposes the format wrapper, so both are released even when the copy or the check throws.
	 */
	public static String mediaSubtypeToString(int value, String format) {
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NVideoFormatMediaSubtypeToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}

	private NVideoFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NVideoFormat() {
		this(create(), true);
	}

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetWidth(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Only negative widths are refused, and they are refused before the native object is touched:
	 * setWidth(-1) throws IllegalArgumentException, while setWidth(0) is passed through.
	 */
	public void setWidth(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NVideoFormatSetWidth(getHandle(), value));
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetHeight(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Same rule as setWidth: negative values throw before the native call, and zero is accepted.
	 */
	public void setHeight(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NVideoFormatSetHeight(getHandle(), value));
	}

	/**
	 * Reads through getLongStride and narrows to int only when the value fits. A stride of
	 * 3000000000 throws ArithmeticException instead of wrapping to a negative int.
	 */
	public int getStride() {
		long value = getLongStride();
		if (value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		return (int) value;
	}

	/**
	 * Widens to long and relies on the size check in setLongStride.
	 */
	public void setStride(int value) {
		setLongStride(value);
	}

	public long getLongStride() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NVideoFormatGetStride(getHandle(), rValue));
		return rValue.getValue().longValue();
	}

	/**
	 * When NativeSize.SIZE is 4, any value above Integer.MAX_VALUE, such as 3000000000L, throws
	 * ArithmeticException before the native call. Otherwise the long is wrapped in a NativeSize
	 * unchanged.
	 */
	public void setLongStride(long value) {
		if (NativeSize.SIZE == 4 && value > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		NResult.check(NVideoFormatSetStride(getHandle(), new NativeSize(value)));
	}

	/**
	 * The native call fills the NRationalData, and getObject converts it to an NRational. A result
	 * with a negative part, such as -1/1, throws ArithmeticException, while 30000/1001 is returned
	 * as is. The data is disposed in the finally block even when NResult.check throws.
	 */
	public NRational getFrameRate() {
		NRationalData value = new NRationalData();
		try {
			NResult.check(NVideoFormatGetFrameRate(getHandle(), value));
			NRational v = value.getObject();
			if ((v.numerator < 0) || (v.denominator < 0)) {
				throw new ArithmeticException();
			}
			return v;
		} finally {
			value.dispose();
		}
	}

	/**
	 * Null and negative parts are rejected before any NRationalData is allocated, so a rejected
	 * value allocates nothing. Only negative parts are refused here; a zero numerator or
	 * denominator is passed on to the native call.
	 */
	public void setFrameRate(NRational value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		if ((value.numerator < 0) || (value.denominator < 0)) {
			throw new IllegalArgumentException("value has negative numerator or denominator");
		}
		NRationalData v = new NRationalData();
		try {
			v.setObject(value);
			NResult.check(NVideoFormatSetFrameRate(getHandle(), v));
		} finally {
			v.dispose();
		}
	}

	/**
	 * The native int is turned into a constant through NVideoInterlaceMode.get, which resolves it
	 * through that enum's lookup map.
	 */
	public NVideoInterlaceMode getInterlaceMode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetInterlaceMode(getHandle(), rValue));
		return NVideoInterlaceMode.get(rValue.getValue());
	}

	/**
	 * Sends the constant's native int from getValue(), not its Java ordinal.
	 */
	public void setInterlaceMode(NVideoInterlaceMode value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(NVideoFormatSetInterlaceMode(getHandle(), value.getValue()));
	}

	/**
	 * Follows the same path as getFrameRate: any negative numerator or denominator returned by the
	 * native side becomes an ArithmeticException, and the temporary data is always disposed.
	 */
	public NRational getPixelAspectRatio() {
		NRationalData value = new NRationalData();
		try {
			NResult.check(NVideoFormatGetPixelAspectRatio(getHandle(), value));
			NRational v = value.getObject();
			if ((v.numerator < 0) || (v.denominator < 0)) {
				throw new ArithmeticException();
			}
			return v;
		} finally {
			value.dispose();
		}
	}

	/**
	 * Validates exactly as setFrameRate does and disposes the temporary NRationalData in the
	 * finally block.
	 */
	public void setPixelAspectRatio(NRational value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		if ((value.numerator < 0) || (value.denominator < 0)) {
			throw new IllegalArgumentException("value has negative numerator or denominator");
		}
		NRationalData v = new NRationalData();
		try {
			v.setObject(value);
			NResult.check(NVideoFormatSetPixelAspectRatio(getHandle(), v));
		} finally {
			v.dispose();
		}
	}
}
