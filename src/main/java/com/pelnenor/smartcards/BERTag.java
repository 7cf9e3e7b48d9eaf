package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.nio.ByteBuffer;

/**
 * Manages a BER tag of a {@link BERTLV} (Basic Encoding Rules tag-length-value structure) object.
 * BER tag is described in ISO/IEC 8825 standard which is used with smart cards in the most of the cases.
 * <p>
 * Low-level functions used to parse or generate BER-TLV objects.
 * <ol>
 * <li>{@link BERTag}
 * Manages a BER tag of a {@link BERTLV} (Basic Encoding Rules tag-length-value structure) object. The methods <b>write()</b> and <b>save()</b>
 * allow to generate BER tag, <b>read()</b> is used to parse it.</li>
 * <li>{@link BERLength}
 * Manages a BER length of a {@link BERTLV} (Basic Encoding Rules tag-length-value structure) object.</li>
 * </ol>
 * Features and objects related to BER-TLV manipulations
 * <ol>
 * <li>{@link BERTLV}
 * Represents a data object stored in the memory as a generic BER (Basic Encoding Rules tag-length-value structure) item.</li>
 * <li>{@link PrimitiveBERTLV}
 * Represents a primitive value node of a {@link BERTLV} tree. Such node cannot have any child TLV items.</li>
 * <li>{@link ConstructedBERTLV}
 * Represents a composite tree node that can have other BERTLVs as its children.</li>
 * <li>{@link DGI}
 * Represents a data group identifier.</li>
 * </ol>
 * Represents the Type field of a BER tag-length-value object.
 * See {@link BERTag#END_OF_CONTENTS BERTag.END_OF_CONTENTS}, {@link BERTag#BOOLEAN BERTag.BOOLEAN}, etc. for valid BER
 * type identifiers.
 * <p>
 * For more info see
 * <a href="http://en.wikipedia.org/wiki/X.690#BER_encoding">Wikipedia - BER encoding</a>.
 */
public final class BERTag {

    static {
        // Registers the native methods before any static method of this utility class is called.
        Native.register(BERTag.class, NMedia.NATIVE_LIBRARY);
    }

	private static native int BerTagTypeOf(HNObjectByReference rhValue);

	private static native int BerTagReadN(HNObject hBuffer, NativeSizeByReference rSize, IntByReference rTag);
	private static native int BerTagReadEx(ByteBuffer buffer, NativeSize size, NativeSizeByReference rSize, IntByReference rTag);
	/**
	 * Combines class, encoding and number into one int tag; invalid combinations fail in
	 * NResult.check rather than returning a sentinel value.
	 */
	private static native int BerTagCreate(int cls, int encoding, int number, IntByReference rValue);
	/**
	 * Returns a plain boolean with no result code, so an invalid tag never throws here.
	 */
	private static native boolean BerTagIsValid(int value, boolean ffIsValidForTheFirstByte);
	private static native int BerTagWriteN(int value, HNObject hBuffer, NativeSizeByReference rSize);
	private static native int BerTagWrite(int value, ByteBuffer buffer, NativeSize size, NativeSizeByReference rSize);
	private static native int BerTagSaveToMemoryN(int value, HNObjectByReference rhValue);
	private static native int BerTagGetClass(int value);
	private static native int BerTagGetEncoding(int value);
	private static native int BerTagGetNumber(int value);
	private static native NativeSize BerTagGetLength(int value);
	private static native int BerTagToStringN(int value, HNString format, HNStringByReference rhValue);

    /**
     * Queries type of native object.
     *
     * @return Type of native object.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(BerTagTypeOf(rhValue));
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
	 * A special tag-length-value object that marks the end of the object list.
	 */
	public static final int END_OF_CONTENTS = 0;
	/**
	 * Data type for boolean values.
	 */
	public static final int BOOLEAN = 1;
	/**
	 * Data type for integer values.
	 */
	public static final int INTEGER = 2;
	/**
	 * Data type for bits stored in bit string.
	 */
	public static final int BIT_STRING = 3;
	/**
	 * Data type for octet string.
	 */
	public static final int OCTET_STRING = 4;
	/**
	 * Special tag-length-value object that represents <b>null</b> value.
	 */
	public static final int NULL = 5;

	/**
	 * Data type for object identifiers stored in object identifier string.
	 */
	public static final int OBJECT_IDENTIFIER = 6;
	/**
	 * Data type for object descriptors.
	 */
	public static final int OBJECT_DESCRIPTOR = 7;

