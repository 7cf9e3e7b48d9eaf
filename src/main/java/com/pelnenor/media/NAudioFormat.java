package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Describes an audio media format.
 *
 * <p>
 * Holds the channel count, sample rate and bits per channel of an audio format, together with its media subtype.
 * </p>
 */
public final class NAudioFormat extends NMediaFormat {

	/**
	 * Represents unknown subtype.
	 */
	public static final int UNKNOWN = 0x00000000;

	/**
	 * Represents PCM subtype.
	 */
	public static final int PCM = 0x00000001;

	/**
	 * Represents float subtype.
	 */
	public static final int FLOAT = 0x00000003;

	/**
	 * Represents DTS subtype.
	 */
	public static final int DTS = 0x00000008;

	/**
	 * Represents DRM subtype.
	 */
	public static final int DRM = 0x00000009;

	/**
	 * Represents certain version of Microsoft Speech Private subtype.
	 */
	public static final int MSP1 = 0x0000000A;

	/**
	 * Represents MPEG subtype.
	 */
	public static final int MPEG = 0x00000050;

	/**
	 * Represents MP3 subtype.
	 */
	public static final int MP3 = 0x00000055;

	/**
	 * Represents Dolby AC-3 over S/PDIF.
	 */
	public static final int DOLBY_AC3_SPDIF = 0x00000092;

	/**
	 * Represents raw AAC1 format.
	 */
	public static final int RAW_AAC1 = 0x000000FF;

	/**
	 * Represents WMA audio V8 subtype.
	 */
	public static final int WM_AUDIO_V8 = 0x00000161;

	/**
	 * Represents WMA audio V9 subtype.
	 */
	public static final int WM_AUDIO_V9 = 0x00000162;

	/**
	 * Represents WMA audio lossless subtype.
	 */
	public static final int WM_AUDIO_LOSSLESS = 0x00000163;

	/**
	 * Represents WMA audio SPDIF subtype.
	 */
	public static final int WMA_SPDIF = 0x00000164;

	/**
	 * Represents ADTS (audio data transport stream) format.
	 */
	public static final int ADTS = 0x00001600;

	/**
	 * Represents ADTS (audio data transport stream) raw data without ADTS header.
	 */
	public static final int AAC = 0x00001610;

	/**
	 * Determines the {@link NType} of NAudioFormat.
	 *
	 * @return The {@link NType} of NAudioFormat.
	 */
	public static NType nativeTypeOf() {
		// The native call hands back a referenced handle; the wrapper below takes ownership of it.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAudioFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing the local hands ownership to the wrapper, so the finally block releases the
			// handle only if wrapping threw.
			hValue = null;
			return value;
		} finally {
			// Runs on every exit; it unrefs the handle only when fromHandle failed before taking
			// ownership.
			unref(hValue);
		}
	}

	private static native int NAudioFormatTypeOf(HNObjectByReference rhValue);

	private static native int NAudioFormatCreate(HNObjectByReference rHandle);

	private static native int NAudioFormatGetChannelCount(HNObject handle, IntByReference rValue);

	private static native int NAudioFormatSetChannelCount(HNObject handle, int value);

	private static native int NAudioFormatGetSampleRate(HNObject handle, IntByReference rValue);

	private static native int NAudioFormatSetSampleRate(HNObject handle, int value);

	private static native int NAudioFormatGetBitsPerChannel(HNObject handle, IntByReference rValue);

	private static native int NAudioFormatSetBitsPerChannel(HNObject handle, int value);

	private static native int NAudioFormatMediaSubtypeToStringN(int value, HNString format, HNStringByReference rhValue);

	/**
	 * Creates a fresh native audio format; any nonzero failure code turns into an exception before
	 * a handle is returned.
	 */
	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NAudioFormatCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * claimHandle tells the base class whether this wrapper owns the handle and must release it
	 * when disposed.
	 */
	private NAudioFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Initializes a new instance of {@link NAudioFormat} class.
	 */
	public NAudioFormat() {
		// A handle from create() is newly made and owned by no one else, so the instance claims
		// it.
		this(create(), true);
	}

	/**
	 * Converts a subtype type identifier to a String object which represents the type.
	 *
	 * @param value a media type subtype identifier.
	 * @return a String object that represents the subtype type identifier.
	 */
	public String mediaSubtypeToString(int value) {
		// Passing a null format falls back to the native default rendering of the subtype.
		return mediaSubtypeToString(value, null);
	}

	/**
	 * Converts a subtype type identifier to a String object which represents the type, using the specified format.
	 *
	 * @param value a media type subtype identifier.
	 * @param format the format to apply to the subtype string, or {@code null}.
	 * @return a String object that represents the subtype type identifier, using the specified format.
	 */
	public static String mediaSubtypeToString(int value, String format) {
		// The Java string is wrapped as a native string for the call; the wrapper must be disposed
		// on every path.
		NStringWrapper f = new NStringWrapper(format);
		try {
			HNStringByReference rhValue = new HNStringByReference();
			NResult.check(NAudioFormatMediaSubtypeToStringN(value, f.getHandle(), rhValue));
			HNString hValue = rhValue.getValue();
			try {
				// The returned native string is copied into a Java String before being freed.
				return NTypes.toString(hValue);
			} finally {
				// The native string belongs to the caller, so it is freed even if the conversion
				// throws.
				NTypes.free(hValue);
			}
		} finally {
			// Disposed after the native string, since the call result may be read before this
			// point.
			f.dispose();
		}
	}

	/**
	 * Gets the number of channels in the audio format.
	 *
	 * @return The number of channels in the audio format.
	 */
	public int getChannelCount() {
		IntByReference rValue = new IntByReference();
		// The value is read only after check() passes, so a failed call never returns the zero
		// default.
		NResult.check(NAudioFormatGetChannelCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the number of channels in the audio format.
	 *
	 * @param value The number of channels in the audio format.
	 */
	public void setChannelCount(int value) {
		// Range checking of the channel count is left to the native library; an invalid value
		// surfaces as an exception from check().
		NResult.check(NAudioFormatSetChannelCount(getHandle(), value));
	}

	/**
	 * Gets the number of audio samples per second.
	 *
	 * @return The number of audio samples per second.
	 */
	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the number of audio samples per second.
	 *
	 * @param value The number of audio samples per second.
	 */
	public void setSampleRate(int value) {
		NResult.check(NAudioFormatSetSampleRate(getHandle(), value));
	}

	/**
	 * Gets the number of bits per sample.
	 *
	 * @return The number of bits per sample.
	 */
	public int getBitsPerChannel() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetBitsPerChannel(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets the number of bits per sample.
	 *
	 * @param value The number of bits per sample.
	 */
	public void setBitsPerChannel(int value) {
		NResult.check(NAudioFormatSetBitsPerChannel(getHandle(), value));
	}

	static {
		// Native methods must be bound to the media library before any of the calls above can run.
		Native.register(NAudioFormat.class, NMedia.NATIVE_LIBRARY);
		// Registers how to build an NAudioFormat from a native handle, so handles of this native
		// type come back as this class.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NAudioFormatTypeOf(rhValue);
			}
		}, NAudioFormat.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles arriving through this factory are not claimed by the new wrapper.
				return new NAudioFormat(handle, false);
			}
		});
	}
}
