package com.pelnenor.lang;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Native result codes: 0 or more is success, a negative value is an error. The codes are those of
 * the runtime's NCore.h.
 */
public final class NResult {

	public static final int OK = 0;
	public static final int E_FAILED = -1;
	public static final int E_ARGUMENT = -2;
	public static final int E_ARGUMENT_NULL = -3;
	public static final int E_ARGUMENT_OUT_OF_RANGE = -4;
	public static final int E_INDEX_OUT_OF_RANGE = -5;
	public static final int E_INVALID_OPERATION = -6;
	public static final int E_NOT_SUPPORTED = -7;
	public static final int E_BAD_FORMAT = -8;
	public static final int E_OUT_OF_MEMORY = -9;
	public static final int E_OVERFLOW = -10;
	public static final int E_IO = -11;
	public static final int E_FILE_NOT_FOUND = -12;
	public static final int E_END_OF_STREAM = -13;

	/**
	 * Throws the exception of any failure.
	 */
	public static int check(int result) {
		// Mapped codes are checked first, then the I/O codes, which are wrapped in
		// UncheckedIOException, then any other negative code. A result of 0 or more is returned as
		// it is, so check(3) returns 3.
		checkUnchecked(result);
		try {
			checkIO(result);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return checkAll(result);
	}

	/**
	 * Throws the unchecked exception of a failure that has one; passes the rest on.
	 */
	public static int checkUnchecked(int result) {
		switch (result) {
		case E_ARGUMENT:
			throw new IllegalArgumentException("Invalid argument");
		case E_ARGUMENT_NULL:
			throw new NullPointerException("Argument is null");
		case E_ARGUMENT_OUT_OF_RANGE:
			throw new IllegalArgumentException("Argument is out of range");
		case E_INDEX_OUT_OF_RANGE:
			throw new IndexOutOfBoundsException("Index is out of range");
		case E_INVALID_OPERATION:
			throw new IllegalStateException("Invalid operation");
		case E_NOT_SUPPORTED:
			throw new UnsupportedOperationException("Not supported");
		case E_BAD_FORMAT:
			throw new IllegalArgumentException("Bad format");
		case E_OUT_OF_MEMORY:
			throw new OutOfMemoryError("Native out of memory");
		case E_OVERFLOW:
			throw new ArithmeticException("Overflow");
		default:
			// Unknown negative codes pass through as well, to be handled by checkIO or checkAll.
			return result;
		}
	}

	/**
	 * Throws the IOException of an input/output failure; passes the rest on.
	 */
	public static int checkIO(int result) throws IOException {
		switch (result) {
		case E_IO:
			throw new IOException("Input/output error");
		case E_FILE_NOT_FOUND:
			throw new FileNotFoundException("File not found");
		case E_END_OF_STREAM:
			throw new EOFException("End of stream");
		default:
			return result;
		}
	}

	/**
	 * Throws for whatever failure is left.
	 */
	public static int checkAll(int result) {
		// For example, -20 throws "Native call failed with result -20".
		if (result < 0) throw new RuntimeException("Native call failed with result " + result);
		return result;
	}

	private NResult() {
	}
}