	/**
	 * Data type for embedded external object.
	 */
	public static final int EXTERNAL = 8;
	/**
	 * Data type for embedded external object.
	 */
	public static final int INSTANCE_OF = 8;

	/**
	 * Data type for floating point numbers.
	 */
	public static final int REAL = 9;

	/**
	 * Data type for enumerated values.
	 */
	public static final int ENUMERATED = 10;

	/**
	 * Data type for embedded presentation data values.
	 */
	public static final int EMBEDDED_PDV = 11;

	/**
	 * Data type for UTF-8 strings.
	 */
	public static final int UTF8_STRING = 12;

	/**
	 * Data type for relative object identifiers.
	 */
	public static final int RELATIVE_OBJECT_IDENTIFIER = 13;

	/**
	 * Composite data type for ordered collections of values.
	 */
	public static final int SEQUENCE = 0x10;
	/**
	 * Composite data type for ordered collections of values.
	 */
	public static final int SEQUENCE_OF = 0x10;
	/**
	 * Composite data type for unordered collections of values.
	 */
	public static final int SET = 0x11;
	/**
	 * Composite data type for unordered collections of values.
	 */
	public static final int SET_OF = 0x11;

	/**
	 * Data type for string of numbers.
	 */
	public static final int NUMERIC_STRING = 18;

	/**
	 * Data type for string of printable characters.
	 */
	public static final int PRINTABLE_STRING = 19;

	/**
	 * Data type for string that represents text information.
	 */
	public static final int TELETEX_STRING = 20;
	/**
	 * Data type for string that represents text information.
	 */
	public static final int T61_STRING = 20;

	/**
	 * Data type for character string.
	 */
	public static final int VIDEOTEX_STRING = 21;

	/**
	 * Data type for ASCII string.
	 */
	public static final int IA5_STRING = 22;

	/**
	 * Data type for Coordinated Universal Time (UTC) values.
	 */
	public static final int UTC_TIME = 23;

	/**
	 * Data type for generalized Coordinated Universal Time (UTC) values.
	 */
	public static final int GENERALIZED_TIME = 24;

	/**
	 * Data type for character set for denoting non-alphabetic characters.
	 */
	public static final int GRAPHIC_STRING = 25;

	/**
	 * Data type for character set of visible characters plus the space character.
	 */
	public static final int VISIBLE_STRING = 26;
	/**
	 * Data type for character set of visible characters plus the space character.
	 */
	public static final int ISO646_STRING = 26;

	/**
	 * Data type for a combination of ANSI X3.4, ISO 6429, ISO 2022, and ISO 8859-1.
	 */
	public static final int GENERAL_STRING = 27;

	/**
	 * Data type for strings of four-byte characters.
	 */
	public static final int UNIVERSAL_STRING = 28;

	/**
	 * Data type for strings of characters.
	 */
	public static final int CHARACTER_STRING = 29;

	/**
	 * Data type for strings of UCS-2 or UTF-16 characters.
	 */
	public static final int BMP_STRING = 0x1E;

	/**
	 * Derives the BER tag value from the type identifier, class and encoding.
	 *
	 * @param cls [in] Class of the tag.
	 * @param encoding [in] Encoding of the tag.
	 * @param number [in] Type identifier of the tag.
	 * @return <b>BERTag</b> value.
	 */
	public static int getValue(BERTagClass cls, BERTagEncoding encoding, int number) {
		IntByReference rValue = new IntByReference();
		// Both enum arguments must be non-null, because getValue is called on them before the
		// native call.
		NResult.check(BerTagCreate(cls.getValue(), encoding.getValue(), number, rValue));
		return rValue.getValue();
	}

	/**
	 * Parses BER tag.
	 *
	 * @param buffer Buffer to read data from.
	 * @return BER tag that was read.
	 */
	@Deprecated
	public static int read(byte[] buffer) {
		// Reads from the start of the array; the advance happens on a local wrapper, so the caller
		// cannot learn how many bytes the tag took.
		return read(ByteBuffer.wrap(buffer));
	}

