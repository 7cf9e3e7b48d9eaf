/*
 * Stand-in for the maker's native NMedia runtime: sound buffers. A sound buffer holds interleaved
 * samples of a valid sound format (native byte order) at a sample rate, with a minimum and a
 * maximum value per channel (the format's nominal range unless set: integers their whole range,
 * floating point -1 to 1). Conversion maps each value linearly from the source range to the
 * destination range, mixes stereo to mono or duplicates mono to stereo, and resamples linearly.
 * Files, memory images and streams are RIFF WAVE (PCM or IEEE float).
 */
#include "MediaFormats.h"

#include <stdlib.h>
#include <string.h>

#define MAX_CHANNELS 2

typedef struct {
	NObject header;
	int format;
	int sampleRate;
	int length;
	int capacity;
	uint8_t *data;
	HNObject holder; /* keeps shared samples alive; a buffer with a holder cannot grow */
	double minValue[MAX_CHANNELS];
	double maxValue[MAX_CHANNELS];
	NBool hasMin, hasMax;
} NSoundBuffer;

/* Samples in memory, with the value range of each channel. */
typedef struct {
	int format;
	int sampleRate;
	int count;
	uint8_t *data;
	double min[MAX_CHANNELS];
	double max[MAX_CHANNELS];
} Samples;

static void NSoundBufferDispose(HNObject hObject)
{
	NSoundBuffer *buffer = (NSoundBuffer *)hObject;
	if (buffer->holder) NObjectUnref(buffer->holder);
	else free(buffer->data);
}

N_DEFINE_TYPE(NSoundBufferNType, NSoundBufferTypeOf, "NSoundBuffer", &NObjectNType, NSoundBufferDispose)

#define CHANNEL_FORMAT_SIGNED 1
#define CHANNEL_FORMAT_FLOAT 2
#define BPS(format) NSampleFormatGetBytesPerSample(format)

/* ===== Channel values ===== */

static double ReadChannel(int format, const uint8_t *p)
{
	union { uint8_t u8; int8_t s8; uint16_t u16; int16_t s16; uint32_t u32; int32_t s32; uint64_t u64; int64_t s64; float f; double d; } v;
	size_t size = NSampleFormatGetBytesPerChannel(format);
	memcpy(&v, p, size);
	switch (NSampleFormatGetChannelFormat(format) * 16 + (int)size) {
	case 1: return v.u8;
	case 2: return v.u16;
	case 4: return v.u32;
	case 8: return (double)v.u64;
	case 17: return v.s8;
	case 18: return v.s16;
	case 20: return v.s32;
	case 24: return (double)v.s64;
	case 36: return v.f;
	default: return v.d;
	}
}

/* 2 to the power of n. */
static double PowerOfTwo(int n)
{
	double v = 1;
	while (n-- > 0) v *= 2;
	return v;
}

static void NominalRange(int format, double *pMin, double *pMax)
{
	int bits = NSampleFormatGetBitsPerChannel(format);
	switch (NSampleFormatGetChannelFormat(format)) {
	case CHANNEL_FORMAT_FLOAT: *pMin = -1; *pMax = 1; break;
	case CHANNEL_FORMAT_SIGNED: *pMin = -PowerOfTwo(bits - 1); *pMax = PowerOfTwo(bits - 1) - 1; break;
	default: *pMin = 0; *pMax = PowerOfTwo(bits) - 1; break;
	}
}

/* Integers are rounded and kept in their range. */
static void WriteChannel(int format, uint8_t *p, double value)
{
	union { uint8_t u8; int8_t s8; uint16_t u16; int16_t s16; uint32_t u32; int32_t s32; uint64_t u64; int64_t s64; float f; double d; } v;
	size_t size = NSampleFormatGetBytesPerChannel(format);
	double min, max;
	if (NSampleFormatGetChannelFormat(format) != CHANNEL_FORMAT_FLOAT) {
		NominalRange(format, &min, &max);
		value = value < 0 ? value - 0.5 : value + 0.5;
		value = value < min ? min : value > max ? max : value;
	}
	switch (NSampleFormatGetChannelFormat(format) * 16 + (int)size) {
	case 1: v.u8 = (uint8_t)value; break;
	case 2: v.u16 = (uint16_t)value; break;
	case 4: v.u32 = (uint32_t)value; break;
	case 8: v.u64 = value >= 18446744073709551615.0 ? UINT64_MAX : (uint64_t)value; break;
	case 17: v.s8 = (int8_t)value; break;
	case 18: v.s16 = (int16_t)value; break;
	case 20: v.s32 = (int32_t)value; break;
	case 24: v.s64 = value >= 9223372036854775807.0 ? INT64_MAX : (int64_t)value; break;
	case 36: v.f = (float)value; break;
	default: v.d = value; break;
	}
	memcpy(p, &v, size);
}

/* The element type of an NArray of channel values of the format. */
static int ArrayElementType(int format)
{
	size_t size = NSampleFormatGetBytesPerChannel(format);
	if (NSampleFormatGetChannelFormat(format) == CHANNEL_FORMAT_FLOAT) return size == 4 ? N_AET_FLOAT : N_AET_DOUBLE;
	return size == 1 ? N_AET_BYTE : size == 2 ? N_AET_SHORT : size == 4 ? N_AET_INT : N_AET_LONG;
}

