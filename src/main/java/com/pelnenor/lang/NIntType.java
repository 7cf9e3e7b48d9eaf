package com.pelnenor.lang;

/**
 * A value type held natively as one int.
 */
public interface NIntType {

	/**
	 * The int that stands for the value on the native side.
	 */
	int getValue();
}
