/*
 * Maps the integer encoding codes of a BER tag, 0 for primitive and 1 for constructed, to enum
 * constants and registers the enum with the native type map. BERTag.getValue sends getValue to the
 * native tag builder, and BERTag.getEncoding turns the native code back into a constant through
 * get and its lookup map.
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
 * Encoding type of a BERTag.
 */
public enum BERTagEncoding implements NEnum {
    /**
     * The tag is primitive.
     */
    PRIMITIVE(0),
    /**
     * The tag is constructed.
     */
    CONSTRUCTED(1);

    private static final Map<Integer, BERTagEncoding> lookup = NTypes.getEnumMap(BERTagEncoding.class);

    static {
        // Binds the private native method below to the native library, which both the type-map
        // callback and nativeTypeOf call.
        Native.register(BERTagEncoding.class, NMedia.NATIVE_LIBRARY);

        NTypeMap.addEnum(new NCore.NativeTypeOf() {
            @Override
            public int typeOf(HNObjectByReference rhValue) {
                return BerTagEncodingTypeOf(rhValue);
            }
        }, BERTagEncoding.class);
    }

    private static native int BerTagEncodingTypeOf(HNObjectByReference rhValue);

    /**
     * Queries type of native object.
     *
     * @return Type of native object.
     */
    public static NType nativeTypeOf() {
        HNObjectByReference rhValue = new HNObjectByReference();
        NResult.check(BerTagEncodingTypeOf(rhValue));
        HNObject hValue = rhValue.getValue();
        try {
            NType value = NObject.fromHandle(hValue, true, true, NType.class);
            // Cleared after wrapping, so the finally block releases the handle only if fromHandle
            // throws.
            hValue = null;
            return value;
        } finally {
            NObject.unref(hValue);
        }
    }

    /**
     * For example, a native code of 1 from BerTagGetEncoding returns CONSTRUCTED.
     */
    public static BERTagEncoding get(int value) {
        return NTypes.getEnum(value, lookup);
    }

    private int value;

    private BERTagEncoding(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