/* Reads one value a channel from an NArray (NULL leaves the values as they are). */
static NResult ReadArray(HNObject hArray, int format, double *values)
{
	NArray *array = (NArray *)hArray;
	int i;
	if (!hArray) return N_OK;
	if (!NObjectIsA(hArray, &NArrayNType) || array->elementType != ArrayElementType(format)
		|| array->count != NSampleFormatGetChannelCount(format)) return N_E_ARGUMENT;
	for (i = 0; i < array->count; i++)
		values[i] = ReadChannel(format, (uint8_t *)array->data + i * NSampleFormatGetBytesPerChannel(format));
	return N_OK;
}

static NResult WriteArray(int format, const double *values, HNObject *rhValue)
{
	uint8_t bytes[MAX_CHANNELS * 8];
	int i, count = NSampleFormatGetChannelCount(format);
	if (!rhValue) return N_E_ARGUMENT_NULL;
	for (i = 0; i < count; i++) WriteChannel(format, bytes + i * NSampleFormatGetBytesPerChannel(format), values[i]);
	return NArrayCreate(ArrayElementType(format), bytes, count, rhValue);
}

/* ===== Conversion ===== */

static NResult InitSamples(Samples *s, int format, int sampleRate, int count, const void *data, size_t size, HNObject hMin, HNObject hMax)
{
	int i;
	NResult result;
	if (!NSoundFormatIsValid(format)) return N_E_ARGUMENT;
	if (sampleRate <= 0 || count < 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	if (!data && count) return N_E_ARGUMENT_NULL;
	if ((size_t)count * BPS(format) > size) return N_E_ARGUMENT;
	s->format = format;
	s->sampleRate = sampleRate;
	s->count = count;
	s->data = (uint8_t *)data;
	for (i = 0; i < MAX_CHANNELS; i++) NominalRange(format, &s->min[i], &s->max[i]);
	result = ReadArray(hMin, format, s->min);
	return result < 0 ? result : ReadArray(hMax, format, s->max);
}

static void BufferSamples(NSoundBuffer *buffer, Samples *s)
{
	int i;
	s->format = buffer->format;
	s->sampleRate = buffer->sampleRate;
	s->count = buffer->length;
	s->data = buffer->data;
	for (i = 0; i < MAX_CHANNELS; i++) {
		NominalRange(buffer->format, &s->min[i], &s->max[i]);
		if (buffer->hasMin) s->min[i] = buffer->minValue[i];
		if (buffer->hasMax) s->max[i] = buffer->maxValue[i];
	}
}

/* The number of samples that sampleCount samples take at another sample rate. */
static int ResampledCount(int sampleCount, int srcRate, int dstRate)
{
	return (int)(((int64_t)sampleCount * dstRate + srcRate / 2) / srcRate);
}

/* A channel value of the source at a fractional sample position, as 0 to 1 of its range. */
static double Level(const Samples *src, const uint8_t *part, int count, double position, int channel)
{
	int i0 = (int)position, i1 = i0 + 1 < count ? i0 + 1 : i0;
	double f = position - i0, range = src->max[channel] - src->min[channel];
	double v0 = ReadChannel(src->format, part + i0 * BPS(src->format) + channel * NSampleFormatGetBytesPerChannel(src->format));
	double v1 = ReadChannel(src->format, part + i1 * BPS(src->format) + channel * NSampleFormatGetBytesPerChannel(src->format));
	double v = v0 + (v1 - v0) * f;
	return range ? (v - src->min[channel]) / range : 0;
}

/* Converts sampleCount source samples from srcIndex into the destination at dstIndex. */
static NResult Convert(const Samples *src, int srcIndex, const Samples *dst, int dstIndex, int sampleCount, int *pWritten)
{
	int srcChannels = NSampleFormatGetChannelCount(src->format), dstChannels = NSampleFormatGetChannelCount(dst->format);
	int outCount, j, c;
	size_t bps = BPS(src->format);
	uint8_t *part;
	if (srcIndex < 0 || sampleCount < 0 || srcIndex > src->count - sampleCount) return N_E_INDEX_OUT_OF_RANGE;
	outCount = ResampledCount(sampleCount, src->sampleRate, dst->sampleRate);
	if (dstIndex < 0 || dstIndex > dst->count - outCount) return N_E_INDEX_OUT_OF_RANGE;
	if (pWritten) *pWritten = outCount;
	if (!sampleCount) return N_OK;
	if (src->format == dst->format && src->sampleRate == dst->sampleRate && !memcmp(src->min, dst->min, sizeof(src->min))
		&& !memcmp(src->max, dst->max, sizeof(src->max))) {
		memmove(dst->data + dstIndex * bps, src->data + srcIndex * bps, sampleCount * bps);
		return N_OK;
	}
	part = malloc(sampleCount * bps);
	if (!part) return N_E_OUT_OF_MEMORY;
	memcpy(part, src->data + srcIndex * bps, sampleCount * bps);
	for (j = 0; j < outCount; j++) {
		double position = (double)j * src->sampleRate / dst->sampleRate;
		uint8_t *out = dst->data + (size_t)(dstIndex + j) * BPS(dst->format);
		for (c = 0; c < dstChannels; c++) {
			double level = srcChannels == dstChannels ? Level(src, part, sampleCount, position, c)
				: srcChannels == 1 ? Level(src, part, sampleCount, position, 0)
				: (Level(src, part, sampleCount, position, 0) + Level(src, part, sampleCount, position, 1)) / 2;
			WriteChannel(dst->format, out + c * NSampleFormatGetBytesPerChannel(dst->format),
				dst->min[c] + level * (dst->max[c] - dst->min[c]));
		}
	}
	free(part);
	return N_OK;
}

/* ===== Creation ===== */

static NResult GetBuffer(HNObject handle, NSoundBuffer **pBuffer)
{
	if (!handle) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(handle, &NSoundBufferNType)) return N_E_ARGUMENT;
	*pBuffer = (NSoundBuffer *)handle;
	return N_OK;
}

