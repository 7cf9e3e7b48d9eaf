/*
 * Stand-in for the maker's native NMedia runtime: media sources and the media reader, over files.
 * A WAV file (PCM or IEEE float) is one audio stream, read in chunks of a tenth of a second; a
 * YUV4MPEG2 file (.y4m) is one video stream whose frames are its luma planes as 8-bit grayscale
 * images. Capture devices are a host that is not rebuilt: there are none.
 */
#include "MediaFormats.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	NObject header;
	char *id;
	char *displayName;
	int mediaType;
	HNObject format;        /* the one format of the one stream */
	HNObject currentFormat; /* NULL or format */
	HNObject soundBuffer;   /* WAV: every sample */
	uint8_t *data;          /* y4m: the whole file */
	size_t *frames;         /* y4m: the offset of each frame's luma plane */
	int frameCount;
} NMediaSource;

typedef struct {
	NObject header;
	HNObject source;
	int mediaTypes;
	int state;
	NBool isLive;
	int64_t position; /* in samples or frames */
} NMediaReader;

static void NMediaSourceDispose(HNObject hObject)
{
	NMediaSource *source = (NMediaSource *)hObject;
	free(source->id);
	free(source->displayName);
	NObjectUnref(source->format);
	NObjectUnref(source->soundBuffer);
	free(source->data);
	free(source->frames);
}

static void NMediaReaderDispose(HNObject hObject)
{
	NObjectUnref(((NMediaReader *)hObject)->source);
}

N_DEFINE_TYPE(NMediaSourceNType, NMediaSourceTypeOf, "NMediaSource", &NObjectNType, NMediaSourceDispose)
N_DEFINE_TYPE(NMediaReaderNType, NMediaReaderTypeOf, "NMediaReader", &NObjectNType, NMediaReaderDispose)

#define STATE_STOPPED 0
#define STATE_PAUSED 1
#define STATE_RUNNING 2

/* ===== YUV4MPEG2 ===== */

/* The header "YUV4MPEG2 W.. H.. F..:.. I. A..:.. C..." ends with a newline; each frame is "FRAME"
 * (with parameters) and a newline, then the planes. */
static NResult ParseY4m(NMediaSource *source, size_t size)
{
	const char *p = (const char *)source->data + 10, *end = (const char *)source->data + size, *line;
	int width = 0, height = 0, rate[2] = { 0, 0 }, aspect[2] = { 0, 0 }, interlace = 0;
	size_t chroma = 0;
	size_t frameSize, *frames;
	NVideoFormat *format;
	NResult result;
	line = memchr(p, '\n', end - p);
	if (!line) return N_E_BAD_FORMAT;
	while (p < line) {
		char tag = *p++;
		if (tag == 'W') width = atoi(p);
		else if (tag == 'H') height = atoi(p);
		else if (tag == 'F') sscanf(p, "%d:%d", &rate[0], &rate[1]);
		else if (tag == 'A') sscanf(p, "%d:%d", &aspect[0], &aspect[1]);
		else if (tag == 'I') interlace = *p == 'p' ? 2 : *p == 't' || *p == 'b' ? 1 : 0;
		else if (tag == 'C') {
			/* The planes after the luma plane: none, two subsampled ones (420, the default,
			 * and 422), two whole ones (444) and an alpha plane (444alpha). */
			chroma = !strncmp(p, "mono", 4) ? 1 : !strncmp(p, "444alpha", 8) ? 4 : !strncmp(p, "444", 3) ? 3 : !strncmp(p, "422", 3) ? 2 : 0;
		}
		while (p < line && *p != ' ') p++;
		while (p < line && *p == ' ') p++;
	}
	if (width <= 0 || height <= 0 || rate[0] <= 0 || rate[1] <= 0) return N_E_BAD_FORMAT;
	switch (chroma) {
	case 1: frameSize = 0; break;
	case 2: frameSize = 2 * (size_t)((width + 1) / 2) * height; break;
	case 3: frameSize = 2 * (size_t)width * height; break;
	case 4: frameSize = 3 * (size_t)width * height; break;
	default: frameSize = 2 * (size_t)((width + 1) / 2) * ((height + 1) / 2); break;
	}
	frameSize += (size_t)width * height;
	for (p = line + 1; p < end; p = line + 1 + frameSize) {
		line = memchr(p, '\n', end - p);
		if (end - p < 5 || memcmp(p, "FRAME", 5) || !line || (size_t)(end - line - 1) < frameSize) return N_E_BAD_FORMAT;
		frames = realloc(source->frames, sizeof(size_t) * (size_t)(source->frameCount + 1));
		if (!frames) return N_E_OUT_OF_MEMORY;
		source->frames = frames;
		source->frames[source->frameCount++] = (size_t)(line + 1 - (const char *)source->data);
	}
	result = NVideoFormatCreateWith(N_VIDEO_SUBTYPE_L8, width, height, rate[0], rate[1], &source->format);
	if (result < 0) return result;
	format = (NVideoFormat *)source->format;
	format->stride = (size_t)width;
	format->interlaceMode = interlace;
	if (aspect[0] > 0 && aspect[1] > 0) {
		format->pixelAspectRatio[0] = aspect[0];
		format->pixelAspectRatio[1] = aspect[1];
	}
	source->mediaType = N_MEDIA_TYPE_VIDEO;
	return N_OK;
}

