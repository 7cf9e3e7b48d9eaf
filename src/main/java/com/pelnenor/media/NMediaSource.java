package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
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
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;

/**
 * Java wrapper over a native media source handle; instances are made only by the factory methods
 * or by the registered handle factory, since the constructor is private.
 */
public final class NMediaSource extends NObject implements Cloneable {

	static {
		// Binds the native methods of this class before any of them can run; the type map
		// registration that follows lets handles of this native type be wrapped as NMediaSource.
		Native.register(NMediaSource.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override public int typeOf(HNObjectByReference rhValue) {
				return NMediaSourceTypeOf(rhValue);
			}
		}, NMediaSource.class, new NObject.FromHandle() {

			@Override public NObject fromHandle(HNObject handle) {
				// Handles reached through the type map are wrapped without claiming them, so the
				// caller keeps its own reference.
				return new NMediaSource(handle, false);
			}
		}, NMediaFormat.class);
	}

	/**
	 * The flag values are distinct bits, so they can be combined with bitwise OR and passed as the
	 * flags argument.
	 */
	public static final int FLAG_DO_NOT_USE_DIRECT_SHOW = 1;
	public static final int FLAG_DO_NOT_USE_WINDOWS_MEDIA_FOUNDATION = 2;
	public static final int FLAG_PREFER_DIRECT_SHOW = 4;
	public static final int FLAG_ALLOW_DUPLICATE_DEVICES = 8;

	private static native int NMediaSourceTypeOf(HNObjectByReference rhValue);

	private static native int NMediaSourceEnumDevices(int mediaType, int flags, PointerByReference rarhDevices, IntByReference rDeviceCount);

	private static native int NMediaSourceCreateFromFileN(HNString fileName, int flags, HNObjectByReference rhValue);

	private static native int NMediaSourceCreateFromUrlN(HNString url, int flags, HNObjectByReference rhValue);

	private static native int NMediaSourceGetFormats(HNObject handle, int mediaType, PointerByReference rarhFormats, IntByReference rFormatCount);

	private static native int NMediaSourceGetCurrentFormat(HNObject handle, int mediaType, HNObjectByReference rhValue);

	private static native int NMediaSourceSetCurrentFormat(HNObject handle, int mediaType, HNObject format);

	private static native int NMediaSourceGetIdN(HNObject handle, HNStringByReference rhValue);

	private static native int NMediaSourceGetDisplayNameN(HNObject handle, HNStringByReference rhValue);

	private static native int NMediaSourceGetMediaType(HNObject handle, IntByReference rValue);

	/**
	 * Returns the reference to the <code>NType</code> object associated with NMediaSource class in unmanaged API.
	 * @return The reference to <code>NType</code> object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceTypeOf(rhValue));
		// The handle is set to null once wrapping succeeds, so the finally block releases it only
		// when fromHandle threw.
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Creates an array of all known devices for the specified media type.
	 * @param mediaType The type of the devices to list.
	 * @return An array of all known devices.
	 */
	public static NMediaSource[] enumDevices(EnumSet<NMediaType> mediaType) {
		return enumDevices(mediaType, 0);
	}

	/**
	 * Creates an array of all known devices for the specified media type.
	 * @param mediaType The type of the devices to list.
	 * @param flags Flags that affect the list of media sources.
	 * @return An array of all known devices.
	 */
	public static NMediaSource[] enumDevices(EnumSet<NMediaType> mediaType, int flags) {
		PointerByReference rarhDevices = new PointerByReference();
		IntByReference rDeviceCount = new IntByReference();
		// The set of media types is packed into one bit mask before the native call.
		NResult.check(NMediaSourceEnumDevices(NTypes.getValue(mediaType), flags, rarhDevices, rDeviceCount));
		Pointer arhDevices = rarhDevices.getValue();
		int deviceCount = rDeviceCount.getValue();
		NObjectArray<NMediaSource> d = null;
		try {
			// If building the wrapper array fails, d stays null and the raw handle array is
			// released directly; otherwise the wrapper's dispose releases it after the objects are
			// extracted.
			d = new NObjectArray<>(NMediaSource.class, arhDevices, deviceCount);
			return d.getObjectArray();
		} finally {
			if (d == null) {
				unrefArray(arhDevices, deviceCount);
			} else {
				d.dispose();
			}
		}
	}

	/**
	 * Creates a media source object, which uses a local media file as its source.
	 * @param fileName Specifies path to the local file. This parameter must not be <code>null</code>.
	 * @return A new instance of the <code>NMediaSource</code> class.
	 * @throws IOException Some input/output error occurred.
	 */
	public static NMediaSource fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}

	/**
	 * Creates a media source object, which uses a local media file as its source.
	 * @param fileName Specifies path to the local file. This parameter must not be <code>null</code>.
	 * @param flags Flags that affect the lookup process.
	 * @return A new instance of the <code>NMediaSource</code> class.
	 * @throws IOException Some input/output error occurred.
	 */
	public static NMediaSource fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native string must outlive the call, so it is disposed in the outer finally whether
		// creation succeeds or fails.
		final NStringWrapper hFileName = new NStringWrapper(fileName);
		try {
			// The result code is checked in layers: I/O failures surface as IOException, and the
			// remaining failures as other exceptions.
			NResult.checkAll(
				NResult.checkIO(
					NResult.checkUnchecked(
						NMediaSourceCreateFromFileN(hFileName.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				@SuppressWarnings("deprecation")
				NMediaSource value = fromHandle(hValue, NMediaSource.class);
				// Clearing the handle passes ownership to the returned object, so the finally
				// block unrefs it only on failure.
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
	 * Creates a media source object, which uses a media stream obtained from the specified network
	 * location.
	 * @param url Specifies the URL of the media stream. This parameter must not be <code>null</code>.
	 * @return A new instance of the <code>NMediaSource</code> class.
	 * @throws IOException Some input/output error occurred.
	 */
	public static NMediaSource fromUrl(String url) throws IOException {
		return fromUrl(url, 0);
	}

	/**
	 * Creates a media source object, which uses a media stream obtained from the specified network
	 * location.
	 * @param url Specifies the URL of the media stream. This parameter must not be <code>null</code>.
	 * @param flags Flags that affect the lookup process.
	 * @return A new instance of the <code>NMediaSource</code> class.
	 * @throws IOException Some input/output error occurred.
	 */
	public static NMediaSource fromUrl(String url, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// Same ownership pattern as fromFile: the URL string is freed after the call, and the new
		// handle is kept only if wrapping succeeds.
		final NStringWrapper hUrl = new NStringWrapper(url);
		try {
			NResult.checkAll(
				NResult.checkIO(
					NResult.checkUnchecked(
						NMediaSourceCreateFromUrlN(hUrl.getHandle(), flags, rhValue))));
			HNObject hValue = rhValue.getValue();
			try {
				@SuppressWarnings("deprecation")
				NMediaSource value = fromHandle(hValue, NMediaSource.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		} finally {
			hUrl.dispose();
		}
	}

	/**
	 * Creates a media source object, which uses a media stream obtained from the specified network
	 * location.
	 * @param uri Specifies the URL of the media stream. This parameter must not be <code>null</code>.
	 * @return A new instance of the <code>NMediaSource</code> class.
	 * @throws IOException Some input/output error occurred.
	 */
	public static NMediaSource fromUrl(URI uri) throws IOException {
		return fromUrl(uri, 0);
	}

	/**
	 * Creates a media source object, which uses a media stream obtained from the specified network
	 * location.
	 * @param uri Specifies the URL of the media stream. This parameter must not be <code>null</code>.
	 * @param flags Flags that affect the lookup process.
	 * @return A new instance of the <code>NMediaSource</code> class.
	 * @throws IOException Some input/output error occurred.
	 */
	public static NMediaSource fromUrl(URI uri, int flags) throws IOException {
		// The explicit check makes a null URI fail with a NullPointerException naming the
		// argument, before toString is called.
		if (uri == null) {
			throw new NullPointerException("url");
		}
		return fromUrl(uri.toString(), flags);
	}

	private NMediaSource(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Returns the supported formats of the media source.
	 * @param mediaType Type of the media data.
	 * @return An array of all supported formats of the media source.
	 */
	public NMediaFormat[] getFormats(NMediaType mediaType) {
		PointerByReference rarhFormats = new PointerByReference();
		IntByReference rFormatCount = new IntByReference();
		// Only a single media type is accepted here, unlike enumDevices, which takes a set.
		NResult.check(NMediaSourceGetFormats(getHandle(), mediaType.getValue(), rarhFormats, rFormatCount));
		Pointer arhFormats = rarhFormats.getValue();
		int formatCount = rFormatCount.getValue();
		NObjectArray<NMediaFormat> f = null;
		try {
			// Same release rule as enumDevices: raw handles are unref'd if the wrapper array could
			// not be built.
			f = new NObjectArray<>(NMediaFormat.class, arhFormats, formatCount);
			return f.getObjectArray();
		} finally {
			if (f == null) {
				unrefArray(arhFormats, formatCount);
			} else {
				f.dispose();
			}
		}
	}

	/**
	 * Returns the current active format of the media source.
	 * @param mediaType Type of the media data.
	 * @return A reference to the current format of the media source.
	 */
	public NMediaFormat getCurrentFormat(NMediaType mediaType) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceGetCurrentFormat(getHandle(), mediaType.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NMediaFormat value = fromHandle(hValue, NMediaFormat.class);
			// Ownership of the returned format handle moves to the wrapper, so it is released here
			// only when wrapping throws.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Sets the active format of the media source.
	 * @param mediaType Type of the media data.
	 * @param format Value that specifies the format for the media source.
	 */
	public void setCurrentFormat(NMediaType mediaType, NMediaFormat format) {
		// The format handle is passed without a reference transfer; the caller keeps its
		// NMediaFormat.
		NResult.check(NMediaSourceSetCurrentFormat(getHandle(), mediaType.getValue(), toHandle(format)));
	}

	/**
	 * Returns the unique identifier of the media source.
	 * @return The unique identifier of the media source.
	 */
	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMediaSourceGetIdN(getHandle(), rhValue));
		try {
			// The native string is freed in finally even when conversion throws, so it never
			// leaks.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Returns the display name that is associated with the media source.
	 * @return The display name that is associated with the media source.
	 */
	public String getDisplayName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMediaSourceGetDisplayNameN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Returns the type of media data that can be obtained from the source.
	 * @return The type of media data that can be obtained from the source.
	 */
	public EnumSet<NMediaType> getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaSourceGetMediaType(getHandle(), rValue));
		// Throws IllegalArgumentException if the native mask contains bits that do not match any
		// NMediaType.
		return NMediaType.getSet(rValue.getValue());
	}
}
