/*
 * Wraps a block of sound samples held in native memory, described by a sound format, a sample rate
 * and a length, behind a Java object whose operations all end in JNA calls into the media library.
 * The static block binds the native methods and registers with NTypeMap how to build an
 * NSoundBuffer from a raw handle. Static factories then create, wrap, decode or convert buffers,
 * and instance methods copy, append, crop, save and read properties through the object's handle.
 * Every native call returns a status code that is checked before any output reference is read.
 * Handles returned by native code are wrapped with fromHandle and released with unref only if
 * wrapping throws, while temporary NArray, NStream and string wrappers are disposed in finally
 * blocks.
 */
package com.pelnenor.sound;

import com.pelnenor.io.NBuffer;
import com.pelnenor.io.NStream;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 *  Represents storage for sound samples.
 *
 */
public final class NSoundBuffer extends NObject implements Cloneable {

	/**
	 * Bit masks: 0x00000F00 covers bits 8 to 11 and 0x0000F000 covers bits 12 to 15. No method in
	 * this class reads them directly; they matter only as part of a flags value passed in.
	 */
	public static final int FLAG_ALL_DST = 0x00000F00;
	public static final int FLAG_ALL_SRC = 0x0000F000;
	/**
	 * Union of both masks, 0x0000FF00, covering bits 8 to 15.
	 */
	public static final int FLAG_ALL_DST_AND_SRC = (FLAG_ALL_DST | FLAG_ALL_SRC);