static NResult CreateBuffer(int format, int sampleRate, int sampleCount, uint8_t *data, HNObject holder, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (!NSoundFormatIsValid(format)) return N_E_ARGUMENT;
	if (sampleRate <= 0 || sampleCount < 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	buffer = NObjectCreate(&NSoundBufferNType, sizeof(NSoundBuffer));
	if (!buffer) return N_E_OUT_OF_MEMORY;
	buffer->data = holder ? data : calloc(1, (size_t)sampleCount * BPS(format) + 1);
	if (!buffer->data) {
		free(buffer);
		return N_E_OUT_OF_MEMORY;
	}
	buffer->format = format;
	buffer->sampleRate = sampleRate;
	buffer->length = buffer->capacity = sampleCount;
	buffer->holder = NObjectRef(holder);
	*rhValue = &buffer->header;
	return N_OK;
}

NResult NSoundBufferCreate(int soundFormat, int sampleRate, int sampleCount, int flags, HNObject *rhValue)
{
	return CreateBuffer(soundFormat, sampleRate, sampleCount, NULL, NULL, rhValue);
}

/* A new buffer holding the converted part of the source samples, in the format given. */
static NResult CreateConverted(int format, const Samples *src, int sampleIndex, int sampleCount, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	Samples dst;
	NResult result;
	if (sampleIndex < 0 || sampleCount < 0 || sampleIndex > src->count - sampleCount) return N_E_INDEX_OUT_OF_RANGE;
	result = CreateBuffer(format, src->sampleRate, sampleCount, NULL, NULL, rhValue);
	if (result < 0) return result;
	buffer = (NSoundBuffer *)*rhValue;
	BufferSamples(buffer, &dst);
	if (format == src->format) {
		memcpy(buffer->minValue, src->min, sizeof(src->min));
		memcpy(buffer->maxValue, src->max, sizeof(src->max));
		buffer->hasMin = buffer->hasMax = 1;
		BufferSamples(buffer, &dst);
	}
	result = Convert(src, sampleIndex, &dst, 0, sampleCount, NULL);
	if (result < 0) NObjectUnref(*rhValue);
	return result;
}

NResult NSoundBufferCreateFromDataPart(int soundFormat, int sampleRate, int srcSampleCount, const void *samples, size_t samplesSize,
	int sampleIndex, int sampleCount, int flags, HNObject *rhValue)
{
	Samples src;
	NResult result = InitSamples(&src, soundFormat, sampleRate, srcSampleCount, samples, samplesSize, NULL, NULL);
	return result < 0 ? result : CreateConverted(soundFormat, &src, sampleIndex, sampleCount, rhValue);
}

NResult NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, const void *samples, size_t samplesSize, int flags, HNObject *rhValue)
{
	return NSoundBufferCreateFromDataPart(soundFormat, sampleRate, sampleCount, samples, samplesSize, 0, sampleCount, flags, rhValue);
}

NResult NSoundBufferCreateFromSoundBufferPart(int soundFormat, HNObject srcSoundBuffer, int sampleIndex, int sampleCount, int flags, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	Samples src;
	NResult result = GetBuffer(srcSoundBuffer, &buffer);
	if (result < 0) return result;
	BufferSamples(buffer, &src);
	return CreateConverted(soundFormat, &src, sampleIndex, sampleCount, rhValue);
}

NResult NSoundBufferCreateFromSoundBuffer(int soundFormat, HNObject srcSoundBuffer, int flags, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(srcSoundBuffer, &buffer);
	return result < 0 ? result : NSoundBufferCreateFromSoundBufferPart(soundFormat, srcSoundBuffer, 0, buffer->length, flags, rhValue);
}

NResult NSoundBufferCreateWrapperForPartN(int soundFormat, int sampleRate, int srcSampleCount, HNObject samples, int sampleIndex, int sampleCount,
	int flags, HNObject *rhValue)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(samples, &data, &size);
	if (result < 0) return result;
	if (!NSoundFormatIsValid(soundFormat)) return N_E_ARGUMENT;
	if (srcSampleCount < 0 || (size_t)srcSampleCount * BPS(soundFormat) > size) return N_E_ARGUMENT;
	if (sampleIndex < 0 || sampleCount < 0 || sampleIndex > srcSampleCount - sampleCount) return N_E_INDEX_OUT_OF_RANGE;
	return CreateBuffer(soundFormat, sampleRate, sampleCount, data + (size_t)sampleIndex * BPS(soundFormat), samples, rhValue);
}

NResult NSoundBufferCreateWrapperN(int soundFormat, int sampleRate, int sampleCount, HNObject samples, int flags, HNObject *rhValue)
{
	return NSoundBufferCreateWrapperForPartN(soundFormat, sampleRate, sampleCount, samples, 0, sampleCount, flags, rhValue);
}

