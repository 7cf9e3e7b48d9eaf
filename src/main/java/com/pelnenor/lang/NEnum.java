package com.pelnenor.lang;

/**
 * An enum whose constants stand for native int values.
 */
public interface NEnum {

	int getValue();

	/**
	 * Constants count as valid unless the enum overrides this method.
	 */
	default boolean isValid() {
		return true;
	}
}
