/*
 * Stand-in for the maker's native NMedia runtime: sample formats (pixel and sound formats).
 * A sample format packs, from the lowest bits up: the pixel or sound type (8 bits), the extra
 * channel (4), the channel count (4), the channel format (4), the bits per channel as a power of
 * two (4: 0 for 1 bit ... 6 for 64 bits), the bits per index (4: 0 not indexed, else the power of
 * two plus one) and the separated flag (bit 28).
 */
#include "NCore.h"

#include <limits.h>
#include <stdio.h>
#include <string.h>

N_DEFINE_TYPE(NSampleFormatNType, NSampleFormatTypeOf, "NSampleFormat", &NObjectNType, NULL)
N_DEFINE_TYPE(NPixelFormatNType, NPixelFormatTypeOf, "NPixelFormat", &NSampleFormatNType, NULL)
N_DEFINE_TYPE(NSoundFormatNType, NSoundFormatTypeOf, "NSoundFormat", &NSampleFormatNType, NULL)
N_DEFINE_TYPE(NPixelTypeNType, NPixelTypeTypeOf, "NPixelType", &NObjectNType, NULL)
N_DEFINE_TYPE(NSoundTypeNType, NSoundTypeTypeOf, "NSoundType", &NObjectNType, NULL)
N_DEFINE_TYPE(NChannelFormatNType, NChannelFormatTypeOf, "NChannelFormat", &NObjectNType, NULL)
N_DEFINE_TYPE(NExtraChannelNType, NExtraChannelTypeOf, "NExtraChannel", &NObjectNType, NULL)

/* The types of channel values, by channel format (unsigned, signed, floating point) and size. */
static NType channelTypes[3][4] = {
	{ { { -1, &NTypeNType, NULL }, "Byte", &NObjectNType, NULL }, { { -1, &NTypeNType, NULL }, "UInt16", &NObjectNType, NULL },
	  { { -1, &NTypeNType, NULL }, "UInt32", &NObjectNType, NULL }, { { -1, &NTypeNType, NULL }, "UInt64", &NObjectNType, NULL } },
	{ { { -1, &NTypeNType, NULL }, "SByte", &NObjectNType, NULL }, { { -1, &NTypeNType, NULL }, "Int16", &NObjectNType, NULL },
	  { { -1, &NTypeNType, NULL }, "Int32", &NObjectNType, NULL }, { { -1, &NTypeNType, NULL }, "Int64", &NObjectNType, NULL } },
	{ { { -1, &NTypeNType, NULL }, NULL, NULL, NULL }, { { -1, &NTypeNType, NULL }, NULL, NULL, NULL },
	  { { -1, &NTypeNType, NULL }, "Single", &NObjectNType, NULL }, { { -1, &NTypeNType, NULL }, "Double", &NObjectNType, NULL } },
};

#define PIXEL_TYPE_GRAYSCALE 1
#define PIXEL_TYPE_RGB 3
#define SOUND_TYPE_MONO 1
#define SOUND_TYPE_STEREO 2
#define CHANNEL_FORMAT_FLOATING_POINT 2
#define SEPARATED 0x10000000
#define KNOWN_BITS 0x1FFFFFFF

#define FIELD(v, shift) (((v) >> (shift)) & 0xF)
int NSampleFormatGetExtraChannel(int value) { return FIELD(value, 8); }
int NSampleFormatGetChannelCount(int value) { return FIELD(value, 12); }
int NSampleFormatGetChannelFormat(int value) { return FIELD(value, 16); }
NBool NSampleFormatIsIndexed(int value) { return FIELD(value, 24) != 0; }
NBool NSampleFormatIsSeparated(int value) { return (value & SEPARATED) != 0; }

int NSampleFormatGetBitsPerChannel(int value)
{
	return NSampleFormatGetChannelCount(value) ? 1 << FIELD(value, 20) : 0;
}

int NSampleFormatGetBitsPerIndex(int value)
{
	return NSampleFormatIsIndexed(value) ? 1 << (FIELD(value, 24) - 1) : 0;
}

int NSampleFormatGetMaxPaletteLength(int value)
{
	return NSampleFormatIsIndexed(value) ? 1 << NSampleFormatGetBitsPerIndex(value) : 0;
}

