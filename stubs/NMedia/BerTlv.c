/*
 * Stand-in for the maker's native NMedia runtime: BER tags and BER-TLV data objects by the rules
 * of ISO/IEC 8825-1 (definite lengths) as ISO/IEC 7816-4 uses them.
 * A tag value is the tag's bytes read big-endian into an int (0x04, 0x5F1F, 0x9F02, 0xBF0C).
 */
#include "NCore.h"

#include <stdlib.h>
#include <string.h>

#define BER_TLV_FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE 1

typedef struct {
	NObject header;
	int tag;
	int flags;
	int minLengthSize;
} BerTlv;

typedef struct {
	BerTlv base;
	uint8_t *value;
	size_t length;
} PrimitiveBerTlv;

typedef struct {
	BerTlv base;
	HNObject *items;
	int count;
	int capacity;
} ConstructedBerTlv;

static void PrimitiveBerTlvDispose(HNObject hObject);
static void ConstructedBerTlvDispose(HNObject hObject);

N_DEFINE_TYPE(BerTagNType, BerTagTypeOf, "BERTag", &NObjectNType, NULL)
N_DEFINE_TYPE(BerTagClassNType, BerTagClassTypeOf, "BERTagClass", &NObjectNType, NULL)
N_DEFINE_TYPE(BerTagEncodingNType, BerTagEncodingTypeOf, "BERTagEncoding", &NObjectNType, NULL)
N_DEFINE_TYPE(BerTlvNType, BerTlvTypeOf, "BERTLV", &NObjectNType, NULL)
N_DEFINE_TYPE(PrimitiveBerTlvNType, PrimitiveBerTlvTypeOf, "PrimitiveBERTLV", &BerTlvNType, PrimitiveBerTlvDispose)
N_DEFINE_TYPE(ConstructedBerTlvNType, ConstructedBerTlvTypeOf, "ConstructedBERTLV", &BerTlvNType, ConstructedBerTlvDispose)

/* ===== Tags ===== */

static size_t TagByteCount(int value)
{
	uint32_t v = (uint32_t)value;
	size_t n = 1;
	while (n < 4 && (v >> (8 * n))) n++;
	return n;
}

static uint8_t TagByte(int value, size_t n, size_t i)
{
	return (uint8_t)((uint32_t)value >> (8 * (n - 1 - i)));
}

NBool BerTagIsValid(int value, NBoolArg ffIsValidForTheFirstByte)
{
	size_t n = TagByteCount(value), i;
	uint8_t first = TagByte(value, n, 0);
	if (first == 0xFF && !ffIsValidForTheFirstByte) return 0;
	if ((first & 0x1F) != 0x1F) return n == 1;
	if (n == 1 || TagByte(value, n, 1) == 0x80) return 0;
	/* Every subsequent byte but the last has bit 8 set. */
	for (i = 1; i < n; i++)
		if (!(TagByte(value, n, i) & 0x80) != (i == n - 1)) return 0;
	return 1;
}

int BerTagGetClass(int value) { return TagByte(value, TagByteCount(value), 0) >> 6; }
int BerTagGetEncoding(int value) { return (TagByte(value, TagByteCount(value), 0) >> 5) & 1; }
size_t BerTagGetLength(int value) { return TagByteCount(value); }

int BerTagGetNumber(int value)
{
	size_t n = TagByteCount(value), i;
	int number = TagByte(value, n, 0) & 0x1F;
	if (number != 0x1F) return number;
	for (number = 0, i = 1; i < n; i++)
		number = (number << 7) | (TagByte(value, n, i) & 0x7F);
	return number;
}

NResult BerTagCreate(int cls, int encoding, int number, int *rValue)
{
	int value;
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (cls < 0 || cls > 3 || encoding < 0 || encoding > 1 || number < 0 || number >= 1 << 21) return N_E_ARGUMENT_OUT_OF_RANGE;
	value = cls << 6 | encoding << 5;
	if (number < 0x1F) {
		*rValue = value | number;
		return N_OK;
	}
	value |= 0x1F;
	if (number >= 1 << 14) value = value << 8 | 0x80 | (number >> 14);
	if (number >= 1 << 7) value = value << 8 | 0x80 | ((number >> 7) & 0x7F);
	*rValue = value << 8 | (number & 0x7F);
	return N_OK;
}