NResult NSoundBufferCreateWrapperForSoundBufferPart(HNObject srcSoundBuffer, int sampleIndex, int sampleCount, int flags, HNObject *rhValue)
{
	NSoundBuffer *src, *buffer;
	NResult result = GetBuffer(srcSoundBuffer, &src);
	if (result < 0) return result;
	if (sampleIndex < 0 || sampleCount < 0 || sampleIndex > src->length - sampleCount) return N_E_INDEX_OUT_OF_RANGE;
	result = CreateBuffer(src->format, src->sampleRate, sampleCount, src->data + (size_t)sampleIndex * BPS(src->format), srcSoundBuffer, rhValue);
	if (result < 0) return result;
	buffer = (NSoundBuffer *)*rhValue;
	memcpy(buffer->minValue, src->minValue, sizeof(src->minValue));
	memcpy(buffer->maxValue, src->maxValue, sizeof(src->maxValue));
	buffer->hasMin = src->hasMin;
	buffer->hasMax = src->hasMax;
	return N_OK;
}

NResult NSoundBufferCrop(HNObject soundBuffer, int sampleIndex, int sampleCount, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(soundBuffer, &buffer);
	return result < 0 ? result : NSoundBufferCreateFromSoundBufferPart(buffer->format, soundBuffer, sampleIndex, sampleCount, 0, rhValue);
}

/* ===== Copies ===== */

NResult NSoundBufferCopyDataEx(int srcSoundFormat, int srcSampleRate, HNObject srcMinValue, HNObject srcMaxValue, int srcSampleCount,
	const void *srcSamples, size_t srcSamplesSize, int srcSampleIndex, int dstSoundFormat, int dstSampleRate, HNObject dstMinValue,
	HNObject dstMaxValue, int dstSampleCount, void *dstSamples, size_t dstSamplesSize, int dstSampleIndex, int sampleCount, int flags)
{
	Samples src, dst;
	NResult result = InitSamples(&src, srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, srcSamplesSize, srcMinValue, srcMaxValue);
	if (result >= 0) result = InitSamples(&dst, dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSamplesSize, dstMinValue, dstMaxValue);
	return result < 0 ? result : Convert(&src, srcSampleIndex, &dst, dstSampleIndex, sampleCount, NULL);
}

NResult NSoundBufferCopyData(int srcSoundFormat, int srcSampleRate, int srcSampleCount, const void *srcSamples, size_t srcSamplesSize,
	int srcSampleIndex, int dstSoundFormat, int dstSampleRate, int dstSampleCount, void *dstSamples, size_t dstSamplesSize,
	int dstSampleIndex, int sampleCount, int flags)
{
	return NSoundBufferCopyDataEx(srcSoundFormat, srcSampleRate, NULL, NULL, srcSampleCount, srcSamples, srcSamplesSize, srcSampleIndex,
		dstSoundFormat, dstSampleRate, NULL, NULL, dstSampleCount, dstSamples, dstSamplesSize, dstSampleIndex, sampleCount, flags);
}

NResult NSoundBufferCopy(HNObject srcSoundBuffer, int sampleIndex, HNObject dstSoundBuffer, int dstSampleIndex, int sampleCount)
{
	NSoundBuffer *a, *b;
	Samples src, dst;
	NResult result = GetBuffer(srcSoundBuffer, &a);
	if (result >= 0) result = GetBuffer(dstSoundBuffer, &b);
	if (result < 0) return result;
	BufferSamples(a, &src);
	BufferSamples(b, &dst);
	return Convert(&src, sampleIndex, &dst, dstSampleIndex, sampleCount, NULL);
}

NResult NSoundBufferCopyTo(HNObject srcSoundBuffer, HNObject dstSoundBuffer, int dstSampleIndex)
{
	NSoundBuffer *a;
	NResult result = GetBuffer(srcSoundBuffer, &a);
	return result < 0 ? result : NSoundBufferCopy(srcSoundBuffer, 0, dstSoundBuffer, dstSampleIndex, a->length);
}

NResult NSoundBufferCopyFromDataPartEx(HNObject dstSoundBuffer, int srcSoundFormat, int srcSampleRate, HNObject srcMinValue, HNObject srcMaxValue,
	int srcSampleCount, const void *srcSamples, size_t srcSamplesSize, int srcSampleIndex, int sampleIndex, int sampleCount, int flags)
{
	NSoundBuffer *buffer;
	Samples src, dst;
	NResult result = GetBuffer(dstSoundBuffer, &buffer);
	if (result >= 0) result = InitSamples(&src, srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, srcSamplesSize, srcMinValue, srcMaxValue);
	if (result < 0) return result;
	BufferSamples(buffer, &dst);
	return Convert(&src, srcSampleIndex, &dst, sampleIndex, sampleCount, NULL);
}

NResult NSoundBufferCopyFromDataPart(HNObject dstSoundBuffer, int srcSoundFormat, int srcSampleRate, int srcSampleCount, const void *srcSamples,
	size_t srcSamplesSize, int srcSampleIndex, int sampleIndex, int sampleCount, int flags)
{
	return NSoundBufferCopyFromDataPartEx(dstSoundBuffer, srcSoundFormat, srcSampleRate, NULL, NULL, srcSampleCount, srcSamples, srcSamplesSize,
		srcSampleIndex, sampleIndex, sampleCount, flags);
}

