/*
 * Wraps a native library's checks and formatting for 16-bit smart-card APDU status words, together
 * with named constants for common words. Each public query rejects ints outside 0..65535, narrows
 * the value to a Java short, passes it to a native function bound when the class loads, and
 * returns that function's answer unchanged. getValue builds a status word from its two bytes.
 * isValid is the one check that answers false for out-of-range input; the other checks throw.
 * toString and nativeTypeOf instead go through native handles that are released once their results
 * have been copied or wrapped.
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

/**
 * The class declares no constructor, so the compiler adds a public no-argument one. The two
 * toString overloads are instance methods and need an instance; every other method is static.
 */
public final class APDUStatus {

	static {
		// JNA direct mapping binds each native method declared below to the function of the same
		// name in the library named by NMedia.NATIVE_LIBRARY. This runs once, during class
		// initialization, so the binding is in place before any static method here can call native
		// code.
		Native.register(APDUStatus.class, NMedia.NATIVE_LIBRARY);
	}

	/**
	 * Unlike the queries below, which return their answer directly, this writes a handle into
	 * rhValue and returns a result code.
	 */
	private static native int ApduStatusTypeOf(HNObjectByReference rhValue);

	/**
	 * Every native query takes the word as a signed 16-bit short. The Java callers cast from int,
	 * so words from 0x8000 up arrive as negative shorts with the same bits; for example, 0x9000
	 * (36864) becomes -28672.
	 */
	private static native boolean ApduStatusIsValid(short statusWord);

	private static native boolean ApduStatusIsInterindustry(short statusWord);

	private static native boolean ApduStatusIsProprietary(short statusWord);

	private static native boolean ApduStatusIsProcessComplete(short statusWord);

	private static native boolean ApduStatusIsProcessAborted(short statusWord);

	private static native boolean ApduStatusIsNormalProcessing(short statusWord);

	private static native boolean ApduStatusIsWarningProcessing(short statusWord);

	private static native boolean ApduStatusIsExecutionError(short statusWord);

	private static native boolean ApduStatusIsCheckingError(short statusWord);

	private static native boolean ApduStatusIsStateOfNonVolatileMemoryChanged(short statusWord);

	private static native boolean ApduStatusIsStateOfNonVolatileMemoryUnchanged(short statusWord);

	/**
	 * The Get...Value functions return an int that the native side works out from the word. The
	 * Java wrappers below add nothing but the range check.
	 */
	private static native int ApduStatusGetDataStillAvailableValue(short statusWord);

	private static native int ApduStatusGetWarningSonvmuTriggeringByTheCardValue(short statusWord);

	private static native int ApduStatusGetWarningSonvmcCounterValue(short statusWord);

	private static native int ApduStatusGetErrorSonvmuTriggeringByTheCardValue(short statusWord);

	private static native int ApduStatusGetErrorWrongLeValue(short statusWord);

	private static native boolean ApduStatusIsProprietary9XXX(short statusWord);

	private static native boolean ApduStatusIsDataStillAvailable(short statusWord);

	private static native boolean ApduStatusIsWarningSonvmu(short statusWord);

	private static native boolean ApduStatusIsWarningSonvmuTriggeringByTheCard(short statusWord);

	private static native boolean ApduStatusIsWarningSonvmc(short statusWord);

	private static native boolean ApduStatusIsWarningSonvmcCounter(short statusWord);

	private static native boolean ApduStatusIsErrorSonvmu(short statusWord);

	private static native boolean ApduStatusIsErrorSonvmuTriggeringByTheCard(short statusWord);

	private static native boolean ApduStatusIsErrorSonvmc(short statusWord);

	private static native boolean ApduStatusIsErrorSecurity(short statusWord);

	private static native boolean ApduStatusIsErrorProprietary67XX(short statusWord);

	private static native boolean ApduStatusIsErrorFicns(short statusWord);

	private static native boolean ApduStatusIsErrorCna(short statusWord);

	private static native boolean ApduStatusIsErrorWP1P2(short statusWord);

	private static native boolean ApduStatusIsErrorProprietary6BXX(short statusWord);

	private static native boolean ApduStatusIsErrorWrongLe(short statusWord);

