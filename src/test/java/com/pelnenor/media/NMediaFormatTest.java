/*
 * Checks that audio and video formats keep the values set on them, report their media type, and
 * compare by compatibility. Bad values must be rejected. The test also covers media enum decoding,
 * subtype text and native type names. The audio helper builds PCM formats that differ only in
 * channel count, sample rate and bits.
 */
package com.pelnenor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NRational;

import java.util.EnumSet;

import org.junit.Test;

public class NMediaFormatTest {

	static NAudioFormat audio(int channels, int sampleRate, int bits) {
		NAudioFormat format = new NAudioFormat();
		format.setMediaSubtype(NAudioFormat.PCM);
		format.setChannelCount(channels);
		format.setSampleRate(sampleRate);
		format.setBitsPerChannel(bits);
		return format;
	}

	@Test
	public void audioAndVideoFormatsKeepTheirProperties() {
		NAudioFormat cd = audio(2, 44100, 16);
		assertSame(NMediaType.AUDIO, cd.getMediaType());
		assertEquals(NAudioFormat.PCM, cd.getMediaSubtype());
		assertEquals(44100, cd.getSampleRate());
		assertEquals("PCM", cd.mediaSubtypeToString(cd.getMediaSubtype()));
		assertTrue(cd.isCompatibleWith(audio(2, 44100, 16)));
		// A different sample rate alone is enough to make two formats incompatible.
		assertFalse(cd.isCompatibleWith(audio(2, 8000, 16)));

		NVideoFormat video = new NVideoFormat();
		video.setMediaSubtype(NVideoFormat.H264);
		video.setWidth(320);
		video.setHeight(240);
		// 30000/1001, about 29.97 frames per second, is kept as an exact fraction.
		video.setFrameRate(new NRational(30000, 1001));
		video.setInterlaceMode(NVideoInterlaceMode.PROGRESSIVE);
		assertSame(NMediaType.VIDEO, video.getMediaType());
		assertEquals(240, video.getHeight());
		assertEquals(30000, video.getFrameRate().numerator);
		assertEquals(1001, video.getFrameRate().denominator);
		// The pixel aspect ratio has numerator 1 without ever being set.
		assertEquals(1, video.getPixelAspectRatio().numerator);
		assertSame(NVideoInterlaceMode.PROGRESSIVE, video.getInterlaceMode());
		assertEquals("H264", NVideoFormat.mediaSubtypeToString(video.getMediaSubtype(), null));
		assertEquals("RGB24", NVideoFormat.mediaSubtypeToString(NVideoFormat.RGB24, null));
		assertFalse(video.isCompatibleWith(cd));
		// Wrapping the handle as the base NMediaFormat still yields the concrete NVideoFormat.
		assertTrue(NObject.fromHandle(video.getHandle(), NMediaFormat.class) instanceof NVideoFormat);
		// Repeated calls return the same, non-null module handle.
		assertEquals(NMedia.nativeModuleOf().getHandle(), NMedia.nativeModuleOf().getHandle());
		assertTrue(NMedia.nativeModuleOf().getHandle() != null);
	}

	@Test
	public void badArgumentsAreRejected() {
		NVideoFormat video = new NVideoFormat();
		assertThrows(IllegalArgumentException.class, () -> video.setWidth(-1));
		assertThrows(IllegalArgumentException.class, () -> video.setStride(-1));
		// A negative frame rate is rejected, as are negative width and stride.
		assertThrows(IllegalArgumentException.class, () -> video.setFrameRate(new NRational(-1, 1)));
		assertThrows(NullPointerException.class, () -> video.setInterlaceMode(null));
		assertThrows(NullPointerException.class, () -> video.isCompatibleWith(null));
		assertThrows(IllegalArgumentException.class, () -> new NAudioFormat().setSampleRate(-8000));
		// An unknown subtype prints as 0x followed by eight hex digits: 0x1234 becomes
		// "0x00001234".
		assertEquals("0x00001234", NAudioFormat.mediaSubtypeToString(0x1234, null));
		// The format text "?" is rejected.
		assertThrows(IllegalArgumentException.class, () -> NAudioFormat.mediaSubtypeToString(1, "?"));
	}

	@Test
	public void mediaEnumsAreMapped() {
		// 3 decodes to both AUDIO and VIDEO, while 4 matches no constant's bits and is rejected.
		assertEquals(EnumSet.of(NMediaType.AUDIO, NMediaType.VIDEO), NMediaType.getSet(3));
		assertThrows(IllegalArgumentException.class, () -> NMediaType.getSet(4));
		assertTrue(NMediaType.isValid(EnumSet.of(NMediaType.VIDEO)));
		// An empty media type set is not valid.
		assertFalse(NMediaType.isValid(EnumSet.noneOf(NMediaType.class)));
		// Value 2 maps to RUNNING.
		assertSame(NMediaState.RUNNING, NMediaState.get(2));
		assertTrue(NVideoInterlaceMode.INTERLACED.isValid());
		assertEquals("NMediaTypes", NMediaTypes.nativeTypeOf().toString());
		assertEquals("NMediaState", NMediaState.nativeTypeOf().toString());
		assertEquals("NMediaFormat", NMediaFormat.nativeTypeOf().toString());
		assertEquals("NAudioFormat", NAudioFormat.nativeTypeOf().toString());
		assertEquals("NVideoFormat", NVideoFormat.nativeTypeOf().toString());
	}
}
