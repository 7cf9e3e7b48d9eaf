package com.pelnenor.smartcards;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NativeSize;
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
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;

/**
 * Represents a BER (Basic Encoding Rules) tag-length-value object described in ISO/IEC 8825 standard.
 * <p>
 * Creating BERTLV.
 * To create BERTLV, one of the operator {@code create()} methods must be called first with tag number and flags. The operator
 * {@code create()} method has two variants with two and one parameters. BERTLV object is created by class according to tag parameter.
 * After calling correct create operator method, the object is initialized.
 * TLV can be constructed or primitive, so creating BERTLV also depends on given tag.
 * <ol>
 * <li>BERTLV primitive tag. Primitive objects store simple values. To store more data, {@code ConstructedBERTLV} objects must be used.</li>
 * <li>BERTLV constructed tag. Constructed tags contain objects lower in the hierarchy.</li>
 * </ol>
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
 * <li>{@link PrimitiveBERTLV}
 * Represents a primitive value node of a {@link BERTLV} tree. Such node cannot have any child TLV items.</li>
 * <li>{@link ConstructedBERTLV}
 * Represents a composite tree node that can have other BERTLVs as its children.</li>
 * <li>{@link DGI}
 * Represents a data group identifier.</li>
 * </ol>
 * Library manages Basic Encoding Rules tag-length-value structures via generic {@link BERTLV} objects, which may have different types
 * (PrimitiveBERTLV or ConstructedBERTLV) and thus may or be not content other {@link BERTLV} objects (<b>items</b>).
 * The BERTLV semantic is dictated by its tag value (namely, class and constructed bit value) but not its type.
 * <p>
 * For more info see
 * <a href="http://en.wikipedia.org/wiki/X.690#BER_encoding">Wikipedia - BER encoding</a>.
 */
public class BERTLV extends NObject implements Cloneable {

    static {
        // Binds this class's native methods to the media library; it must run before any native
        // call in this class, so it stays first in the static block.
        Native.register(BERTLV.class, NMedia.NATIVE_LIBRARY);

        // Registers the native type with the factory so handles of the primitive and constructed
        // subtypes map to those Java classes; handles of the base type map to a plain BERTLV that
        // does not claim the handle.
        NTypeMap.add(new NCore.NativeTypeOf() {
            @Override
            public int typeOf(HNObjectByReference rhValue) {
                return BerTlvTypeOf(rhValue);
            }
        }, BERTLV.class, new FromHandle() {
            @Override
            public NObject fromHandle(HNObject handle) {
                return new BERTLV(handle, false);
            }
        }, new Class<?>[] { PrimitiveBERTLV.class, ConstructedBERTLV.class });
    }

	private static native int BerTlvTypeOf(HNObjectByReference rhValue);

	/**
	 * Options flag. 
	 */
	public static final int FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE = 1;

