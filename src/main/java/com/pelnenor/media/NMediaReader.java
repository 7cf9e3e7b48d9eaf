package com.pelnenor.media;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;

/**
 * Implements a source to read media data from multimedia sources such as files, URLs or media sources.
 * <p>
 * A media reader can be created from an {@link NMediaSource}, a file name or a URL, and reads audio samples as {@link NSoundBuffer} and video samples as
 * {@link NImage}.
 * </p>
 */
public final class NMediaReader extends NObject {

	/**
	 * Determines the {@link NType} of {@link NMediaReader}.
	 *
	 * @return The {@link NType} of {@link NMediaReader}.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NMediaReaderTypeOf(HNObjectByReference rhValue);

	private static native int NMediaReaderCreate(HNObject source, int mediaTypes, boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderCreateFromFileN(HNString fileNameOrUrl, int mediaTypes, boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderCreateFromUrlN(HNString fileNameOrUrl, int mediaTypes, boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderStart(HNObject handle);

	private static native int NMediaReaderStop(HNObject handle);

	private static native int NMediaReaderPause(HNObject handle);

	private static native int NMediaReaderReadAudioSample(HNObject handle, LongByReference rTimeSpan, LongByReference rDuration,
			HNObjectByReference rhSoundBuffer);

	private static native int NMediaReaderReadAudioSample(HNObject handle, HNObject timeSpan, HNObject duration, HNObjectByReference rhSoundBuffer);

	private static native int NMediaReaderReadVideoSample(HNObject handle, LongByReference rTimeSpan, LongByReference rDuration, HNObjectByReference rhImage);

	private static native int NMediaReaderReadVideoSample(HNObject handle, HNObject timeSpan, HNObject duration, HNObjectByReference rhImage);

	private static native int NMediaReaderGetSource(HNObject handle, HNObjectByReference rhValue);

	private static native int NMediaReaderIsLive(HNObject handle, BooleanByReference rValue);

	private static native int NMediaReaderGetState(HNObject handle, IntByReference rValue);

	private static native int NMediaReaderGetLength(HNObject handle, LongByReference rValue);

	private static native int NMediaReaderGetPosition(HNObject handle, LongByReference rValue);

	private static native int NMediaReaderSetPosition(HNObject handle, long value);

	private static HNObject create(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) {
		// Checked in Java so a null source fails with a named exception before any native call.
		if (source == null) {
			throw new NullPointerException("source");
		}

		HNObjectByReference rhValue = new HNObjectByReference();
		// The media type set is turned into a single integer with NTypes.getValue before crossing
		// into native code.
		NResult.check(NMediaReaderCreate(source.getHandle(), NTypes.getValue(mediaTypes), isLive, flags, rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(String fileNameOrUrl, boolean isUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Disposed in the finally block on every path, including when creation fails.
		NStringWrapper hFileNameOrUrl = new NStringWrapper(fileNameOrUrl);
		try {
			int r;
			if (isUrl) {
				r = NMediaReaderCreateFromUrlN(hFileNameOrUrl.getHandle(), NTypes.getValue(mediaTypes), isLive, flags, rhValue);
			} else {
				r = NMediaReaderCreateFromFileN(hFileNameOrUrl.getHandle(), NTypes.getValue(mediaTypes), isLive, flags, rhValue);
			}
			// The checks are chained so that a failed open raises IOException, as the public
			// constructors declare.
			NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(r)));
			return rhValue.getValue();
		} finally {
			hFileNameOrUrl.dispose();
		}
	}

	/**
	 * Rejects a null URI up front so that it fails with a named exception.
	 */
	private static String urlToString(URI url) {
		if(url == null) {
			throw new NullPointerException("url");
		}
		return url.toString();
	}