/* ===== Sources ===== */

static NResult ParseWav(NMediaSource *source, size_t size)
{
	int format, rate, bits;
	size_t used;
	NResult result = NSoundBufferLoadWav(source->data, size, &used, &source->soundBuffer);
	if (result < 0) return result;
	NSoundBufferGetSoundFormat(source->soundBuffer, &format);
	NSoundBufferGetSampleRate(source->soundBuffer, &rate);
	bits = NSampleFormatGetBitsPerChannel(format);
	free(source->data);
	source->data = NULL;
	source->mediaType = N_MEDIA_TYPE_AUDIO;
	return NAudioFormatCreateWith(NSampleFormatGetChannelFormat(format) == 2 ? N_AUDIO_SUBTYPE_FLOAT : N_AUDIO_SUBTYPE_PCM,
		NSampleFormatGetChannelCount(format), rate, bits, &source->format);
}

static NResult CreateSource(HNString hFileName, const char *id, HNObject *rhValue)
{
	NMediaSource *source;
	const char *name;
	size_t size = 0;
	NResult result;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	source = NObjectCreate(&NMediaSourceNType, sizeof(NMediaSource));
	if (!source) return N_E_OUT_OF_MEMORY;
	result = NFileReadAll(hFileName, &source->data, &size);
	if (result >= 0) {
		if (size >= 12 && !memcmp(source->data, "RIFF", 4) && !memcmp(source->data + 8, "WAVE", 4)) result = ParseWav(source, size);
		else if (size >= 10 && !memcmp(source->data, "YUV4MPEG2 ", 10)) result = ParseY4m(source, size);
		else result = N_E_BAD_FORMAT;
	}
	name = strrchr(hFileName, '/');
	if (result >= 0) result = NStringCreate(id, &source->id);
	if (result >= 0) result = NStringCreate(name ? name + 1 : hFileName, &source->displayName);
	if (result < 0) {
		NObjectUnref(&source->header);
		return result;
	}
	source->currentFormat = source->format;
	*rhValue = &source->header;
	return N_OK;
}

NResult NMediaSourceCreateFromFileN(HNString fileName, int flags, HNObject *rhValue)
{
	if (!fileName) return N_E_ARGUMENT_NULL;
	return CreateSource(fileName, fileName, rhValue);
}

/* A file: URL (file:/path, file:///path or file://localhost/path, with %XX escapes) or a path. */
NResult NMediaSourceCreateFromUrlN(HNString url, int flags, HNObject *rhValue)
{
	const char *p = url, *colon;
	char *path, *q;
	NResult result;
	if (!url) return N_E_ARGUMENT_NULL;
	colon = strchr(url, ':');
	if (colon && colon != url && strcspn(url, "/") > (size_t)(colon - url)) {
		if (colon - url != 4 || strncmp(url, "file", 4)) return N_E_NOT_SUPPORTED;
		p = colon + 1;
		if (!strncmp(p, "//", 2)) {
			p += 2;
			if (!strncmp(p, "localhost", 9)) p += 9;
			if (*p != '/') return N_E_NOT_SUPPORTED;
		}
	}
	path = malloc(strlen(p) + 1);
	if (!path) return N_E_OUT_OF_MEMORY;
	for (q = path; *p; p++) {
		unsigned c;
		if (*p == '%' && sscanf(p + 1, "%2x", &c) == 1 && p[1] && p[2]) {
			*q++ = (char)c;
			p += 2;
		} else *q++ = *p;
	}
	*q = 0;
	result = CreateSource(path, url, rhValue);
	free(path);
	return result;
}

