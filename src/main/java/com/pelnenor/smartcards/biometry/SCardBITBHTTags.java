package com.pelnenor.smartcards.biometry;

/**
 * A class for {@code Biometric Information Template Biometric Header Template} tags according to
 * ISO-7816.
 */
public final class SCardBITBHTTags {

    /** A tag for {@code Patron Header Version} data object according to ISO-7816. */
    public static final int PATRON_HEADER_VERSION = 0x80;
    /** A tag for {@code Index} data object according to ISO-7816. */
    public static final int INDEX = 0x90;
    /** A tag for {@code Biometric Type} data object according to ISO-7816. */
    public static final int BIOMETRIC_TYPE = 0x81;
    /** A tag for {@code Biometric Subtype} data object according to ISO-7816. */
    public static final int BIOMETRIC_SUBTYPE = 0x82;
    /** A tag for {@code Creation Date} data object according to ISO-7816. */
    public static final int CREATION_DATE = 0x83;
    /** A tag for {@code Creator} data object according to ISO-7816. */
    public static final int CREATOR = 0x84;
    /** A tag for {@code Validity Period} data object according to ISO-7816. */
    public static final int VALIDITY_PERIOD = 0x85;
    /** A tag for {@code Product Identifier} data object according to ISO-7816. */
    public static final int PRODUCT_IDENTIFIER = 0x86;
    /** A tag for {@code Format Owner} data object according to ISO-7816. */
    public static final int FORMAT_OWNER = 0x87;
    /** A tag for {@code Format Type} data object according to ISO-7816. */
    public static final int FORMAT_TYPE = 0x88;
    /**
     * A tag for {@code Biometric Algorithm Parameters} data object according to ISO-7816.
     */
    public static final int BIOMETRIC_ALGORITHM_PARAMETERS_DATA = 0x91;
    /**
     * A tag for {@code Biometric Algorithm Parameters Template} according to ISO-7816.
     */
    public static final int BIOMETRIC_ALGORITHM_PARAMETERS_TEMPLATE = 0xB1;
    /**
     * A tag for {@code Standard Biometric Header Template Details} data object according to ISO-7816.
     */
    public static final int STANDARD_BHT = 0xA1;
    /**
     * A tag for {@code Proprietary Biometric Header Template Details} data object according to ISO-7816.
     */
    public static final int PROPRIETARY_BHT = 0xA2;

}
