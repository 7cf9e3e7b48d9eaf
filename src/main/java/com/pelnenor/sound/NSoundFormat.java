/*
 * Represents a packed native sound format as an int held in the inherited NSampleFormat value
 * field, with every operation delegated to the native library bound in the static initializer. A
 * format comes from a raw int, from a predefined constant, or from the four-argument constructor,
 * which has the native side build the int from sound type, channel count, channel format and bits
 * per channel. Block sizes, the sound type, validity and text form are then read back from native
 * calls on that int. Each status code passes through NResult.check before any output is read.
 */
package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NSampleFormat;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public final class NSoundFormat extends NSampleFormat {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		Native.register(NSoundFormat.class, NMedia.NATIVE_LIBRARY);
		// Registers through NTypeMap.addIntType, passing this class and NSoundType plus a callback
		// that defers the native type lookup until NTypeMap calls it.
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhType) {
				return NSoundFormatTypeOf(rhType);
			}
		}, NSoundFormat.class, NSoundType.class);
	}

	// ===========================================================
	// Static native methods
	// ===========================================================

	private static native int NSoundFormatTypeOf(HNObjectByReference rhType);

	private static native int NSoundFormatCalcBlockSize(int bitsPerSample, int length, NativeSizeByReference pSize);

	private static native int NSoundFormatCreate(int soundType, int channelCount, int channelFormat, int bitsPerChannel, IntByReference pValue);

	private static native boolean NSoundFormatIsValid(int value);

	private static native int NSoundFormatGetBlockSize(int value, int length, NativeSizeByReference pSize);

	private static native int NSoundFormatToStringN(int value, HNString format, HNStringByReference rhString);

	private static native int NSoundFormatGetSoundType(int value);

	// ===========================================================
	// Public final static fields
	// ===========================================================

	public static final NSoundFormat UNDEFINED = new NSoundFormat(0);
	/**
	 * Each predefined format wraps a fixed int through the raw-int constructor. The int itself,
	 * not the constant's name, is what native calls receive.
	 */
	public static final NSoundFormat MONO_8U = new NSoundFormat(0x301001);
	public static final NSoundFormat MONO_8S = new NSoundFormat(0x311001);
	public static final NSoundFormat MONO_16U = new NSoundFormat(0x401001);
	public static final NSoundFormat MONO_16S = new NSoundFormat(0x411001);
	public static final NSoundFormat MONO_32U = new NSoundFormat(0x501001);
	public static final NSoundFormat MONO_32S = new NSoundFormat(0x511001);
	public static final NSoundFormat MONO_64U = new NSoundFormat(0x601001);
	public static final NSoundFormat MONO_64S = new NSoundFormat(0x611001);
	public static final NSoundFormat MONO_32F = new NSoundFormat(0x521001);
	public static final NSoundFormat MONO_64F = new NSoundFormat(0x621001);
	public static final NSoundFormat STEREO_8U = new NSoundFormat(0x302002);
	public static final NSoundFormat STEREO_8S = new NSoundFormat(0x312002);
	public static final NSoundFormat STEREO_16U = new NSoundFormat(0x402002);
	public static final NSoundFormat STEREO_16S = new NSoundFormat(0x412002);
	public static final NSoundFormat STEREO_32U = new NSoundFormat(0x502002);
	public static final NSoundFormat STEREO_32S = new NSoundFormat(0x512002);
	public static final NSoundFormat STEREO_64U = new NSoundFormat(0x602002);
	public static final NSoundFormat STEREO_64S = new NSoundFormat(0x612002);
	public static final NSoundFormat STEREO_32F = new NSoundFormat(0x522002);
	public static final NSoundFormat STEREO_64F = new NSoundFormat(0x622002);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rType = new HNObjectByReference();
		NResult.check(NSoundFormatTypeOf(rType));
		HNObject hType = rType.getValue();
		try {
			NType type = NObject.fromHandle(hType, true, true, NType.class);
			// Cleared once wrapped, so unref in the finally block only sees the handle when
			// fromHandle throws.
			hType = null;
			return type;
		} finally {
			NObject.unref(hType);
		}
	}

	/**
	 * Computes the size natively from bitsPerSample and length, with no format instance needed.
	 * The result is intValue() of the native size, so calcBlockLongSize, which returns
	 * longValue(), is the choice when a size may exceed Integer.MAX_VALUE.
	 */
	public static int calcBlockSize(int bitsPerSample, int length) {
		NativeSizeByReference pSize = new NativeSizeByReference();
		NResult.check(NSoundFormatCalcBlockSize(bitsPerSample, length, pSize));
		return pSize.getValue().intValue();
	}

	public static long calcBlockLongSize(int bitsPerSample, int length) {
		NativeSizeByReference pSize = new NativeSizeByReference();
		NResult.check(NSoundFormatCalcBlockSize(bitsPerSample, length, pSize));
		return pSize.getValue().longValue();
	}

	// ===========================================================
	// Public constructor
	// ===========================================================

	public NSoundFormat(int value) {
		super(value);
	}

	/**
	 * Implicitly runs the no-argument superclass constructor, then overwrites value with the int
	 * the native side built. soundType and channelFormat must be non-null, since getValue is
	 * called on both.
	 */
	public NSoundFormat(NSoundType soundType, int channelCount, NChannelFormat channelFormat, int bitsPerChannel) {
		IntByReference pValue = new IntByReference();
		NResult.check(NSoundFormatCreate(soundType.getValue(), channelCount, channelFormat.getValue(), bitsPerChannel, pValue));
		this.value = pValue.getValue();
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public int getBlockSize(int length) {
		NativeSizeByReference pSize = new NativeSizeByReference();
		// Passes this format's value in place of an explicit bits-per-sample and narrows the
		// result with intValue(), like calcBlockSize; getBlockLongSize keeps the long.
		NResult.check(NSoundFormatGetBlockSize(value, length, pSize));
		return pSize.getValue().intValue();
	}

	public long getBlockLongSize(int length) {
		NativeSizeByReference pSize = new NativeSizeByReference();
		NResult.check(NSoundFormatGetBlockSize(value, length, pSize));
		return pSize.getValue().longValue();
	}

	public NSoundType getSoundType() {
		// The native call returns a raw sound-type code, which NSoundType.get resolves through its
		// lookup.
		return NSoundType.get(NSoundFormatGetSoundType(value));
	}

	public boolean isValid() {
		return NSoundFormatIsValid(value);
	}

	@Override
	public final String toString() {
		// Delegates with a null format, which goes to NStringWrapper unchanged.
		return toString(null);
	}

	public final String toString(String format) {
		NStringWrapper fmt = new NStringWrapper(format);
		try {
			HNStringByReference rString = new HNStringByReference();
			NResult.check(NSoundFormatToStringN(value, fmt.getHandle(), rString));
			HNString hString = rString.getValue();
			try {
				return NTypes.toString(hString);
			} finally {
				// Runs after NTypes.toString has built the Java string, so freeing the native
				// string does not affect the returned value.
				NTypes.free(hString);
			}
		} finally {
			// Disposed last, so the format handle stays alive through the native call that reads
			// it.
			fmt.dispose();
		}
	}
}