	private static native boolean ApduStatusIsErrorProprietary6DXX(short statusWord);

	private static native boolean ApduStatusIsErrorProprietary6EXX(short statusWord);

	private static native boolean ApduStatusIsErrorProprietary6FXX(short statusWord);

	/**
	 * Takes a format string handle and writes a newly created string handle into rhValue. toString
	 * frees that handle after copying it.
	 */
	private static native int ApduStatusToStringN(short statusWord, HNString format, HNStringByReference rhValue);

	/**
	 * Fetches the native type object for status words and wraps it as an NType. The result code
	 * goes through NResult.check before rhValue is read.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduStatusTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Setting hValue to null straight after the wrap means the finally block passes unref
			// a null on success. The real handle reaches unref only if fromHandle threw.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Packs SW1 into the high byte and SW2 into the low byte. Each byte must be 0..255 or
	 * IllegalArgumentException is thrown, which keeps the result in 0..65535. For example, sw1 =
	 * 0x6A and sw2 = 0x82 give 0x6A00 | 0x82 = 0x6A82 (27266), which is
	 * ERROR_WP1P2_FILE_OR_APPLICATION_NOT_FOUND.
	 */
	public static int getValue(int sw1, int sw2) {
		if (sw1 < 0 || sw1 > 0xFF)
			throw new IllegalArgumentException("sw1 must be in range [0..255]");

		if (sw2 < 0 || sw2 > 0xFF)
			throw new IllegalArgumentException("sw2 must be in range [0..255]");

		int result = sw1;
		// The shift has to come before the OR. SW2 lands cleanly in bits 0-7 only because SW1 has
		// already moved to bits 8-15; OR-ing first would merge the two bytes.
		result <<= 8;
		result |= sw2;
		return result;
	}

	/**
	 * Out-of-range input gives false here instead of an exception. This makes it usable on
	 * arbitrary ints, whereas every other query throws IllegalArgumentException for the same
	 * input.
	 */
	public static boolean isValid(int statusWord) {
		// The range check has to precede the short cast. (short) 0x19000 is 0x9000, so without the
		// check an out-of-range int would be judged as a different, in-range word.
		if (statusWord < 0 || statusWord > 0xFFFF)
			return false;

		return ApduStatusIsValid((short) statusWord);
	}

	/**
	 * Same pattern as every query down to isErrorProprietary6FXX: reject anything outside
	 * 0..65535, narrow to short, return the native boolean.
	 */
	public static boolean isInterindustry(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsInterindustry((short) statusWord);
	}

	public static boolean isProprietary(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsProprietary((short) statusWord);
	}

	public static boolean isProcessComplete(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsProcessComplete((short) statusWord);
	}

	public static boolean isProcessAborted(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsProcessAborted((short) statusWord);
	}

	public static boolean isNormalProcessing(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsNormalProcessing((short) statusWord);
	}

	public static boolean isWarningProcessing(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsWarningProcessing((short) statusWord);
	}

	public static boolean isExecutionError(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsExecutionError((short) statusWord);
	}

	public static boolean isCheckingError(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsCheckingError((short) statusWord);
	}

	public static boolean isStateOfNonVolatileMemoryChanged(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsStateOfNonVolatileMemoryChanged((short) statusWord);
	}

	public static boolean isStateOfNonVolatileMemoryUnchanged(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsStateOfNonVolatileMemoryUnchanged((short) statusWord);
	}

	/**
	 * Returns the native int for the word as it is. This method does not call isDataStillAvailable
	 * first, so the result is given even for words outside that group.
	 */
	public static int getDataStillAvailableValue(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusGetDataStillAvailableValue((short) statusWord);
	}

	/**
	 * Like the other getters, it range-checks and then forwards. Any test that the word belongs to
	 * the matching group is left to the caller's choice of is... query.
	 */
	public static int getWarningSONVMUTriggeringByTheCardValue(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusGetWarningSonvmuTriggeringByTheCardValue((short) statusWord);
	}

	public static int getWarningSONVMCCounterValue(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusGetWarningSonvmcCounterValue((short) statusWord);
	}

