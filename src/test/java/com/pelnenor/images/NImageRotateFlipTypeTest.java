/*
 * Checks that a rotation and a set of flips combine into the matching NImageRotateFlipType
 * constant and split back into their parts. The two minimise operations must turn a combination
 * into an equivalent one, with fewer flips or with less rotation. Validity rules, flag decoding
 * and native type names are checked as well.
 */
package com.pelnenor.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.geometry.NInterpolationMode;

import java.util.EnumSet;

import org.junit.Test;

public class NImageRotateFlipTypeTest {

	@Test
	public void rotationsAndFlipsAreComposedAndMinimised() {
		NImageRotateFlipType t = NImageRotateFlipType.create(NImageRotateType.ROTATE_90, EnumSet.of(NImageFlipType.FLIP_X));
		assertSame(NImageRotateFlipType.ROTATE_90_FLIP_X, t);
		assertSame(NImageRotateType.ROTATE_90, t.getRotateType());
		assertEquals(EnumSet.of(NImageFlipType.FLIP_X), t.getFlipType());
		// Flipping both X and Y equals a 180-degree turn, so minimizeFlip trades FLIP_XY for 180
		// more degrees.
		assertSame(NImageRotateFlipType.ROTATE_180_FLIP_NONE, NImageRotateFlipType.ROTATE_NONE_FLIP_XY.minimizeFlip());
		// 90 + 180 = 270 degrees, with no flip left.
		assertSame(NImageRotateFlipType.ROTATE_270_FLIP_NONE, NImageRotateFlipType.ROTATE_90_FLIP_XY.minimizeFlip());
		// A single flip cannot be traded away, so the value stays as it is.
		assertSame(NImageRotateFlipType.ROTATE_90_FLIP_X, NImageRotateFlipType.ROTATE_90_FLIP_X.minimizeFlip());
		// minimizeRotation goes the other way, turning 180 degrees into FLIP_XY.
		assertSame(NImageRotateFlipType.ROTATE_NONE_FLIP_XY, NImageRotateFlipType.ROTATE_180_FLIP_NONE.minimizeRotation());
		// 270 flip X is 90 plus 180 flip X; the 180 becomes FLIP_XY, and together with X only Y is
		// left, giving 90 flip Y.
		assertSame(NImageRotateFlipType.ROTATE_90_FLIP_Y, NImageRotateFlipType.ROTATE_270_FLIP_X.minimizeRotation());
		assertSame(NImageRotateFlipType.ROTATE_90_FLIP_X, NImageRotateFlipType.ROTATE_90_FLIP_X.minimizeRotation());
		// UNSPECIFIED is returned unchanged.
		assertSame(NImageRotateFlipType.UNSPECIFIED, NImageRotateFlipType.UNSPECIFIED.minimizeRotation());
	}

	@Test
	public void validityIsChecked() {
		assertTrue(NImageRotateFlipType.ROTATE_270_FLIP_XY.isValid());
		assertFalse(NImageRotateFlipType.UNSPECIFIED.isValid());
		assertTrue(NImageRotateType.ROTATE_270.isValid());
		assertTrue(NImageFlipType.isValid(EnumSet.allOf(NImageFlipType.class)));
		// A value of 0 decodes to the empty flip set.
		assertEquals(EnumSet.noneOf(NImageFlipType.class), NImageFlipType.getSet(0));
		// A null rotation is rejected.
		assertThrows(NullPointerException.class, () -> NImageRotateFlipType.create(null, EnumSet.noneOf(NImageFlipType.class)));
		assertSame(NInterpolationMode.BICUBIC, NInterpolationMode.get(4));
		assertEquals("NInterpolationMode", NInterpolationMode.nativeTypeOf().toString());
		assertEquals("NImageRotateFlipType", NImageRotateFlipType.nativeTypeOf().toString());
	}
}