	private NMediaReader(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param source The media source to read.
	 * @param mediaTypes The media types to get samples for.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 * @param flags Reader creation flags.
	 */
	public NMediaReader(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) {
		this(create(source, mediaTypes, isLive, flags), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param fileName The media file to read.
	 * @param mediaTypes The media types to read.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 * @param flags Reader creation flags.
	 * @throws IOException if the media cannot be opened.
	 */
	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		this(create(fileName, false, mediaTypes, isLive, flags), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param url The URL of the media file to read.
	 * @param mediaTypes The media types to read.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 * @param flags Reader creation flags.
	 * @throws IOException if the media cannot be opened.
	 */
	public NMediaReader(URI url, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		this(create(urlToString(url), true, mediaTypes, isLive, flags), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param fileNameOrUrl The media file to read.
	 * @param mediaTypes The media types to read.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 * @param isUrl Set as <code>true</code> if the specified string is URL; otherwise, <code>false</code>
	 * @param flags Reader creation flags.
	 * @throws IOException if the media cannot be opened.
	 */
	public NMediaReader(String fileNameOrUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, boolean isUrl, int flags) throws IOException {
		this(create(fileNameOrUrl, isUrl, mediaTypes, isLive, flags), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param source The media source to read.
	 * @param mediaTypes The media types to get samples for.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 */
	public NMediaReader(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive) {
		// A flags value of zero is passed when the caller gives none.
		this(create(source, mediaTypes, isLive, 0), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param fileName The media file to read.
	 * @param mediaTypes The media types to read.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 * @throws IOException if the media cannot be opened.
	 */
	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean isLive) throws IOException {
		this(create(fileName, false, mediaTypes, isLive, 0), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param url The URL of the media file to read.
	 * @param mediaTypes The media types to read.
	 * @param isLive <code>true</code> if the source is a capture device; otherwise, <code>false</code>.
	 * @throws IOException if the media cannot be opened.
	 */
	public NMediaReader(URI url, EnumSet<NMediaType> mediaTypes, boolean isLive) throws IOException {
		this(create(urlToString(url), true, mediaTypes, isLive, 0), true);
	}

	/**
	 * Initializes a new instance of {@link NMediaReader} class.
	 *
	 * @param fileNameOrUrl The media file to read.
	 * @param mediaTypes The media types to read.
	 * @param isLive {@code true} if the source is a capture device; otherwise, {@code false}.
	 * @param isUrl Set as <code>true</code> if the specified string is URL; otherwise, <code>false</code>
	 * @throws IOException if the media cannot be opened.
	 */
	public NMediaReader(String fileNameOrUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, boolean isUrl) throws IOException {
		this(create(fileNameOrUrl, isUrl, mediaTypes, isLive, 0), true);
	}

	/**
	 * Starts the reader.
	 */
	public void start() {
		NResult.check(NMediaReaderStart(getHandle()));
	}

	/**
	 * Stops the reader.
	 */
	public void stop() {
		NResult.check(NMediaReaderStop(getHandle()));
	}

	/**
	 * Pauses the reader.
	 */
	public void pause() {
		NResult.check(NMediaReaderPause(getHandle()));
	}

	/**
	 * Represents the result of sample read.
	 *
	 * @see NMediaReader#readAudioSample()
	 * @see NMediaReader#readVideoSample()
	 */
	public static final class ReadResult {

		/**
		 * Only one of soundBuffer or image is set in a given result; the other stays null.
		 */
		private NSoundBuffer soundBuffer;
		private NImage image;
		private long timeStamp;
		private long duration;

		private ReadResult(NSoundBuffer soundBuffer, long timeStamp, long duration) {
			this.soundBuffer = soundBuffer;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}

		private ReadResult(NImage image, long timeStamp, long duration) {
			this.image = image;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}

		/**
		 * Gets the audio sample as sound buffer.
		 *
		 * @return The audio sample as sound buffer.
		 */
		public NSoundBuffer getSoundBuffer() {
			return soundBuffer;
		}

		/**
		 * Gets the video sample as image.
		 *
		 * @return The video sample as image.
		 */
		public NImage getImage() {
			return image;
		}

		/**
		 * Gets the presentation time of the sample.
		 *
		 * @return The presentation time of the sample.
		 */
		public long getTimeStamp() {
			return timeStamp;
		}

		/**
		 * Gets the sample duration.
		 *
		 * @return The sample duration.
		 */
		public long getDuration() {
			return duration;
		}
	}

	/**
	 * Reads an audio sample from media stream.
	 *
	 * @return The audio sample as {@link NSoundBuffer}
	 */
	public ReadResult readAudioSample() {
		HNObjectByReference rhSoundBuffer = new HNObjectByReference();
		LongByReference rTimeSpan = new LongByReference();
		LongByReference rDuration = new LongByReference();

		// The reader handle stays alive for the call, and the sample handle it returns is owned by
		// this method until wrapped.
		NResult.check(NMediaReaderReadAudioSample(getHandle(), rTimeSpan, rDuration, rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			// A null handle gives no buffer in the result; the time stamp and duration are still
			// reported.
			NSoundBuffer soundBuffer = fromHandle(hSoundBuffer, NSoundBuffer.class);
			// Ownership passes to the wrapper, so the finally block must not release the handle
			// afterwards.
			hSoundBuffer = null;
			// Native times are converted with NTypes.toDuration, the same conversion used by
			// getLength and getPosition.
			return new ReadResult(soundBuffer, NTypes.toDuration(rTimeSpan.getValue()), NTypes.toDuration(rDuration.getValue()));
		} finally {
			// Releases the sample handle only when wrapping threw before ownership passed.
			unref(hSoundBuffer);
		}
	}

	/**
	 * Reads a video sample from media stream.
	 *
	 * @return The video sample as {@link NImage}
	 */
	public ReadResult readVideoSample() {
		HNObjectByReference rhImage = new HNObjectByReference();
		LongByReference rTimeSpan = new LongByReference();
		LongByReference rDuration = new LongByReference();

		NResult.check(NMediaReaderReadVideoSample(getHandle(), rTimeSpan, rDuration, rhImage));
		HNObject hImage = rhImage.getValue();
		try {
			// Same ownership hand-off as readAudioSample, but the sample is wrapped as an NImage.
			NImage image = fromHandle(hImage, NImage.class);
			hImage = null;
			return new ReadResult(image, NTypes.toDuration(rTimeSpan.getValue()), NTypes.toDuration(rDuration.getValue()));
		} finally {
			unref(hImage);
		}
	}

	/**
	 * Returns the media source.
	 *
	 * @return The source of the media reader.
	 */
	public NMediaSource getSource() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderGetSource(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The source wrapper takes the returned reference; it is released here only if
			// wrapping fails.
			NMediaSource value = fromHandle(hValue, true, true, NMediaSource.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets a value indicating whether the source is a live capturing device.
	 *
	 * @return <code>true</code> if source is a live capturing device; otherwise, <code>false</code>.
	 */
	public boolean isLive() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NMediaReaderIsLive(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Returns the reader state.
	 *
	 * @return The reader state.
	 */
	public NMediaState getState() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaReaderGetState(getHandle(), rValue));
		return NMediaState.get(rValue.getValue());
	}

	/**
	 * Returns the length of the stream.
	 *
	 * @return The length of the stream.
	 */
	public long getLength() {
		LongByReference rValue = new LongByReference();
		NResult.check(NMediaReaderGetLength(getHandle(), rValue));
		// Uses the same duration units as getPosition, so the two can be compared directly.
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Returns current position while reading the media stream.
	 */
	public long getPosition() {
		LongByReference rValue = new LongByReference();
		NResult.check(NMediaReaderGetPosition(getHandle(), rValue));
		return NTypes.toDuration(rValue.getValue());
	}

	/**
	 * Sets current position while reading the media stream.
	 */
	public void setPosition(long value) {
		// Negative positions are rejected in Java before the value is converted to native units.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		// The value is converted back to native units, the inverse of getPosition.
		NResult.check(NMediaReaderSetPosition(getHandle(), NTypes.toNativeDuration(value)));
	}

	static {
		Native.register(NMediaReader.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaReaderTypeOf(rhValue);
			}
		}, NMediaReader.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles arriving through this factory are wrapped without being claimed.
				return new NMediaReader(handle, false);
			}
		}, NMediaSource.class, NMediaFormat.class, NSoundBuffer.class, NImage.class);
	}
}