	public static int getErrorSONVMUTriggeringByTheCardValue(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusGetErrorSonvmuTriggeringByTheCardValue((short) statusWord);
	}

	public static int getErrorWrongLeValue(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusGetErrorWrongLeValue((short) statusWord);
	}

	/**
	 * The decision comes wholly from the native function; Java only checks the range and narrows
	 * the value.
	 */
	public static boolean isProprietary9XXX(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsProprietary9XXX((short) statusWord);
	}

	public static boolean isDataStillAvailable(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsDataStillAvailable((short) statusWord);
	}

	public static boolean isWarningSONVMU(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsWarningSonvmu((short) statusWord);
	}

	public static boolean isWarningSONVMUTriggeringByTheCard(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsWarningSonvmuTriggeringByTheCard((short) statusWord);
	}

	public static boolean isWarningSONVMC(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsWarningSonvmc((short) statusWord);
	}

	public static boolean isWarningSONVMCCounter(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsWarningSonvmcCounter((short) statusWord);
	}

	public static boolean isErrorSONVMU(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorSonvmu((short) statusWord);
	}

	public static boolean isErrorSONVMUTriggeringByTheCard(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorSonvmuTriggeringByTheCard((short) statusWord);
	}

	public static boolean isErrorSONVMC(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorSonvmc((short) statusWord);
	}

	public static boolean isErrorSecurity(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorSecurity((short) statusWord);
	}

	public static boolean isErrorProprietary67XX(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorProprietary67XX((short) statusWord);
	}

	public static boolean isErrorFICNS(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorFicns((short) statusWord);
	}

	public static boolean isErrorCNA(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorCna((short) statusWord);
	}

	public static boolean isErrorWP1P2(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorWP1P2((short) statusWord);
	}

	public static boolean isErrorProprietary6BXX(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorProprietary6BXX((short) statusWord);
	}

	/**
	 * getErrorWrongLeValue does not call this test. A caller who wants that value only for words
	 * of this group has to test here first.
	 */
	public static boolean isErrorWrongLe(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorWrongLe((short) statusWord);
	}

	public static boolean isErrorProprietary6DXX(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorProprietary6DXX((short) statusWord);
	}

	public static boolean isErrorProprietary6EXX(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorProprietary6EXX((short) statusWord);
	}

