package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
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
import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NExtraChannel;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NSampleFormat;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Describes pixel format of the image.
 */
public final class NPixelFormat extends NSampleFormat {

	static {
		// Binding the native methods must happen before anything calls them, so the static block
		// runs first and also registers this class with the type map as an int-backed value whose
		// enum part is NPixelType.
		Native.register(NPixelFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addIntType(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NPixelFormatTypeOf(rhValue);
			}
		}, NPixelFormat.class, new Class[] { NPixelType.class });
	}

	private static native int NPixelFormatTypeOf(HNObjectByReference rhValue);

	private static native int NPixelFormatCalcRowSize(int bitsPerPixel, int length, NativeSize alignment, NativeSizeByReference rValue);

	private static native int NPixelFormatCreate(int pixelType, int extraChannel, int channelCount, int channelFormat, int bitsPerChannel, int bitsPerIndex, boolean isSeparated,
			IntByReference rValue);

	private static native boolean NPixelFormatIsValid(int pixelFormat);

	private static native int NPixelFormatGetIndexed(int pixelFormat, int bitsPerIndex, IntByReference rValue);

	private static native int NPixelFormatGetNonIndexed(int pixelFormat, IntByReference rValue);

	private static native int NPixelFormatGetSeparated(int pixelFormat, IntByReference rValue);

	private static native int NPixelFormatGetNonSeparated(int pixelFormat, IntByReference rValue);

	private static native int NPixelFormatGetWithExtraChannel(int pixelFormat, int extraChannel, IntByReference rValue);

	private static native int NPixelFormatGetRowSize(int pixelFormat, int length, NativeSize alignment, NativeSizeByReference rValue);

	private static native int NPixelFormatGetPaletteSize(int pixelFormat, int length, NativeSizeByReference rValue);

	private static native int NPixelFormatToStringN(int pixelFormat, HNString format, HNStringByReference rhValue);

	private static native int NPixelFormatGetPixelType(int sampleFormat);

	private static native int NPixelFormatGetBitsPerPixel(int pixelFormat);

	private static native NativeSize NPixelFormatGetBytesPerPixel(int pixelFormat);

	public static final NPixelFormat UNDEFINED = new NPixelFormat(0);
	public static final NPixelFormat GRAYSCALE_1U = new NPixelFormat(0x00001001);
	public static final NPixelFormat GRAYSCALE_2U = new NPixelFormat(0x00101001);
	public static final NPixelFormat GRAYSCALE_4U = new NPixelFormat(0x00201001);
	public static final NPixelFormat GRAYSCALE_8U = new NPixelFormat(0x00301001);
	public static final NPixelFormat GRAYSCALE_8S = new NPixelFormat(0x00311001);
	public static final NPixelFormat GRAYSCALE_A_8U = new NPixelFormat(0x00302101);
	public static final NPixelFormat GRAYSCALE_A_8S = new NPixelFormat(0x00312101);
	public static final NPixelFormat GRAYSCALE_PA_8U = new NPixelFormat(0x00302201);
	public static final NPixelFormat GRAYSCALE_PA_8S = new NPixelFormat(0x00312201);
	public static final NPixelFormat GRAYSCALE_16U = new NPixelFormat(0x00401001);
	public static final NPixelFormat GRAYSCALE_16S = new NPixelFormat(0x00411001);
	public static final NPixelFormat GRAYSCALE_A_16U = new NPixelFormat(0x00402101);
	public static final NPixelFormat GRAYSCALE_A_16S = new NPixelFormat(0x00412101);
	public static final NPixelFormat GRAYSCALE_PA_16U = new NPixelFormat(0x00402201);
	public static final NPixelFormat GRAYSCALE_PA_16S = new NPixelFormat(0x00412201);
	public static final NPixelFormat GRAYSCALE_32U = new NPixelFormat(0x00501001);
	public static final NPixelFormat GRAYSCALE_32S = new NPixelFormat(0x00511001);
	public static final NPixelFormat GRAYSCALE_A_32U = new NPixelFormat(0x00502101);
	public static final NPixelFormat GRAYSCALE_A_32S = new NPixelFormat(0x00512101);
	public static final NPixelFormat GRAYSCALE_PA_32U = new NPixelFormat(0x00502201);
	public static final NPixelFormat GRAYSCALE_PA_32S = new NPixelFormat(0x00512201);
	public static final NPixelFormat GRAYSCALE_64U = new NPixelFormat(0x00601001);
	public static final NPixelFormat GRAYSCALE_64S = new NPixelFormat(0x00611001);
	public static final NPixelFormat GRAYSCALE_A_64U = new NPixelFormat(0x00602101);
	public static final NPixelFormat GRAYSCALE_A_64S = new NPixelFormat(0x00612101);
	public static final NPixelFormat GRAYSCALE_PA_64U = new NPixelFormat(0x00602201);
	public static final NPixelFormat GRAYSCALE_PA_64S = new NPixelFormat(0x00612201);
	public static final NPixelFormat GRAYSCALE_32F = new NPixelFormat(0x00521001);
	public static final NPixelFormat GRAYSCALE_A_32F = new NPixelFormat(0x00522101);
	public static final NPixelFormat GRAYSCALE_PA_32F = new NPixelFormat(0x00522201);
	public static final NPixelFormat GRAYSCALE_64F = new NPixelFormat(0x00621001);
	public static final NPixelFormat GRAYSCALE_A_64F = new NPixelFormat(0x00622101);
	public static final NPixelFormat GRAYSCALE_PA_64F = new NPixelFormat(0x00622201);
	public static final NPixelFormat RGB_8U = new NPixelFormat(0x00303003);
	public static final NPixelFormat RGB_8S = new NPixelFormat(0x00313003);
	public static final NPixelFormat RGB_A_8U = new NPixelFormat(0x00304103);
	public static final NPixelFormat RGB_A_8S = new NPixelFormat(0x00314103);
	public static final NPixelFormat RGB_PA_8U = new NPixelFormat(0x00304203);
	public static final NPixelFormat RGB_PA_8S = new NPixelFormat(0x00314203);
	public static final NPixelFormat RGB_16U = new NPixelFormat(0x00403003);
	public static final NPixelFormat RGB_16S = new NPixelFormat(0x00413003);
	public static final NPixelFormat RGB_A_16U = new NPixelFormat(0x00404103);
	public static final NPixelFormat RGB_A_16S = new NPixelFormat(0x00414103);
	public static final NPixelFormat RGB_PA_16U = new NPixelFormat(0x00404203);
	public static final NPixelFormat RGB_PA_16S = new NPixelFormat(0x00414203);
	public static final NPixelFormat RGB_32U = new NPixelFormat(0x00503003);
	public static final NPixelFormat RGB_32S = new NPixelFormat(0x00513003);
	public static final NPixelFormat RGB_A_32U = new NPixelFormat(0x00504103);
	public static final NPixelFormat RGB_A_32S = new NPixelFormat(0x00514103);
	public static final NPixelFormat RGB_PA_32U = new NPixelFormat(0x00504203);
	public static final NPixelFormat RGB_PA_32S = new NPixelFormat(0x00514203);
	public static final NPixelFormat RGB_64U = new NPixelFormat(0x00603003);
	public static final NPixelFormat RGB_64S = new NPixelFormat(0x00613003);
	public static final NPixelFormat RGB_A_64U = new NPixelFormat(0x00604103);
	public static final NPixelFormat RGB_A_64S = new NPixelFormat(0x00614103);
	public static final NPixelFormat RGB_PA_64U = new NPixelFormat(0x00604203);
	public static final NPixelFormat RGB_PA_64S = new NPixelFormat(0x00614203);
	public static final NPixelFormat RGB_32F = new NPixelFormat(0x00523003);
	public static final NPixelFormat RGB_A_32F = new NPixelFormat(0x00524103);
	public static final NPixelFormat RGB_PA_32F = new NPixelFormat(0x00524203);
	public static final NPixelFormat RGB_64F = new NPixelFormat(0x00623003);
	public static final NPixelFormat RGB_A_64F = new NPixelFormat(0x00624103);
	public static final NPixelFormat RGB_PA_64F = new NPixelFormat(0x00624203);
	public static final NPixelFormat RGB_8U_INDEXED_1 = new NPixelFormat(0x01303003);
	public static final NPixelFormat RGB_8U_INDEXED_2 = new NPixelFormat(0x02303003);
	public static final NPixelFormat RGB_8U_INDEXED_4 = new NPixelFormat(0x03303003);
	public static final NPixelFormat RGB_8U_INDEXED_8 = new NPixelFormat(0x04303003);
	public static final NPixelFormat RGB_A_8U_INDEXED_1 = new NPixelFormat(0x01304103);
	public static final NPixelFormat RGB_A_8U_INDEXED_2 = new NPixelFormat(0x02304103);
	public static final NPixelFormat RGB_A_8U_INDEXED_4 = new NPixelFormat(0x03304103);
	public static final NPixelFormat RGB_A_8U_INDEXED_8 = new NPixelFormat(0x04304103);

	/**
	 * Returns type of the native language of the pixel format value.
	 * 
	 * @return Type of the native language of the pixel format value.
	 */
	public static NType nativeTypeOf() {
		// The native call hands back a new reference in rhValue; the code below either passes it
		// to the NType wrapper or releases it.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPixelFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Once fromHandle succeeds the wrapper owns the handle, so the local is set to null
			// and the unref in the finally block does nothing. If fromHandle throws, the handle is
			// still held locally and the finally block releases it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param bitsPerPixel The number of bits in a pixel.
	 * @param length The number of pixels in a row.
	 * @param alignment The alignment for the row size.
	 * @return The size of the row, in bytes.
	 */
	public static int calcRowSize(int bitsPerPixel, int length, int alignment) {
		// A negative alignment is rejected here because the NativeSize built below would not stand
		// for a valid size.
		if (alignment < 0) {
			throw new IllegalArgumentException("alignment is less than zero");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatCalcRowSize(bitsPerPixel, length, new NativeSize(alignment), rValue));
		// intValue keeps only the low 32 bits of a native size, so a row larger than
		// Integer.MAX_VALUE bytes comes back wrong here; calcRowLongSize returns the full value.
		return rValue.getValue().intValue();
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param bitsPerPixel The number of bits in a pixel.
	 * @param length The number of pixels in a row.
	 * @param alignment The alignment for the row size.
	 * @return The size of the row, in bytes.
	 */
	public static long calcRowLongSize(int bitsPerPixel, int length, int alignment) {
		if (alignment < 0) {
			throw new IllegalArgumentException("alignment is less than zero");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatCalcRowSize(bitsPerPixel, length, new NativeSize(alignment), rValue));
		// Same native call as calcRowSize, but it returns the full width of the native size.
		return rValue.getValue().longValue();
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param bitsPerPixel The number of bits in a pixel.
	 * @param length The number of pixels in a row.
	 * @return The size of the row, in bytes.
	 */
	public static int calcRowSize(int bitsPerPixel, int length) {
		// Passing an alignment of 1 makes the row size depend only on bitsPerPixel and length.
		return calcRowSize(bitsPerPixel, length, 1);
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param bitsPerPixel The number of bits in a pixel.
	 * @param length The number of pixels in a row.
	 * @return The size of the row, in bytes.
	 */
	public static long calcRowLongSize(int bitsPerPixel, int length) {
		return calcRowLongSize(bitsPerPixel, length, 1);
	}

	/**
	 * Returns the indexed version of this pixel format, using <code>bitsPerIndex</code> for indices.
	 * 
	 * @param bitsPerIndex The maximum number of bits per index in the indexed image.
	 * @return The indexed version of the pixel format.
	 */
	public NPixelFormat getIndexed(int bitsPerIndex) {
		IntByReference rValue = new IntByReference();
		// Any failure from the native call, for example a format that cannot be indexed, surfaces
		// through NResult.check before a new NPixelFormat is built.
		NResult.check(NPixelFormatGetIndexed(value, bitsPerIndex, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Returns the nonIndexed version of this pixel format.
	 * 
	 * @return The nonIndexed version of this pixel format.
	 */
	public NPixelFormat getNonIndexed() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetNonIndexed(value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Returns the separated version of this pixel format.
	 * 
	 * @return The separated version of this pixel format.
	 */
	public NPixelFormat getSeparated() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetSeparated(value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Returns the non separated version of this pixel format.
	 * 
	 * @return The non separated version of this pixel format.
	 */
	public NPixelFormat getNonSeparated() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetNonSeparated(value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Returns a pixel format built from this pixel format with a new extra channel.
	 * 
	 * @param extraChannel The extra channel to use.
	 * @return The pixel format built from this pixel format with a new extra channel.
	 */
	public NPixelFormat getWithExtraChannel(NExtraChannel extraChannel) {
		IntByReference rValue = new IntByReference();
		// extraChannel must not be null, since its value is read before the native call.
		NResult.check(NPixelFormatGetWithExtraChannel(value, extraChannel.getValue(), rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param length The number of pixels in a row.
	 * @param alignment The alignment for the row size.
	 * @return The size of the row, in bytes.
	 */
	public int getRowSize(int length, int alignment) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		// There is no negative check here, unlike calcRowSize, so the native layer alone decides
		// what a negative alignment means.
		NResult.check(NPixelFormatGetRowSize(value, length, new NativeSize(alignment), rValue));
		// As in calcRowSize, intValue keeps only the low 32 bits of the native size; use
		// getRowLongSize for very wide rows.
		return rValue.getValue().intValue();
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param length The number of pixels in a row.
	 * @param alignment The alignment for the row size.
	 * @return The size of the row, in bytes.
	 */
	public long getRowLongSize(int length, int alignment) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetRowSize(value, length, new NativeSize(alignment), rValue));
		return rValue.getValue().longValue();
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param length The number of pixels in a row.
	 * @return The size of the row, in bytes.
	 */
	public int getRowSize(int length) {
		return getRowSize(length, 1);
	}

	/**
	 * Calculates the row size, in bytes, for the given length and the given bits per pixel.
	 * 
	 * @param length The number of pixels in a row.
	 * @return The size of the row, in bytes.
	 */
	public long getRowLongSize(int length) {
		return getRowLongSize(length, 1);
	}

	/**
	 * Calculates the palette size, in bytes, for this indexed pixel format.
	 * 
	 * @param length Number of palette elements.
	 * @return The palette size.
	 */
	public int getPaletteSize(int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetPaletteSize(value, length, rValue));
		// The native size is narrowed to an int here as well.
		return rValue.getValue().intValue();
	}

	/**
	 * Creates a new instance of the pixel format structure.
	 */
	public NPixelFormat(int value) {
		super(value);
	}

	/**
	 * Creates a new instance of the pixel format structure, using the given pixel format parameters.
	 * 
	 * @param pixelType The pixel type.
	 * @param extraChannel The extra channel.
	 * @param channelCount The number of channels in the pixel.
	 * @param channelFormat The channel format.
	 * @param bitsPerChannel The bits per channel.
	 * @param bitsPerIndex The bits per index.
	 * @param isSeparated The separated channels flag.
	 */
	public NPixelFormat(NPixelType pixelType, NExtraChannel extraChannel, int channelCount, NChannelFormat channelFormat, int bitsPerChannel, int bitsPerIndex, boolean isSeparated) {
		// pixelType, extraChannel and channelFormat must be non-null because their values are read
		// before the native call. The native layer builds the packed value and checks the
		// combination, so an invalid combination throws and no object is made.
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatCreate(pixelType.getValue(), extraChannel.getValue(), channelCount, channelFormat.getValue(), bitsPerChannel, bitsPerIndex, isSeparated, rValue));
		value = rValue.getValue();
	}

	/**
	 * Checks the validity of the pixel format.
	 * 
	 * @return A boolean indicating whether the pixel format is valid.
	 */
	public boolean isValid() {
		return NPixelFormatIsValid(value);
	}

	/**
	 * Returns the type of the sample format.
	 * 
	 * @return The type of the sample format.
	 */
	public NPixelType getPixelType(int sampleFormat) {
		// The argument, not this instance's value, is what gets looked up, so the result does not
		// depend on this pixel format.
		return NPixelType.get(NPixelFormatGetPixelType(sampleFormat));
	}

	/**
	 * Returns the number of bits per pixel.
	 * 
	 * @return The number of bits per pixel.
	 */
	public int getBitsPerPixel() {
		return NPixelFormatGetBitsPerPixel(value);
	}

	/**
	 * Returns a bytesPerPixel value.
	 * 
	 * @return A bytesPerPixel value.
	 */
	public int getBytesPerPixel() {
		// The native size is narrowed to an int.
		return NPixelFormatGetBytesPerPixel(value).intValue();
	}

	@Override
	public final String toString() {
		// Passing null as the format selects the native layer's default formatting.
		return toString(null);
	}

	public final String toString(String format) {
		// The wrapper holds a native string for the format and must be disposed in every path,
		// which the outer finally block does.
		NStringWrapper formatWrapper = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NPixelFormatToStringN(value, formatWrapper.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// The returned native string belongs to the caller, so it is freed after being
				// copied into a Java String, even when the copy fails.
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			formatWrapper.dispose();
		}
	}

}
