package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/**
 * Defines the type of extra value stored in some pixel formats.
 * <p>
 * Pixel formats that contain an alpha channel also specify whether the alpha channel is pre-multiplied or not.
 * </p>
 * 
 * 
 */
public enum NExtraChannel implements NEnum {

	/**
	 * No extra channel.
	 */
	NONE(0),

	/**
	 * Alpha extra channel; alpha data is not pre-multiplied.
	 */
	ALPHA(1),

	/**
	 * Alpha extra channel; alpha data is pre-multiplied.
	 */
	PALPHA(2);

	/**
	 * Determines the {@link NType} of NExtraChannel.
	 *
	 * @return The {@link NType} of NExtraChannel.
	 */
	public static NType nativeTypeOf() {
		// The returned handle is owned by the caller until fromHandle wraps it.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NExtraChannelTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// After a successful wrap the handle belongs to the NType, so the finally block must
			// not release it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Lookup from native integer value to constant, used by get().
	 */
	private static final Map<Integer, NExtraChannel> lookup = NTypes.getEnumMap(NExtraChannel.class);

	private static native int NExtraChannelTypeOf(HNObjectByReference rhValue);

	private static native boolean NExtraChannelIsValid(int value);

	/**
	 * Gets an enumeration value of NExtraChannel by its integer value.
	 * 
	 * @param value the value.
	 * @return the NExtraChannel.
	 */
	public static NExtraChannel get(int value) {
		// Integer values go through the lookup map, so the mapping never depends on declaration
		// order.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	private NExtraChannel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isValid() {
		// Asks the native library whether the stored integer is a recognised extra channel value.
		return NExtraChannelIsValid(value);
	}

	static {
		// Binds the native methods to the media library when the enum class loads.
		Native.register(NExtraChannel.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NExtraChannelTypeOf(rhValue);
			}
		}, NExtraChannel.class);
	}
}
