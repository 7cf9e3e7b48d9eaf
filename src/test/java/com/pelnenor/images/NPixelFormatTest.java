/*
 * Checks that NPixelFormat's packed value decodes into pixel type, extra channel, channel count,
 * channel format, bit depths and plane count. Composing a format from its parts must reproduce the
 * named constants and reject inconsistent parts. Row and palette sizes must be computed with the
 * right rounding and alignment, with bad arguments rejected.
 */
package com.pelnenor.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NExtraChannel;

import org.junit.Test;

public class NPixelFormatTest {

	@Test
	public void packedValuesAreDecoded() {
		NPixelFormat f = NPixelFormat.RGB_A_8U;
		assertSame(NPixelType.RGB, f.getPixelType(f.getValue()));
		assertSame(NExtraChannel.ALPHA, f.getExtraChannel());
		// RGB plus alpha gives 4 channels; 4 x 8 = 32 bits per pixel, which is 4 bytes.
		assertEquals(4, f.getChannelCount());
		assertSame(NChannelFormat.UNSIGNED_INTEGER, f.getChannelFormat());
		assertEquals(8, f.getBitsPerChannel());
		assertEquals(32, f.getBitsPerPixel());
		assertEquals(4, f.getBytesPerPixel());
		assertEquals(1, f.getPlaneCount());
		assertEquals("Byte", f.getChannelType().toString());
		assertEquals("RGB_A_8U", f.toString());
		assertTrue(f.isValid());

		NPixelFormat g = NPixelFormat.GRAYSCALE_16S;
		assertSame(NChannelFormat.SIGNED_INTEGER, g.getChannelFormat());
		// 16-bit samples take 2 bytes each.
		assertEquals(2, g.getBytesPerSample());
		assertEquals("Int16", g.getChannelType().toString());
		assertEquals("GRAYSCALE_16S", g.toString());
		assertEquals("Double", NPixelFormat.RGB_64F.getChannelType().toString());

		NPixelFormat i = NPixelFormat.RGB_8U_INDEXED_4;
		assertTrue(i.isIndexed());
		assertEquals(4, i.getBitsPerIndex());
		// 4 index bits allow 2^4 = 16 palette entries, and each pixel takes only those 4 bits, not
		// the 24 of its RGB palette entry.
		assertEquals(16, i.getMaxPaletteLength());
		assertEquals(4, i.getBitsPerPixel());
		assertEquals(24, i.getBitsPerPaletteEntry());
		// 16 entries x 24 bits / 8 = 48 bytes.
		assertEquals(48, i.getPaletteSize(16));
		// 13 pixels x 4 bits = 52 bits, rounded up to 7 bytes.
		assertEquals(7, i.getRowSize(13));
		assertEquals("RGB_8U_INDEXED_4", i.toString());
		assertEquals("UNDEFINED", NPixelFormat.UNDEFINED.toString());
	}