	/**
	 * Native query that fills the reference with the library's type handle for sound buffers;
	 * nativeTypeOf and the NTypeMap callback below both call it.
	 */
	private static native int NSoundBufferTypeOf(HNObjectByReference rhValue);
	static {
		// Binds every static native method of this class to the media library by JNA direct
		// mapping. Because this is the first statement of the static initializer, the binding is
		// in place before any wrapper method can run.
		Native.register(NSoundBuffer.class, NMedia.NATIVE_LIBRARY);
		// Registers the type with NTypeMap: the first callback reports the native type, the second
		// builds a Java wrapper for a given handle, and NSoundFormat.class is passed alongside.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSoundBufferTypeOf(rhValue);
			}
		}, NSoundBuffer.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The handle is wrapped with claimHandle set to false; this is the only place the
				// private constructor is called.
				return new NSoundBuffer(handle, false);
			}
		}, NSoundFormat.class);
	}

	/**
	 * In the native declarations, each int return is a status code that the wrappers pass to an
	 * NResult check, and the ByReference parameters receive outputs that are read only after that
	 * check.
	 */
	private static native int NSoundBufferCreateWrapperN(int soundFormat, int sampleRate, int sampleCount, HNObject samples, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateWrapperForPartN(int soundFormat, int sampleRate, int srcSampleCount, HNObject samples, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateWrapperForSoundBufferPart(HNObject srcSoundBuffer, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreate(int soundFormat, int sampleRate, int sampleCount, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, NativeSize samplesSize, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromDataPart(int soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, NativeSize samplesSize, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromSoundBuffer(int soundFormat, HNObject srcSoundBuffer, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromSoundBufferPart(int soundFormat, HNObject srcSoundBuffer, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromFileN(HNString hFileName, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromMemoryN(HNObject buffer, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromMemory(ByteBuffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rSize, HNObjectByReference rhValue);

	private static native int NSoundBufferCreateFromStream(HNObject stream, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferGetSupportedAudioSubtypes(PointerByReference rarValues, IntByReference rValueCount);

	private static native int NSoundBufferIsAudioSubtypeSupported(int value, BooleanByReference rResult);

	private static native int NSoundBufferIsAudioFormatSupported(HNObject format, BooleanByReference rResult);

	private static native int NSoundBufferCreateFromAudioSampleN(HNObject format, HNObject sample, HNObjectByReference rhSoundBuffer);

	private static native int NSoundBufferCreateFromAudioSample(HNObject format, byte[] sample, NativeSize sampleSize, HNObjectByReference rhSoundBuffer);

	/**
	 * Widest copy entry point: source and destination each carry a format, a rate, min and max
	 * value handles, a sample count, a byte buffer with its byte size, and a start index, followed
	 * by the shared sample count and flags.
	 */
	private static native int NSoundBufferCopyDataEx(int srcSoundFormat, int srcSampleRate, HNObject srcMinValue, HNObject srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int dstSoundFormat, int dstSampleRate, HNObject dstMinValue, HNObject dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferCopyData(int srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferCopy(HNObject srcSoundBuffer, int sampleIndex, HNObject dstSoundBuffer, int dstSampleIndex, int sampleCount);

	private static native int NSoundBufferCopyFromData(HNObject dstSoundBuffer, int srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int sampleIndex, int flags);

	private static native int NSoundBufferCopyFromDataPart(HNObject dstSoundBuffer, int srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int sampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferCopyFromDataPartEx(HNObject dstSoundBuffer, int srcSoundFormat, int srcSampleRate, HNObject srcMinValue, HNObject srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, NativeSize srcSamplesSize, int srcSampleIndex, int sampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferAppend(HNObject dstSoundBuffer, HNObject soundBuffer);

	private static native int NSoundBufferAppendData(HNObject dstSoundBuffer, int soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, NativeSize samplesSize, int flags);

	private static native int NSoundBufferAppendDataEx(HNObject dstSoundBuffer, int soundFormat, int sampleRate, HNObject minValue, HNObject maxValue, int sampleCount, ByteBuffer samples, NativeSize samplesSize, int flags);

	private static native int NSoundBufferClear(HNObject soundBuffer);

	private static native int NSoundBufferCopyTo(HNObject srcSoundBuffer, HNObject dstSoundBuffer, int dstSampleIndex);

	private static native int NSoundBufferCopyToData(HNObject srcSoundBuffer, int dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int flags);

	private static native int NSoundBufferCopyToDataPart(HNObject srcSoundBuffer, int sampleIndex, int dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferCopyToDataPartEx(HNObject srcSoundBuffer, int sampleIndex, int dstSoundFormat, int dstSampleRate, HNObject dstMinValue, HNObject dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, NativeSize dstSamplesSize, int dstSampleIndex, int sampleCount, int flags);

	private static native int NSoundBufferCrop(HNObject soundBuffer, int sampleIndex, int sampleCount, HNObjectByReference rhValue);

	private static native int NSoundBufferSaveToFileN(HNObject soundBuffer, HNString hFileName, HNObject reserved, int flags);

	private static native int NSoundBufferSaveToMemoryN(HNObject soundBuffer, HNObject reserved, int flags, HNObjectByReference rhValue);

	private static native int NSoundBufferSaveToStream(HNObject soundBuffer, HNObject stream, HNObject reserved, int flags);

	private static native int NSoundBufferGetSoundFormat(HNObject soundBuffer, IntByReference rValue);

	private static native int NSoundBufferGetMinValue(HNObject soundBuffer, HNObjectByReference rhValue);

	private static native int NSoundBufferSetMinValue(HNObject soundBuffer, HNObject value);

	private static native int NSoundBufferGetMaxValue(HNObject soundBuffer, HNObjectByReference rhValue);

	private static native int NSoundBufferSetMaxValue(HNObject soundBuffer, HNObject value);

	private static native int NSoundBufferGetSampleRate(HNObject soundBuffer, IntByReference rValue);

	private static native int NSoundBufferGetLength(HNObject soundBuffer, IntByReference rValue);

	private static native int NSoundBufferSetLength(HNObject soundBuffer, int value);

	private static native int NSoundBufferGetCapacity(HNObject soundBuffer, IntByReference rValue);

	private static native int NSoundBufferSetCapacity(HNObject soundBuffer, int value);

	private static native int NSoundBufferGetSample(HNObject soundBuffer, int sampleIndex, HNObjectByReference rhValue);

	private static native int NSoundBufferSetSample(HNObject soundBuffer, int sampleIndex, HNObject value);

	private static native int NSoundBufferGetSamplesN(HNObject soundBuffer, HNObjectByReference rhValue);

	private static native int NSoundBufferGetSamplesSize(HNObject soundBuffer, NativeSizeByReference rValue);

	/**
	 * Returns the NType object for sound buffers. The native call yields a fresh handle; once
	 * fromHandle has wrapped it, hValue is set to null, so the finally block releases the handle
	 * only when wrapping threw.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Copies sampleCount samples between two sound buffers passed by handle; index and count
	 * checking is left to the native call. Null buffers raise IllegalArgumentException here,
	 * whereas the other overloads raise NullPointerException.
	 */
	public static void copy(NSoundBuffer srcSoundBuffer, int sampleIndex, NSoundBuffer dstSoundBuffer, int dstSampleIndex, int sampleCount) {
		if (srcSoundBuffer == null) {
			throw new IllegalArgumentException("srcSoundBuffer");
		}
		if (dstSoundBuffer == null) {
			throw new IllegalArgumentException("dstSoundBuffer");
		}

		NResult.check(NSoundBufferCopy(srcSoundBuffer.getHandle(), sampleIndex, dstSoundBuffer.getHandle(), dstSampleIndex, sampleCount));
	}

	/**
	 * Converts samples between two raw byte buffers with explicit min and max values on each side.
	 * Each of the four Java values becomes an NArray before the call. The nested try/finally
	 * blocks dispose them in reverse order of creation, so an exception from a later fromArray or
	 * from the native call still releases those already made.
	 */
	public static void copy(NSoundFormat srcSoundFormat, int srcSampleRate, Object srcMinValue, Object srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, Object dstMinValue, Object dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}

		NArray srcMinV = NArray.fromArray(srcMinValue);
		try {
			NArray srcMaxV = NArray.fromArray(srcMaxValue);
			try {
				NArray dstMinV = NArray.fromArray(dstMinValue);
				try {
					NArray dstMaxV = NArray.fromArray(dstMaxValue);
					try {
						// Byte sizes come from remaining(), so only the bytes between each
						// buffer's position and limit are declared, and this method does not move
						// either position. Example: a 4096-byte buffer at position 1024 is passed
						// with size 3072.
						NResult.check(NSoundBufferCopyDataEx(srcSoundFormat.getValue(), srcSampleRate, toHandle(srcMinV), toHandle(srcMaxV), srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, dstSoundFormat.getValue(), dstSampleRate, toHandle(dstMinV), toHandle(dstMaxV), dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
					} finally {
						dstMaxV.dispose();
					}
				} finally {
					dstMinV.dispose();
				}
			} finally {
				srcMaxV.dispose();
			}
		} finally {
			srcMinV.dispose();
		}
	}

	/**
	 * Delegates to the flagged overload with flags 0.
	 */
	public static void copy(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount) {
		copy(srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, srcSampleIndex, dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSampleIndex, sampleCount, 0);
	}

	/**
	 * Same raw-to-raw conversion as the overload with min and max values, but without them, so
	 * nothing needs disposing after the native call. All four object arguments are null-checked
	 * before any native work.
	 */
	public static void copy(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}

		NResult.check(NSoundBufferCopyData(srcSoundFormat.getValue(), srcSampleRate, srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, dstSoundFormat.getValue(), dstSampleRate, dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
	}

	/**
	 * Wrapper factory without flags; passes 0.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int sampleCount, NBuffer samples) {
		return getWrapper(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	/**
	 * Builds a sound buffer over an existing NBuffer, passed only by handle and described as
	 * sampleCount samples of soundFormat at sampleRate. Unlike the ByteBuffer factories, no byte
	 * size is computed here.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int sampleCount, NBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateWrapperN(soundFormat.getValue(), sampleRate, sampleCount, samples.getHandle(), flags, rhValue));
		// The native call produced a new handle: hValue is cleared right after fromHandle
		// succeeds, so the finally unref runs only if wrapping throws. The same pattern recurs in
		// every factory below.
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Part-wrapper without flags; passes 0.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, NBuffer samples, int sampleIndex, int sampleCount) {
		return getWrapper(soundFormat, sampleRate, srcSampleCount, samples, sampleIndex, sampleCount, 0);
	}

	/**
	 * srcSampleCount, sampleIndex and sampleCount are passed through unchecked, so an inconsistent
	 * range surfaces only as a failing native status, raised by NResult.check before rhValue is
	 * read.
	 */
	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, NBuffer samples, int sampleIndex, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateWrapperForPartN(soundFormat.getValue(), sampleRate, srcSampleCount, samples.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Wraps part of another sound buffer; passes flags 0.
	 */
	public static NSoundBuffer getWrapper(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount) {
		return getWrapper(srcSoundBuffer, sampleIndex, sampleCount, 0);
	}

	/**
	 * Only the source handle is passed; the range given by sampleIndex and sampleCount is checked,
	 * if at all, by the native call.
	 */
	public static NSoundBuffer getWrapper(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, int flags) {
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateWrapperForSoundBufferPart(srcSoundBuffer.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Allocates a new buffer of the given format, rate and sample count, with flags 0.
	 */
	public static NSoundBuffer create(NSoundFormat soundFormat, int sampleRate, int sampleCount) {
		return create(soundFormat, sampleRate, sampleCount, 0);
	}

	/**
	 * Only soundFormat is null-checked. sampleRate and sampleCount go to native code unvalidated,
	 * and any failure is raised by NResult.check before the output handle is touched.
	 */
	public static NSoundBuffer create(NSoundFormat soundFormat, int sampleRate, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreate(soundFormat.getValue(), sampleRate, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Builds a buffer from raw bytes, with flags 0.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples) {
		return fromData(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	/**
	 * The declared data size is samples.remaining(), so only bytes from position to limit are
	 * offered, and the position is left unchanged afterwards. Example: position 44 and limit 1044
	 * declare 1000 bytes.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateFromData(soundFormat.getValue(), sampleRate, sampleCount, samples, new NativeSize(samples.remaining()), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Partial form with flags 0.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount) {
		return fromData(soundFormat, sampleRate, srcSampleCount, samples, sampleIndex, sampleCount, 0);
	}

	/**
	 * srcSampleCount, sampleIndex and sampleCount go unchecked alongside the remaining() byte
	 * size; whether they fit together is settled by the native status.
	 */
	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateFromDataPart(soundFormat.getValue(), sampleRate, srcSampleCount, samples, new NativeSize(samples.remaining()), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Converts a whole source buffer into a new buffer of soundFormat, with flags 0.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer) {
		return fromSoundBuffer(soundFormat, srcSoundBuffer, 0);
	}

	/**
	 * Both arguments must be non-null; the source is passed by handle only.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateFromSoundBuffer(soundFormat.getValue(), srcSoundBuffer.getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Partial conversion with flags 0.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount) {
		return fromSoundBuffer(soundFormat, srcSoundBuffer, sampleIndex, sampleCount, 0);
	}

	/**
	 * Like the whole-buffer conversion, but the native call also gets sampleIndex and sampleCount
	 * of the source.
	 */
	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateFromSoundBufferPart(soundFormat.getValue(), srcSoundBuffer.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Loads a buffer from a file with flags 0.
	 */
	public static NSoundBuffer fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}

	/**
	 * The file name goes into a native string wrapper whose disposal sits in the outer finally. It
	 * is therefore released after the result handle has been wrapped or unreferenced, on success
	 * and failure alike. fileName itself is not null-checked here.
	 */
	public static NSoundBuffer fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// Unlike the single NResult.check used for in-memory work, the file status passes
			// through checkUnchecked, checkIO and checkAll, innermost first.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferCreateFromFileN(hFileName.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Decodes from the bytes between position and limit, with flags fixed at 0. rSize receives the
	 * byte count the native side consumed, and the finally block advances the position by that
	 * amount, so buffers stored back to back can be read by repeated calls. Example: position 10
	 * and 44 bytes consumed leave position 54.
	 */
	public static NSoundBuffer fromMemory(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			NResult.check(NSoundBufferCreateFromMemory(buffer, new NativeSize(buffer.remaining()), 0, rSize, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			// Because this runs in finally, the position moves by whatever rSize holds even when
			// the native call or wrapping throws.
			buffer.position(buffer.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * Decodes from an NBuffer with flags 0.
	 */
	public static NSoundBuffer fromMemory(NBuffer buffer) {
		return fromMemory(buffer, 0);
	}

	/**
	 * rSize is filled by the native call but never read here, so the consumed byte count is not
	 * reported back.
	 */
	public static NSoundBuffer fromMemory(NBuffer buffer, int flags) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NativeSizeByReference rSize = new NativeSizeByReference();
		NResult.check(NSoundBufferCreateFromMemoryN(buffer.getHandle(), flags, rSize, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Deprecated InputStream form with flags 0.
	 */
	@Deprecated
	public static NSoundBuffer fromInputStream(InputStream in) throws IOException {
		return fromInputStream(in, 0);
	}

	/**
	 * Adapts the InputStream into an NStream, decodes from it, and disposes the adapter in the
	 * outer finally whether or not decoding succeeds. The stream status takes the same three-stage
	 * check as file loading.
	 */
	@Deprecated
	public static NSoundBuffer fromInputStream(InputStream in, int flags) throws IOException {
		NStream stream = NStream.fromInputStream(in);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferCreateFromStream(stream.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			stream.dispose();
		}
	}

	/**
	 * Deprecated channel form with flags 0.
	 */
	@Deprecated
	public static NSoundBuffer fromChannel(ReadableByteChannel ch) throws IOException {
		return fromChannel(ch, 0);
	}

	/**
	 * Same as the InputStream path, but the NStream adapter is built from a ReadableByteChannel
	 * and disposed in the outer finally.
	 */
	@Deprecated
	public static NSoundBuffer fromChannel(ReadableByteChannel ch, int flags) throws IOException {
		NStream stream = NStream.fromChannel(ch);
		try {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferCreateFromStream(stream.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			stream.dispose();
		}
	}

	/**
	 * Decodes from an NStream with flags 0.
	 */
	public static NSoundBuffer fromStream(NStream stream) throws IOException {
		return fromStream(stream, 0);
	}

	/**
	 * The NStream belongs to the caller and, unlike the adapters in the deprecated methods, is not
	 * disposed here.
	 */
	public static NSoundBuffer fromStream(NStream stream, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferCreateFromStream(stream.getHandle(), flags, rhValue))));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Native code allocates an int array and reports its length. getIntArray copies valueCount
	 * ints into a new Java array before the finally frees the native block with NCore.free, so the
	 * returned array remains usable after the free.
	 */
	public static int[] getSupportedAudioSubtypes() {
		PointerByReference rarValues = new PointerByReference();
		IntByReference rValueCount = new IntByReference();

		NResult.check(NSoundBufferGetSupportedAudioSubtypes(rarValues, rValueCount));
		Pointer arValues = rarValues.getValue();
		int valueCount = rValueCount.getValue();
		try {
			return arValues.getIntArray(0, valueCount);
		} finally {
			NCore.free(arValues);
		}
	}

	/**
	 * Asks natively whether an audio subtype code is supported; the boolean is read only after the
	 * status check passes.
	 */
	public static boolean isAudioSubtypeSupported(int value) {
		BooleanByReference rResult = new BooleanByReference();

		NResult.check(NSoundBufferIsAudioSubtypeSupported(value, rResult));
		return rResult.getValue();
	}

	/**
	 * Same question for a full NAudioFormat, passed by handle; a null format is rejected before
	 * any native call.
	 */
	public static boolean isAudioFormatSupported(NAudioFormat format) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		BooleanByReference rResult = new BooleanByReference();

		NResult.check(NSoundBufferIsAudioFormatSupported(format.getHandle(), rResult));
		return rResult.getValue();
	}

	/**
	 * Builds a buffer from one audio sample held in an NBuffer, read according to format; both
	 * arguments must be non-null.
	 */
	public static NSoundBuffer fromAudioSample(NAudioFormat format, NBuffer sample) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		if (sample == null) {
			throw new NullPointerException("sample");
		}

		HNObjectByReference rhSoundBuffer = new HNObjectByReference();

		NResult.check(NSoundBufferCreateFromAudioSampleN(format.getHandle(), sample.getHandle(), rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			NSoundBuffer soundBuffer = fromHandle(hSoundBuffer, NSoundBuffer.class);
			hSoundBuffer = null;
			return soundBuffer;
		} finally {
			// Same release-only-on-failure rule as the other factories, called through NObject
			// explicitly.
			NObject.unref(hSoundBuffer);
		}
	}

	/**
	 * A null sample is not rejected: it is passed with size 0. Otherwise the size is the full
	 * array length, for example 512 for a 512-byte array, regardless of content.
	 */
	public static NSoundBuffer fromAudioSample(NAudioFormat format, byte[] sample) {
		if (format == null) {
			throw new NullPointerException("format");
		}

		HNObjectByReference rhSoundBuffer = new HNObjectByReference();

		NResult.check(NSoundBufferCreateFromAudioSample(format.getHandle(), sample, new NativeSize((sample == null) ? 0 : sample.length), rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			NSoundBuffer soundBuffer = fromHandle(hSoundBuffer, NSoundBuffer.class);
			hSoundBuffer = null;
			return soundBuffer;
		} finally {
			NObject.unref(hSoundBuffer);
		}
	}

	/**
	 * Private, so within this class instances come only from the NTypeMap callback registered in
	 * the static block.
	 */
	private NSoundBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Writes raw source samples into this buffer at sampleIndex, with flags 0.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int sampleIndex) {
		copyFrom(srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, sampleIndex, 0);
	}

	/**
	 * The source byte size is srcSamples.remaining(), and the source position is not moved by this
	 * method.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int sampleIndex, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}

		NResult.check(NSoundBufferCopyFromData(getHandle(), srcSoundFormat.getValue(), srcSampleRate, srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), sampleIndex, flags));
	}

	/**
	 * Partial form with flags 0.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, int sampleIndex, int sampleCount) {
		copyFrom(srcSoundFormat, srcSampleRate, srcSampleCount, srcSamples, srcSampleIndex, sampleIndex, sampleCount, 0);
	}

	/**
	 * Passes both the source start index and this buffer's start index, plus sampleCount, to the
	 * native copy; none of them is checked here.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, int sampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}

		NResult.check(NSoundBufferCopyFromDataPart(getHandle(), srcSoundFormat.getValue(), srcSampleRate, srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, sampleIndex, sampleCount, flags));
	}

	/**
	 * Variant with explicit source min and max values. Each is converted to an NArray and disposed
	 * after the call in reverse order of creation, even if the call fails.
	 */
	public void copyFrom(NSoundFormat srcSoundFormat, int srcSampleRate, Object srcMinValue, Object srcMaxValue, int srcSampleCount, ByteBuffer srcSamples, int srcSampleIndex, int sampleIndex, int sampleCount, int flags) {
		if (srcSoundFormat == null) {
			throw new NullPointerException("srcSoundFormat");
		}
		if (srcSamples == null) {
			throw new NullPointerException("srcSamples");
		}

		NArray srcMinV = NArray.fromArray(srcMinValue);
		try {
			NArray srcMaxV = NArray.fromArray(srcMaxValue);
			try {
				NResult.check(NSoundBufferCopyFromDataPartEx(getHandle(), srcSoundFormat.getValue(), srcSampleRate, toHandle(srcMinV), toHandle(srcMaxV), srcSampleCount, srcSamples, new NativeSize(srcSamples.remaining()), srcSampleIndex, sampleIndex, sampleCount, flags));
			} finally {
				srcMaxV.dispose();
			}
		} finally {
			srcMinV.dispose();
		}
	}

	/**
	 * Appends another sound buffer's samples to this one; both are passed by handle.
	 */
	public void append(NSoundBuffer soundBuffer) {
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}

		NResult.check(NSoundBufferAppend(getHandle(), soundBuffer.getHandle()));
	}

	/**
	 * Raw append with flags 0.
	 */
	public void append(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples) {
		append(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	/**
	 * Appends raw samples to this buffer; the byte size comes from samples.remaining().
	 */
	public void append(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}

		NResult.check(NSoundBufferAppendData(getHandle(), soundFormat.getValue(), sampleRate, sampleCount, samples, new NativeSize(samples.remaining()), flags));
	}

	/**
	 * Adds min and max values for the appended data, with the same create-then-dispose nesting as
	 * the other wrappers that take min and max values.
	 */
	public void append(NSoundFormat soundFormat, int sampleRate, Object minValue, Object maxValue, int sampleCount, ByteBuffer samples, int flags) {
		if (soundFormat == null) {
			throw new NullPointerException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}

		NArray minV = NArray.fromArray(minValue);
		try {
			NArray maxV = NArray.fromArray(maxValue);
			try {
				NResult.check(NSoundBufferAppendDataEx(getHandle(), soundFormat.getValue(), sampleRate, toHandle(minV), toHandle(maxV), sampleCount, samples, new NativeSize(samples.remaining()), flags));
			} finally {
				maxV.dispose();
			}
		} finally {
			minV.dispose();
		}
	}

	public void clear() {
		NResult.check(NSoundBufferClear(getHandle()));
	}

	/**
	 * Copies this buffer into dstSoundBuffer starting at dstSampleIndex; only the destination is
	 * null-checked, and this object's handle is the source.
	 */
	public void copyTo(NSoundBuffer dstSoundBuffer, int dstSampleIndex) {
		if (dstSoundBuffer == null) {
			throw new NullPointerException("dstSoundBuffer");
		}

		NResult.check(NSoundBufferCopyTo(getHandle(), dstSoundBuffer.getHandle(), dstSampleIndex));
	}

	/**
	 * Export with flags 0.
	 */
	public void copyTo(NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex) {
		copyTo(dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSampleIndex, 0);
	}

	/**
	 * Exports this buffer as raw bytes in dstSoundFormat; dstSamples.remaining() is the declared
	 * room, and the destination position is not moved here.
	 */
	public void copyTo(NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int flags) {
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}

		NResult.check(NSoundBufferCopyToData(getHandle(), dstSoundFormat.getValue(), dstSampleRate, dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, flags));
	}

	/**
	 * Partial export with flags 0.
	 */
	public void copyTo(int sampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount) {
		copyTo(sampleIndex, dstSoundFormat, dstSampleRate, dstSampleCount, dstSamples, dstSampleIndex, sampleCount, 0);
	}

	/**
	 * Exports sampleCount samples starting at sampleIndex into the raw destination at
	 * dstSampleIndex; range checks are left to the native status.
	 */
	public void copyTo(int sampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}

		NResult.check(NSoundBufferCopyToDataPart(getHandle(), sampleIndex, dstSoundFormat.getValue(), dstSampleRate, dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
	}

	/**
	 * Export with explicit destination min and max values, converted to NArrays for the call and
	 * disposed afterward in reverse order.
	 */
	public void copyTo(int sampleIndex, NSoundFormat dstSoundFormat, int dstSampleRate, Object dstMinValue, Object dstMaxValue, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int sampleCount, int flags) {
		if (dstSoundFormat == null) {
			throw new NullPointerException("dstSoundFormat");
		}
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}

		NArray dstMinV = NArray.fromArray(dstMinValue);
		try {
			NArray dstMaxV = NArray.fromArray(dstMaxValue);
			try {
				NResult.check(NSoundBufferCopyToDataPartEx(getHandle(), sampleIndex, dstSoundFormat.getValue(), dstSampleRate, toHandle(dstMinV), toHandle(dstMaxV), dstSampleCount, dstSamples, new NativeSize(dstSamples.remaining()), dstSampleIndex, sampleCount, flags));
			} finally {
				dstMaxV.dispose();
			}
		} finally {
			dstMinV.dispose();
		}
	}

	/**
	 * Returns the native result of cropping as a new wrapper, guarded by the usual unref on failed
	 * wrapping; this object keeps its own handle.
	 */
	public NSoundBuffer crop(int sampleIndex, int sampleCount) {
		HNObjectByReference rhValue = new HNObjectByReference();

		NResult.check(NSoundBufferCrop(getHandle(), sampleIndex, sampleCount, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Saves to a file with no reserved object and flags 0.
	 */
	public final void save(String fileName) throws IOException {
		save(fileName, (NObject) null, 0);
	}

	/**
	 * The file name wrapper is disposed in finally. reserved is forwarded by handle, and the
	 * status takes the same three-stage check as fromFile.
	 */
	public final void save(String fileName, NObject reserved, int flags) throws IOException {
		NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferSaveToFileN(getHandle(), hFileName.getHandle(), toHandle(reserved), flags))));
		} finally {
			hFileName.dispose();
		}
	}

	/**
	 * Encodes into a new NBuffer with flags 0.
	 */
	public NBuffer save(NObject reserved) {
		return save(reserved, 0);
	}

	/**
	 * The returned NBuffer wraps the handle created by the native call; that handle is released
	 * here only if wrapping throws.
	 */
	public NBuffer save(NObject reserved, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();

		NResult.check(NSoundBufferSaveToMemoryN(getHandle(), toHandle(reserved), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Deprecated OutputStream form with flags 0.
	 */
	@Deprecated
	public final void save(OutputStream out, NObject reserved) throws IOException {
		save(out, reserved, 0);
	}

	/**
	 * Wraps the OutputStream in an NStream adapter, writes through it, and disposes the adapter in
	 * finally.
	 */
	@Deprecated
	public final void save(OutputStream out, NObject reserved, int flags) throws IOException {
		NStream stream = NStream.fromOutputStream(out);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferSaveToStream(getHandle(), stream.getHandle(), toHandle(reserved), flags))));
		} finally {
			stream.dispose();
		}
	}

	/**
	 * Deprecated channel form with flags 0.
	 */
	@Deprecated
	public final void save(WritableByteChannel ch, NObject reserved) throws IOException {
		save(ch, reserved, 0);
	}

	/**
	 * Same as the OutputStream path, with the adapter built from a WritableByteChannel.
	 */
	@Deprecated
	public final void save(WritableByteChannel ch, NObject reserved, int flags) throws IOException {
		NStream stream = NStream.fromChannel(ch);
		try {
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferSaveToStream(getHandle(), stream.getHandle(), toHandle(reserved), flags))));
		} finally {
			stream.dispose();
		}
	}

	/**
	 * Stream save with flags 0.
	 */
	public final void save(NStream stream, NObject reserved) throws IOException {
		save(stream, reserved, 0);
	}

	/**
	 * The NStream stays owned by the caller and is not disposed here.
	 */
	public final void save(NStream stream, NObject reserved, int flags) throws IOException {
		if (stream == null) {
			throw new NullPointerException("stream");
		}

		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(NSoundBufferSaveToStream(getHandle(), stream.getHandle(), toHandle(reserved), flags))));
	}

	/**
	 * Wraps the native int code in a new NSoundFormat on each call, so two calls return distinct
	 * objects.
	 */
	public NSoundFormat getSoundFormat() {
		IntByReference rValue = new IntByReference();

		NResult.check(NSoundBufferGetSoundFormat(getHandle(), rValue));
		return new NSoundFormat(rValue.getValue());
	}

	/**
	 * Returns the minimum value as a Java array: the native NArray is wrapped, converted with
	 * toArray, then disposed by the inner finally. After fromHandle succeeds, hValue is null, so
	 * the outer unref does nothing.
	 */
	public final Object getMinValue() {
		HNObjectByReference rhValue = new HNObjectByReference();

		NResult.check(NSoundBufferGetMinValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray value = fromHandle(hValue, NArray.class);
			hValue = null;
			try {
				return value.toArray();

			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Converts the Java value to a temporary NArray, passes its handle, and disposes it whether or
	 * not the native set succeeds.
	 */
	public final void setMinValue(Object value) {
		NArray v = NArray.fromArray(value);
		try {
			NResult.check(NSoundBufferSetMinValue(getHandle(), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Maximum counterpart of getMinValue, with the same wrap, convert and dispose sequence.
	 */
	public final Object getMaxValue() {
		HNObjectByReference rhValue = new HNObjectByReference();

		NResult.check(NSoundBufferGetMaxValue(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray value = fromHandle(hValue, NArray.class);
			hValue = null;
			try {
				return value.toArray();

			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Maximum counterpart of setMinValue, with the same temporary NArray.
	 */
	public final void setMaxValue(Object value) {
		NArray v = NArray.fromArray(value);
		try {
			NResult.check(NSoundBufferSetMaxValue(getHandle(), toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	public int getSampleRate() {
		IntByReference rValue = new IntByReference();

		NResult.check(NSoundBufferGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getLength() {
		IntByReference rValue = new IntByReference();

		NResult.check(NSoundBufferGetLength(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * The new length is passed straight through; an out-of-range value is reported only by the
	 * native status check.
	 */
	public void setLength(int value) {
		NResult.check(NSoundBufferSetLength(getHandle(), value));
	}

	public int getCapacity() {
		IntByReference rValue = new IntByReference();

		NResult.check(NSoundBufferGetCapacity(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Capacity is likewise passed through unchecked to the native call.
	 */
	public void setCapacity(int value) {
		NResult.check(NSoundBufferSetCapacity(getHandle(), value));
	}

	/**
	 * Reads the sample at sampleIndex as a Java array, converted from a temporary NArray that is
	 * disposed before returning.
	 */
	public final Object getSample(int sampleIndex) {
		HNObjectByReference rhValue = new HNObjectByReference();

		NResult.check(NSoundBufferGetSample(getHandle(), sampleIndex, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray value = fromHandle(hValue, NArray.class);
			hValue = null;
			try {
				return value.toArray();
			} finally {
				value.dispose();
			}
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Writes the sample at sampleIndex from a Java value via a temporary NArray that is disposed
	 * after the call.
	 */
	public final void setSample(int sampleIndex, Object value) {
		NArray v = NArray.fromArray(value);
		try {
			NResult.check(NSoundBufferSetSample(getHandle(), sampleIndex, toHandle(v)));
		} finally {
			v.dispose();
		}
	}

	/**
	 * Narrows getLongSamplesSize to int, throwing ArithmeticException when the byte count exceeds
	 * Integer.MAX_VALUE. For example, 3,000,000,000 throws, while 2,147,483,647 is returned as is.
	 */
	public int getSamplesSize() {
		long value = getLongSamplesSize();
		if (value > Integer.MAX_VALUE)
			throw new ArithmeticException();
		return (int) value;
	}

	/**
	 * Reads the native size as a long; a negative result is rejected with ArithmeticException
	 * instead of being returned.
	 */
	public long getLongSamplesSize() {
		NativeSizeByReference rValue = new NativeSizeByReference();

		NResult.check(NSoundBufferGetSamplesSize(getHandle(), rValue));
		long value = rValue.getValue().longValue();
		if (value < 0) throw new ArithmeticException();
		return value;
	}

	/**
	 * Returns the sample storage as an NBuffer wrapping the handle from the native call, with the
	 * usual unref if wrapping throws.
	 */
	public final NBuffer getSamples() {
		HNObjectByReference rhValue = new HNObjectByReference();

		NResult.check(NSoundBufferGetSamplesN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

}