int NSampleFormatGetPlaneCount(int value)
{
	return NSampleFormatIsSeparated(value) ? NSampleFormatGetChannelCount(value) : NSampleFormatGetChannelCount(value) ? 1 : 0;
}

/* A palette entry holds every channel; a sample is the index or every channel; a value is what
 * one plane holds of a sample. */
int NSampleFormatGetBitsPerPaletteEntry(int value)
{
	return NSampleFormatIsIndexed(value) ? NSampleFormatGetBitsPerChannel(value) * NSampleFormatGetChannelCount(value) : 0;
}

int NSampleFormatGetBitsPerSample(int value)
{
	return NSampleFormatIsIndexed(value) ? NSampleFormatGetBitsPerIndex(value)
		: NSampleFormatGetBitsPerChannel(value) * NSampleFormatGetChannelCount(value);
}

int NSampleFormatGetBitsPerValue(int value)
{
	return NSampleFormatIsSeparated(value) ? NSampleFormatGetBitsPerChannel(value) : NSampleFormatGetBitsPerSample(value);
}

#define BYTES(bits) ((size_t)((bits) + 7) / 8)
size_t NSampleFormatGetBytesPerChannel(int value) { return BYTES(NSampleFormatGetBitsPerChannel(value)); }
size_t NSampleFormatGetBytesPerValue(int value) { return BYTES(NSampleFormatGetBitsPerValue(value)); }
size_t NSampleFormatGetBytesPerSample(int value) { return BYTES(NSampleFormatGetBitsPerSample(value)); }
size_t NSampleFormatGetBytesPerPaletteEntry(int value) { return BYTES(NSampleFormatGetBitsPerPaletteEntry(value)); }

NResult NSampleFormatGetChannelType(int value, HNObject *rhValue)
{
	int format = NSampleFormatGetChannelFormat(value), bits = NSampleFormatGetBitsPerChannel(value), size = 0;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (!bits || format > CHANNEL_FORMAT_FLOATING_POINT) return N_E_INVALID_OPERATION;
	while (size < 3 && bits > 8 << size) size++;
	if (!channelTypes[format][size].name) return N_E_INVALID_OPERATION;
	*rhValue = &channelTypes[format][size].header;
	return N_OK;
}

NBool NChannelFormatIsValid(int value) { return value >= 0 && value <= CHANNEL_FORMAT_FLOATING_POINT; }
NBool NExtraChannelIsValid(int value) { return value >= 0 && value <= 2; }
NBool NPixelTypeIsValid(int value) { return value == PIXEL_TYPE_GRAYSCALE || value == PIXEL_TYPE_RGB; }
NBool NPixelTypeCanBeIndexed(int value) { return value == PIXEL_TYPE_RGB; }
NBool NSoundTypeIsValid(int value) { return value == SOUND_TYPE_MONO || value == SOUND_TYPE_STEREO; }

/* Channels below 8 bits are unsigned and alone; floating-point channels have 32 or 64 bits. */
static NBool ChannelsAreValid(int value)
{
	int format = NSampleFormatGetChannelFormat(value), bits = NSampleFormatGetBitsPerChannel(value);
	if ((value & ~KNOWN_BITS) || !NChannelFormatIsValid(format) || FIELD(value, 20) > 6) return 0;
	if (bits < 8 && (format != 0 || NSampleFormatGetChannelCount(value) != 1)) return 0;
	return format != CHANNEL_FORMAT_FLOATING_POINT || bits >= 32;
}

NBool NPixelFormatIsValid(int value)
{
	int type = value & 0xFF, extra = NSampleFormatGetExtraChannel(value);
	if (!NPixelTypeIsValid(type) || !NExtraChannelIsValid(extra) || !ChannelsAreValid(value)) return 0;
	if (NSampleFormatGetChannelCount(value) != (type == PIXEL_TYPE_RGB ? 3 : 1) + (extra ? 1 : 0)) return 0;
	if (NSampleFormatIsIndexed(value))
		return NPixelTypeCanBeIndexed(type) && FIELD(value, 24) <= 4 && !NSampleFormatIsSeparated(value)
			&& NSampleFormatGetChannelFormat(value) == 0 && NSampleFormatGetBitsPerChannel(value) == 8;
	return !NSampleFormatIsSeparated(value) || NSampleFormatGetChannelCount(value) > 1;
}

