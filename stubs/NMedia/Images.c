/*
 * Stand-in for the maker's native NMedia runtime: image rotate/flip values, RGB colours, the
 * interpolation modes, the geometry types and grayscale images (the frames of the media reader).
 * A rotate/flip value is the rotation (0 to 3 for 0, 90, 180 and 270 degrees) or-ed with the
 * flip bits (4 flips along X, 8 along Y).
 */
#include "NCore.h"

#include <stdlib.h>
#include <string.h>

N_DEFINE_TYPE(NImageRotateFlipTypeNType, NImageRotateFlipTypeTypeOf, "NImageRotateFlipType", &NObjectNType, NULL)
N_DEFINE_TYPE(NInterpolationModeNType, NInterpolationModeTypeOf, "NInterpolationMode", &NObjectNType, NULL)
N_DEFINE_TYPE(NRgbNType, NRgbTypeOf, "NRGB", &NObjectNType, NULL)
N_DEFINE_TYPE(NGeometryNType, NGeometryTypeOf, "NGeometry", &NObjectNType, NULL)
N_DEFINE_TYPE(NPointNType, NPointTypeOf, "NPoint", &NObjectNType, NULL)
N_DEFINE_TYPE(NPointFNType, NPointFTypeOf, "NPointF", &NObjectNType, NULL)
N_DEFINE_TYPE(NPointDNType, NPointDTypeOf, "NPointD", &NObjectNType, NULL)
N_DEFINE_TYPE(NSizeNType, NSizeTypeOf, "NSize", &NObjectNType, NULL)
N_DEFINE_TYPE(NSizeFNType, NSizeFTypeOf, "NSizeF", &NObjectNType, NULL)
N_DEFINE_TYPE(NSizeDNType, NSizeDTypeOf, "NSizeD", &NObjectNType, NULL)
N_DEFINE_TYPE(NRectNType, NRectTypeOf, "NRect", &NObjectNType, NULL)
N_DEFINE_TYPE(NRectFNType, NRectFTypeOf, "NRectF", &NObjectNType, NULL)
N_DEFINE_TYPE(NRectDNType, NRectDTypeOf, "NRectD", &NObjectNType, NULL)

#define ROTATE_MASK 3
#define FLIP_XY 12

NBool NImageRotateFlipTypeRotateTypeIsValid(int value) { return value >= 0 && value <= ROTATE_MASK; }
NBool NImageRotateFlipTypeFlipTypeIsValid(int value) { return (value & ~FLIP_XY) == 0; }
NBool NImageRotateFlipTypeIsValid(int value) { return value >= 0 && value <= (ROTATE_MASK | FLIP_XY); }
int NImageRotateFlipTypeGetRotateType(int value) { return value & ROTATE_MASK; }
int NImageRotateFlipTypeGetFlipType(int value) { return value & FLIP_XY; }

NResult NImageRotateFlipTypeCreate(int rotateType, int flipType, int *rValue)
{
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (!NImageRotateFlipTypeRotateTypeIsValid(rotateType) || !NImageRotateFlipTypeFlipTypeIsValid(flipType)) return N_E_ARGUMENT;
	*rValue = rotateType | flipType;
	return N_OK;
}

/* A flip along both axes is a 180-degree turn, so each value has an equal one with the rotation
 * 180 degrees on and the flips along both axes toggled. */
static int Turn180(int value)
{
	return ((value + 2) & ROTATE_MASK) | ((value & FLIP_XY) ^ FLIP_XY);
}

int NImageRotateFlipTypeMinimizeRotation(int value)
{
	return NImageRotateFlipTypeIsValid(value) && (value & ROTATE_MASK) >= 2 ? Turn180(value) : value;
}

int NImageRotateFlipTypeMinimizeFlip(int value)
{
	return NImageRotateFlipTypeIsValid(value) && (value & FLIP_XY) == FLIP_XY ? Turn180(value) : value;
}

