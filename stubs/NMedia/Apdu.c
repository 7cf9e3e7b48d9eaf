/*
 * Stand-in for the maker's native NMedia runtime: APDU status words, class bytes and instruction
 * bytes by the rules of ISO/IEC 7816-4.
 */
#include "NCore.h"

#include <stdint.h>
#include <string.h>

N_DEFINE_TYPE(ApduStatusNType, ApduStatusTypeOf, "APDUStatus", &NObjectNType, NULL)
N_DEFINE_TYPE(ApduClassNType, ApduClassTypeOf, "APDUClass", &NObjectNType, NULL)
N_DEFINE_TYPE(ApduClassSecureMessagingNType, ApduClassSecureMessagingTypeOf, "APDUClassSecureMessaging", &NObjectNType, NULL)
N_DEFINE_TYPE(ApduInstructionNType, ApduInstructionTypeOf, "APDUInstruction", &NObjectNType, NULL)

/* ===== Status words: SW1 in the high byte, SW2 in the low byte ===== */

#define SW1(sw) (((uint16_t)(sw) >> 8) & 0xFF)
#define SW2(sw) ((uint16_t)(sw) & 0xFF)
#define IS_SW(name, cond) NBool ApduStatus##name(int16_t statusWord) { int sw1 = SW1(statusWord), sw2 = SW2(statusWord); (void)sw1; (void)sw2; return (cond) ? 1 : 0; }

/* '6X' (X not 0) and '9X' are status bytes; '60' is a procedure byte. */
IS_SW(IsValid, (sw1 & 0xF0) == 0x90 || ((sw1 & 0xF0) == 0x60 && sw1 != 0x60))
IS_SW(IsProprietary9XXX, (sw1 & 0xF0) == 0x90 && (uint16_t)statusWord != 0x9000)
IS_SW(IsErrorProprietary67XX, sw1 == 0x67 && sw2 != 0)
IS_SW(IsErrorProprietary6BXX, sw1 == 0x6B && sw2 != 0)
IS_SW(IsErrorProprietary6DXX, sw1 == 0x6D && sw2 != 0)
IS_SW(IsErrorProprietary6EXX, sw1 == 0x6E && sw2 != 0)
IS_SW(IsErrorProprietary6FXX, sw1 == 0x6F && sw2 != 0)
IS_SW(IsProprietary, ApduStatusIsProprietary9XXX(statusWord) || ApduStatusIsErrorProprietary67XX(statusWord)
	|| ApduStatusIsErrorProprietary6BXX(statusWord) || ApduStatusIsErrorProprietary6DXX(statusWord)
	|| ApduStatusIsErrorProprietary6EXX(statusWord) || ApduStatusIsErrorProprietary6FXX(statusWord))
IS_SW(IsInterindustry, ApduStatusIsValid(statusWord) && !ApduStatusIsProprietary(statusWord))
IS_SW(IsNormalProcessing, (uint16_t)statusWord == 0x9000 || sw1 == 0x61)
IS_SW(IsWarningProcessing, sw1 == 0x62 || sw1 == 0x63)
IS_SW(IsProcessComplete, ApduStatusIsNormalProcessing(statusWord) || ApduStatusIsWarningProcessing(statusWord))
IS_SW(IsExecutionError, sw1 >= 0x64 && sw1 <= 0x66)
IS_SW(IsCheckingError, sw1 >= 0x67 && sw1 <= 0x6F)
IS_SW(IsProcessAborted, ApduStatusIsExecutionError(statusWord) || ApduStatusIsCheckingError(statusWord))
IS_SW(IsStateOfNonVolatileMemoryChanged, sw1 == 0x63 || sw1 == 0x65)
IS_SW(IsStateOfNonVolatileMemoryUnchanged, sw1 == 0x62 || sw1 == 0x64)
IS_SW(IsDataStillAvailable, sw1 == 0x61)
IS_SW(IsWarningSonvmu, sw1 == 0x62)
IS_SW(IsWarningSonvmuTriggeringByTheCard, sw1 == 0x62 && sw2 >= 0x02 && sw2 <= 0x80)
IS_SW(IsWarningSonvmc, sw1 == 0x63)
IS_SW(IsWarningSonvmcCounter, sw1 == 0x63 && (sw2 & 0xF0) == 0xC0)
IS_SW(IsErrorSonvmu, sw1 == 0x64)
IS_SW(IsErrorSonvmuTriggeringByTheCard, sw1 == 0x64 && sw2 >= 0x02 && sw2 <= 0x80)
IS_SW(IsErrorSonvmc, sw1 == 0x65)
IS_SW(IsErrorSecurity, sw1 == 0x66)
IS_SW(IsErrorFicns, sw1 == 0x68)
IS_SW(IsErrorCna, sw1 == 0x69)
IS_SW(IsErrorWP1P2, sw1 == 0x6A)
IS_SW(IsErrorWrongLe, sw1 == 0x6C)