NResult NMediaSourceEnumDevices(int mediaType, int flags, HNObject **rarhDevices, int *rDeviceCount)
{
	if (!rarhDevices || !rDeviceCount) return N_E_ARGUMENT_NULL;
	if (!NMediaTypeIsValid(mediaType)) return N_E_ARGUMENT;
	*rarhDevices = NULL;
	*rDeviceCount = 0;
	return N_OK;
}

static NResult GetSource(HNObject handle, const void *rValue, NMediaSource **pSource)
{
	if (!handle || !rValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(handle, &NMediaSourceNType)) return N_E_ARGUMENT;
	*pSource = (NMediaSource *)handle;
	return N_OK;
}

/* A copy of a source's format for its callers: the reader goes by the source's own, which so stays as the file gave it. */
static NResult CopyFormat(HNObject hFormat, HNObject *rhValue)
{
	size_t size = NObjectIsA(hFormat, &NVideoFormatNType) ? sizeof(NVideoFormat) : sizeof(NAudioFormat);
	HNObject hCopy = NObjectCreate(hFormat->type, size);
	if (!hCopy) return N_E_OUT_OF_MEMORY;
	memcpy(hCopy + 1, hFormat + 1, size - sizeof(NObject));
	*rhValue = hCopy;
	return N_OK;
}

NResult NMediaSourceGetFormats(HNObject handle, int mediaType, HNObject **rarhFormats, int *rFormatCount)
{
	NMediaSource *source;
	NResult result = GetSource(handle, rarhFormats, &source);
	if (result < 0) return result;
	if (!rFormatCount) return N_E_ARGUMENT_NULL;
	if (!NMediaTypeIsValidSingle(mediaType)) return N_E_ARGUMENT;
	*rFormatCount = mediaType == source->mediaType;
	*rarhFormats = malloc(sizeof(HNObject));
	if (!*rarhFormats) return N_E_OUT_OF_MEMORY;
	**rarhFormats = NULL;
	result = *rFormatCount ? CopyFormat(source->format, *rarhFormats) : N_OK;
	if (result < 0) free(*rarhFormats);
	return result;
}

NResult NMediaSourceGetCurrentFormat(HNObject handle, int mediaType, HNObject *rhValue)
{
	NMediaSource *source;
	NResult result = GetSource(handle, rhValue, &source);
	if (result < 0) return result;
	if (!NMediaTypeIsValidSingle(mediaType)) return N_E_ARGUMENT;
	*rhValue = NULL;
	return mediaType == source->mediaType && source->currentFormat ? CopyFormat(source->currentFormat, rhValue) : N_OK;
}

/* The current format is one of the source's formats, or none. */
NResult NMediaSourceSetCurrentFormat(HNObject handle, int mediaType, HNObject format)
{
	NMediaSource *source;
	NBool compatible = 0;
	NResult result = GetSource(handle, &mediaType, &source);
	if (result < 0) return result;
	if (!NMediaTypeIsValidSingle(mediaType)) return N_E_ARGUMENT;
	if (format) {
		if (mediaType != source->mediaType) return N_E_NOT_SUPPORTED;
		result = NMediaFormatIsCompatibleWith(source->format, format, &compatible);
		if (result < 0) return result;
		if (!compatible) return N_E_NOT_SUPPORTED;
	}
	if (mediaType == source->mediaType) source->currentFormat = format ? source->format : NULL;
	return N_OK;
}

NResult NMediaSourceGetIdN(HNObject handle, HNString *rhValue)
{
	NMediaSource *source;
	NResult result = GetSource(handle, rhValue, &source);
	return result < 0 ? result : NStringCreate(source->id, rhValue);
}

NResult NMediaSourceGetDisplayNameN(HNObject handle, HNString *rhValue)
{
	NMediaSource *source;
	NResult result = GetSource(handle, rhValue, &source);
	return result < 0 ? result : NStringCreate(source->displayName, rhValue);
}

NResult NMediaSourceGetMediaType(HNObject handle, int *rValue)
{
	NMediaSource *source;
	NResult result = GetSource(handle, rValue, &source);
	if (result >= 0) *rValue = source->mediaType;
	return result;
}