NResult NSoundBufferCopyFromData(HNObject dstSoundBuffer, int srcSoundFormat, int srcSampleRate, int srcSampleCount, const void *srcSamples,
	size_t srcSamplesSize, int sampleIndex, int flags)
{
	return NSoundBufferCopyFromDataPartEx(dstSoundBuffer, srcSoundFormat, srcSampleRate, NULL, NULL, srcSampleCount, srcSamples, srcSamplesSize,
		0, sampleIndex, srcSampleCount, flags);
}

NResult NSoundBufferCopyToDataPartEx(HNObject srcSoundBuffer, int sampleIndex, int dstSoundFormat, int dstSampleRate, HNObject dstMinValue,
	HNObject dstMaxValue, int dstSampleCount, void *dstSamples, size_t dstSamplesSize, int dstSampleIndex, int sampleCount, int flags)
{
	NSoundBuffer *buffer;
	Samples src, dst;
	NResult result = GetBuffer(srcSoundBuffer, &buffer);
	if (result >= 0) result = InitSamples(&dst, dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSamplesSize, dstMinValue, dstMaxValue);
	if (result < 0) return result;
	BufferSamples(buffer, &src);
	return Convert(&src, sampleIndex, &dst, dstSampleIndex, sampleCount, NULL);
}

NResult NSoundBufferCopyToDataPart(HNObject srcSoundBuffer, int sampleIndex, int dstSoundFormat, int dstSampleRate, int dstSampleCount,
	void *dstSamples, size_t dstSamplesSize, int dstSampleIndex, int sampleCount, int flags)
{
	return NSoundBufferCopyToDataPartEx(srcSoundBuffer, sampleIndex, dstSoundFormat, dstSampleRate, NULL, NULL, dstSampleCount, dstSamples,
		dstSamplesSize, dstSampleIndex, sampleCount, flags);
}

NResult NSoundBufferCopyToData(HNObject srcSoundBuffer, int dstSoundFormat, int dstSampleRate, int dstSampleCount, void *dstSamples,
	size_t dstSamplesSize, int dstSampleIndex, int flags)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(srcSoundBuffer, &buffer);
	return result < 0 ? result : NSoundBufferCopyToDataPartEx(srcSoundBuffer, 0, dstSoundFormat, dstSampleRate, NULL, NULL, dstSampleCount,
		dstSamples, dstSamplesSize, dstSampleIndex, buffer->length, flags);
}

/* ===== Length, capacity and appending ===== */

static NResult SetCapacity(NSoundBuffer *buffer, int value)
{
	uint8_t *data;
	if (value < buffer->length) return N_E_ARGUMENT_OUT_OF_RANGE;
	if (value == buffer->capacity) return N_OK;
	/* Only views of the samples (wrappers and the samples' NBuffer) add references to a buffer. */
	if (buffer->holder || buffer->header.refCount > 1) return N_E_INVALID_OPERATION;
	data = realloc(buffer->data, (size_t)value * BPS(buffer->format) + 1);
	if (!data) return N_E_OUT_OF_MEMORY;
	buffer->data = data;
	buffer->capacity = value;
	return N_OK;
}

static NResult SetLength(NSoundBuffer *buffer, int value)
{
	NResult result;
	size_t bps = BPS(buffer->format);
	if (value < 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	if (value > buffer->capacity) {
		result = SetCapacity(buffer, value > buffer->capacity * 2 ? value : buffer->capacity * 2);
		if (result < 0) return result;
	}
	if (value > buffer->length) memset(buffer->data + (size_t)buffer->length * bps, 0, (size_t)(value - buffer->length) * bps);
	buffer->length = value;
	return N_OK;
}

static NResult AppendSamples(NSoundBuffer *buffer, const Samples *src)
{
	int length = buffer->length;
	Samples dst;
	NResult result = SetLength(buffer, length + ResampledCount(src->count, src->sampleRate, buffer->sampleRate));
	if (result < 0) return result;
	BufferSamples(buffer, &dst);
	result = Convert(src, 0, &dst, length, src->count, NULL);
	if (result < 0) buffer->length = length;
	return result;
}

NResult NSoundBufferAppendDataEx(HNObject dstSoundBuffer, int soundFormat, int sampleRate, HNObject minValue, HNObject maxValue, int sampleCount,
	const void *samples, size_t samplesSize, int flags)
{
	NSoundBuffer *buffer;
	Samples src;
	NResult result = GetBuffer(dstSoundBuffer, &buffer);
	if (result >= 0) result = InitSamples(&src, soundFormat, sampleRate, sampleCount, samples, samplesSize, minValue, maxValue);
	return result < 0 ? result : AppendSamples(buffer, &src);
}

NResult NSoundBufferAppendData(HNObject dstSoundBuffer, int soundFormat, int sampleRate, int sampleCount, const void *samples, size_t samplesSize, int flags)
{
	return NSoundBufferAppendDataEx(dstSoundBuffer, soundFormat, sampleRate, NULL, NULL, sampleCount, samples, samplesSize, flags);
}

NResult NSoundBufferAppend(HNObject dstSoundBuffer, HNObject soundBuffer)
{
	NSoundBuffer *buffer, *other;
	Samples src;
	NResult result = GetBuffer(dstSoundBuffer, &buffer);
	if (result >= 0) result = GetBuffer(soundBuffer, &other);
	if (result < 0) return result;
	BufferSamples(other, &src);
	if (other == buffer) {
		/* Appending a buffer to itself: the samples move when the buffer grows (views of them forbid growth). */
		HNObject hCopy;
		result = NSoundBufferCrop(soundBuffer, 0, other->length, &hCopy);
		if (result < 0) return result;
		BufferSamples((NSoundBuffer *)hCopy, &src);
		result = AppendSamples(buffer, &src);
		NObjectUnref(hCopy);
		return result;
	}
	return AppendSamples(buffer, &src);
}

NResult NSoundBufferClear(HNObject soundBuffer)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(soundBuffer, &buffer);
	if (result >= 0) buffer->length = 0;
	return result;
}

