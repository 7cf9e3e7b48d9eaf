package com.pelnenor.smartcards.biometry;

/**
 * A class for {@code Biometric Data Template Challenge Template} tags according to ISO-7816.
 */
public final class SCardBDTCTTags {

    /** A tag for {@code Challenge Qualifier} data object according to ISO-7816. */
    public static final int CHALLENGE_QUALIFIER = 0x90;
    /** A tag for {@code Challenge} data object according to ISO-7816. */
    public static final int CHALLENGE = 0x80;

}