/* ===== Reader ===== */

NResult NMediaReaderCreate(HNObject hSource, int mediaTypes, NBoolArg isLive, int flags, HNObject *rhValue)
{
	NMediaSource *source;
	NMediaReader *reader;
	NResult result = GetSource(hSource, rhValue, &source);
	if (result < 0) return result;
	if (!NMediaTypeIsValid(mediaTypes)) return N_E_ARGUMENT;
	if (!(mediaTypes & source->mediaType)) return N_E_NOT_SUPPORTED;
	reader = NObjectCreate(&NMediaReaderNType, sizeof(NMediaReader));
	if (!reader) return N_E_OUT_OF_MEMORY;
	reader->source = NObjectRef(hSource);
	reader->mediaTypes = mediaTypes & source->mediaType;
	reader->isLive = isLive != 0;
	*rhValue = &reader->header;
	return N_OK;
}

static NResult CreateReader(NResult result, HNObject hSource, int mediaTypes, NBoolArg isLive, int flags, HNObject *rhValue)
{
	if (result < 0) return result;
	result = NMediaReaderCreate(hSource, mediaTypes, isLive, flags, rhValue);
	NObjectUnref(hSource);
	return result;
}

NResult NMediaReaderCreateFromFileN(HNString fileName, int mediaTypes, NBoolArg isLive, int flags, HNObject *rhValue)
{
	HNObject hSource = NULL;
	return CreateReader(NMediaSourceCreateFromFileN(fileName, flags, &hSource), hSource, mediaTypes, isLive, flags, rhValue);
}

NResult NMediaReaderCreateFromUrlN(HNString url, int mediaTypes, NBoolArg isLive, int flags, HNObject *rhValue)
{
	HNObject hSource = NULL;
	return CreateReader(NMediaSourceCreateFromUrlN(url, flags, &hSource), hSource, mediaTypes, isLive, flags, rhValue);
}

static NResult GetReader(HNObject handle, const void *rValue, NMediaReader **pReader, NMediaSource **pSource)
{
	if (!handle || !rValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(handle, &NMediaReaderNType)) return N_E_ARGUMENT;
	*pReader = (NMediaReader *)handle;
	*pSource = (NMediaSource *)(*pReader)->source;
	return N_OK;
}

/* The stream's rate as ticks per item: sample rate / 1, or frame rate numerator / denominator. */
static void Rate(NMediaSource *source, int64_t *pItems, int64_t *pTicks, int64_t *pCount)
{
	int length = 0, rate = 1;
	if (source->soundBuffer) {
		NSoundBufferGetLength(source->soundBuffer, &length);
		NSoundBufferGetSampleRate(source->soundBuffer, &rate);
		*pItems = rate;
		*pTicks = N_TICKS_PER_SECOND;
		*pCount = length;
	} else {
		NVideoFormat *format = (NVideoFormat *)source->format;
		*pItems = format->frameRate[0];
		*pTicks = N_TICKS_PER_SECOND * format->frameRate[1];
		*pCount = source->frameCount;
	}
}

static int64_t ToTicks(NMediaSource *source, int64_t items)
{
	int64_t perItems, ticks, count;
	Rate(source, &perItems, &ticks, &count);
	return items * ticks / perItems;
}

static NResult SetState(HNObject handle, int state)
{
	NMediaReader *reader;
	NMediaSource *source;
	NResult result = GetReader(handle, &state, &reader, &source);
	if (result < 0) return result;
	if (state == STATE_PAUSED && reader->state == STATE_STOPPED) return N_E_INVALID_OPERATION;
	if (state == STATE_STOPPED) reader->position = 0;
	reader->state = state;
	return N_OK;
}

NResult NMediaReaderStart(HNObject handle) { return SetState(handle, STATE_RUNNING); }
NResult NMediaReaderStop(HNObject handle) { return SetState(handle, STATE_STOPPED); }
NResult NMediaReaderPause(HNObject handle) { return SetState(handle, STATE_PAUSED); }