/* The embedded values are all in SW2 (the counter in its low nibble). */
int ApduStatusGetDataStillAvailableValue(int16_t statusWord) { return SW2(statusWord); }
int ApduStatusGetWarningSonvmuTriggeringByTheCardValue(int16_t statusWord) { return SW2(statusWord); }
int ApduStatusGetWarningSonvmcCounterValue(int16_t statusWord) { return SW2(statusWord) & 0x0F; }
int ApduStatusGetErrorSonvmuTriggeringByTheCardValue(int16_t statusWord) { return SW2(statusWord); }
int ApduStatusGetErrorWrongLeValue(int16_t statusWord) { return SW2(statusWord); }

static const struct { uint16_t sw; const char *text; } statusTexts[] = {
	{ 0x9000, "No further qualification" },
	{ 0x6200, "Warning, state of non-volatile memory unchanged: no information given" },
	{ 0x6281, "Part of returned data may be corrupted" },
	{ 0x6282, "End of file or record reached before reading Ne bytes" },
	{ 0x6283, "Selected file deactivated" },
	{ 0x6284, "File control information not formatted correctly" },
	{ 0x6285, "Selected file in termination state" },
	{ 0x6286, "No input data available from a sensor on the card" },
	{ 0x6300, "Warning, state of non-volatile memory changed: no information given" },
	{ 0x6381, "File filled up by the last write" },
	{ 0x6400, "Execution error, state of non-volatile memory unchanged" },
	{ 0x6401, "Immediate response required by the card" },
	{ 0x6500, "Execution error, state of non-volatile memory changed: no information given" },
	{ 0x6581, "Memory failure" },
	{ 0x6700, "Wrong length" },
	{ 0x6800, "Functions in CLA not supported: no information given" },
	{ 0x6881, "Logical channel not supported" },
	{ 0x6882, "Secure messaging not supported" },
	{ 0x6883, "Last command of the chain expected" },
	{ 0x6884, "Command chaining not supported" },
	{ 0x6900, "Command not allowed: no information given" },
	{ 0x6981, "Command incompatible with file structure" },
	{ 0x6982, "Security status not satisfied" },
	{ 0x6983, "Authentication method blocked" },
	{ 0x6984, "Reference data not usable" },
	{ 0x6985, "Conditions of use not satisfied" },
	{ 0x6986, "Command not allowed (no current EF)" },
	{ 0x6987, "Expected secure messaging data objects missing" },
	{ 0x6988, "Incorrect secure messaging data objects" },
	{ 0x6A00, "Wrong parameters P1-P2: no information given" },
	{ 0x6A80, "Incorrect parameters in the command data field" },
	{ 0x6A81, "Function not supported" },
	{ 0x6A82, "File or application not found" },
	{ 0x6A83, "Record not found" },
	{ 0x6A84, "Not enough memory space in the file" },
	{ 0x6A85, "Nc inconsistent with TLV structure" },
	{ 0x6A86, "Incorrect parameters P1-P2" },
	{ 0x6A87, "Nc inconsistent with parameters P1-P2" },
	{ 0x6A88, "Referenced data or reference data not found" },
	{ 0x6A89, "File already exists" },
	{ 0x6A8A, "DF name already exists" },
	{ 0x6B00, "Wrong parameters P1-P2" },
	{ 0x6D00, "Instruction code not supported or invalid" },
	{ 0x6E00, "Class not supported" },
	{ 0x6F00, "No precise diagnosis" },
};