NBool NSoundFormatIsValid(int value)
{
	int type = value & 0xFF;
	return NSoundTypeIsValid(type) && ChannelsAreValid(value) && NSampleFormatGetBitsPerChannel(value) >= 8
		&& NSampleFormatGetChannelCount(value) == type && !NSampleFormatGetExtraChannel(value) && !(value & 0xFF000000);
}

int NPixelFormatGetPixelType(int value) { return value & 0xFF; }
int NPixelFormatGetBitsPerPixel(int value) { return NSampleFormatGetBitsPerSample(value); }
size_t NPixelFormatGetBytesPerPixel(int value) { return NSampleFormatGetBytesPerSample(value); }
int NSoundFormatGetSoundType(int value) { return value & 0xFF; }

/* The power of two of a bit count of 1 to 64, or -1. */
static int BitsCode(int bits)
{
	int code;
	for (code = 0; code <= 6; code++)
		if (bits == 1 << code) return code;
	return -1;
}

static NResult Compose(int type, int extra, int count, int format, int bitsPerChannel, int bitsPerIndex, NBool separated, int *pValue)
{
	int bitsCode = BitsCode(bitsPerChannel), indexCode = bitsPerIndex ? BitsCode(bitsPerIndex) + 1 : 0;
	if (!pValue) return N_E_ARGUMENT_NULL;
	if (type < 0 || type > 0xFF || extra < 0 || extra > 0xF || count < 0 || count > 0xF || format < 0 || format > 0xF
		|| bitsCode < 0 || (bitsPerIndex && !indexCode)) return N_E_ARGUMENT;
	*pValue = type | extra << 8 | count << 12 | format << 16 | bitsCode << 20 | indexCode << 24 | (separated ? SEPARATED : 0);
	return N_OK;
}

NResult NPixelFormatCreate(int pixelType, int extraChannel, int channelCount, int channelFormat, int bitsPerChannel,
	int bitsPerIndex, NBoolArg isSeparated, int *rValue)
{
	int value;
	NResult result = Compose(pixelType, extraChannel, channelCount, channelFormat, bitsPerChannel, bitsPerIndex, isSeparated, &value);
	if (result < 0) return result;
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	*rValue = value;
	return N_OK;
}

NResult NSoundFormatCreate(int soundType, int channelCount, int channelFormat, int bitsPerChannel, int *pValue)
{
	int value;
	NResult result = Compose(soundType, 0, channelCount, channelFormat, bitsPerChannel, 0, 0, &value);
	if (result < 0) return result;
	if (!NSoundFormatIsValid(value)) return N_E_ARGUMENT;
	*pValue = value;
	return N_OK;
}

/* A derived pixel format: the valid format with the given fields changed. */
static NResult Derive(int value, int extra, int bitsPerIndex, NBool separated, int *rValue)
{
	int type = value & 0xFF;
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	return NPixelFormatCreate(type, extra, (type == PIXEL_TYPE_RGB ? 3 : 1) + (extra ? 1 : 0), NSampleFormatGetChannelFormat(value),
		NSampleFormatGetBitsPerChannel(value), bitsPerIndex, separated, rValue);
}

