package com.pelnenor.smartcards.biometry;

/**
 * A class for {@code Biometric Data Template} tags according to ISO-7816.
 */
public final class SCardBDTTags {

    /** A tag for {@code Challenge Data} data object according to ISO-7816. */
    public static final int CHALLENGE_DATA = 0x80;
    /** A tag for {@code Challenge Data} template according to ISO-7816. */
    public static final int CHALLENGE_TEMPLATE = 0xA0;
    /** A tag for {@code Standard Biometric Data} data object according to ISO-7816. */
    public static final int STANDARD_BIOMETRIC_DATA = 0x81;
    /** A tag for {@code Standard Biometric Data Objects} template according to ISO-7816. */
    public static final int STANDARD_BIOMETRIC_DATA_OBJECTS = 0xA1;
    /** A tag for {@code Proprietary Biometric Data} data object according to ISO-7816. */
    public static final int PROPRIETARY_BIOMETRIC_DATA = 0x82;
    /** A tag for {@code Proprietary Biometric Data Objects} template according to ISO-7816. */
    public static final int PROPRIETARY_BIOMETRIC_DATA_OBJECTS = 0xA2;

}
