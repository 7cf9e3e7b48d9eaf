/*
 * Maps the integer class codes of a BER tag to enum constants and registers the enum with the
 * native type map. BERTag.getValue passes getValue to the native tag builder, and BERTag.getClass
 * turns the native code back into a constant through get and its lookup map. nativeTypeOf asks the
 * native library for the matching type descriptor.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Class of a BER tag.
 */
public enum BERTagClass implements NEnum {
	/**
	 * The tag is universal type.
	 */
	UNIVERSAL(0),
	/**
	 * The tag is application defined.
	 */
	APPLICATION(1),
	/**
	 * The tag is context specific.
	 */
	CONTEXT_SPECIFIC(2),
	/**
	 * The tag is private.
	 */
	PRIVATE(3);

    /**
     * Built after the four constants exist, because enum constants are initialized before other
     * static fields.
     */
    private static final Map<Integer, BERTagClass> lookup = NTypes.getEnumMap(BERTagClass.class);

    static {
        Native.register(BERTagClass.class, NMedia.NATIVE_LIBRARY);

        NTypeMap.addEnum(new NCore.NativeTypeOf() {
            @Override
            public int typeOf(HNObjectByReference rhValue) {
                return BerTagClassTypeOf(rhValue);
            }
        }, BERTagClass.class);
    }

    private static native int BerTagClassTypeOf(HNObjectByReference rhValue);

    /**
     * Queries type of native object.
     *
     * @return Type of native object.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(BerTagClassTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NType value = NObject.fromHandle(hValue, true, true, NType.class);
            // Cleared once wrapped, so the finally block releases the handle only when fromHandle
            // throws.
            hValue = null;
            return value;
        } finally {
            NObject.unref(hValue);
        }
    }

	/**
	 * Converts a native class code into a constant; for example, 2 from BerTagGetClass gives
	 * CONTEXT_SPECIFIC.
	 */
	public static BERTagClass get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private BERTagClass(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
