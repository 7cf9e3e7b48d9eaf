package com.pelnenor.media;

import com.pelnenor.images.NPixelFormat;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NIntType;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.sound.NSoundFormat;
import com.sun.jna.Native;

/**
 * Base for integer-coded sample formats; every property is computed natively from value.
 */
public abstract class NSampleFormat implements NIntType {

	/**
	 * This field is per instance and not static, so it can only be read through an object.
	 */
	public final int MAX_CHANNEL_COUNT = 15;

	static {
		Native.register(NSampleFormat.class, NMedia.NATIVE_LIBRARY);
		// Registers the sample format integer type together with the related sound, pixel and
		// channel types.
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSampleFormatTypeOf(rhValue);
			}
		}, NSampleFormat.class, NSoundFormat.class, NPixelFormat.class, NExtraChannel.class, NChannelFormat.class);
	}

	private static native int NSampleFormatTypeOf(HNObjectByReference rhValue);

	private static native int NSampleFormatGetExtraChannel(int value);

	private static native int NSampleFormatGetChannelCount(int value);

	private static native int NSampleFormatGetChannelFormat(int value);

	private static native int NSampleFormatGetBitsPerChannel(int value);

	private static native boolean NSampleFormatIsIndexed(int value);

	private static native int NSampleFormatGetBitsPerIndex(int value);

	private static native int NSampleFormatGetMaxPaletteLength(int value);

	private static native boolean NSampleFormatIsSeparated(int value);

	private static native int NSampleFormatGetPlaneCount(int value);

	private static native int NSampleFormatGetBitsPerValue(int value);

	private static native int NSampleFormatGetBitsPerSample(int value);

	private static native int NSampleFormatGetBitsPerPaletteEntry(int value);

	private static native NativeSize NSampleFormatGetBytesPerChannel(int value);

	private static native NativeSize NSampleFormatGetBytesPerValue(int value);

	private static native NativeSize NSampleFormatGetBytesPerSample(int value);

	private static native NativeSize NSampleFormatGetBytesPerPaletteEntry(int value);

	private static native int NSampleFormatGetChannelType(int value, HNObjectByReference rhValue);

	/**
	 * Protected and not final, so subclasses can set the value after using the no-argument
	 * constructor.
	 */
	protected int value;

	protected NSampleFormat() {
	}

	protected NSampleFormat(int value) {
		this.value = value;
	}

	/**
	 * Returns the reference to the <code>NType</code> object associated with sample formats in unmanaged API.
	 *
	 * @return The reference to <code>NType</code> object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSampleFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Equality and hash use only value, so subclasses with the same code compare as equal.
	 */
	@Override
	public final int hashCode() {
		return value;
	}

	@Override
	public final boolean equals(Object obj) {
		// The instanceof test also makes equals false for null.
		if (obj instanceof NSampleFormat) {
			NSampleFormat other = (NSampleFormat) obj;
			if (value == other.value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a value that specifies the location of color value channel regarding other color value channels.
	 *
	 * @return A value that specifies the location of color value channel regarding other color value channels.
	 */
	public final NExtraChannel getExtraChannel() {
		return NExtraChannel.get(NSampleFormatGetExtraChannel(value));
	}

	/**
	 * Returns a numerical value that specifies how many nominal color value channels are specified by this pixel format.
	 *
	 * @return A numerical value that specifies how many nominal color value channels are specified by this pixel format.
	 */
	public final int getChannelCount() {
		return NSampleFormatGetChannelCount(value);
	}

	/**
	 * Returns a value that specifies the representation of color values inside the pixel.
	 *
	 * @return A value that specifies the representation of color values inside the pixel.
	 */
	public final NChannelFormat getChannelFormat() {
		return NChannelFormat.get(NSampleFormatGetChannelFormat(value));
	}

	/**
	 * Returns a numerical value that is the size of the nominal color, alpha, luminance, etc. value channels.
	 *
	 * @return A numerical value that is the size of the nominal color, alpha, luminance, etc. value channels.
	 */
	public final int getBitsPerChannel() {
		return NSampleFormatGetBitsPerChannel(value);
	}

	/**
	 * Returns a value that indicates whether audio or pixel format uses non-literal color representation, also known as indexed color.
	 *
	 * @return A value that indicates whether audio or pixel format uses non-literal color representation, also known as indexed color.
	 */
	public final boolean isIndexed() {
		return NSampleFormatIsIndexed(value);
	}

	/**
	 * Returns the numerical value that specifies bit count of the color index.
	 *
	 * @return The numerical value that specifies bit count of the color index.
	 */
	public final int getBitsPerIndex() {
		return NSampleFormatGetBitsPerIndex(value);
	}

	/**
	 * Returns the numerical value that specifies maximum palette length for pixel or audio formats with NSampleFormat.isIndexed
	 * set to <code>true</code>.
	 *
	 * @return The numerical value that specifies maximum palette length for pixel or audio formats with NSampleFormat.isIndexed set to
	 *         <code>true</code>.
	 */
	public final int getMaxPaletteLength() {
		return NSampleFormatGetMaxPaletteLength(value);
	}

	/**
	 * Returns a value that indicates whether audio or pixel format uses interleaved or separate planes to store audio samples or pixel values for
	 * each channel.
	 *
	 * @return A value that indicates whether audio or pixel format uses interleaved or separate planes to store audio samples or pixel values for
	 *         each channel.
	 */
	public final boolean isSeparated() {
		return NSampleFormatIsSeparated(value);
	}

	/**
	 * Returns a numerical value that specifies how many planes are needed to store color value channels of this audio or pixel format.
	 *
	 * @return A numerical value that specifies how many planes are needed to store color value channels of this audio or pixel format.
	 */
	public final int getPlaneCount() {
		return NSampleFormatGetPlaneCount(value);
	}

	/**
	 * Returns a numerical value that specifies what pixel format may contain values outside the nominal color value range.
	 *
	 * @return A numerical value that specifies what pixel format may contain values outside the nominal color value range.
	 */
	public final int getBitsPerValue() {
		return NSampleFormatGetBitsPerValue(value);
	}

	/**
	 * Returns a numerical value that is the size of an audio sample or pixel in bits.
	 *
	 * @return A numerical value that is the size of an audio sample or pixel in bits.
	 */
	public final int getBitsPerSample() {
		return NSampleFormatGetBitsPerSample(value);
	}

	/**
	 * Returns a numerical value that is the size of a single entry in lookup table.
	 *
	 * @return A numerical value that is the size of a single entry in lookup table.
	 */
	public final int getBitsPerPaletteEntry() {
		return NSampleFormatGetBitsPerPaletteEntry(value);
	}

	/**
	 * Returns a numerical value that is the size of the color value channel data in bytes.
	 *
	 * @return A numerical value that is the size of the color value channel data in bytes.
	 */
	public final int getBytesPerChannel() {
		// The native size is narrowed to int; values above the int range would not fit.
		return NSampleFormatGetBytesPerChannel(value).intValue();
	}

	/**
	 * Returns a numerical value that is the pixel format color value size in bytes.
	 *
	 * @return A numerical value that is the pixel format color value size in bytes.
	 */
	public final int getBytesPerValue() {
		return NSampleFormatGetBytesPerValue(value).intValue();
	}

	/**
	 * Returns a numerical value that is the size of the audio sample or pixel in bytes.
	 *
	 * @return A numerical value that is the size of the audio sample or pixel in bytes.
	 */
	public final int getBytesPerSample() {
		return NSampleFormatGetBytesPerSample(value).intValue();
	}

	/**
	 * Returns a numerical value that is the size of a single entry in lookup table.
	 *
	 * @return A numerical value that is the size of a single entry in lookup table.
	 */
	public final int getBytesPerPaletteEntry() {
		return NSampleFormatGetBytesPerPaletteEntry(value).intValue();
	}

	/**
	 * Returns a numerical value that indicates the type which is used to hold audio samples or pixel values for each channel in memory.
	 *
	 * @return A numerical value that indicates the type which is used to hold audio samples or pixel values for each channel in memory.
	 */
	public final NType getChannelType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Uses this.value explicitly because the local named value below shadows the field.
		NResult.check(NSampleFormatGetChannelType(this.value, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

}
