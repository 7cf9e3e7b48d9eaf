package com.pelnenor.lang;

/**
 * A fraction of two ints, such as a frame rate of 30000/1001.
 */
public final class NRational {

	public int numerator;
	public int denominator;

	/**
	 * Values are stored as given, without reduction or a zero check, so 60/2 stays 60/2.
	 */
	public NRational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}
}
