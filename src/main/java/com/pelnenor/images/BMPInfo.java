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
 * Represents a BMP codec common parameters.
 */
public class BMPInfo extends NImageInfo {

	//==========================================================================
	// NATIVE
	//==========================================================================

	static {
		// Binds the native methods and registers the type with its handle factory when the class
		// loads, so handles of this native type can be wrapped as BMPInfo.
		Native.register(BMPInfo.class, NMedia.NATIVE_LIBRARY);

		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return BmpInfoTypeOf(rhValue);
			}
		}, BMPInfo.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				// Wrappers made through the registry do not claim the handle, so they never
				// release its reference.
				return new BMPInfo(handle, false);
			}
		});
	}

	private static native int BmpInfoTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		final HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BmpInfoTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType result = fromHandle(hValue, true, true, NType.class);
			// Ownership moves to the NType wrapper; clearing the local keeps finally from
			// releasing it, while any failure before this releases the handle.
			hValue = null;
			return result;
		} finally {
			unref(hValue);
		}
	}

	//==========================================================================
	// JAVA
	//==========================================================================

	/**
	 * Constructor, which is used to create an instance of this class from native handle.
	 * @param handle Pointer to native <c>HNImageInfo</c> object.
	 * @param claimHandle If <b>false</b> native handle will not be decremented when object is no
	 * longer needed.
	 */
	private BMPInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
}
