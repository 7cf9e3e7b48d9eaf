package com.pelnenor.util.jna;

import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NCore;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Two native string pointers, the name at offset 0 and the value after it. Strings that Java
 * sets are Java's; strings that the native side writes are the native side's and are freed on
 * dispose.
 */
public final class NNameStringPairData extends NStructure<Map.Entry<String, String>> {

	private Memory name;
	private Memory value;

	public NNameStringPairData() {
		super(2 * Native.POINTER_SIZE);
	}

	@Override
	protected Map.Entry<String, String> doGetObject() {
		Pointer n = getPointer(0);
		Pointer v = getPointer(Native.POINTER_SIZE);
		return new AbstractMap.SimpleEntry<>(n == null ? null : n.getString(0, StandardCharsets.UTF_8.name()),
				v == null ? null : v.getString(0, StandardCharsets.UTF_8.name()));
	}

	@Override
	protected void doSetObject(Map.Entry<String, String> entry) {
		name = toMemory(entry.getKey());
		value = toMemory(entry.getValue());
		setPointer(0, name);
		setPointer(Native.POINTER_SIZE, value);
	}

	private static Memory toMemory(String s) {
		if (s == null) return null;
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		Memory m = new Memory(bytes.length + 1);
		m.write(0, bytes, 0, bytes.length);
		m.setByte(bytes.length, (byte) 0);
		return m;
	}

	@Override
	public void dispose() {
		Pointer n = getPointer(0);
		Pointer v = getPointer(Native.POINTER_SIZE);
		if (n != null && !n.equals(name)) NCore.free(n);
		if (v != null && !v.equals(value)) NCore.free(v);
		if (name != null) name.close();
		if (value != null) value.close();
		super.dispose();
	}
}
