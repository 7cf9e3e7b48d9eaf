package com.pelnenor.jna;

import com.sun.jna.Memory;

import java.nio.charset.StandardCharsets;

/**
 * A Java string as a NUL-terminated UTF-8 native string that Java owns; a null string gives a
 * null handle. The caller disposes it.
 */
public final class NStringWrapper {

	private Memory memory;
	private final HNString handle;

	public NStringWrapper(String value) {
		if (value == null) {
			handle = null;
		} else {
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			// One extra byte holds the NUL terminator. "héllo" takes 6 UTF-8 bytes, so 7 are
			// allocated.
			memory = new Memory(bytes.length + 1);
			memory.write(0, bytes, 0, bytes.length);
			memory.setByte(bytes.length, (byte) 0);
			handle = new HNString(memory);
		}
	}

	public HNString getHandle() {
		return handle;
	}

	public void dispose() {
		if (memory != null) {
			memory.close();
			// Clearing the field makes a second dispose do nothing.
			memory = null;
		}
	}
}
