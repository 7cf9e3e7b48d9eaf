package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.util.NExpandableObject;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Base type for media formats; the media type is read-only here, while the subtype can be both
 * read and set.
 */
public class NMediaFormat extends NExpandableObject {

	/**
	 * Determines the {@link NType} of {@link NMediaFormat}.
	 *
	 * @return The {@link NType} of {@link NMediaFormat}.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaFormatTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static native int NMediaFormatTypeOf(HNObjectByReference rhValue);

	private static native int NMediaFormatGetMediaType(HNObject handle, IntByReference rValue);

	private static native int NMediaFormatGetMediaSubtype(HNObject handle, IntByReference rValue);

	private static native int NMediaFormatSetMediaSubtype(HNObject handle, int value);

	private static native int NMediaFormatIsCompatibleWith(HNObject handle, HNObject other, BooleanByReference rResult);

	NMediaFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Checks whether this format is compatible with the specified format.
	 *
	 * @param other The specified format.
	 * @return <code>true</code> if this format is compatible with the specified format; otherwise, <code>false</code>.
	 */
	public final boolean isCompatibleWith(NMediaFormat other) {
		BooleanByReference rResult = new BooleanByReference();
		// toHandle is used for other, so its handle is passed on as given; the native call decides
		// how a null argument is handled.
		NResult.check(NMediaFormatIsCompatibleWith(getHandle(), toHandle(other), rResult));
		return rResult.getValue();
	}

	/**
	 * Gets the media format type.
	 *
	 * @return The media format type.
	 */
	public final NMediaType getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaFormatGetMediaType(getHandle(), rValue));
		// Native integer is mapped to an NMediaType through NMediaType.get.
		return NMediaType.get(rValue.getValue());
	}

	/**
	 * Gets the media format subtype.
	 *
	 * @return The media format subtype.
	 */
	public final int getMediaSubtype() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaFormatGetMediaSubtype(getHandle(), rValue));
		// Returned as a raw int because subtype codes, such as the NAudioFormat constants, vary by
		// media type.
		return rValue.getValue();
	}

	/**
	 * Sets the media format subtype.
	 *
	 * @param value The media format subtype.
	 */
	public final void setMediaSubtype(int value) {
		NResult.check(NMediaFormatSetMediaSubtype(getHandle(), value));
	}

	static {
		Native.register(NMediaFormat.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaFormatTypeOf(rhValue);
			}
		}, NMediaFormat.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Generic handles of this type get a base wrapper that does not claim the handle.
				return new NMediaFormat(handle, false);
			}
		}, NAudioFormat.class, NVideoFormat.class, NMediaTypes.class);
	}
}