#define BUFFER_GETTER(name, type, expr) \
	NResult name(HNObject soundBuffer, type *rValue) { \
		NSoundBuffer *buffer; NResult result = GetBuffer(soundBuffer, &buffer); \
		if (result >= 0 && !rValue) result = N_E_ARGUMENT_NULL; \
		if (result >= 0) *rValue = (expr); \
		return result; }

BUFFER_GETTER(NSoundBufferGetSoundFormat, int, buffer->format)
BUFFER_GETTER(NSoundBufferGetSampleRate, int, buffer->sampleRate)
BUFFER_GETTER(NSoundBufferGetLength, int, buffer->length)
BUFFER_GETTER(NSoundBufferGetCapacity, int, buffer->capacity)
BUFFER_GETTER(NSoundBufferGetSamplesSize, size_t, (size_t)buffer->length * BPS(buffer->format))

NResult NSoundBufferSetLength(HNObject soundBuffer, int value)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(soundBuffer, &buffer);
	return result < 0 ? result : SetLength(buffer, value);
}

NResult NSoundBufferSetCapacity(HNObject soundBuffer, int value)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(soundBuffer, &buffer);
	return result < 0 ? result : SetCapacity(buffer, value);
}

/* ===== Samples and value ranges ===== */

NResult NSoundBufferGetSample(HNObject soundBuffer, int sampleIndex, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(soundBuffer, &buffer);
	if (result < 0) return result;
	if (sampleIndex < 0 || sampleIndex >= buffer->length) return N_E_INDEX_OUT_OF_RANGE;
	return NArrayCreate(ArrayElementType(buffer->format), buffer->data + (size_t)sampleIndex * BPS(buffer->format),
		NSampleFormatGetChannelCount(buffer->format), rhValue);
}

NResult NSoundBufferSetSample(HNObject soundBuffer, int sampleIndex, HNObject value)
{
	NSoundBuffer *buffer;
	NArray *array = (NArray *)value;
	NResult result = GetBuffer(soundBuffer, &buffer);
	if (result < 0) return result;
	if (!value) return N_E_ARGUMENT_NULL;
	if (sampleIndex < 0 || sampleIndex >= buffer->length) return N_E_INDEX_OUT_OF_RANGE;
	if (!NObjectIsA(value, &NArrayNType) || array->elementType != ArrayElementType(buffer->format)
		|| array->count != NSampleFormatGetChannelCount(buffer->format)) return N_E_ARGUMENT;
	memcpy(buffer->data + (size_t)sampleIndex * BPS(buffer->format), array->data, BPS(buffer->format));
	return N_OK;
}

static NResult GetRange(HNObject soundBuffer, int max, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	Samples s;
	NResult result = GetBuffer(soundBuffer, &buffer);
	if (result < 0) return result;
	BufferSamples(buffer, &s);
	return WriteArray(buffer->format, max ? s.max : s.min, rhValue);
}

/* A null array puts the nominal range back. */
static NResult SetRange(HNObject soundBuffer, int max, HNObject value)
{
	NSoundBuffer *buffer;
	double values[MAX_CHANNELS] = { 0, 0 };
	NResult result = GetBuffer(soundBuffer, &buffer);
	if (result >= 0) result = ReadArray(value, buffer->format, values);
	if (result < 0) return result;
	memcpy(max ? buffer->maxValue : buffer->minValue, values, sizeof(values));
	*(max ? &buffer->hasMax : &buffer->hasMin) = value != NULL;
	return N_OK;
}

NResult NSoundBufferGetMinValue(HNObject soundBuffer, HNObject *rhValue) { return GetRange(soundBuffer, 0, rhValue); }
NResult NSoundBufferGetMaxValue(HNObject soundBuffer, HNObject *rhValue) { return GetRange(soundBuffer, 1, rhValue); }
NResult NSoundBufferSetMinValue(HNObject soundBuffer, HNObject value) { return SetRange(soundBuffer, 0, value); }
NResult NSoundBufferSetMaxValue(HNObject soundBuffer, HNObject value) { return SetRange(soundBuffer, 1, value); }

NResult NSoundBufferGetSamplesN(HNObject soundBuffer, HNObject *rhValue)
{
	NSoundBuffer *buffer;
	NResult result = GetBuffer(soundBuffer, &buffer);
	return result < 0 ? result : NBufferCreateWrapper(buffer->data, (size_t)buffer->length * BPS(buffer->format), soundBuffer, rhValue);
}

/* ===== Audio formats ===== */

int NSoundBufferFormatOf(int subtype, int channelCount, int bitsPerChannel)
{
	int format = 0;
	int channelFormat = subtype == N_AUDIO_SUBTYPE_FLOAT ? CHANNEL_FORMAT_FLOAT : bitsPerChannel == 8 ? 0 : CHANNEL_FORMAT_SIGNED;
	if (subtype != N_AUDIO_SUBTYPE_PCM && subtype != N_AUDIO_SUBTYPE_FLOAT) return 0;
	return NSoundFormatCreate(channelCount, channelCount, channelFormat, bitsPerChannel, &format) < 0 ? 0 : format;
}

