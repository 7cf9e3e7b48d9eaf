/*
 * Stand-in for the maker's native NMedia runtime: SIMPLE-TLV data objects of ISO/IEC 7816-4 (a
 * one-byte tag '01' to 'FE'; a one-byte length, or 'FF' and two bytes for 255 and more) and the
 * types of the smart-card enums and holders.
 */
#include "NCore.h"

#include <stdlib.h>
#include <string.h>

typedef struct {
	NObject header;
	uint8_t tag;
	NBool useThreeByteLengthAlways;
	uint8_t *value;
	size_t length;
} SimpleTlv;

static void SimpleTlvDispose(HNObject hObject)
{
	free(((SimpleTlv *)hObject)->value);
}

N_DEFINE_TYPE(SimpleTlvNType, SimpleTlvTypeOf, "SimpleTLV", &NObjectNType, SimpleTlvDispose)
N_DEFINE_TYPE(SimpleTagNType, SimpleTagTypeOf, "SimpleTag", &NObjectNType, NULL)
N_DEFINE_TYPE(NSmartCardsCommandsNType, NSmartCardsCommandsTypeOf, "NSmartCardsCommands", &NObjectNType, NULL)
N_DEFINE_TYPE(NSmartCardsDataElementsNType, NSmartCardsDataElementsTypeOf, "NSmartCardsDataElements", &NObjectNType, NULL)
N_DEFINE_TYPE(NSmartCardsBiometryNType, NSmartCardsBiometryTypeOf, "NSmartCardsBiometry", &NObjectNType, NULL)
N_DEFINE_TYPE(SCardBiometricTypeNType, SCardBiometricTypeTypeOf, "SCardBiometricType", &NObjectNType, NULL)
N_DEFINE_TYPE(SCardBiometricSubtypeNType, SCardBiometricSubtypeTypeOf, "SCardBiometricSubtype", &NObjectNType, NULL)
N_DEFINE_TYPE(SCardChallengeQualifierNType, SCardChallengeQualifierTypeOf, "SCardChallengeQualifier", &NObjectNType, NULL)

#define MAX_LENGTH 0xFFFF

NBool SimpleTagIsValid(int8_t value)
{
	return (uint8_t)value != 0x00 && (uint8_t)value != 0xFF;
}

NResult SimpleTagToStringN(int8_t value, HNString hFormat, HNString *rhValue)
{
	NBool hex, lower;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%02x" : "%02X", (uint8_t)value);
	return NStringFormat(rhValue, "%02X%s", (uint8_t)value, SimpleTagIsValid(value) ? "" : " (invalid)");
}

NResult SimpleTlvCreateEx(int8_t tag, int flags, HNObject *rhValue)
{
	SimpleTlv *tlv;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (!SimpleTagIsValid(tag)) return N_E_ARGUMENT;
	tlv = NObjectCreate(&SimpleTlvNType, sizeof(SimpleTlv));
	if (!tlv) return N_E_OUT_OF_MEMORY;
	tlv->tag = (uint8_t)tag;
	*rhValue = &tlv->header;
	return N_OK;
}

static NResult SetValue(SimpleTlv *tlv, const uint8_t *value, size_t length)
{
	uint8_t *copy = NULL;
	if (length > MAX_LENGTH) return N_E_ARGUMENT;
	if (length) {
		copy = malloc(length);
		if (!copy) return N_E_OUT_OF_MEMORY;
		memcpy(copy, value, length);
	}
	free(tlv->value);
	tlv->value = copy;
	tlv->length = length;
	return N_OK;
}

static NResult Parse(const uint8_t *data, size_t size, int flags, size_t *pSize, HNObject *phValue)
{
	size_t lengthSize = 1, length;
	NResult result;
	if (size < 2) return N_E_BAD_FORMAT;
	length = data[1];
	if (length == 0xFF) {
		if (size < 4) return N_E_BAD_FORMAT;
		lengthSize = 3;
		length = (size_t)data[2] << 8 | data[3];
	}
	if (length > size - 1 - lengthSize) return N_E_BAD_FORMAT;
	result = SimpleTlvCreateEx((int8_t)data[0], flags, phValue);
	if (result == N_E_ARGUMENT) return N_E_BAD_FORMAT;
	if (result < 0) return result;
	/* A three-byte length for a value under 255 is kept as it was read. */
	((SimpleTlv *)*phValue)->useThreeByteLengthAlways = lengthSize == 3 && length < 0xFF;
	result = SetValue((SimpleTlv *)*phValue, data + 1 + lengthSize, length);
	if (result < 0) {
		NObjectUnref(*phValue);
		return result;
	}
	*pSize = 1 + lengthSize + length;
	return N_OK;
}

NResult SimpleTlvCreateFromMemoryEx(const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject *rhValue)
{
	if (!rSize || !rhValue || (!buffer && size)) return N_E_ARGUMENT_NULL;
	return Parse(buffer, size, flags, rSize, rhValue);
}

NResult SimpleTlvCreateFromMemoryN(HNObject hBuffer, int flags, size_t *rSize, HNObject *rhValue)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : SimpleTlvCreateFromMemoryEx(data, size, flags, rSize, rhValue);
}

NResult SimpleTlvLoadManyFromMemoryEx(const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject **rarhSimpleTlvs, int *rCount)
{
	return NParseMany(Parse, buffer, size, flags, rSize, rarhSimpleTlvs, rCount);
}

NResult SimpleTlvLoadManyFromMemoryN(HNObject hBuffer, int flags, size_t *rSize, HNObject **rarhSimpleTlvs, int *rCount)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : SimpleTlvLoadManyFromMemoryEx(data, size, flags, rSize, rarhSimpleTlvs, rCount);
}

static NResult Check(HNObject handle, void *rValue)
{
	if (!handle || !rValue) return N_E_ARGUMENT_NULL;
	return NObjectIsA(handle, &SimpleTlvNType) ? N_OK : N_E_ARGUMENT;
}

NResult SimpleTlvGetTag(HNObject handle, int8_t *rTag)
{
	NResult result = Check(handle, rTag);
	if (result >= 0) *rTag = (int8_t)((SimpleTlv *)handle)->tag;
	return result;
}

NResult SimpleTlvGetLength(HNObject handle, size_t *rLength)
{
	NResult result = Check(handle, rLength);
	if (result >= 0) *rLength = ((SimpleTlv *)handle)->length;
	return result;
}

NResult SimpleTlvGetUseThreeByteLengthAlways(HNObject handle, NBool *rValue)
{
	NResult result = Check(handle, rValue);
	if (result >= 0) *rValue = ((SimpleTlv *)handle)->useThreeByteLengthAlways;
	return result;
}

NResult SimpleTlvSetUseThreeByteLengthAlways(HNObject handle, NBoolArg value)
{
	NResult result = Check(handle, &value);
	if (result >= 0) ((SimpleTlv *)handle)->useThreeByteLengthAlways = value != 0;
	return result;
}

NResult SimpleTlvGetValueN(HNObject handle, HNObject *rhValue)
{
	NResult result = Check(handle, rhValue);
	if (result < 0) return result;
	return NBufferCreateCopy(((SimpleTlv *)handle)->value, ((SimpleTlv *)handle)->length, rhValue);
}

NResult SimpleTlvSetValueN(HNObject handle, HNObject hValue)
{
	uint8_t *data;
	size_t size;
	NResult result = Check(handle, &data);
	if (result >= 0) result = NBufferGet(hValue, &data, &size);
	return result < 0 ? result : SetValue((SimpleTlv *)handle, data, size);
}
