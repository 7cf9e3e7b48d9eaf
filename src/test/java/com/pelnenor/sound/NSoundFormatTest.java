/*
 * Checks how a sound format is composed from its sound type, channel count, channel format and bit
 * size, and how it derives sample and block sizes from them. It also checks that mismatched or
 * unknown combinations are rejected, either at construction or through isValid.
 */
package com.pelnenor.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.media.NChannelFormat;

import org.junit.Test;

public class NSoundFormatTest {

	@Test
	public void soundFormatsAreComposedAndRead() {
		NSoundFormat f = new NSoundFormat(NSoundType.STEREO, 2, NChannelFormat.SIGNED_INTEGER, 16);
		assertEquals(NSoundFormat.STEREO_16S, f);
		assertSame(NSoundType.STEREO, f.getSoundType());
		// Two channels of 16 bits give 4 bytes per sample, so a block of 100 samples is 400 bytes.
		assertEquals(4, f.getBytesPerSample());
		assertEquals(400, f.getBlockSize(100));
		assertEquals("STEREO_16S", f.toString());
		assertEquals("MONO_32F", NSoundFormat.MONO_32F.toString());
		assertEquals("Single", NSoundFormat.MONO_32F.getChannelType().toString());
		// 13 samples of 8 bits take 13 bytes.
		assertEquals(13, NSoundFormat.calcBlockSize(8, 13));
		assertEquals("NSoundFormat", NSoundFormat.nativeTypeOf().toString());
		assertEquals("NSoundType", NSoundType.nativeTypeOf().toString());
	}

	@Test
	public void invalidSoundFormatsAreRejected() {
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.MONO, 2, NChannelFormat.SIGNED_INTEGER, 16));
		// The float channel format is refused at 16 bits.
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.MONO, 1, NChannelFormat.FLOATING_POINT, 16));
		// The unsigned integer channel format is refused at 4 bits.
		assertThrows(IllegalArgumentException.class, () -> new NSoundFormat(NSoundType.MONO, 1, NChannelFormat.UNSIGNED_INTEGER, 4));
		assertThrows(IllegalArgumentException.class, () -> NSoundFormat.UNDEFINED.getBlockSize(1));
		assertThrows(IllegalArgumentException.class, () -> NSoundFormat.calcBlockSize(-8, 1));
		assertFalse(NSoundFormat.UNDEFINED.isValid());
		// A format built from a raw code does not throw on construction; isValid is what reports
		// the problem.
		assertFalse(new com.pelnenor.sound.NSoundFormat(0x01401001).isValid());
		assertTrue(NSoundFormat.STEREO_64F.isValid());
		assertFalse(NSoundType.UNDEFINED.isValid());
	}
}