NResult NSoundBufferGetSupportedAudioSubtypes(int **rarValues, int *rValueCount)
{
	if (!rarValues || !rValueCount) return N_E_ARGUMENT_NULL;
	*rarValues = malloc(2 * sizeof(int));
	if (!*rarValues) return N_E_OUT_OF_MEMORY;
	(*rarValues)[0] = N_AUDIO_SUBTYPE_PCM;
	(*rarValues)[1] = N_AUDIO_SUBTYPE_FLOAT;
	*rValueCount = 2;
	return N_OK;
}

NResult NSoundBufferIsAudioSubtypeSupported(int value, NBool *rResult)
{
	if (!rResult) return N_E_ARGUMENT_NULL;
	*rResult = value == N_AUDIO_SUBTYPE_PCM || value == N_AUDIO_SUBTYPE_FLOAT;
	return N_OK;
}

static NResult AudioFormatOf(HNObject format, int *pSoundFormat, int *pSampleRate)
{
	NAudioFormat *audio = (NAudioFormat *)format;
	if (!format) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(format, &NAudioFormatNType)) return N_E_ARGUMENT;
	*pSoundFormat = audio->sampleRate > 0 ? NSoundBufferFormatOf(audio->base.mediaSubtype, audio->channelCount, audio->bitsPerChannel) : 0;
	*pSampleRate = audio->sampleRate;
	return N_OK;
}

NResult NSoundBufferIsAudioFormatSupported(HNObject format, NBool *rResult)
{
	int soundFormat, sampleRate;
	NResult result = AudioFormatOf(format, &soundFormat, &sampleRate);
	if (result >= 0 && !rResult) result = N_E_ARGUMENT_NULL;
	if (result >= 0) *rResult = soundFormat != 0;
	return result;
}

/* Raw interleaved samples of an audio format the buffer can hold. */
NResult NSoundBufferCreateFromAudioSample(HNObject format, const void *sample, size_t sampleSize, HNObject *rhSoundBuffer)
{
	int soundFormat, sampleRate;
	NResult result = AudioFormatOf(format, &soundFormat, &sampleRate);
	if (result < 0) return result;
	if (!soundFormat) return N_E_NOT_SUPPORTED;
	if (sampleSize % BPS(soundFormat)) return N_E_ARGUMENT;
	return NSoundBufferCreateFromData(soundFormat, sampleRate, (int)(sampleSize / BPS(soundFormat)), sample, sampleSize, 0, rhSoundBuffer);
}

NResult NSoundBufferCreateFromAudioSampleN(HNObject format, HNObject sample, HNObject *rhSoundBuffer)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(sample, &data, &size);
	return result < 0 ? result : NSoundBufferCreateFromAudioSample(format, data, size, rhSoundBuffer);
}

/* ===== WAV ===== */

static uint32_t Le(const uint8_t *p, int size)
{
	uint32_t v = 0;
	while (size--) v = v << 8 | p[size];
	return v;
}

static void PutLe(uint8_t *p, uint32_t v, int size)
{
	while (size--) {
		*p++ = (uint8_t)v;
		v >>= 8;
	}
}

NResult NSoundBufferLoadWav(const uint8_t *data, size_t size, size_t *pSize, HNObject *rhValue)
{
	const uint8_t *fmt = NULL, *samples = NULL;
	size_t offset = 12, end, chunkSize, samplesSize = 0;
	int tag, channels, bits, blockAlign, format;
	if (!rhValue || !pSize || (!data && size)) return N_E_ARGUMENT_NULL;
	if (size < 12 || memcmp(data, "RIFF", 4) || memcmp(data + 8, "WAVE", 4)) return N_E_BAD_FORMAT;
	end = 8 + (size_t)Le(data + 4, 4);
	if (end > size) return N_E_BAD_FORMAT;
	while (offset + 8 <= end) {
		chunkSize = Le(data + offset + 4, 4);
		if (chunkSize > end - offset - 8) return N_E_BAD_FORMAT;
		if (!memcmp(data + offset, "fmt ", 4) && chunkSize >= 16) fmt = data + offset + 8;
		if (!memcmp(data + offset, "data", 4)) {
			samples = data + offset + 8;
			samplesSize = chunkSize;
		}
		offset += 8 + chunkSize + (chunkSize & 1);
	}
	if (!fmt || !samples) return N_E_BAD_FORMAT;
	tag = (int)Le(fmt, 2);
	/* WAVE_FORMAT_EXTENSIBLE: the subformat's first two bytes are the tag. */
	if (tag == 0xFFFE && Le(data + (fmt - data) - 4, 4) >= 26) tag = (int)Le(fmt + 24, 2);
	channels = (int)Le(fmt + 2, 2);
	blockAlign = (int)Le(fmt + 12, 2);
	bits = (int)Le(fmt + 14, 2);
	format = NSoundBufferFormatOf(tag, channels, bits);
	if (!format) return N_E_NOT_SUPPORTED;
	if ((size_t)blockAlign != BPS(format)) return N_E_BAD_FORMAT;
	*pSize = end + (end & 1) <= size ? end + (end & 1) : end;
	return NSoundBufferCreateFromData(format, (int)Le(fmt + 4, 4), (int)(samplesSize / BPS(format)), samples, samplesSize, 0, rhValue);
}

