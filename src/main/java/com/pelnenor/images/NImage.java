/*
 * Wraps a native image handle. The static block binds the native functions from the media library
 * and registers the image's native type with NTypeMap. It supplies a factory that wraps handles,
 * and it initialises NGrayscaleImage so that class registers too.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

/**
 * A native image; NGrayscaleImage is the kind that the media reader hands out.
 */
public class NImage extends NObject {

	static {
		Native.register(NImage.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NImageTypeOf(rhValue);
			}
		}, NImage.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory does not claim the handle; NObject.fromHandle marks the new wrapper
				// as claimed after the factory returns.
				return new NImage(handle, false);
			}
		}, NGrayscaleImage.class);
	}

	private static native int NImageTypeOf(HNObjectByReference rhValue);

	/**
	 * The constructor is package-private so subclasses in this package can pass their handle
	 * through.
	 */
	NImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
