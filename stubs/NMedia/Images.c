/*
 * Stand-in for the maker's native NMedia runtime: image rotate/flip values, RGB colours, the
 * interpolation modes and the geometry types.
 * A rotate/flip value is the rotation (0 to 3 for 0, 90, 180 and 270 degrees) or-ed with the
 * flip bits (4 flips along X, 8 along Y).
 */
#include "NCore.h"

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
