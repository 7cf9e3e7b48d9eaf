/*
 * Stand-in for the maker's native NMedia runtime: the media format objects that media sources,
 * readers and sound buffers share.
 */
#ifndef N_MEDIA_FORMATS_H_INCLUDED
#define N_MEDIA_FORMATS_H_INCLUDED

#include "NCore.h"

#define N_MEDIA_TYPE_AUDIO 1
#define N_MEDIA_TYPE_VIDEO 2
#define N_AUDIO_SUBTYPE_PCM 0x0001
#define N_AUDIO_SUBTYPE_FLOAT 0x0003
#define N_VIDEO_SUBTYPE_L8 50

typedef struct {
	NObject header;
	int mediaType;
	int mediaSubtype;
} NMediaFormat;

typedef struct {
	NMediaFormat base;
	int channelCount;
	int sampleRate;
	int bitsPerChannel;
} NAudioFormat;

typedef struct {
	NMediaFormat base;
	int width;
	int height;
	size_t stride;
	int32_t frameRate[2];
	int interlaceMode;
	int32_t pixelAspectRatio[2];
} NVideoFormat;

extern NType NMediaFormatNType, NAudioFormatNType, NVideoFormatNType;

NBool NMediaTypeIsValid(int mediaTypes);
NBool NMediaTypeIsValidSingle(int mediaType);
NResult NMediaFormatIsCompatibleWith(HNObject handle, HNObject other, NBool *rResult);
NResult NAudioFormatCreateWith(int subtype, int channelCount, int sampleRate, int bitsPerChannel, HNObject *rhValue);
NResult NVideoFormatCreateWith(int subtype, int width, int height, int frameRateNumerator, int frameRateDenominator, HNObject *rhValue);

/* Sample formats (Formats.c). */
NBool NSoundFormatIsValid(int value);
int NSampleFormatGetChannelCount(int value);
int NSampleFormatGetChannelFormat(int value);
int NSampleFormatGetBitsPerChannel(int value);
size_t NSampleFormatGetBytesPerChannel(int value);
size_t NSampleFormatGetBytesPerSample(int value);
NResult NSoundFormatCreate(int soundType, int channelCount, int channelFormat, int bitsPerChannel, int *pValue);

/* Sound buffers (SoundBuffer.c). */
extern NType NSoundBufferNType;
/* The sound format of an audio format that a sound buffer can hold, or 0. */
int NSoundBufferFormatOf(int subtype, int channelCount, int bitsPerChannel);
/* Reads a RIFF WAVE image (PCM or IEEE float); *pSize is the bytes it took. */
NResult NSoundBufferLoadWav(const uint8_t *data, size_t size, size_t *pSize, HNObject *rhValue);
NResult NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, const void *samples, size_t samplesSize, int flags, HNObject *rhValue);

/* Grayscale images (Images.c): a copy of width x height 8-bit pixels. */
NResult NGrayscaleImageCreateFromData(int width, int height, const uint8_t *pixels, HNObject *rhValue);

/* Sound buffers' samples, for the media reader. */
NResult NSoundBufferCrop(HNObject soundBuffer, int sampleIndex, int sampleCount, HNObject *rhValue);
NResult NSoundBufferGetLength(HNObject soundBuffer, int *rValue);
NResult NSoundBufferGetSampleRate(HNObject soundBuffer, int *rValue);
NResult NSoundBufferGetSoundFormat(HNObject soundBuffer, int *rValue);

#endif