NResult NPixelFormatGetIndexed(int value, int bitsPerIndex, int *rValue)
{
	if (bitsPerIndex <= 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	return Derive(value, NSampleFormatGetExtraChannel(value), bitsPerIndex, NSampleFormatIsSeparated(value), rValue);
}

NResult NPixelFormatGetNonIndexed(int value, int *rValue)
{
	return Derive(value, NSampleFormatGetExtraChannel(value), 0, NSampleFormatIsSeparated(value), rValue);
}

NResult NPixelFormatGetSeparated(int value, int *rValue)
{
	return Derive(value, NSampleFormatGetExtraChannel(value), NSampleFormatGetBitsPerIndex(value), 1, rValue);
}

NResult NPixelFormatGetNonSeparated(int value, int *rValue)
{
	return Derive(value, NSampleFormatGetExtraChannel(value), NSampleFormatGetBitsPerIndex(value), 0, rValue);
}

NResult NPixelFormatGetWithExtraChannel(int value, int extraChannel, int *rValue)
{
	if (!NExtraChannelIsValid(extraChannel)) return N_E_ARGUMENT;
	return Derive(value, extraChannel, NSampleFormatGetBitsPerIndex(value), NSampleFormatIsSeparated(value), rValue);
}

/* Bytes of a row of length items of bitsPerPixel bits, rounded up to a multiple of alignment. */
NResult NPixelFormatCalcRowSize(int bitsPerPixel, int length, size_t alignment, size_t *rValue)
{
	uint64_t size;
	if (!rValue) return N_E_ARGUMENT_NULL;
	/* The alignment comes from a Java int: above INT_MAX it was negative. */
	if (bitsPerPixel < 0 || length < 0 || alignment == 0 || alignment > INT_MAX) return N_E_ARGUMENT_OUT_OF_RANGE;
	size = ((uint64_t)bitsPerPixel * (uint64_t)length + 7) / 8;
	size = (size + alignment - 1) / alignment * alignment;
	if (size > SIZE_MAX) return N_E_OVERFLOW;
	*rValue = (size_t)size;
	return N_OK;
}

NResult NPixelFormatGetRowSize(int value, int length, size_t alignment, size_t *rValue)
{
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	return NPixelFormatCalcRowSize(NSampleFormatGetBitsPerValue(value), length, alignment, rValue);
}

NResult NPixelFormatGetPaletteSize(int value, int length, size_t *rValue)
{
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	if (length < 0 || length > NSampleFormatGetMaxPaletteLength(value)) return N_E_ARGUMENT_OUT_OF_RANGE;
	*rValue = (size_t)length * NSampleFormatGetBytesPerPaletteEntry(value);
	return N_OK;
}

NResult NSoundFormatCalcBlockSize(int bitsPerSample, int length, size_t *pSize)
{
	return NPixelFormatCalcRowSize(bitsPerSample, length, 1, pSize);
}

NResult NSoundFormatGetBlockSize(int value, int length, size_t *pSize)
{
	if (!NSoundFormatIsValid(value)) return N_E_ARGUMENT;
	return NSoundFormatCalcBlockSize(NSampleFormatGetBitsPerSample(value), length, pSize);
}

/* Names as the constants have them: RGB_A_8U, GRAYSCALE_16S, RGB_8U_INDEXED_4, STEREO_32F. */
static NResult FormatToString(int value, const char *typeName, NBool valid, HNString hFormat, HNString *rhValue)
{
	static const char *const extras[] = { "", "_A", "_PA" };
	static const char formats[] = "USF";
	char index[24] = "";
	NBool hex, lower;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (hex) return NStringFormat(rhValue, lower ? "%08x" : "%08X", (unsigned)value);
	if (!value) return NStringFormat(rhValue, "UNDEFINED");
	if (!valid) return NStringFormat(rhValue, "0x%08X (invalid)", (unsigned)value);
	if (NSampleFormatIsIndexed(value)) snprintf(index, sizeof(index), "_INDEXED_%d", NSampleFormatGetBitsPerIndex(value));
	return NStringFormat(rhValue, "%s%s_%d%c%s%s", typeName, extras[NSampleFormatGetExtraChannel(value)],
		NSampleFormatGetBitsPerChannel(value), formats[NSampleFormatGetChannelFormat(value)], index,
		NSampleFormatIsSeparated(value) ? "_SEPARATED" : "");
}

NResult NPixelFormatToStringN(int value, HNString hFormat, HNString *rhValue)
{
	return FormatToString(value, (value & 0xFF) == PIXEL_TYPE_RGB ? "RGB" : "GRAYSCALE", NPixelFormatIsValid(value), hFormat, rhValue);
}

NResult NSoundFormatToStringN(int value, HNString hFormat, HNString *rhValue)
{
	return FormatToString(value, (value & 0xFF) == SOUND_TYPE_STEREO ? "STEREO" : "MONO", NSoundFormatIsValid(value), hFormat, rhValue);
}
