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

import java.util.EnumSet;
import java.util.Map;

/**
 * Media type values are single bits, so several can be combined into one mask, for example
 * AUDIO|VIDEO = 3.
 */
public enum NMediaType implements NEnum {

	/**
	 * Audio data.
	 */
	AUDIO(1),
	/**
	 * Video data.
	 */
	VIDEO(2);

	private static final Map<Integer, NMediaType> lookup = NTypes.getEnumMap(NMediaType.class);

	static {
		Native.register(NMediaType.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NMediaTypeTypeOf(rhValue);
			}
		}, NMediaType.class);
	}

	private static native int NMediaTypeTypeOf(HNObjectByReference rhValue);

	private static native boolean NMediaTypeIsValid(int mediaTypes);

	private static native boolean NMediaTypeIsValidSingle(int mediaType);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("deprecation")
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the media type associated with the specified 32-bit signed integer value.
	 * @param value The 32-bit signed integer value to get enumeration value.
	 * @return The <code>NMediaType</code> value associated with the specified 32-bit signed integer
	 * value.
	 */
	public static NMediaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Extracts NMediaType values from the specified 32-bit signed integer value.
	 * @param value The value to extract NMediaType values from.
	 * @return EnumSet with extracted NMediaType values
	 */
	public static EnumSet<NMediaType> getSet(int value) {
		EnumSet<NMediaType> values = EnumSet.noneOf(NMediaType.class);
		for (Map.Entry<Integer, NMediaType> entry : lookup.entrySet()) {
			// A constant is included only when all of its bits are set in value.
			if ((entry.getKey() & value) == entry.getKey()) {
				values.add(entry.getValue());
			}
		}

		// Any leftover bit makes the rebuilt mask differ from the input; for example, 5 yields
		// {AUDIO} = 1, which is not 5, so it throws.
		if (value != NTypes.getValue(values)) {
			throw new IllegalArgumentException("value contains unknown bit");
		}

		return values;
	}

	private int value;

	private NMediaType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Checks a single value; the static overload checks a combined mask.
	 */
	public boolean isValid() {
		return NMediaTypeIsValidSingle(value);
	}

	public static boolean isValid(EnumSet<NMediaType> value) {
		return NMediaTypeIsValid(NTypes.getValue(value));
	}
}