NResult ApduStatusToStringN(int16_t statusWord, HNString hFormat, HNString *rhValue)
{
	uint16_t sw = (uint16_t)statusWord;
	int sw1 = SW1(sw), sw2 = SW2(sw);
	NBool hex, lower;
	size_t i;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%04x" : "%04X", sw);
	for (i = 0; i < sizeof(statusTexts) / sizeof(statusTexts[0]); i++)
		if (statusTexts[i].sw == sw) return NStringFormat(rhValue, "%04X: %s", sw, statusTexts[i].text);
	if (!ApduStatusIsValid(statusWord)) return NStringFormat(rhValue, "%04X: Invalid status word", sw);
	if (ApduStatusIsProprietary(statusWord)) return NStringFormat(rhValue, "%04X: Proprietary", sw);
	switch (sw1) {
	case 0x61: return NStringFormat(rhValue, "%04X: %d data bytes still available", sw, sw2);
	case 0x62: if (sw2 >= 0x02 && sw2 <= 0x80) return NStringFormat(rhValue, "%04X: Warning triggered by the card (%d)", sw, sw2); break;
	case 0x63: if ((sw2 & 0xF0) == 0xC0) return NStringFormat(rhValue, "%04X: Counter %d", sw, sw2 & 0x0F); break;
	case 0x64: if (sw2 >= 0x02 && sw2 <= 0x80) return NStringFormat(rhValue, "%04X: Error triggered by the card (%d)", sw, sw2); break;
	case 0x66: return NStringFormat(rhValue, "%04X: Security-related issue", sw);
	case 0x6C: return NStringFormat(rhValue, "%04X: Wrong Le field, %d available data bytes", sw, sw2);
	}
	return NStringFormat(rhValue, "%04X: %s", sw, ApduStatusIsProcessComplete(statusWord) ? "Warning" : "Error");
}

/* ===== Class byte ===== */

/* '000x xxxx' first interindustry, '001x xxxx' reserved, '01xx xxxx' further interindustry,
 * '1xxx xxxx' proprietary; 'FF' is invalid. */
#define CLA(v) ((uint8_t)(v))
NBool ApduClassIsValid(int8_t value) { return CLA(value) != 0xFF; }
NBool ApduClassIsInterindustry(int8_t value) { return CLA(value) < 0x80; }
NBool ApduClassIsProprietary(int8_t value) { return CLA(value) >= 0x80 && CLA(value) != 0xFF; }
NBool ApduClassIsInterindustryFirst(int8_t value) { return CLA(value) < 0x20; }
NBool ApduClassIsInterindustryReserved(int8_t value) { return CLA(value) >= 0x20 && CLA(value) < 0x40; }
NBool ApduClassIsInterindustryFurther(int8_t value) { return CLA(value) >= 0x40 && CLA(value) < 0x80; }

/* Bit 5 ('10') set means the command is not the last of a chain. */
NBool ApduClassIsLastOrTheOnly(int8_t value)
{
	return (ApduClassIsInterindustryFirst(value) || ApduClassIsInterindustryFurther(value)) && !(CLA(value) & 0x10);
}

/* APDUClassSecureMessaging: 0 none, 1 proprietary, 2 header not processed, 3 header authenticated. */
int ApduClassGetSecureMessaging(int8_t value)
{
	if (ApduClassIsInterindustryFirst(value)) return (CLA(value) >> 2) & 3;
	if (ApduClassIsInterindustryFurther(value)) return CLA(value) & 0x20 ? 2 : 0;
	return 0;
}

/* Channels 0 to 3 in the first interindustry coding, 4 to 19 in the further one. */
int ApduClassGetChannelNumber(int8_t value)
{
	if (ApduClassIsInterindustryFirst(value)) return CLA(value) & 3;
	if (ApduClassIsInterindustryFurther(value)) return 4 + (CLA(value) & 0x0F);
	return 0;
}

NResult ApduClassCreate(NBoolArg isLastOrTheOnly, int secureMessaging, int channelNumber, int8_t *rValue)
{
	int chaining = isLastOrTheOnly ? 0 : 0x10;
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (secureMessaging < 0 || secureMessaging > 3 || channelNumber < 0 || channelNumber > 19) return N_E_ARGUMENT_OUT_OF_RANGE;
	if (channelNumber < 4) {
		*rValue = (int8_t)(chaining | secureMessaging << 2 | channelNumber);
		return N_OK;
	}
	/* The further coding has only 'no secure messaging' and 'header not processed'. */
	if (secureMessaging == 1 || secureMessaging == 3) return N_E_ARGUMENT;
	*rValue = (int8_t)(0x40 | (secureMessaging ? 0x20 : 0) | chaining | (channelNumber - 4));
	return N_OK;
}

