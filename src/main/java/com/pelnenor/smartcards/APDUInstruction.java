/*
 * Lists instruction byte values for smart card APDU commands and offers static checks and
 * formatting that delegate to the native library. Inputs are ints in 0..255, narrowed to bytes
 * before each native call. isValid returns false for out-of-range input, while isDataBERTLVEncoded
 * and toString throw IllegalArgumentException. The static block binds the natives but registers
 * nothing with NTypeMap.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class APDUInstruction {

	/**
	 * Every constant lies in 0x00..0xFF, so each one passes the range checks below. Each _BER_TLV
	 * name sits one above its plain counterpart, for example READ_BINARY 0xB0 and
	 * READ_BINARY_BER_TLV 0xB1. Values of 0x80 and above become negative Java bytes when cast but
	 * keep their bits; SELECT 0xA4 is byte -92.
	 */
	public static final int DEACTIVATE_FILE = 0x04;
	public static final int ERASE_RECORD = 0x0C;
	public static final int ERASE_BINARY = 0x0E;
	public static final int ERASE_BINARY_BER_TLV = 0x0F;
	public static final int PERFORM_SCQL_OPERATION = 0x10;
	public static final int PERFORM_TRANSACTION_OPERATION = 0x12;
	public static final int PERFORM_USER_OPERATION = 0x14;
	public static final int VERIFY = 0x20;
	public static final int VERIFY_BER_TLV = 0x21;
	public static final int MANAGE_SECURITY_ENVIRONMENT = 0x22;
	public static final int CHANGE_REFERENCE_DATA = 0x24;
	public static final int DISABLE_VERIFICATION_REQUIREMENT = 0x26;
	public static final int ENABLE_VERIFICATION_REQUIREMENT = 0x28;
	public static final int PERFORM_SECURITY_OPERATION = 0x2A;
	public static final int RESET_RETRY_COUNTER = 0x2C;
	public static final int ACTIVATEFILE = 0x44;
	public static final int GENERATE_ASYMMETRIC_KEY_PAIR = 0x46;
	public static final int MANAGE_CHANNEL = 0x70;
	public static final int EXTERNAL_AUTHENTICATE = 0x82;
	public static final int GET_CHALLENGE = 0x84;
	public static final int GENERAL_AUTHENTICATE = 0x86;
	public static final int GENERAL_AUTHENTICATE_BER_TLV = 0x87;
	public static final int INTERNAL_AUTHENTICATE = 0x88;
	public static final int SEARCH_BINARY = 0xA0;
	public static final int SEARCH_BINARY_BER_TLV = 0xA1;
	public static final int SEARCH_RECORD = 0xA2;
	public static final int SELECT = 0xA4;
	public static final int READ_BINARY = 0xB0;
	public static final int READ_BINARY_BER_TLV = 0xB1;
	public static final int READ_RECORD = 0xB2;
	public static final int READ_RECORD_BER_TLV = 0xB3;
	public static final int GET_RESPONSE = 0xC0;
	public static final int ENVELOPE = 0xC2;
	public static final int ENVELOPE_BER_TLV = 0xC3;
	public static final int GET_DATA = 0xCA;
	public static final int GET_DATA_BER_TLV = 0xCB;
	public static final int WRITE_BINARY = 0xD0;
	public static final int WRITE_BINARY_BER_TLV = 0xD1;
	public static final int WRITE_RECORD = 0xD2;
	public static final int UPDATE_BINARY = 0xD6;
	public static final int UPDATE_BINARY_BER_TLV = 0xD7;
	public static final int PUT_DATA = 0xDA;
	public static final int PUT_DATA_BER_TLV = 0xDB;
	public static final int UPDATE_RECORD = 0xDC;
	public static final int UPDATE_RECORD_BER_TLV = 0xDD;
	public static final int CREATE_FILE = 0xE0;
	public static final int APPEND_RECORD = 0xE2;
	public static final int DELETE_FILE = 0xE4;
	public static final int TERMINATE_DF = 0xE6;
	public static final int TERMINATE_EF = 0xE8;
	public static final int TERMINATE_CARD_USAGE = 0xFE;

	static {
		Native.register(APDUInstruction.class, NMedia.NATIVE_LIBRARY);
	}

	private static native int ApduInstructionTypeOf(HNObjectByReference rhValue);

	private static native boolean ApduInstructionIsValid(byte value);

	private static native boolean ApduInstructionIsDataBerTlvEncoded(byte value);

	private static native int ApduInstructionToStringN(byte value, HNString format, HNStringByReference rhValue);

	/**
	 * The handle is nulled once it is wrapped, so the finally block passes the raw handle to unref
	 * only when fromHandle threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduInstructionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("resource") // It should not be disposed here
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Out-of-range ints return false without a native call. In-range ints, including values that
	 * are not constants here, are judged by the native library.
	 */
	public static boolean isValid(int value) {
		if ((value < 0) || (value > 255)) return false;
		return ApduInstructionIsValid((byte) value);
	}

	/**
	 * Throws for out-of-range input instead of returning false, so callers should check isValid
	 * first when the input comes from outside.
	 */
	public static boolean isDataBERTLVEncoded(int value) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		return ApduInstructionIsDataBerTlvEncoded((byte) value);
	}

	/**
	 * Instance overload that passes a null format to the two-argument form.
	 */
	public String toString(int value) {
		return toString(value, null);
	}

	/**
	 * Rejects out-of-range values before any allocation. The native string is copied and then
	 * freed in the inner finally, and the format wrapper is disposed last in the outer finally.
	 */
	public String toString(int value, String format) {
		if ((value < 0) || (value > 255)) throw new IllegalArgumentException("value must be in range [0..255]");
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(ApduInstructionToStringN((byte) value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			f.dispose();
		}
	}
}