	@Test
	public void formatsAreComposedAndDerived() {
		// Building from parts must give a value equal to the named constant.
		assertEquals(NPixelFormat.RGB_A_8U, new NPixelFormat(NPixelType.RGB, NExtraChannel.ALPHA, 4, NChannelFormat.UNSIGNED_INTEGER, 8, 0, false));
		// 8-bit floating point, RGB with 2 channels and 12 bits per channel are each rejected.
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.GRAYSCALE, NExtraChannel.NONE, 1, NChannelFormat.FLOATING_POINT, 8, 0, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.RGB, NExtraChannel.NONE, 2, NChannelFormat.UNSIGNED_INTEGER, 8, 0, false));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(NPixelType.RGB, NExtraChannel.NONE, 3, NChannelFormat.UNSIGNED_INTEGER, 12, 0, false));
		assertEquals(NPixelFormat.RGB_8U_INDEXED_4, NPixelFormat.RGB_8U.getIndexed(4));
		assertEquals(NPixelFormat.RGB_8U, NPixelFormat.RGB_8U_INDEXED_4.getNonIndexed());
		assertEquals(NPixelFormat.RGB_PA_16U, NPixelFormat.RGB_16U.getWithExtraChannel(NExtraChannel.PALPHA));
		// Grayscale cannot be indexed, and RGB accepts 4 index bits but rejects 3.
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.GRAYSCALE_8U.getIndexed(4));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.RGB_8U.getIndexed(3));
		NPixelFormat separated = NPixelFormat.RGB_8U.getSeparated();
		assertTrue(separated.isSeparated());
		assertEquals(3, separated.getPlaneCount());
		// Separated RGB keeps one plane per channel, so a 13-pixel row in one plane takes 13 bytes
		// instead of 39.
		assertEquals(13, separated.getRowSize(13));
		assertEquals(NPixelFormat.RGB_8U, separated.getNonSeparated());
		assertFalse(new NPixelFormat(0x7FFFFFFF).isValid());
		assertFalse(NPixelFormat.UNDEFINED.isValid());
	}

	@Test
	public void rowSizesAreAligned() {
		// 13 x 3 = 39 bytes; with an alignment of 4 this rounds up to 40.
		assertEquals(39, NPixelFormat.RGB_8U.getRowSize(13));
		assertEquals(40, NPixelFormat.RGB_8U.getRowSize(13, 4));
		// 13 one-bit pixels are 13 bits, rounded up to 2 bytes.
		assertEquals(2, NPixelFormat.GRAYSCALE_1U.getRowSize(13));
		// Arguments are bits per pixel, width and alignment: 13 bits give 2 bytes, padded to 8.
		assertEquals(8, NPixelFormat.calcRowSize(1, 13, 8));
		// 4 bytes x 1,250,000,000 = 5,000,000,000, past the int range, hence the long variant.
		assertEquals(5000000000L, NPixelFormat.calcRowLongSize(32, 1250000000, 1));
		// Negative alignments and negative widths are rejected.
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.calcRowSize(8, 13, -1));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.RGB_8U.getRowLongSize(3, -4));
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.calcRowSize(8, -1, 1));
		// 17 entries exceed the 16 that 4 index bits allow.
		assertThrows(IllegalArgumentException.class, () -> NPixelFormat.RGB_8U_INDEXED_4.getPaletteSize(17));
		assertThrows(IllegalArgumentException.class, () -> new NPixelFormat(0x7FFFFFFF).getRowSize(1));
	}

	@Test
	public void enumsAndTypesAreMapped() {
		assertTrue(NPixelType.RGB.canBeIndexed());
		assertFalse(NPixelType.GRAYSCALE.canBeIndexed());
		assertFalse(NPixelType.UNDEFINED.isValid());
		assertTrue(NExtraChannel.PALPHA.isValid());
		assertTrue(NChannelFormat.FLOATING_POINT.isValid());
		assertEquals("NPixelFormat", NPixelFormat.nativeTypeOf().toString());
		assertEquals("NSampleFormat", com.pelnenor.media.NSampleFormat.nativeTypeOf().toString());
		assertEquals("NPixelType", NPixelType.nativeTypeOf().toString());
		assertEquals("NChannelFormat", NChannelFormat.nativeTypeOf().toString());
		assertEquals("NExtraChannel", NExtraChannel.nativeTypeOf().toString());
	}

	@Test
	public void coloursHaveText() {
		// The "X" format gives two hex digits per component: 255 is FF, 0 is 00 and 128 is 80.
		assertEquals("RGB(255, 0, 128)", new NRGB(255, 0, 128).toString());
		assertEquals("FF0080", new NRGB(255, 0, 128).toString("X"));
		// A component of 256 is out of the 0 to 255 range and is rejected.
		assertThrows(IllegalArgumentException.class, () -> new NRGB(256, 0, 0).toString());
		assertEquals("NRGB", NRGB.nativeTypeOf().toString());
	}
}
