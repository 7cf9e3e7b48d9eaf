/*
 * Mirrors a native enumeration of the secure messaging modes that a class byte can carry, each
 * constant holding its native int. get maps an int back to a constant through a lookup map built
 * when the class initializes, and APDUClass.getSecureMessaging relies on it. The static block
 * binds the native type-of function and registers the enum with NTypeMap.
 */
package com.pelnenor.smartcards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.Map;

public enum APDUClassSecureMessaging implements NEnum {

	NONE(0),
	PROPRIETARY(1),
	HEADER_NOT_PROCESSED(2),
	HEADER_AUTHENTICATED(3);

	private static final Map<Integer, APDUClassSecureMessaging> lookup = NTypes.getEnumMap(APDUClassSecureMessaging.class);

	private int value;

	static {
		Native.register(APDUClassSecureMessaging.class, NMedia.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ApduClassSecureMessagingTypeOf(rhValue);
			}
		}, APDUClassSecureMessaging.class);
	}

	private static native int ApduClassSecureMessagingTypeOf(HNObjectByReference rhValue);

	/**
	 * After fromHandle succeeds, the local handle is nulled so that the finally block's unref
	 * releases it only on failure.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ApduClassSecureMessagingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			@SuppressWarnings("resource") // It should not be disposed here
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Used by APDUClass.getSecureMessaging to turn the native result into a constant.
	 */
	public static APDUClassSecureMessaging get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	APDUClassSecureMessaging(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