	/**
	 * Parses BER tag.
	 *
	 * @param buffer Buffer to read data from.
	 * @return BER tag that was read.
	 */
	public static int read(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rTag = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Only bytes from position to limit are offered. A multi-byte tag truncated by the
			// limit makes the native check throw.
			NResult.check(BerTagReadEx(buffer, new NativeSize(buffer.remaining()), rSize, rTag));
			return rTag.getValue();
		} finally {
			// The position advances by the tag octets consumed even on failure, when that count
			// may be 0. For example, a two-byte tag starting at position 3 leaves the position at
			// 5.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Parses BER tag.
	 *
	 * @param buffer Buffer to read data from
	 * @return BER tag that was read
	 */
	public static int read(NBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		IntByReference rTag = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The consumed size is discarded; the caller cannot tell from this overload how many
		// octets the tag used.
		NResult.check(BerTagReadN(buffer.getHandle(), rSize, rTag));
		return rTag.getValue();
	}

	/**
	 * Checks the validity a BER tag.
	 *
	 * @param value [in] <b>BERTag</b> value to check.
	 * @param ffIsValidForTheFirstByte [in] Determines whether octets with value FF are allowed.
	 * @return <b>true</b> if the BER tag is valid according to BER specification or <b>false</b> if not.
	 */
	public static boolean isValid(int value, boolean ffIsValidForTheFirstByte) {
		return BerTagIsValid(value, ffIsValidForTheFirstByte);
	}

	/**
	 * Generates a BER tag octets to {@link ByteBuffer}.
	 *
	 * @param buffer BER tag buffer to be generated.
	 * @param value <b>BERTag</b> value to write to buffer.
	 * @return Amount of data generated.
	 */
	public static int write(ByteBuffer buffer, int value) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// The return value and the position advance are the same count, so callers must not
			// advance the position again themselves.
			NResult.check(BerTagWrite(value, buffer, new NativeSize(buffer.remaining()), rSize));
			return rSize.getValue().intValue();
		} finally {
			// The advance runs on failure too, by whatever size was reported, which may be 0.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Generates a BER tag octets to {@link NBuffer}.
	 *
	 * @param buffer BER tag buffer to be generated.
	 * @param value <b>BERTag</b> value to write to buffer.
	 * @return Amount of data generated.
	 */
	public static int write(NBuffer buffer, int value) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(BerTagWriteN(value, buffer.getHandle(), rSize));
		return rSize.getValue().intValue();
	}

	/**
	 * Converts BER tag value to memory buffer.
	 *
	 * @param value <b>BERTag</b> value.
	 * @return Buffer which contains BER tag.
	 */
	public static NBuffer save(int value) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTagSaveToMemoryN(value, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The returned NBuffer owns the handle; the finally block releases it only if wrapping
			// failed.
			NBuffer buffer = NObject.fromHandle(hValue, NBuffer.class);
			hValue = null;
			return buffer;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Gets class of BER tag.
	 *
	 * @param value [in] <b>BERTag</b> value to get class of.
	 * @return Class of BER tag.
	 */
	public static BERTagClass getClass(int value) {
		return BERTagClass.get(BerTagGetClass(value));
	}

	/**
	 * Gets encoding of BER tag.
	 *
	 * @param value [in] <b>BERTag</b> value to get encoding of.
	 * @return Encoding of BER tag.
	 */
	public static BERTagEncoding getEncoding(int value) {
		return BERTagEncoding.get(BerTagGetEncoding(value));
	}

	/**
	 * Gets type identifier of BER tag.
	 *
	 * @param value [in] <b>BERTag</b> value to get type identifier of.
	 * @return Type identifier of BER tag.
	 */
	public static int getNumber(int value) {
		return BerTagGetNumber(value);
	}

	/**
	 * Calculates length of BER octets specified by type identifier.
	 *
	 * @param value [in] <b>BERTag</b> value to retrieve length of.
	 * @return Amount of bytes required to save the tag.
	 */
	public static int getLength(int value) {
		// The size of a tag is computed without a buffer; the native size is narrowed to int.
		return BerTagGetLength(value).intValue();
	}

	/**
	 * Gets string representation of BER tag.
	 *
	 * @param value [in] <b>BERTag</b> value that specifies tag to be converted.
	 * @return String representation of BER tag.
	 */
	public String toString(int value) {
		// A null format is passed through to the native side, which selects its default
		// formatting.
		return toString(value, null);
	}

	/**
	 * Gets string representation of BER tag.
	 *
	 * @param value [in] <b>BERTag</b> value that specifies tag to be converted.
	 * @param format String specifies the set of characters to be used to represent BER tag.
	 * @return String representation of BER tag.
	 */
	public String toString(int value, String format) {
		// The wrapper holds a native string for the duration of the call and must be disposed even
		// when the conversion throws.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(BerTagToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// Converts the returned native string before it is freed; reversing these two
				// steps would read released memory.
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}
}