	public static boolean isErrorProprietary6FXX(int statusWord) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		return ApduStatusIsErrorProprietary6FXX((short) statusWord);
	}

	/**
	 * Delegates with a null format, so the range check, the handle cleanup and the text all come
	 * from the two-argument overload.
	 */
	public String toString(int statusWord) {
		return toString(statusWord, null);
	}

	/**
	 * The range check runs before the NStringWrapper is created, so a rejected word allocates
	 * nothing. Once the wrapper exists, the outer finally disposes of it whether the native call,
	 * the check of its result or the conversion throws.
	 */
	public String toString(int statusWord, String format) {
		if (statusWord < 0 || statusWord > 0xFFFF)
			throw new IllegalArgumentException("value must be in range [0..65535]");

		NStringWrapper nFormat = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(ApduStatusToStringN((short) statusWord, nFormat.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// The Java String is built before the finally frees the native string. The return
				// value is therefore already computed when the handle goes away.
				return NTypes.toString(hValue);
			} finally {
				NTypes.free(hValue);
			}
		} finally {
			nFormat.dispose();
		}
	}

	/**
	 * Named status words, with SW1 in the high byte and SW2 in the low byte, as getValue builds
	 * them. Several names share one value: here NO_QUALIFICATION and PROPRIETARY_9XXX are both
	 * 0x9000. An equality test cannot tell such names apart, and both cannot be case labels in one
	 * switch.
	 */
	public static final int NO_QUALIFICATION = 0x9000;
	public static final int PROPRIETARY_9XXX = 0x9000;

	/**
	 * Each _XX constant holds only a high byte with a zero low byte, such as 0x6100. It equals a
	 * received word only when SW2 is 0.
	 */
	public static final int DATA_STILL_AVAILABLE_XX = 0x6100;

	public static final int WARNING_SONVMU_XX = 0x6200;

	/**
	 * Equal to WARNING_SONVMU_XX (0x6200). Every ..._NO_INFORMATION constant below likewise equals
	 * its group's _XX constant.
	 */
	public static final int WARNING_SONVMU_NO_INFORMATION = 0x6200;
	/**
	 * START (0x6202) and END (0x6280) bound a span of words.
	 * PART_OF_RETURNED_DATA_MAY_BE_CORRUPTED at 0x6281 is the first named value past END.
	 */
	public static final int WARNING_SONVMU_TRIGGERING_BY_THE_CARD_START = 0x6202;
	public static final int WARNING_SONVMU_TRIGGERING_BY_THE_CARD_END = 0x6280;
	public static final int WARNING_SONVMU_PART_OF_RETURNED_DATA_MAY_BE_CORRUPTED = 0x6281;
	public static final int WARNING_SONVMU_END_OF_FILE_OR_RECORD_BEFORE_READING_NE_BYTES = 0x6282;
	public static final int WARNING_SONVMU_SELECTED_FILE_DEACTIVATED = 0x6283;
	public static final int WARNING_SONVMU_FILE_CONTROL_INFORMATION_INCORRECTY_FORMATTED = 0x6284;
	public static final int WARNING_SONVMU_SELECTED_FILE_IN_TERMINATION_STATE = 0x6285;
	public static final int WARNING_SONVMU_NO_INPUT_DATA_AVAILABLE_FROM_A_SENSOR_ON_THE_CARD = 0x6286;

	public static final int WARNING_SONVMC_XX = 0x6300;

	public static final int WARNING_SONVMC_NO_INFORMATION = 0x6300;
	public static final int WARNING_SONVMC_FILE_FILLED_UP_BY_THE_LAST_WRITE = 0x6381;

	/**
	 * Only the lowest hex digit is zero here (0x63C0), whereas the _XX constants clear the whole
	 * low byte.
	 */
	public static final int WARNING_SONVMC_COUNTER_X = 0x63C0;

	public static final int ERROR_SONVMU_XX = 0x6400;

	/**
	 * Shares 0x6400 with ERROR_SONVMU_XX even though its name is not NO_INFORMATION.
	 */
	public static final int ERROR_SONVMU_EXECUTION_ERROR = 0x6400;
	public static final int ERROR_SONVMU_IMMEDIATE_RESPONSE_REQUIRED_BY_THE_CARD = 0x6401;
	/**
	 * The same START/END pattern as the warning group, moved to SW1 0x64: 0x6402 up to 0x6480.
	 */
	public static final int ERROR_SONVMU_TRIGGERING_BY_THE_CARD_START = 0x6402;
	public static final int ERROR_SONVMU_TRIGGERING_BY_THE_CARD_END = 0x6480;

	public static final int ERROR_SONVMC_XX = 0x6500;

	public static final int ERROR_SONVMC_NO_INFORMATION = 0x6500;
	public static final int ERROR_SONVMC_MEMORY_FAILURE = 0x6581;

	public static final int ERROR_SECURITY_XX = 0x6600;

	/**
	 * ERROR_WRONG_LENGTH and ERROR_PROPRIETARY_67XX are both 0x6700. The same doubling recurs at
	 * 0x6B00, 0x6D00, 0x6E00 and 0x6F00.
	 */
	public static final int ERROR_WRONG_LENGTH = 0x6700;
	public static final int ERROR_PROPRIETARY_67XX = 0x6700;

	public static final int ERROR_FICNS_XX = 0x6800;

	/**
	 * From here on, named words in each error group start at low byte 0x81, except in the WP1P2
	 * group, which starts at 0x80.
	 */
	public static final int ERROR_FICNS_NO_INFORMATION = 0x6800;
	public static final int ERROR_FICNS_LOGICAL_CHANNEL_NOT_SUPPORTED = 0x6881;
	public static final int ERROR_FICNS_SECURE_MESSAGING_NOT_SUPPORTED = 0x6882;
	public static final int ERROR_FICNS_LAST_COMMAND_OF_THE_CHAIN_EXPECTED = 0x6883;
	public static final int ERROR_FICNS_COMMAND_CHAINING_NOT_SUPPORTED = 0x6884;

	public static final int ERROR_CNA_XX = 0x6900;

	public static final int ERROR_CNA_NO_INFORMATION = 0x6900;
	public static final int ERROR_CNA_COMMAND_INCOMPATIBLE_WITH_FILE_STRUCTURE = 0x6981;
	public static final int ERROR_CNA_SECURITY_STATUS_NOT_SATISFIED = 0x6982;
	public static final int ERROR_CNA_AUTHENTICATION_METHOD_BLOCKED = 0x6983;
	public static final int ERROR_CNA_REFERENCE_DATA_NOT_USABLE = 0x6984;
	public static final int ERROR_CNA_CONDITIONS_OF_USE_NOT_SATISFIED = 0x6985;
	public static final int ERROR_CNA_COMMAND_NOT_ALLOWED = 0x6986;
	public static final int ERROR_CNA_EXPECTED_SECURE_MESSAGING_DATA_OBJECTS_MISSING = 0x6987;
	public static final int ERROR_CNA_INCORRECT_SECURE_MESSAGING_DATA_OBJECTS = 0x6988;

	public static final int ERROR_WP1P2_XX = 0x6A00;

	public static final int ERROR_WP1P2_NO_INFORMATION = 0x6A00;
	/**
	 * Named words in this group run without gaps from 0x6A80 to 0x6A8A; the last of them is
	 * declared as a short below.
	 */
	public static final int ERROR_WP1P2_INCORRECT_PARAMETERS_IN_THE_COMMAND_DATA_FIELD = 0x6A80;
	public static final int ERROR_WP1P2_FUNCTION_NOT_SUPPORTED = 0x6A81;
	public static final int ERROR_WP1P2_FILE_OR_APPLICATION_NOT_FOUND = 0x6A82;
	public static final int ERROR_WP1P2_RECORD_NOT_FOUND = 0x6A83;
	public static final int ERROR_WP1P2_NOT_ENOUGH_MEMORY_SPACE_IN_THE_FILE = 0x6A84;
	public static final int ERROR_WP1P2_NC_INCONSISTENT_WITH_TLV_STRUCTURE = 0x6A85;
	public static final int ERROR_WP1P2_INCORRECT_PARAMETERS_P1P2 = 0x6A86;
	public static final int ERROR_WP1P2_NC_INCONSISTENT_WITH_PARAMETERS_P1P2 = 0x6A87;
	public static final int ERROR_WP1P2_REFERENCED_DATA_OR_REFERENCE_DATA_NOT_FOUND = 0x6A88;
	public static final int ERROR_WP1P2_FILE_ALREADY_EXISTS = 0x6A89;
	/**
	 * This constant alone is declared as a short. 0x6A8A (27,274) fits in a short, so it keeps its
	 * value and compares equal to the int status word from getValue.
	 */
	public static final short ERROR_WP1P2_DF_NAME_ALREADY_EXISTS = (short) 0x6A8A;

	/**
	 * Shares 0x6B00 with ERROR_PROPRIETARY_6BXX, so isErrorProprietary6BXX is the query whose name
	 * matches this value.
	 */
	public static final int ERROR_WP1P2_NO_QUALIFICATION = 0x6B00;
	public static final int ERROR_PROPRIETARY_6BXX = 0x6B00;

	/**
	 * The group that isErrorWrongLe and getErrorWrongLeValue are named after; only its high byte,
	 * 0x6C, is fixed here.
	 */
	public static final int ERROR_WRONG_LE_XX = 0x6C00;

	public static final int ERROR_INSTRUCTION_NOT_SUPPORTED_OR_INVALID = 0x6D00;
	public static final int ERROR_PROPRIETARY_6DXX = 0x6D00;

	public static final int ERROR_CLASS_NOT_SUPPORTED = 0x6E00;
	public static final int ERROR_PROPRIETARY_6EXX = 0x6E00;

	/**
	 * 0x6F00 is the highest value among the 0x6x constants. Apart from the 0x9000 pair, every
	 * named value here lies between 0x6100 and 0x6F00.
	 */
	public static final int ERROR_NO_PRECISE_DIAGNOSIS = 0x6F00;
	public static final int ERROR_PROPRIETARY_6FXX = 0x6F00;
}