/* Reads a tag; fails with N_E_BAD_FORMAT on bytes that end too soon or make no valid tag. */
static NResult ReadTag(const uint8_t *data, size_t size, int flags, size_t *pSize, int *pTag)
{
	size_t n = 1;
	int tag;
	if (!size) return N_E_BAD_FORMAT;
	tag = data[0];
	if ((data[0] & 0x1F) == 0x1F) {
		do {
			if (n == size || n == 4) return N_E_BAD_FORMAT;
			tag = tag << 8 | data[n];
		} while (data[n++] & 0x80);
	}
	if (!BerTagIsValid(tag, flags & BER_TLV_FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE)) return N_E_BAD_FORMAT;
	*pSize = n;
	*pTag = tag;
	return N_OK;
}

NResult BerTagReadEx(const uint8_t *buffer, size_t size, size_t *rSize, int *rTag)
{
	if (!rSize || !rTag || (!buffer && size)) return N_E_ARGUMENT_NULL;
	return ReadTag(buffer, size, 0, rSize, rTag);
}

NResult BerTagReadN(HNObject hBuffer, size_t *rSize, int *rTag)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : BerTagReadEx(data, size, rSize, rTag);
}

NResult BerTagWrite(int value, uint8_t *buffer, size_t size, size_t *rSize)
{
	size_t n = TagByteCount(value), i;
	if (!rSize || (!buffer && size)) return N_E_ARGUMENT_NULL;
	if (!BerTagIsValid(value, 1)) return N_E_ARGUMENT;
	if (size < n) return N_E_ARGUMENT;
	for (i = 0; i < n; i++) buffer[i] = TagByte(value, n, i);
	*rSize = n;
	return N_OK;
}

NResult BerTagWriteN(int value, HNObject hBuffer, size_t *rSize)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : BerTagWrite(value, data, size, rSize);
}

NResult BerTagSaveToMemoryN(int value, HNObject *rhValue)
{
	size_t size;
	NResult result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (!BerTagIsValid(value, 1)) return N_E_ARGUMENT;
	result = NBufferCreate(TagByteCount(value), rhValue);
	if (result >= 0) BerTagWrite(value, ((NBuffer *)*rhValue)->data, TagByteCount(value), &size);
	return result;
}

NResult BerTagToStringN(int value, HNString hFormat, HNString *rhValue)
{
	static const char *const classes[] = { "universal", "application", "context-specific", "private" };
	int digits = (int)TagByteCount(value) * 2;
	NBool hex, lower;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%0*x" : "%0*X", digits, (unsigned)value);
	if (!BerTagIsValid(value, 1)) return NStringFormat(rhValue, "%0*X (invalid)", digits, (unsigned)value);
	return NStringFormat(rhValue, "%0*X (%s, %s, %d)", digits, (unsigned)value, classes[BerTagGetClass(value)],
		BerTagGetEncoding(value) ? "constructed" : "primitive", BerTagGetNumber(value));
}

/* ===== BER-TLV objects ===== */

#define BER_TLV(h) ((BerTlv *)(h))
#define IS_CONSTRUCTED_TAG(tag) (BerTagGetEncoding(tag) == 1)

static void PrimitiveBerTlvDispose(HNObject hObject)
{
	free(((PrimitiveBerTlv *)hObject)->value);
}

static void ConstructedBerTlvDispose(HNObject hObject)
{
	ConstructedBerTlv *tlv = (ConstructedBerTlv *)hObject;
	int i;
	for (i = 0; i < tlv->count; i++) {
		tlv->items[i]->owner = NULL;
		NObjectUnref(tlv->items[i]);
	}
	free(tlv->items);
}

static NResult CreateTlv(int tag, int flags, HNObject *rhValue)
{
	BerTlv *tlv;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (!BerTagIsValid(tag, flags & BER_TLV_FLAG_FF_IS_VALID_FOR_THE_TAG_FIRST_BYTE)) return N_E_ARGUMENT;
	tlv = IS_CONSTRUCTED_TAG(tag) ? NObjectCreate(&ConstructedBerTlvNType, sizeof(ConstructedBerTlv))
		: NObjectCreate(&PrimitiveBerTlvNType, sizeof(PrimitiveBerTlv));
	if (!tlv) return N_E_OUT_OF_MEMORY;
	tlv->tag = tag;
	tlv->flags = flags;
	*rhValue = &tlv->header;
	return N_OK;
}

