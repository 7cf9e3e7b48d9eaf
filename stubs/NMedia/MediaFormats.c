/*
 * Stand-in for the maker's native NMedia runtime: media formats (audio and video) and the media
 * enums.
 */
#include "MediaFormats.h"

#include <stdio.h>

N_DEFINE_TYPE(NExpandableObjectNType, NExpandableObjectTypeOf, "NExpandableObject", &NObjectNType, NULL)
N_DEFINE_TYPE(NMediaFormatNType, NMediaFormatTypeOf, "NMediaFormat", &NExpandableObjectNType, NULL)
N_DEFINE_TYPE(NAudioFormatNType, NAudioFormatTypeOf, "NAudioFormat", &NMediaFormatNType, NULL)
N_DEFINE_TYPE(NVideoFormatNType, NVideoFormatTypeOf, "NVideoFormat", &NMediaFormatNType, NULL)
N_DEFINE_TYPE(NMediaTypesNType, NMediaTypesTypeOf, "NMediaTypes", &NObjectNType, NULL)
N_DEFINE_TYPE(NMediaTypeNType, NMediaTypeTypeOf, "NMediaType", &NObjectNType, NULL)
N_DEFINE_TYPE(NMediaStateNType, NMediaStateTypeOf, "NMediaState", &NObjectNType, NULL)
N_DEFINE_TYPE(NVideoInterlaceModeNType, NVideoInterlaceModeTypeOf, "NVideoInterlaceMode", &NObjectNType, NULL)

NBool NMediaTypeIsValidSingle(int mediaType) { return mediaType == N_MEDIA_TYPE_AUDIO || mediaType == N_MEDIA_TYPE_VIDEO; }
NBool NMediaTypeIsValid(int mediaTypes) { return mediaTypes && !(mediaTypes & ~(N_MEDIA_TYPE_AUDIO | N_MEDIA_TYPE_VIDEO)); }
NBool NVideoInterlaceModeIsValid(int value) { return value >= 0 && value <= 2; }

NResult NAudioFormatCreateWith(int subtype, int channelCount, int sampleRate, int bitsPerChannel, HNObject *rhValue)
{
	NAudioFormat *format;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	format = NObjectCreate(&NAudioFormatNType, sizeof(NAudioFormat));
	if (!format) return N_E_OUT_OF_MEMORY;
	format->base.mediaType = N_MEDIA_TYPE_AUDIO;
	format->base.mediaSubtype = subtype;
	format->channelCount = channelCount;
	format->sampleRate = sampleRate;
	format->bitsPerChannel = bitsPerChannel;
	*rhValue = &format->base.header;
	return N_OK;
}

NResult NAudioFormatCreate(HNObject *rHandle)
{
	return NAudioFormatCreateWith(0, 0, 0, 0, rHandle);
}

NResult NVideoFormatCreateWith(int subtype, int width, int height, int frameRateNumerator, int frameRateDenominator, HNObject *rhValue)
{
	NVideoFormat *format;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	format = NObjectCreate(&NVideoFormatNType, sizeof(NVideoFormat));
	if (!format) return N_E_OUT_OF_MEMORY;
	format->base.mediaType = N_MEDIA_TYPE_VIDEO;
	format->base.mediaSubtype = subtype;
	format->width = width;
	format->height = height;
	format->frameRate[0] = frameRateNumerator;
	format->frameRate[1] = frameRateDenominator;
	format->pixelAspectRatio[0] = format->pixelAspectRatio[1] = 1;
	*rhValue = &format->base.header;
	return N_OK;
}

NResult NVideoFormatCreate(HNObject *rHandle)
{
	return NVideoFormatCreateWith(0, 0, 0, 0, 1, rHandle);
}

/* Checks the handle's type and the out-parameter; gives the object. */
static NResult Get(HNObject handle, const NType *type, const void *rValue, void *pObject)
{
	if (!handle || !rValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(handle, type)) return N_E_ARGUMENT;
	*(HNObject *)pObject = handle;
	return N_OK;
}

#define GETTER(name, type, ctype, field, valueType) \
	NResult name(HNObject handle, valueType *rValue) { \
		ctype *object; NResult result = Get(handle, &type, rValue, &object); \
		if (result >= 0) *rValue = object->field; \
		return result; }
