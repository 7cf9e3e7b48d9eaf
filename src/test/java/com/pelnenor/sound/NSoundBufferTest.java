/*
 * Exercises the sound buffer: creating it, converting between sample formats and rates, wrapping
 * external memory, cropping, appending and copying, and saving and loading WAV images in memory,
 * in files, through streams and through channels. Samples are read and written as arrays with one
 * element per channel, whose element type follows the format (short for 16-bit, float for 32F,
 * byte for 8U). Conversions scale values by each format's range, or by the buffer's own minimum
 * and maximum when those are set. Wrappers share memory with what they wrap, and while a view of a
 * buffer exists, that buffer cannot be appended to.
 */
package com.pelnenor.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.io.NBuffer;
import com.pelnenor.media.NAudioFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NSoundBufferTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static ByteBuffer sine(int count, int rate) {
		ByteBuffer samples = ByteBuffer.allocate(count * 2).order(ByteOrder.nativeOrder());
		// A 440 Hz sine with amplitude 16000, written as 16-bit values in native byte order.
		for (int i = 0; i < count; i++) samples.putShort((short) Math.round(16000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		samples.flip();
		return samples;
	}

	@Test
	public void aSineIsConvertedSavedAndReadBack() throws IOException {
		NSoundBuffer mono = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 8000, sine(8000, 8000));
		assertEquals(8000, mono.getLength());
		// 8000 mono samples at 2 bytes each make 16000 bytes.
		assertEquals(16000, mono.getSamplesSize());
		assertArrayEquals(new short[] { (short) Math.round(16000 * Math.sin(2 * Math.PI * 440 * 3 / 8000.0)) }, (short[]) mono.getSample(3));

		NSoundBuffer stereo = NSoundBuffer.fromSoundBuffer(NSoundFormat.STEREO_32F, mono);
		float[] s = (float[]) stereo.getSample(3);
		// A signed 16-bit value maps to float by dividing by 32767.5, and the one mono channel is
		// copied to both stereo channels.
		assertEquals(((short[]) mono.getSample(3))[0] / 32767.5, s[0], 1e-3);
		assertEquals(s[0], s[1], 0);

		NSoundBuffer fast = NSoundBuffer.create(NSoundFormat.STEREO_32F, 16000, 0);
		fast.append(stereo);
		// Appending an 8000 Hz buffer to a 16000 Hz one resamples it, so 8000 samples become 16000
		// and sample 10 matches source sample 5.
		assertEquals(16000, fast.getLength());
		assertEquals(((float[]) stereo.getSample(5))[0], ((float[]) fast.getSample(10))[0], 0);

		String file = new File(folder.getRoot(), "sine.wav").getPath();
		fast.save(file);
		NSoundBuffer back = NSoundBuffer.fromFile(file);
		assertEquals(NSoundFormat.STEREO_32F, back.getSoundFormat());
		assertEquals(16000, back.getSampleRate());
		assertEquals(16000, back.getLength());
		assertArrayEquals((float[]) fast.getSample(1234), (float[]) back.getSample(1234), 0);
	}

	@Test
	public void conversionsFollowTheValueRanges() {
		ByteBuffer src = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -32768).putShort((short) 32767);
		src.flip();
		ByteBuffer dst = ByteBuffer.allocate(2);
		NSoundBuffer.copy(NSoundFormat.MONO_16S, 8000, 2, src, 0, NSoundFormat.MONO_8U, 8000, 2, dst, 0, 2);
		// The signed 16-bit extremes map onto the full unsigned 8-bit range: -32768 becomes 0 and
		// 32767 becomes 255.
		assertArrayEquals(new byte[] { 0, (byte) 255 }, dst.array());

		NSoundBuffer stereo = NSoundBuffer.create(NSoundFormat.STEREO_16S, 8000, 1);
		stereo.setSample(0, new short[] { 1000, 3000 });
		NSoundBuffer mono = NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16S, stereo);
		// Down-mixing to mono averages the channels: (1000 + 3000) / 2 = 2000.
		assertArrayEquals(new short[] { 2000 }, (short[]) mono.getSample(0));

		NSoundBuffer narrow = NSoundBuffer.create(NSoundFormat.MONO_16S, 8000, 1);
		narrow.setMinValue(new short[] { -100 });
		narrow.setMaxValue(new short[] { 100 });
		narrow.setSample(0, new short[] { 100 });
		// With the range set to -100 to 100, the value 100 counts as full scale and converts to
		// 1.0.
		assertArrayEquals(new float[] { 1f }, (float[]) NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_32F, narrow).getSample(0), 0);
		narrow.setMaxValue(null);
		// A null maximum puts back the format's default, 32767 for signed 16-bit.
		assertArrayEquals(new short[] { 32767 }, (short[]) narrow.getMaxValue());
		assertArrayEquals(new byte[] { 0 }, (byte[]) NSoundBuffer.create(NSoundFormat.MONO_8U, 8000, 1).getMinValue());
	}

	@Test
	public void buffersAreWrappedCroppedAndCopied() {
		NBuffer memory = NBuffer.fromArray(new byte[] { 1, 0, 2, 0, 3, 0, 4, 0 });
		NSoundBuffer wrapper = NSoundBuffer.getWrapper(NSoundFormat.MONO_16S, 8000, 4, memory, 1, 2);
		// The wrapper starts one sample into memory, so its first sample is the second pair of
		// bytes, which holds 2.
		assertArrayEquals(new short[] { 2 }, (short[]) wrapper.getSample(0));
		NSoundBuffer part = NSoundBuffer.getWrapper(wrapper, 1, 1);
		part.setSample(0, new short[] { 9 });
		// The wrappers share memory, so writing 9 through part shows up as the wrapper's second
		// sample.
		assertArrayEquals(new short[] { 9 }, (short[]) wrapper.getSample(1));
		// A wrapper does not own its memory, so its capacity cannot be changed.
		assertThrows(IllegalStateException.class, () -> wrapper.setCapacity(10));

		NSoundBuffer copy = wrapper.crop(0, 2);
		NSoundBuffer view = NSoundBuffer.getWrapper(copy, 1, 1);
		// While view still wraps copy, copy refuses to grow; after dispose, the append goes
		// through.
		assertThrows(IllegalStateException.class, () -> copy.append(view));
		view.dispose();
		copy.append(copy);
		assertEquals(4, copy.getLength());
		// Appending copy to itself doubles [2, 9] into [2, 9, 2, 9].
		assertArrayEquals(new byte[] { 2, 0, 9, 0, 2, 0, 9, 0 }, copy.getSamples().toByteArray());
		NSoundBuffer.copy(copy, 0, copy, 1, 1);
		assertArrayEquals(new short[] { 2 }, (short[]) copy.getSample(1));
		copy.setLength(1);
		copy.clear();
		assertEquals(0, copy.getLength());
		// clear drops the length to zero but keeps the storage already allocated.
		assertTrue(copy.getCapacity() >= 4);
	}

	@Test
	public void wavImagesGoThroughMemoryAndStreams() throws IOException {
		NSoundBuffer mono = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 100, sine(100, 8000));
		byte[] wav = mono.save((com.pelnenor.lang.NObject) null).toByteArray();
		// The image is a 44-byte header plus 100 samples at 2 bytes each.
		assertEquals(44 + 200, wav.length);
		ByteBuffer image = ByteBuffer.wrap(Arrays.copyOf(wav, wav.length + 3));
		assertEquals(100, NSoundBuffer.fromMemory(image).getLength());
		// Reading from memory stops at the end of the WAV image and leaves the 3 extra bytes
		// unread.
		assertEquals(wav.length, image.position());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16U, mono).save(out, null);
		NSoundBuffer back = NSoundBuffer.fromInputStream(new ByteArrayInputStream(out.toByteArray()));
		// A 16-bit unsigned buffer reads back as signed 16-bit with the same sample values.
		assertEquals(NSoundFormat.MONO_16S, back.getSoundFormat());
		assertArrayEquals((short[]) mono.getSample(7), (short[]) back.getSample(7));
		out.reset();
		mono.save(Channels.newChannel(out), null);
		assertEquals(100, NSoundBuffer.fromChannel(Channels.newChannel(new ByteArrayInputStream(out.toByteArray()))).getLength());

		// An image cut to 100 bytes no longer holds the data its header promises.
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.fromMemory(ByteBuffer.wrap(Arrays.copyOf(wav, 100))));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.fromInputStream(new ByteArrayInputStream("not a wav".getBytes())));
		assertThrows(java.io.FileNotFoundException.class, () -> NSoundBuffer.fromFile(new File(folder.getRoot(), "none.wav").getPath()));
	}

	@Test
	public void indexesAndFormatsAreChecked() {
		NSoundBuffer mono = NSoundBuffer.create(NSoundFormat.MONO_16S, 8000, 4);
		assertThrows(IndexOutOfBoundsException.class, () -> mono.getSample(4));
		// A 16-bit signed buffer takes short[] samples, so an int[] is rejected.
		assertThrows(IllegalArgumentException.class, () -> mono.setSample(0, new int[] { 1 }));
		// Cropping 3 samples from index 2 would run past the 4 the buffer holds.
		assertThrows(IndexOutOfBoundsException.class, () -> mono.crop(2, 3));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.create(NSoundFormat.UNDEFINED, 8000, 1));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.create(NSoundFormat.MONO_8U, 0, 1));
		// Three 16-bit samples need 6 bytes, and only 5 are given.
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 3, ByteBuffer.allocate(5)));
	}

	@Test
	public void audioFormatsAndSamplesAgreeWithWhatABufferHolds() {
		assertArrayEquals(new int[] { NAudioFormat.PCM, NAudioFormat.FLOAT }, NSoundBuffer.getSupportedAudioSubtypes());
		assertFalse(NSoundBuffer.isAudioSubtypeSupported(NAudioFormat.MP3));
		NAudioFormat format = new NAudioFormat();
		format.setMediaSubtype(NAudioFormat.PCM);
		format.setChannelCount(2);
		format.setSampleRate(44100);
		format.setBitsPerChannel(16);
		assertTrue(NSoundBuffer.isAudioFormatSupported(format));
		NSoundBuffer buffer = NSoundBuffer.fromAudioSample(format, new byte[] { 1, 0, 2, 0, 3, 0, 4, 0 });
		assertEquals(NSoundFormat.STEREO_16S, buffer.getSoundFormat());
		// 8 bytes of 16-bit stereo at 4 bytes a sample make 2 samples.
		assertEquals(2, buffer.getLength());
		format.setBitsPerChannel(24);
		assertFalse(NSoundBuffer.isAudioFormatSupported(format));
		// 24-bit samples are not supported, so the format check fails and the conversion throws.
		assertThrows(UnsupportedOperationException.class, () -> NSoundBuffer.fromAudioSample(format, new byte[6]));
		assertEquals("NSoundBuffer", NSoundBuffer.nativeTypeOf().toString());
	}
}
