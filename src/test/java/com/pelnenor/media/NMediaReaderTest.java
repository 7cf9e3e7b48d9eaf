/*
 * Drives the media reader and media sources end to end against small files written into a
 * temporary folder: an all-silent WAV made through the sound buffer API and a hand-built YUV4MPEG2
 * clip. Each test opens a reader or source, calls start before reading, and checks timestamps,
 * durations, lengths and positions. Those expectations put time in milliseconds: 8000 samples at
 * 8000 Hz give a length of 1000, and 25 frames a second give 40 per frame. Later tests cover
 * format queries and changes on a source, and the exceptions for missing, unreadable, truncated or
 * remote inputs.
 */
package com.pelnenor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.lang.NRational;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.sound.NSoundFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NMediaReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String wav() throws IOException {
		// The buffer holds 8000 mono 16-bit samples at 2 bytes each, so 16000 bytes, one second of
		// audio; a freshly allocated buffer is all zero, so the tone is silence.
		String file = new File(folder.getRoot(), "tone.wav").getPath();
		NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 8000, ByteBuffer.allocate(16000)).save(file);
		return file;
	}

	/** Three 16x8 frames at 25 frames a second; frame f has luma 10 * f + x at column x. */
	private String y4m() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// W16 and H8 set a 16x8 frame, F25:1 sets 25 frames a second and Ip marks it progressive,
		// which the source later reports as PROGRESSIVE.
		out.write("YUV4MPEG2 W16 H8 F25:1 Ip A1:1 C420jpeg\n".getBytes(StandardCharsets.US_ASCII));
		for (int f = 0; f < 3; f++) {
			out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
			// The luma plane is 16 * 8 = 128 bytes in row order, so i % 16 is the column; frame 2,
			// column 7 holds 27.
			for (int i = 0; i < 16 * 8; i++) out.write(10 * f + i % 16);
			// A 4:2:0 clip carries two chroma planes of 8x4, half the width and half the height,
			// so 2 * 8 * 4 = 64 zero bytes follow each luma plane.
			out.write(new byte[2 * 8 * 4]);
		}
		File file = new File(folder.getRoot(), "clip.y4m");
		Files.write(file.toPath(), out.toByteArray());
		return file.getPath();
	}

	@Test
	public void aWavIsReadToItsEndInChunks() throws IOException {
		// The third constructor argument is true here and false elsewhere, and only here does the
		// test expect isLive to return true.
		NMediaReader reader = new NMediaReader(wav(), EnumSet.of(NMediaType.AUDIO), true);
		assertEquals(1000, reader.getLength());
		assertTrue(reader.isLive());
		reader.start();
		assertSame(NMediaState.RUNNING, reader.getState());
		long total = 0;
		int samples = 0;
		// The loop ends on the first result whose sound buffer is null, which marks the end of the
		// stream.
		for (NMediaReader.ReadResult r = reader.readAudioSample(); r.getSoundBuffer() != null; r = reader.readAudioSample()) {
			// Chunks must follow each other with no gap: each timestamp equals the sum of the
			// durations read so far.
			assertEquals(total, r.getTimeStamp());
			total += r.getDuration();
			samples += r.getSoundBuffer().getLength();
			assertEquals(NSoundFormat.MONO_16S, r.getSoundBuffer().getSoundFormat());
		}
		// The chunk durations add up to the full length of 1000, and their sample counts add up to
		// all 8000 samples written.
		assertEquals(reader.getLength(), total);
		assertEquals(8000, samples);
		assertEquals(1000, reader.getPosition());
		NMediaFormat format = reader.getSource().getCurrentFormat(NMediaType.AUDIO);
		assertEquals(8000, ((NAudioFormat) format).getSampleRate());
		assertEquals(NAudioFormat.PCM, format.getMediaSubtype());
	}

	@Test
	public void y4mFramesAreGrayscaleImages() throws IOException {
		NMediaReader reader = new NMediaReader(y4m(), EnumSet.of(NMediaType.VIDEO), false);
		reader.start();
		for (int f = 0; f < 3; f++) {
			NMediaReader.ReadResult r = reader.readVideoSample();
			// At 25 frames a second each frame lasts 1000 / 25 = 40, so frame f starts at 40 * f.
			assertEquals(40 * f, r.getTimeStamp());
			assertEquals(40, r.getDuration());
			NGrayscaleImage image = (NGrayscaleImage) r.getImage();
			// get takes the column first, then the row: column 7 of row 5 in frame f holds 10 * f
			// + 7.
			assertEquals(10 * f + 7, image.get(7, 5));
			assertEquals((byte) 255, image.getMax());
		}
		// After the three frames, one more read returns a result with a null image instead of
		// throwing.
		assertNull(reader.readVideoSample().getImage());
		// Seeking to 40 lands on frame 1, so column 3 of row 0 reads 10 * 1 + 3 = 13.
		reader.setPosition(40);
		NGrayscaleImage middle = (NGrayscaleImage) reader.readVideoSample().getImage();
		assertEquals(13, middle.get(3, 0));
		middle.set(3, 0, (byte) 200);
		assertEquals((byte) 200, middle.get(3, 0));
		// Column 16 lies one past the last column of a 16-wide image.
		assertThrows(IllegalArgumentException.class, () -> middle.get(16, 0));
		reader.stop();
		// After stop, both read methods throw, even the one for a stream type this reader never
		// requested.
		assertThrows(IllegalStateException.class, reader::readVideoSample);
		assertThrows(IllegalStateException.class, reader::readAudioSample);
	}

	@Test
	public void sourcesGiveTheirFormats() throws IOException {
		String clip = y4m();
		NMediaSource source = NMediaSource.fromUrl(new File(clip).toURI());
		assertEquals(EnumSet.of(NMediaType.VIDEO), source.getMediaType());
		assertEquals("clip.y4m", source.getDisplayName());
		NVideoFormat format = (NVideoFormat) source.getFormats(NMediaType.VIDEO)[0];
		assertEquals(16, format.getWidth());
		assertEquals(25, format.getFrameRate().numerator);
		assertSame(NVideoInterlaceMode.PROGRESSIVE, format.getInterlaceMode());
		assertEquals(0, source.getFormats(NMediaType.AUDIO).length);
		// A null current format is accepted, and reading it back gives null.
		source.setCurrentFormat(NMediaType.VIDEO, null);
		assertNull(source.getCurrentFormat(NMediaType.VIDEO));
		source.setCurrentFormat(NMediaType.VIDEO, format);
		assertEquals(8, ((NVideoFormat) source.getCurrentFormat(NMediaType.VIDEO)).getHeight());
		// A video stream refuses an audio format.
		assertThrows(UnsupportedOperationException.class, () -> source.setCurrentFormat(NMediaType.VIDEO, new NAudioFormat()));
		format.setFrameRate(new NRational(50, 1));
		// The expected 120 is three frames at 40 each, the 25-frame rate, not the 60 that 50
		// frames a second would give.
		assertEquals(120, new NMediaReader(source, EnumSet.of(NMediaType.VIDEO), false).getLength());
		assertEquals(clip, NMediaSource.fromFile(clip).getId());
		// With no capture devices present, the enumeration returns an empty array rather than
		// null.
		assertEquals(0, NMediaSource.enumDevices(EnumSet.allOf(NMediaType.class)).length);
		// Asking for audio from a source that only offers video fails when the reader is built.
		assertThrows(UnsupportedOperationException.class, () -> new NMediaReader(source, EnumSet.of(NMediaType.AUDIO), false));
	}

	@Test
	public void badFilesAndUrlsFail() throws IOException {
		assertThrows(FileNotFoundException.class, () -> NMediaSource.fromFile(new File(folder.getRoot(), "none.wav").getPath()));
		File text = folder.newFile("text.txt");
		Files.write(text.toPath(), "neither format".getBytes(StandardCharsets.US_ASCII));
		// A file that starts with neither a WAV nor a YUV4MPEG2 header is rejected by its content,
		// whatever its name.
		assertThrows(IllegalArgumentException.class, () -> NMediaSource.fromFile(text.getPath()));
		assertThrows(UnsupportedOperationException.class, () -> NMediaSource.fromUrl("http://example.invalid/a.wav"));
		File broken = folder.newFile("broken.y4m");
		// The only frame holds 3 bytes where 128 + 64 = 192 are needed, and the reader constructor
		// already rejects it.
		Files.write(broken.toPath(), "YUV4MPEG2 W16 H8 F25:1\nFRAME\n123".getBytes(StandardCharsets.US_ASCII));
		assertThrows(IllegalArgumentException.class, () -> new NMediaReader(broken.getPath(), EnumSet.of(NMediaType.VIDEO), false));
		// 5000 lies past the one-second length of 1000, so the seek is refused.
		assertThrows(IllegalArgumentException.class, () -> new NMediaReader(wav(), EnumSet.of(NMediaType.AUDIO), false).setPosition(5000));
		assertEquals("NMediaReader", NMediaReader.nativeTypeOf().toString());
		assertEquals("NMediaSource", NMediaSource.nativeTypeOf().toString());
		assertEquals("NGrayscaleImage", NGrayscaleImage.nativeTypeOf().toString());
	}
}
