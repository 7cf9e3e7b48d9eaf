package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

/**
 *
 * <p> This type describes the native type TIFFInfo.
 * <p>
 * TIFF is intended to be a universal image file format that can describe most raster data. TIFF files are structured and generally consist of a
 * header, followed by one or more image file directories (IFDs). Each IFD must contain information relating to one image, overview image, or in
 * case of multiple images, one page of a multi-page document. The tags can contain a wide range of bitmapped raster data, text, or graphical
 * data such as drawings. Tags are also provided for information about the image(s), session or page, such as authorship, compression methods,
 * Xand Y resolutions, etc. TIFF is not tied to a particular hardware platform and offers flexibility for exchange and interchange between
 * different platforms and software.
 * </p>
 *
 */
public class TIFFInfo extends NImageInfo {

	static {
		// Binds the native methods of this class to the media library; this must run before any
		// native call below.
		Native.register(TIFFInfo.class, NMedia.NATIVE_LIBRARY);
		// Registers the type query and a handle factory so handles of this native type are wrapped
		// as TIFFInfo.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return TiffInfoTypeOf(rhValue);
			}
		}, TIFFInfo.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Wrappers created through the type map do not take ownership of the handle.
				return new TIFFInfo(handle, false);
			}
		});
	}

	private static native int TiffInfoTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A non-success code from the native call is turned into an exception before the handle is
		// read.
		NResult.check(TiffInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object.
			hValue = null;
			return value;
		} finally {
			// Releases the handle only if wrapping failed, since a successful path has cleared it.
			unref(hValue);
		}
	}

	private TIFFInfo(HNObject handle, boolean hasOwnership) {
		super(handle, hasOwnership);
	}

}
