package com.pelnenor.lang;

import com.pelnenor.jna.HNString;
import com.sun.jna.Library;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between native values and Java ones: enums, strings and durations.
 */
public final class NTypes {

	/**
	 * Transforms the native objects of a collection into its Java elements.
	 */
	public static interface TargetTransform {
	}

	/**
	 * Options with which the native libraries are loaded.
	 */
	public static final Map<String, Object> API_OPTIONS = Collections.singletonMap(Library.OPTION_STRING_ENCODING, "UTF-8");

	/**
	 * Native durations are in 100-nanosecond units; Java ones in milliseconds.
	 */
	private static final long NATIVE_UNITS_PER_MILLISECOND = 10000;

	/**
	 * Builds the lookup from native value to constant. When two constants share a value, the first
	 * one declared keeps it. The map returned cannot be changed.
	 */
	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> cls) {
		Map<Integer, E> map = new HashMap<>();
		for (E value : cls.getEnumConstants()) {
			map.putIfAbsent(value.getValue(), value);
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * The constant of a native value; a value with none is rejected.
	 */
	public static <E extends Enum<E> & NEnum> E getEnum(int value, Map<Integer, E> lookup) {
		E result = lookup.get(value);
		if (result == null) throw new IllegalArgumentException("Unknown value " + value);
		return result;
	}

	/**
	 * The constants whose bits are all set in a native value; bits that no constant has are
	 * rejected.
	 */
	public static <E extends Enum<E> & NEnum> EnumSet<E> getEnumSet(int value, Map<Integer, E> lookup, Class<E> cls) {
		EnumSet<E> result = EnumSet.noneOf(cls);
		int rest = value;
		for (E e : cls.getEnumConstants()) {
			// A constant whose value is 0 would match every input, so it is never added. The loop
			// strips matched bits from rest: with constants 1 and 4, the value 5 gives both, and 7
			// leaves 2 behind and is rejected.
			if (e.getValue() != 0 && (value & e.getValue()) == e.getValue()) {
				result.add(e);
				rest &= ~e.getValue();
			}
		}
		if (rest != 0) throw new IllegalArgumentException("Unknown value " + value);
		return result;
	}

	/**
	 * The bitwise or of the values.
	 */
	public static <E extends Enum<E> & NEnum> int getValue(EnumSet<E> values) {
		int result = 0;
		for (E e : values) {
			result |= e.getValue();
		}
		return result;
	}

	/**
	 * The text of a native string; null gives null.
	 */
	public static String toString(HNString hValue) {
		return hValue == null ? null : hValue.getPointer().getString(0, StandardCharsets.UTF_8.name());
	}

	/**
	 * Frees a native string that the library handed out; null is ignored.
	 */
	public static void free(HNString hValue) {
		if (hValue != null) NCore.free(hValue.getPointer());
	}

	/**
	 * Integer division truncates toward zero, so 15,000 native units give 1 ms and -15,000 give -1
	 * ms.
	 */
	public static long toDuration(long nativeValue) {
		return nativeValue / NATIVE_UNITS_PER_MILLISECOND;
	}

	/**
	 * 5 ms gives 50,000 native units. Inputs beyond Long.MAX_VALUE / 10000 overflow without any
	 * error.
	 */
	public static long toNativeDuration(long value) {
		return value * NATIVE_UNITS_PER_MILLISECOND;
	}

	/**
	 * Only static members; no instances.
	 */
	private NTypes() {
	}
}