NResult BerTlvCreateEx(int tag, int flags, HNObject *rhValue)
{
	return CreateTlv(tag, flags, rhValue);
}

static size_t LengthFieldSize(size_t length, int minLengthSize)
{
	size_t size = 1, v;
	if (length >= 0x80)
		for (v = length; v; v >>= 8) size++;
	return size < (size_t)minLengthSize ? (size_t)minLengthSize : size;
}

static size_t ValueLength(HNObject hTlv);

static size_t EncodedSize(HNObject hTlv)
{
	size_t length = ValueLength(hTlv);
	return TagByteCount(BER_TLV(hTlv)->tag) + LengthFieldSize(length, BER_TLV(hTlv)->minLengthSize) + length;
}

/* For a constructed object, the encoded size of its children. */
static size_t ValueLength(HNObject hTlv)
{
	ConstructedBerTlv *tlv = (ConstructedBerTlv *)hTlv;
	size_t length = 0;
	int i;
	if (!NObjectIsA(hTlv, &ConstructedBerTlvNType)) return ((PrimitiveBerTlv *)hTlv)->length;
	for (i = 0; i < tlv->count; i++) length += EncodedSize(tlv->items[i]);
	return length;
}

static NResult AddItem(ConstructedBerTlv *tlv, int index, HNObject hValue);

/* Parses one object; *pSize is the bytes it took. */
static NResult Parse(const uint8_t *data, size_t size, int flags, size_t *pSize, HNObject *phValue)
{
	size_t tagSize, lengthSize = 1, length = 0, offset, itemSize, i;
	int tag;
	HNObject hValue, hItem;
	NResult result = ReadTag(data, size, flags, &tagSize, &tag);
	if (result < 0) return result;
	if (tagSize == size) return N_E_BAD_FORMAT;
	if (data[tagSize] < 0x80) {
		length = data[tagSize];
	} else {
		/* '80' (indefinite) and long forms past four length bytes are not read. */
		lengthSize += data[tagSize] & 0x7F;
		if (lengthSize == 1 || lengthSize > 5) return N_E_BAD_FORMAT;
		if (tagSize + lengthSize > size) return N_E_BAD_FORMAT;
		for (i = 1; i < lengthSize; i++) length = length << 8 | data[tagSize + i];
	}
	offset = tagSize + lengthSize;
	if (length > size - offset) return N_E_BAD_FORMAT;
	result = CreateTlv(tag, flags, &hValue);
	if (result < 0) return result;
	BER_TLV(hValue)->minLengthSize = (int)lengthSize;
	if (IS_CONSTRUCTED_TAG(tag)) {
		for (i = 0; i < length && result >= 0; i += itemSize) {
			result = Parse(data + offset + i, length - i, flags, &itemSize, &hItem);
			if (result >= 0) {
				result = AddItem((ConstructedBerTlv *)hValue, -1, hItem);
				NObjectUnref(hItem);
			}
		}
	} else if (length) {
		PrimitiveBerTlv *tlv = (PrimitiveBerTlv *)hValue;
		tlv->value = malloc(length);
		if (!tlv->value) result = N_E_OUT_OF_MEMORY;
		else memcpy(tlv->value, data + offset, length);
		tlv->length = length;
	}
	if (result < 0) {
		NObjectUnref(hValue);
		return result;
	}
	*pSize = offset + length;
	*phValue = hValue;
	return N_OK;
}

NResult BerTlvCreateFromMemoryEx(const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject *rhValue)
{
	if (!rSize || !rhValue || (!buffer && size)) return N_E_ARGUMENT_NULL;
	return Parse(buffer, size, flags, rSize, rhValue);
}

NResult BerTlvCreateFromMemoryN(HNObject hBuffer, int flags, size_t *rSize, HNObject *rhValue)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : BerTlvCreateFromMemoryEx(data, size, flags, rSize, rhValue);
}