/* Counts, rates and sizes are not negative. */
#define SETTER(name, type, ctype, field, valueType) \
	NResult name(HNObject handle, valueType value) { \
		ctype *object; NResult result = Get(handle, &type, &value, &object); \
		if (result >= 0 && (ptrdiff_t)value < 0) result = N_E_ARGUMENT_OUT_OF_RANGE; /* a size_t from a negative long too */ \
		if (result >= 0) object->field = value; \
		return result; }

GETTER(NMediaFormatGetMediaType, NMediaFormatNType, NMediaFormat, mediaType, int)
GETTER(NMediaFormatGetMediaSubtype, NMediaFormatNType, NMediaFormat, mediaSubtype, int)
GETTER(NAudioFormatGetChannelCount, NAudioFormatNType, NAudioFormat, channelCount, int)
GETTER(NAudioFormatGetSampleRate, NAudioFormatNType, NAudioFormat, sampleRate, int)
GETTER(NAudioFormatGetBitsPerChannel, NAudioFormatNType, NAudioFormat, bitsPerChannel, int)
SETTER(NAudioFormatSetChannelCount, NAudioFormatNType, NAudioFormat, channelCount, int)
SETTER(NAudioFormatSetSampleRate, NAudioFormatNType, NAudioFormat, sampleRate, int)
SETTER(NAudioFormatSetBitsPerChannel, NAudioFormatNType, NAudioFormat, bitsPerChannel, int)
GETTER(NVideoFormatGetWidth, NVideoFormatNType, NVideoFormat, width, int)
GETTER(NVideoFormatGetHeight, NVideoFormatNType, NVideoFormat, height, int)
GETTER(NVideoFormatGetStride, NVideoFormatNType, NVideoFormat, stride, size_t)
GETTER(NVideoFormatGetInterlaceMode, NVideoFormatNType, NVideoFormat, interlaceMode, int)
SETTER(NVideoFormatSetWidth, NVideoFormatNType, NVideoFormat, width, int)
SETTER(NVideoFormatSetHeight, NVideoFormatNType, NVideoFormat, height, int)
SETTER(NVideoFormatSetStride, NVideoFormatNType, NVideoFormat, stride, size_t)

NResult NMediaFormatSetMediaSubtype(HNObject handle, int value)
{
	NMediaFormat *format;
	NResult result = Get(handle, &NMediaFormatNType, &value, &format);
	if (result >= 0) format->mediaSubtype = value;
	return result;
}

NResult NVideoFormatSetInterlaceMode(HNObject handle, int value)
{
	NVideoFormat *format;
	NResult result = Get(handle, &NVideoFormatNType, &value, &format);
	if (result >= 0 && !NVideoInterlaceModeIsValid(value)) result = N_E_ARGUMENT;
	if (result >= 0) format->interlaceMode = value;
	return result;
}

/* Rationals are two ints, numerator and denominator (NRationalData); neither is negative. */
static NResult GetRational(HNObject handle, int field, int32_t *value)
{
	NVideoFormat *format;
	NResult result = Get(handle, &NVideoFormatNType, value, &format);
	if (result < 0) return result;
	value[0] = field ? format->pixelAspectRatio[0] : format->frameRate[0];
	value[1] = field ? format->pixelAspectRatio[1] : format->frameRate[1];
	return N_OK;
}