/* The three bytes red, green, blue. */
NResult NRgbToStringN(const uint8_t *rgb, HNString hFormat, HNString *rhValue)
{
	NBool hex, lower;
	NResult result = NFormatCheck(hFormat, &hex, &lower);
	if (result < 0) return result;
	if (!rgb) return N_E_ARGUMENT_NULL;
	if (hex) return NStringFormat(rhValue, lower ? "%02x%02x%02x" : "%02X%02X%02X", rgb[0], rgb[1], rgb[2]);
	return NStringFormat(rhValue, "RGB(%d, %d, %d)", rgb[0], rgb[1], rgb[2]);
}

/* ===== Grayscale images: 8-bit pixels, one byte each, rows one after another ===== */

typedef struct {
	NObject header;
	int width;
	int height;
	uint8_t *pixels;
} NImage;

typedef struct {
	NImage base;
	uint8_t minValue;
	uint8_t maxValue;
} NGrayscaleImage;


static void NImageDispose(HNObject hObject)
{
	free(((NImage *)hObject)->pixels);
}

N_DEFINE_TYPE(NImageNType, NImageTypeOf, "NImage", &NObjectNType, NULL)
N_DEFINE_TYPE(NGrayscaleImageNType, NGrayscaleImageTypeOf, "NGrayscaleImage", &NImageNType, NImageDispose)

NResult NGrayscaleImageCreateFromData(int width, int height, const uint8_t *pixels, HNObject *rhValue)
{
	NGrayscaleImage *image;
	if (!rhValue || !pixels) return N_E_ARGUMENT_NULL;
	if (width <= 0 || height <= 0) return N_E_ARGUMENT_OUT_OF_RANGE;
	image = NObjectCreate(&NGrayscaleImageNType, sizeof(NGrayscaleImage));
	if (!image) return N_E_OUT_OF_MEMORY;
	image->base.pixels = malloc((size_t)width * height);
	if (!image->base.pixels) {
		free(image);
		return N_E_OUT_OF_MEMORY;
	}
	memcpy(image->base.pixels, pixels, (size_t)width * height);
	image->base.width = width;
	image->base.height = height;
	image->maxValue = 255;
	*rhValue = &image->base.header;
	return N_OK;
}

static NResult GetImage(HNObject hThis, void *rValue, NGrayscaleImage **pImage)
{
	if (!hThis || !rValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsA(hThis, &NGrayscaleImageNType)) return N_E_ARGUMENT;
	*pImage = (NGrayscaleImage *)hThis;
	return N_OK;
}

static NResult GetPixel(HNObject hThis, int x, int y, void *rValue, uint8_t **pPixel)
{
	NGrayscaleImage *image;
	NResult result = GetImage(hThis, rValue, &image);
	if (result < 0) return result;
	if (x < 0 || y < 0 || x >= image->base.width || y >= image->base.height) return N_E_ARGUMENT_OUT_OF_RANGE;
	*pPixel = image->base.pixels + (size_t)y * image->base.width + x;
	return N_OK;
}

NResult NGrayscaleImageGetPixel(HNObject hThis, int x, int y, uint8_t *rValue)
{
	uint8_t *pixel;
	NResult result = GetPixel(hThis, x, y, rValue, &pixel);
	if (result >= 0) *rValue = *pixel;
	return result;
}

NResult NGrayscaleImageSetPixel(HNObject hThis, int x, int y, uint8_t value)
{
	uint8_t *pixel;
	NResult result = GetPixel(hThis, x, y, &value, &pixel);
	if (result >= 0) *pixel = value;
	return result;
}

#define IMAGE_VALUE(getName, setName, field) \
	NResult getName(HNObject hThis, uint8_t *rValue) { \
		NGrayscaleImage *image; NResult result = GetImage(hThis, rValue, &image); \
		if (result >= 0) *rValue = image->field; \
		return result; } \
	NResult setName(HNObject hThis, uint8_t value) { \
		NGrayscaleImage *image; NResult result = GetImage(hThis, &value, &image); \
		if (result >= 0) image->field = value; \
		return result; }

IMAGE_VALUE(NGrayscaleImageGetMinValue, NGrayscaleImageSetMinValue, minValue)
IMAGE_VALUE(NGrayscaleImageGetMaxValue, NGrayscaleImageSetMaxValue, maxValue)