/* Checks that the reader runs and reads the media type; the sample is NULL at the end. */
static NResult BeginRead(HNObject handle, int mediaType, int64_t *rTimeSpan, int64_t *rDuration, HNObject *rhValue,
	NMediaReader **pReader, NMediaSource **pSource)
{
	NResult result = GetReader(handle, rhValue, pReader, pSource);
	if (result < 0) return result;
	if (!rTimeSpan || !rDuration) return N_E_ARGUMENT_NULL;
	if (!((*pReader)->mediaTypes & mediaType) || (*pReader)->state != STATE_RUNNING) return N_E_INVALID_OPERATION;
	*rhValue = NULL;
	*rTimeSpan = ToTicks(*pSource, (*pReader)->position);
	*rDuration = 0;
	return N_OK;
}

NResult NMediaReaderReadAudioSample(HNObject handle, int64_t *rTimeSpan, int64_t *rDuration, HNObject *rhSoundBuffer)
{
	NMediaReader *reader;
	NMediaSource *source;
	int length, rate, count;
	NResult result = BeginRead(handle, N_MEDIA_TYPE_AUDIO, rTimeSpan, rDuration, rhSoundBuffer, &reader, &source);
	if (result < 0) return result;
	NSoundBufferGetLength(source->soundBuffer, &length);
	NSoundBufferGetSampleRate(source->soundBuffer, &rate);
	count = length - (int)reader->position < (rate + 9) / 10 ? length - (int)reader->position : (rate + 9) / 10;
	if (count <= 0) return N_OK;
	result = NSoundBufferCrop(source->soundBuffer, (int)reader->position, count, rhSoundBuffer);
	if (result < 0) return result;
	*rDuration = ToTicks(source, reader->position + count) - *rTimeSpan;
	reader->position += count;
	return N_OK;
}

NResult NMediaReaderReadVideoSample(HNObject handle, int64_t *rTimeSpan, int64_t *rDuration, HNObject *rhImage)
{
	NMediaReader *reader;
	NMediaSource *source;
	NVideoFormat *format;
	NResult result = BeginRead(handle, N_MEDIA_TYPE_VIDEO, rTimeSpan, rDuration, rhImage, &reader, &source);
	if (result < 0 || reader->position >= source->frameCount) return result;
	format = (NVideoFormat *)source->format;
	result = NGrayscaleImageCreateFromData(format->width, format->height, source->data + source->frames[reader->position], rhImage);
	if (result < 0) return result;
	*rDuration = ToTicks(source, reader->position + 1) - *rTimeSpan;
	reader->position++;
	return N_OK;
}

NResult NMediaReaderGetSource(HNObject handle, HNObject *rhValue)
{
	NMediaReader *reader;
	NMediaSource *source;
	NResult result = GetReader(handle, rhValue, &reader, &source);
	if (result >= 0) *rhValue = NObjectRef(reader->source);
	return result;
}

NResult NMediaReaderIsLive(HNObject handle, NBool *rValue)
{
	NMediaReader *reader;
	NMediaSource *source;
	NResult result = GetReader(handle, rValue, &reader, &source);
	if (result >= 0) *rValue = reader->isLive;
	return result;
}

NResult NMediaReaderGetState(HNObject handle, int *rValue)
{
	NMediaReader *reader;
	NMediaSource *source;
	NResult result = GetReader(handle, rValue, &reader, &source);
	if (result >= 0) *rValue = reader->state;
	return result;
}

NResult NMediaReaderGetLength(HNObject handle, int64_t *rValue)
{
	NMediaReader *reader;
	NMediaSource *source;
	int64_t perItems, ticks, count;
	NResult result = GetReader(handle, rValue, &reader, &source);
	if (result < 0) return result;
	Rate(source, &perItems, &ticks, &count);
	*rValue = count * ticks / perItems;
	return N_OK;
}

NResult NMediaReaderGetPosition(HNObject handle, int64_t *rValue)
{
	NMediaReader *reader;
	NMediaSource *source;
	NResult result = GetReader(handle, rValue, &reader, &source);
	if (result >= 0) *rValue = ToTicks(source, reader->position);
	return result;
}

/* Moves to the sample or frame nearest to the time. */
NResult NMediaReaderSetPosition(HNObject handle, int64_t value)
{
	NMediaReader *reader;
	NMediaSource *source;
	int64_t perItems, ticks, count, position;
	NResult result = GetReader(handle, &value, &reader, &source);
	if (result < 0) return result;
	Rate(source, &perItems, &ticks, &count);
	if (value < 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	position = (value * perItems + ticks / 2) / ticks;
	if (position > count) return N_E_ARGUMENT_OUT_OF_RANGE;
	reader->position = position;
	return N_OK;
}