NResult BerTlvLoadManyFromMemoryEx(const uint8_t *buffer, size_t size, int flags, size_t *rSize, HNObject **rpArhBerTlvs, int *rCount)
{
	return NParseMany(Parse, buffer, size, flags, rSize, rpArhBerTlvs, rCount);
}

NResult BerTlvLoadManyFromMemoryN(HNObject hBuffer, int flags, size_t *rSize, HNObject **rpArhBerTlvs, int *rCount)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : BerTlvLoadManyFromMemoryEx(data, size, flags, rSize, rpArhBerTlvs, rCount);
}

static NResult CheckTlv(HNObject hTlv, const NType *type)
{
	if (!hTlv) return N_E_ARGUMENT_NULL;
	return NObjectIsA(hTlv, type) ? N_OK : N_E_ARGUMENT;
}

NResult BerTlvGetTag(HNObject hBerTlv, int *rValue)
{
	NResult result = CheckTlv(hBerTlv, &BerTlvNType);
	if (result < 0) return result;
	if (!rValue) return N_E_ARGUMENT_NULL;
	*rValue = BER_TLV(hBerTlv)->tag;
	return N_OK;
}

NResult BerTlvGetLength(HNObject hBerTlv, size_t *rValue)
{
	NResult result = CheckTlv(hBerTlv, &BerTlvNType);
	if (result < 0) return result;
	if (!rValue) return N_E_ARGUMENT_NULL;
	*rValue = ValueLength(hBerTlv);
	return N_OK;
}

NResult BerTlvGetMinLengthSize(HNObject hBerTlv, int *rValue)
{
	NResult result = CheckTlv(hBerTlv, &BerTlvNType);
	if (result < 0) return result;
	if (!rValue) return N_E_ARGUMENT_NULL;
	*rValue = BER_TLV(hBerTlv)->minLengthSize;
	return N_OK;
}

/* The length field takes 1 (short form) to 5 bytes ('84' and four length bytes); 0 is automatic. */
NResult BerTlvSetMinLengthSize(HNObject hBerTlv, int value)
{
	NResult result = CheckTlv(hBerTlv, &BerTlvNType);
	if (result < 0) return result;
	if (value < 0 || value > 5) return N_E_ARGUMENT_OUT_OF_RANGE;
	BER_TLV(hBerTlv)->minLengthSize = value;
	return N_OK;
}

/* ===== Primitive values ===== */

static NResult SetValue(HNObject handle, const uint8_t *value, size_t length)
{
	PrimitiveBerTlv *tlv = (PrimitiveBerTlv *)handle;
	uint8_t *copy = NULL;
	NResult result = CheckTlv(handle, &PrimitiveBerTlvNType);
	if (result < 0) return result;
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

/* Reads a big-endian two's complement value of minLength to maxLength bytes. */
static NResult GetSigned(HNObject handle, size_t minLength, size_t maxLength, int32_t *pValue)
{
	PrimitiveBerTlv *tlv = (PrimitiveBerTlv *)handle;
	size_t i;
	int32_t value;
	NResult result = CheckTlv(handle, &PrimitiveBerTlvNType);
	if (result < 0) return result;
	if (!pValue) return N_E_ARGUMENT_NULL;
	if (tlv->length > maxLength && minLength != maxLength) return N_E_OVERFLOW;
	if (tlv->length < minLength || tlv->length > maxLength) return N_E_INVALID_OPERATION;
	value = (int8_t)tlv->value[0];
	for (i = 1; i < tlv->length; i++) value = (int32_t)((uint32_t)value << 8 | tlv->value[i]);
	*pValue = value;
	return N_OK;
}

static NResult SetSigned(HNObject handle, int32_t value, size_t length)
{
	uint8_t bytes[4];
	size_t i;
	for (i = 0; i < length; i++) bytes[i] = (uint8_t)((uint32_t)value >> (8 * (length - 1 - i)));
	return SetValue(handle, bytes, length);
}

NResult PrimitiveBerTlvGetValueN(HNObject handle, HNObject *rhValue)
{
	NResult result = CheckTlv(handle, &PrimitiveBerTlvNType);
	if (result < 0) return result;
	return NBufferCreateCopy(((PrimitiveBerTlv *)handle)->value, ((PrimitiveBerTlv *)handle)->length, rhValue);
}

NResult PrimitiveBerTlvSetValueN(HNObject handle, HNObject hValue)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hValue, &data, &size);
	return result < 0 ? result : SetValue(handle, data, size);
}

