package com.pelnenor.smartcards.biometry;

/**
 * A class for {@code Biometric Information Template} tags according to ISO-7816.
 */
public final class SCardBITTags {

    /** A tag for {@code Algorithm Reference} data object according to ISO-7816. */
    public static final int ALGORITHM_REFERENCE = 0x80;
    /** A tag for {@code Reference Data Qualifier} data object according to ISO-7816. */
    public static final int REFERENCE_DATA_QUALIFIER = 0x83;
    /**
     * A tag for {@code Standard Data Objects} template according to ISO-7816.
     *
     * @see SCardBDTTags#STANDARD_BIOMETRIC_DATA
     * @see SCardBITBHTTags#STANDARD_BHT
     */
    public static final int STANDARD_DATA_OBJECTS = 0xA0;
    /**
     * A tag for {@code Tag Allocation Authority Data Objects, and Biometric Header Template} template according
     * to ISO-7816.
     *
     * @see SCardBDTTags#STANDARD_BIOMETRIC_DATA_OBJECTS
     * @see SCardBDTTags#PROPRIETARY_BIOMETRIC_DATA_OBJECTS
     * @see SCardBITBHTTags#PROPRIETARY_BHT
     */
    public static final int TAG_ALLOCATION_AUTHORITY_DATA_OBJECTS = 0xA1;
    /**
     * A tag for {@code Biometric Header Template} template according to ISO-7816.
     *
     * @see SCardBITBHTTags#BIOMETRIC_ALGORITHM_PARAMETERS_TEMPLATE
     * @see SCardBITBHTTags#BIOMETRIC_ALGORITHM_PARAMETERS_DATA
     */
    public static final int BIOMETRIC_HEADER_TEMPLATE = 0xA1;

}