static NResult SetRational(HNObject handle, int field, const int32_t *value)
{
	NVideoFormat *format;
	NResult result = Get(handle, &NVideoFormatNType, value, &format);
	if (result < 0) return result;
	if (value[0] < 0 || value[1] < 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	(field ? format->pixelAspectRatio : format->frameRate)[0] = value[0];
	(field ? format->pixelAspectRatio : format->frameRate)[1] = value[1];
	return N_OK;
}

NResult NVideoFormatGetFrameRate(HNObject handle, int32_t *value) { return GetRational(handle, 0, value); }
NResult NVideoFormatSetFrameRate(HNObject handle, const int32_t *value) { return SetRational(handle, 0, value); }
NResult NVideoFormatGetPixelAspectRatio(HNObject handle, int32_t *value) { return GetRational(handle, 1, value); }
NResult NVideoFormatSetPixelAspectRatio(HNObject handle, const int32_t *value) { return SetRational(handle, 1, value); }

/* A property that either side leaves at 0 (unknown) matches any value. */
#define MATCH(a, b) ((a) == (b) || !(a) || !(b))
#define RATIONAL_MATCH(a, b) (!(a)[0] || !(b)[0] || (int64_t)(a)[0] * (b)[1] == (int64_t)(b)[0] * (a)[1])

NResult NMediaFormatIsCompatibleWith(HNObject handle, HNObject other, NBool *rResult)
{
	NMediaFormat *a, *b;
	NResult result = Get(handle, &NMediaFormatNType, rResult, &a);
	if (result >= 0) result = Get(other, &NMediaFormatNType, rResult, &b);
	if (result < 0) return result;
	*rResult = a->mediaType == b->mediaType && MATCH(a->mediaSubtype, b->mediaSubtype);
	if (*rResult && a->mediaType == N_MEDIA_TYPE_AUDIO) {
		NAudioFormat *x = (NAudioFormat *)a, *y = (NAudioFormat *)b;
		*rResult = MATCH(x->channelCount, y->channelCount) && MATCH(x->sampleRate, y->sampleRate)
			&& MATCH(x->bitsPerChannel, y->bitsPerChannel);
	} else if (*rResult) {
		NVideoFormat *x = (NVideoFormat *)a, *y = (NVideoFormat *)b;
		*rResult = MATCH(x->width, y->width) && MATCH(x->height, y->height) && MATCH(x->interlaceMode, y->interlaceMode)
			&& RATIONAL_MATCH(x->frameRate, y->frameRate) && RATIONAL_MATCH(x->pixelAspectRatio, y->pixelAspectRatio);
	}
	return N_OK;
}

typedef struct { int value; const char *name; } SubtypeName;

static const SubtypeName audioSubtypes[] = {
	{ 0x0000, "UNKNOWN" }, { 0x0001, "PCM" }, { 0x0003, "FLOAT" }, { 0x0008, "DTS" }, { 0x0009, "DRM" }, { 0x000A, "MSP1" },
	{ 0x0050, "MPEG" }, { 0x0055, "MP3" }, { 0x0092, "DOLBY_AC3_SPDIF" }, { 0x00FF, "RAW_AAC1" }, { 0x0161, "WM_AUDIO_V8" },
	{ 0x0162, "WM_AUDIO_V9" }, { 0x0163, "WM_AUDIO_LOSSLESS" }, { 0x0164, "WMA_SPDIF" }, { 0x1600, "ADTS" }, { 0x1610, "AAC" },
	{ 0, NULL }
};

/* Video subtypes other than these are four-character codes. */
static const SubtypeName videoSubtypes[] = {
	{ 0, "UNKNOWN" }, { 20, "RGB24" }, { 21, "ARGB32" }, { 22, "RGB32" }, { 23, "RGB565" }, { 24, "RGB555" }, { 41, "RGB8" },
	{ 50, "L8" }, { 81, "L16" }, { 0, NULL }
};

static NResult SubtypeToString(const SubtypeName *names, NBool fourCc, int value, HNString hFormat, HNString *rhValue)
{
	unsigned v = (unsigned)value;
	int i;
	NBool hex, lower;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%08x" : "%08X", v);
	for (i = 0; names[i].name; i++)
		if (names[i].value == value) return NStringFormat(rhValue, "%s", names[i].name);
	if (fourCc) {
		for (i = 0; i < 4 && (v >> (8 * i) & 0xFF) >= 0x20 && (v >> (8 * i) & 0xFF) < 0x7F; i++);
		if (i == 4) return NStringFormat(rhValue, "%c%c%c%c", v & 0xFF, v >> 8 & 0xFF, v >> 16 & 0xFF, v >> 24);
	}
	return NStringFormat(rhValue, "0x%08X", v);
}

NResult NAudioFormatMediaSubtypeToStringN(int value, HNString hFormat, HNString *rhValue)
{
	return SubtypeToString(audioSubtypes, 0, value, hFormat, rhValue);
}

NResult NVideoFormatMediaSubtypeToStringN(int value, HNString hFormat, HNString *rhValue)
{
	return SubtypeToString(videoSubtypes, 1, value, hFormat, rhValue);
}