NResult ApduClassToStringN(int8_t value, HNString hFormat, HNString *rhValue)
{
	static const char *const secureMessaging[] = { "no secure messaging", "proprietary secure messaging",
		"secure messaging, header not processed", "secure messaging, header authenticated" };
	NBool hex, lower;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%02x" : "%02X", CLA(value));
	if (!ApduClassIsValid(value)) return NStringFormat(rhValue, "%02X: Invalid", CLA(value));
	if (ApduClassIsProprietary(value)) return NStringFormat(rhValue, "%02X: Proprietary", CLA(value));
	if (ApduClassIsInterindustryReserved(value)) return NStringFormat(rhValue, "%02X: Interindustry, reserved", CLA(value));
	return NStringFormat(rhValue, "%02X: Interindustry, %s, %s, channel %d", CLA(value),
		ApduClassIsLastOrTheOnly(value) ? "last or only command" : "command chaining",
		secureMessaging[ApduClassGetSecureMessaging(value)], ApduClassGetChannelNumber(value));
}

/* ===== Instruction byte ===== */

/* INS '6X' and '9X' are invalid; an odd INS has BER-TLV-coded data. */
NBool ApduInstructionIsValid(int8_t value)
{
	int high = CLA(value) >> 4;
	return high != 0x6 && high != 0x9;
}

NBool ApduInstructionIsDataBerTlvEncoded(int8_t value)
{
	return ApduInstructionIsValid(value) && (CLA(value) & 1);
}

static const struct { uint8_t ins; const char *name; } instructionNames[] = {
	{ 0x04, "DEACTIVATE FILE" }, { 0x0C, "ERASE RECORD" }, { 0x0E, "ERASE BINARY" }, { 0x10, "PERFORM SCQL OPERATION" },
	{ 0x12, "PERFORM TRANSACTION OPERATION" }, { 0x14, "PERFORM USER OPERATION" }, { 0x20, "VERIFY" },
	{ 0x22, "MANAGE SECURITY ENVIRONMENT" }, { 0x24, "CHANGE REFERENCE DATA" }, { 0x26, "DISABLE VERIFICATION REQUIREMENT" },
	{ 0x28, "ENABLE VERIFICATION REQUIREMENT" }, { 0x2A, "PERFORM SECURITY OPERATION" }, { 0x2C, "RESET RETRY COUNTER" },
	{ 0x44, "ACTIVATE FILE" }, { 0x46, "GENERATE ASYMMETRIC KEY PAIR" }, { 0x70, "MANAGE CHANNEL" },
	{ 0x82, "EXTERNAL AUTHENTICATE" }, { 0x84, "GET CHALLENGE" }, { 0x86, "GENERAL AUTHENTICATE" },
	{ 0x88, "INTERNAL AUTHENTICATE" }, { 0xA0, "SEARCH BINARY" }, { 0xA2, "SEARCH RECORD" }, { 0xA4, "SELECT" },
	{ 0xB0, "READ BINARY" }, { 0xB2, "READ RECORD" }, { 0xC0, "GET RESPONSE" }, { 0xC2, "ENVELOPE" },
	{ 0xCA, "GET DATA" }, { 0xD0, "WRITE BINARY" }, { 0xD2, "WRITE RECORD" }, { 0xD6, "UPDATE BINARY" },
	{ 0xDA, "PUT DATA" }, { 0xDC, "UPDATE RECORD" }, { 0xE0, "CREATE FILE" }, { 0xE2, "APPEND RECORD" },
	{ 0xE4, "DELETE FILE" }, { 0xE6, "TERMINATE DF" }, { 0xE8, "TERMINATE EF" }, { 0xFE, "TERMINATE CARD USAGE" },
};

NResult ApduInstructionToStringN(int8_t value, HNString hFormat, HNString *rhValue)
{
	uint8_t ins = CLA(value);
	int berTlv = 0;
	NBool hex, lower;
	size_t i;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%02x" : "%02X", ins);
	if (!ApduInstructionIsValid(value)) return NStringFormat(rhValue, "%02X: Invalid", ins);
	/* These odd INS are the BER-TLV forms of the even ones below them. */
	if (ins && strchr("\x0F\x21\x87\xA1\xB1\xB3\xC3\xCB\xD1\xD7\xDB\xDD", ins)) berTlv = 1;
	for (i = 0; i < sizeof(instructionNames) / sizeof(instructionNames[0]); i++)
		if (instructionNames[i].ins == ins - berTlv)
			return NStringFormat(rhValue, "%02X: %s%s", ins, instructionNames[i].name, berTlv ? " (BER-TLV data)" : "");
	return NStringFormat(rhValue, "%02X: Unknown", ins);
}