	private static native int BerTlvLoadManyFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, PointerByReference rpArhBerTlvs, IntByReference rCount);
	private static native int BerTlvLoadManyFromMemoryEx(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, PointerByReference rpArhBerTlvs, IntByReference rCount);
	private static native int BerTlvCreateEx(int tag, int flags, HNObjectByReference rhValue);
	private static native int BerTlvCreateFromMemoryN(HNObject hBuffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int BerTlvCreateFromMemoryEx(ByteBuffer buffer, NativeSize size, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);
	private static native int BerTlvGetTag(HNObject hBerTlv, IntByReference rValue);
	private static native int BerTlvGetLength(HNObject hBerTlv, NativeSizeByReference rValue);
	private static native int BerTlvGetMinLengthSize(HNObject hBerTlv, IntByReference rValue);
	private static native int BerTlvSetMinLengthSize(HNObject hBerTlv, int value);

    /**
     * Queries type of native object.
     *
     * @return Type of native object.
     */
    public static NType nativeTypeOf() {
        // The returned type handle is owned here until fromHandle takes it. Nulling hValue after
        // success stops the finally block from unreferencing a handle the NType now owns.
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(BerTlvTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NType value = fromHandle(hValue, true, true, NType.class);
            hValue = null;
            return value;
        } finally {
            unref(hValue);
        }
    }

	/**
	 * Creates <b>BERTLV</b> object with specified BER tag and default options.
	 * For more info on BER tags see {@link BERTag}.
	 *
	 * @param tag BER tag of the specified object.
	 * @return {@link BERTLV} object created.
	 */
	public static BERTLV create(int tag) {
		return create(tag, 0);
	}

	/**
	 * Creates <b>BERTLV</b> object with specified BER tag and options.
	 * For more info on BER tags see {@link BERTag}.
	 *
	 * @param tag BER tag of the specified object.
	 * @param flags Options flags of the specified object. For more info see {@link #FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE}.
	 * @return {@link BERTLV} object created.
	 */
	public static BERTLV create(int tag, int flags) {
		// The native call creates the primitive or constructed subtype from the tag's constructed
		// bit, so the result may be a subclass of BERTLV.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BerTlvCreateEx(tag, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			BERTLV value = fromHandle(hValue, BERTLV.class);
			// Ownership has passed to the wrapper; clearing the local makes unref in finally a
			// no-op on success and a release on failure.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Parses an object from the memory buffer. It is assumed that the buffer already contains apropriate BERTLV object.
	 * For more info on BER tags see {@link BERTag}.
	 *
	 * This argument must be assigned.
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object parsed.
	 */
	@Deprecated
	public static BERTLV fromMemory(byte[] buffer) {
		// Wrapping shares the array without copying; the wrapper's position advance is lost
		// because the wrapper is local.
		return fromMemory(ByteBuffer.wrap(buffer));
	}

	/**
	 * Parses an object from the memory byte buffer.
	 * For more info on BER tags see {@link BERTag}.
	 *
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object parsed.
	 */
	public static BERTLV fromMemory(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Only the bytes from position to limit are offered to the parser; flags are always 0
			// on this overload.
			NResult.check(BerTlvCreateFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				BERTLV value = fromHandle(hValue, BERTLV.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			// This runs even when parsing throws, so the position advances by whatever rSize
			// holds. If parsing fails before the size is set, the advance is 0. For example, with
			// a 10-byte buffer holding a 6-byte TLV, the position moves from 0 to 6.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Parses an object from the memory buffer. It is assumed that the buffer already contains apropriate BERTLV object.
	 * For more info on BER tags see {@link BERTag}.
	 *
	 * This argument must be assigned.
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object parsed.
	 */
	public static BERTLV fromMemory(NBuffer buffer) {
		return fromMemory(buffer, 0);
	}

	/**
	 * Parses an object from the memory buffer. It is assumed that the buffer already contains apropriate BERTLV object.
	 * For more info on BER tags see {@link BERTag}.
	 *
	 * This argument must be assigned.
	 * @param buffer Serialized BERTLV buffer.
	 * @param flags Options flags. For more info see {@link #FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE}.
	 * @return {@link BERTLV} object parsed.
	 */
	public static BERTLV fromMemory(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		// The NBuffer overload reports the consumed size in rSize but discards it; the caller's
		// buffer state is whatever the native side leaves.
		NResult.check(BerTlvCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			BERTLV value = fromHandle(hValue, BERTLV.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Reads many objects from the memory buffer. It is assumed that the buffer already contains apropriate BER-TLV object.
	 *
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object array that were read.
	 */
	@Deprecated
	public static BERTLV[] loadMany(byte[] buffer) {
		return loadMany(ByteBuffer.wrap(buffer));
	}

	/**
	 * Reads many objects from the memory byte buffer container.
	 *
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object array that were read.
	 */
	public static BERTLV[] loadMany(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rpArhBerTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			// Parses consecutive TLVs from position to limit. Flags are fixed at 0, so the
			// FF-first-byte option is not available on this overload.
			NResult.check(BerTlvLoadManyFromMemoryEx(buffer, new NativeSize(buffer.remaining()), 0, rSize, rpArhBerTlvs, rCount));
			Pointer arhBerTlvs = rpArhBerTlvs.getValue();
			int berTlvCount = rCount.getValue();
			NObjectArray<BERTLV> bt = null;
			try {
				// NObjectArray takes over the native handle array. If its construction throws, bt
				// stays null and the raw handles are released by unrefArray instead.
				bt = new NObjectArray<BERTLV>(BERTLV.class, arhBerTlvs, berTlvCount);
				return bt.getObjectArray();
			} finally {
				if (bt == null) {
					unrefArray(arhBerTlvs, berTlvCount);
				} else {
					// Disposing releases the native array container; the Java objects already
					// returned by getObjectArray keep their own references.
					bt.dispose();
				}
			}
		} finally {
			// The position advances by the total bytes consumed across all parsed TLVs, even when
			// an exception is thrown.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Reads many objects from the memory buffer. It is assumed that the buffer already contains apropriate BER-TLV object.
	 *
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object array that were read.
	 */
	public static BERTLV[] loadMany(NBuffer buffer) {
		return loadMany(buffer, 0);
	}

	/**
	 * Reads many objects from the memory buffer. It is assumed that the buffer already contains apropriate BER-TLV object.
	 *
	 * @param flags Options flags. For more info see {@link #FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE}.
	 * @param buffer Serialized BERTLV buffer.
	 * @return {@link BERTLV} object array that were read.
	 */
	public static BERTLV[] loadMany(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		PointerByReference rpArhBerTlvs = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(BerTlvLoadManyFromMemoryN(buffer.getHandle(), flags, rSize, rpArhBerTlvs, rCount));
		Pointer arhBerTlvs = rpArhBerTlvs.getValue();
		int berTlvCount = rCount.getValue();
		NObjectArray<BERTLV> bt = null;
		try {
			bt = new NObjectArray<BERTLV>(BERTLV.class, arhBerTlvs, berTlvCount);
			return bt.getObjectArray();
		} finally {
			if (bt == null) {
				// Reached only when wrapping failed, so each of berTlvCount handles still needs
				// one unref. With a count of 0, nothing is released.
				unrefArray(arhBerTlvs, berTlvCount);
			} else {
				bt.dispose();
			}
		}
	}

	/**
	 * Package-private so that only the type factory and subclasses wrap handles. claimHandle
	 * decides whether this wrapper takes ownership of the reference.
	 */
	BERTLV(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

    /**
     * Gets owner of this object.
     */
    @Override
    public final ConstructedBERTLV getOwner() {
        // The cast assumes any owner of a BERTLV is a ConstructedBERTLV; a null owner passes
        // through unchanged.
        return (ConstructedBERTLV) super.getOwner();
    }

	/**
	 * Returns the BER tag of the object. BER tag is described in ISO/IEC 8825 standard
	 * which is used with smart cards in the most of the cases.
	 *
	 * @return BER tag of the object.
	 */
	public int getTag() {
		IntByReference rValue = new IntByReference();
		NResult.check(BerTlvGetTag(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Returns data length in the object.
	 *
	 * @return Data length in the object (in bytes).
	 */
	public int getLength() {
		NativeSizeByReference rValue  = new NativeSizeByReference();
		NResult.check(BerTlvGetLength(getHandle(), rValue));
		// The native size is narrowed to int, so lengths above Integer.MAX_VALUE would wrap.
		return rValue.getValue().intValue();
	}

	/**
	 * Gets minimal size of the data length octets in bytes. This property is used when the object
	 * is being saved. By default setting this property to 0 means minimal size of the octets is automatically calculated. <p>
	 *
	 * For the most of the smart cards minimal length size (Lmin) should be 2 or 3. To set the value of Lmin
     * use {@link #setMinLengthSize(int)}.
	 *
	 * @return Minimal size of the data length octets in bytes.
	 */
	public int getMinLengthSize() {
		IntByReference rValue = new IntByReference();
		NResult.check(BerTlvGetMinLengthSize(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets minimal size of the data length octets in bytes. This property is used when the object
	 * is being saved. By default setting this property to 0 means minimal size of the octets is automatically calculated.
	 *
	 * @param value Minimal size of the data length octets in bytes.
	 */
	public void setMinLengthSize(int value) {
		// A value of 0 restores automatic sizing; out-of-range values are rejected by the native
		// check and surface as an exception.
		NResult.check(BerTlvSetMinLengthSize(getHandle(), value));
	}
}