/* A BOOLEAN is one byte: '00' false, anything else true ('FF' when written). */
NResult PrimitiveBerTlvGetValueAsBoolean(HNObject handle, NBool *rValue)
{
	int32_t value;
	NResult result = GetSigned(handle, 1, 1, &value);
	if (result >= 0) *rValue = value != 0;
	return result;
}

NResult PrimitiveBerTlvSetValueAsBoolean(HNObject handle, NBoolArg value)
{
	return SetSigned(handle, value ? -1 : 0, 1);
}

/* An INTEGER is the shortest two's complement form, one to four bytes here. */
NResult PrimitiveBerTlvGetValueAsInteger(HNObject handle, int32_t *rValue)
{
	return GetSigned(handle, 1, 4, rValue);
}

NResult PrimitiveBerTlvSetValueAsInteger(HNObject handle, int32_t value)
{
	size_t length = 1;
	while (length < 4 && (value >> (8 * length - 1)) != 0 && (value >> (8 * length - 1)) != -1) length++;
	return SetSigned(handle, value, length);
}

NResult PrimitiveBerTlvGetValueAsSByte(HNObject handle, int8_t *rValue)
{
	int32_t value;
	NResult result = GetSigned(handle, 1, 1, &value);
	if (result >= 0) *rValue = (int8_t)value;
	return result;
}

NResult PrimitiveBerTlvSetValueAsSByte(HNObject handle, int8_t value) { return SetSigned(handle, value, 1); }

NResult PrimitiveBerTlvGetValueAsInt16(HNObject handle, int16_t *rValue)
{
	int32_t value;
	NResult result = GetSigned(handle, 2, 2, &value);
	if (result >= 0) *rValue = (int16_t)value;
	return result;
}

NResult PrimitiveBerTlvSetValueAsInt16(HNObject handle, int16_t value) { return SetSigned(handle, value, 2); }
NResult PrimitiveBerTlvGetValueAsInt32(HNObject handle, int32_t *rValue) { return GetSigned(handle, 4, 4, rValue); }
NResult PrimitiveBerTlvSetValueAsInt32(HNObject handle, int32_t value) { return SetSigned(handle, value, 4); }

/* ===== Constructed children: each child has its parent as owner ===== */

static NResult CheckConstructed(HNObject handle, ConstructedBerTlv **pTlv)
{
	NResult result = CheckTlv(handle, &ConstructedBerTlvNType);
	*pTlv = (ConstructedBerTlv *)handle;
	return result;
}

static NResult SetCapacity(ConstructedBerTlv *tlv, int capacity)
{
	HNObject *items;
	if (capacity < tlv->count) return N_E_ARGUMENT_OUT_OF_RANGE;
	items = realloc(tlv->items, sizeof(HNObject) * (size_t)(capacity ? capacity : 1));
	if (!items) return N_E_OUT_OF_MEMORY;
	tlv->items = items;
	tlv->capacity = capacity;
	return N_OK;
}

/* A child must be a BER-TLV that has no owner and is not this object or one of its owners. */
static NResult CheckChild(ConstructedBerTlv *tlv, HNObject hValue)
{
	HNObject h;
	NResult result = CheckTlv(hValue, &BerTlvNType);
	if (result < 0) return result;
	if (hValue->owner) return N_E_INVALID_OPERATION;
	for (h = &tlv->base.header; h; h = h->owner)
		if (h == hValue) return N_E_INVALID_OPERATION;
	return N_OK;
}

/* Inserts at index (-1: at the end), taking a reference. */
static NResult AddItem(ConstructedBerTlv *tlv, int index, HNObject hValue)
{
	NResult result = CheckChild(tlv, hValue);
	if (result < 0) return result;
	if (index == -1) index = tlv->count;
	if (index < 0 || index > tlv->count) return N_E_INDEX_OUT_OF_RANGE;
	if (tlv->count == tlv->capacity) {
		result = SetCapacity(tlv, tlv->capacity ? tlv->capacity * 2 : 4);
		if (result < 0) return result;
	}
	memmove(tlv->items + index + 1, tlv->items + index, sizeof(HNObject) * (size_t)(tlv->count - index));
	tlv->items[index] = NObjectRef(hValue);
	hValue->owner = &tlv->base.header;
	tlv->count++;
	return index;
}