/* The format a WAV file holds the samples in: 8 bits unsigned, more signed, or floating point. */
static int WavFormat(int format)
{
	int channelFormat = NSampleFormatGetChannelFormat(format), bits = NSampleFormatGetBitsPerChannel(format), value = format;
	if (channelFormat != CHANNEL_FORMAT_FLOAT)
		NSoundFormatCreate(NSampleFormatGetChannelCount(format), NSampleFormatGetChannelCount(format), bits == 8 ? 0 : CHANNEL_FORMAT_SIGNED, bits, &value);
	return value;
}

static NResult SaveWav(HNObject soundBuffer, uint8_t **pData, size_t *pSize)
{
	NSoundBuffer *buffer;
	Samples src, dst;
	int format;
	size_t dataSize;
	uint8_t *image;
	NResult result = GetBuffer(soundBuffer, &buffer);
	if (result < 0) return result;
	format = WavFormat(buffer->format);
	dataSize = (size_t)buffer->length * BPS(format);
	if (dataSize > 0xFFFFFFFFu - 44) return N_E_OVERFLOW;
	image = malloc(44 + dataSize);
	if (!image) return N_E_OUT_OF_MEMORY;
	memcpy(image, "RIFF\0\0\0\0WAVEfmt \x10\0\0\0", 20);
	PutLe(image + 4, (uint32_t)(36 + dataSize), 4);
	PutLe(image + 20, NSampleFormatGetChannelFormat(format) == CHANNEL_FORMAT_FLOAT ? N_AUDIO_SUBTYPE_FLOAT : N_AUDIO_SUBTYPE_PCM, 2);
	PutLe(image + 22, (uint32_t)NSampleFormatGetChannelCount(format), 2);
	PutLe(image + 24, (uint32_t)buffer->sampleRate, 4);
	PutLe(image + 28, (uint32_t)(buffer->sampleRate * BPS(format)), 4);
	PutLe(image + 32, (uint32_t)BPS(format), 2);
	PutLe(image + 34, (uint32_t)NSampleFormatGetBitsPerChannel(format), 2);
	memcpy(image + 36, "data", 4);
	PutLe(image + 40, (uint32_t)dataSize, 4);
	BufferSamples(buffer, &src);
	InitSamples(&dst, format, buffer->sampleRate, buffer->length, image + 44, dataSize, NULL, NULL);
	result = Convert(&src, 0, &dst, 0, buffer->length, NULL);
	if (result < 0) {
		free(image);
		return result;
	}
	*pData = image;
	*pSize = 44 + dataSize;
	return N_OK;
}

NResult NSoundBufferCreateFromMemory(const uint8_t *buffer, size_t bufferSize, int flags, size_t *rSize, HNObject *rhValue)
{
	return NSoundBufferLoadWav(buffer, bufferSize, rSize, rhValue);
}

NResult NSoundBufferCreateFromMemoryN(HNObject hBuffer, int flags, size_t *rSize, HNObject *rhValue)
{
	uint8_t *data;
	size_t size;
	NResult result = NBufferGet(hBuffer, &data, &size);
	return result < 0 ? result : NSoundBufferLoadWav(data, size, rSize, rhValue);
}

/* Loads from bytes read whole, which the caller had from a file or a stream. */
static NResult LoadRead(NResult result, uint8_t *data, size_t size, HNObject *rhValue)
{
	size_t used;
	if (result < 0) return result;
	result = NSoundBufferLoadWav(data, size, &used, rhValue);
	free(data);
	return result;
}

NResult NSoundBufferCreateFromFileN(HNString hFileName, int flags, HNObject *rhValue)
{
	uint8_t *data = NULL;
	size_t size = 0;
	return LoadRead(NFileReadAll(hFileName, &data, &size), data, size, rhValue);
}

NResult NSoundBufferCreateFromStream(HNObject stream, int flags, HNObject *rhValue)
{
	uint8_t *data = NULL;
	size_t size = 0;
	return LoadRead(NStreamReadAll(stream, &data, &size), data, size, rhValue);
}

NResult NSoundBufferSaveToMemoryN(HNObject soundBuffer, HNObject reserved, int flags, HNObject *rhValue)
{
	uint8_t *data;
	size_t size;
	NResult result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	result = SaveWav(soundBuffer, &data, &size);
	if (result < 0) return result;
	result = NBufferCreateWrapper(data, size, NULL, rhValue);
	if (result < 0) free(data);
	return result;
}

NResult NSoundBufferSaveToFileN(HNObject soundBuffer, HNString hFileName, HNObject reserved, int flags)
{
	uint8_t *data;
	size_t size;
	NResult result = hFileName ? SaveWav(soundBuffer, &data, &size) : N_E_ARGUMENT_NULL;
	if (result < 0) return result;
	result = NFileWriteAll(hFileName, data, size);
	free(data);
	return result;
}

NResult NSoundBufferSaveToStream(HNObject soundBuffer, HNObject stream, HNObject reserved, int flags)
{
	uint8_t *data;
	size_t size;
	NResult result = stream ? SaveWav(soundBuffer, &data, &size) : N_E_ARGUMENT_NULL;
	if (result < 0) return result;
	result = NStreamWriteAll(stream, data, size);
	free(data);
	return result;
}