static void ReleaseItem(HNObject hItem)
{
	hItem->owner = NULL;
	NObjectUnref(hItem);
}

NResult ConstructedBerTlvGetDataObjectCount(HNObject handle, int *rCount)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (!rCount) return N_E_ARGUMENT_NULL;
	*rCount = tlv->count;
	return N_OK;
}

NResult ConstructedBerTlvGetDataObjectEx(HNObject handle, int index, HNObject *rhValue)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (index < 0 || index >= tlv->count) return N_E_INDEX_OUT_OF_RANGE;
	*rhValue = NObjectRef(tlv->items[index]);
	return N_OK;
}

NResult ConstructedBerTlvGetDataObjectCapacity(HNObject handle, int *rCapacity)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (!rCapacity) return N_E_ARGUMENT_NULL;
	*rCapacity = tlv->capacity;
	return N_OK;
}

NResult ConstructedBerTlvSetDataObjectCapacity(HNObject handle, int capacity)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	return result < 0 ? result : SetCapacity(tlv, capacity);
}

NResult ConstructedBerTlvSetDataObject(HNObject handle, int index, HNObject hValue)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (index < 0 || index >= tlv->count) return N_E_INDEX_OUT_OF_RANGE;
	if (tlv->items[index] == hValue) return N_OK;
	result = CheckChild(tlv, hValue);
	if (result < 0) return result;
	ReleaseItem(tlv->items[index]);
	tlv->items[index] = NObjectRef(hValue);
	hValue->owner = handle;
	return N_OK;
}

NResult ConstructedBerTlvAddDataObjectEx2(HNObject handle, HNObject hValue, int *rIndex)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	result = AddItem(tlv, -1, hValue);
	if (result >= 0 && rIndex) *rIndex = result;
	return result < 0 ? result : N_OK;
}

NResult ConstructedBerTlvInsertDataObject(HNObject handle, int index, HNObject hValue)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (index < 0 || index > tlv->count) return N_E_INDEX_OUT_OF_RANGE;
	result = AddItem(tlv, index, hValue);
	return result < 0 ? result : N_OK;
}

NResult ConstructedBerTlvRemoveDataObject(HNObject handle, int index)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (index < 0 || index >= tlv->count) return N_E_INDEX_OUT_OF_RANGE;
	ReleaseItem(tlv->items[index]);
	tlv->count--;
	memmove(tlv->items + index, tlv->items + index + 1, sizeof(HNObject) * (size_t)(tlv->count - index));
	return N_OK;
}

NResult ConstructedBerTlvClearDataObjects(HNObject handle)
{
	ConstructedBerTlv *tlv;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	while (tlv->count) ReleaseItem(tlv->items[--tlv->count]);
	return N_OK;
}

/* The index of the first child with the tag, or -1. */
NResult ConstructedBerTlvFindDataObjectIndex(HNObject handle, int tag, int *rIndex)
{
	ConstructedBerTlv *tlv;
	int i;
	NResult result = CheckConstructed(handle, &tlv);
	if (result < 0) return result;
	if (!rIndex) return N_E_ARGUMENT_NULL;
	*rIndex = -1;
	for (i = 0; i < tlv->count && *rIndex == -1; i++)
		if (BER_TLV(tlv->items[i])->tag == tag) *rIndex = i;
	return N_OK;
}

/* The first child with the tag, or NULL. */
NResult ConstructedBerTlvFindDataObjectEx(HNObject handle, int tag, HNObject *rhDataObject)
{
	int index;
	NResult result = ConstructedBerTlvFindDataObjectIndex(handle, tag, &index);
	if (result < 0) return result;
	if (!rhDataObject) return N_E_ARGUMENT_NULL;
	*rhDataObject = index == -1 ? NULL : NObjectRef(((ConstructedBerTlv *)handle)->items[index]);
	return N_OK;
}
