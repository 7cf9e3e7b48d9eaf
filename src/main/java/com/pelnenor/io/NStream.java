/*
 * Builds native streams whose reads and writes call back into Java. Each factory turns a stream or
 * channel into a Reader or Writer lambda and wraps that in a JNA callback. create passes the
 * callback to the native side and stores it in the wrapper. A read-side stream gets no write
 * callback, and a write-side stream gets no read callback.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A native stream over a Java stream or channel: the native side reads and writes through
 * callbacks, which this object keeps alive.
 */
public final class NStream extends NObject {

	private interface ReadProc extends Callback {
		/**
		 * Fills buffer with up to size bytes and stores the count actually read through pRead.
		 */
		int invoke(Pointer buffer, NativeSize size, Pointer pRead);
	}

	private interface WriteProc extends Callback {
		int invoke(Pointer buffer, NativeSize size);
	}

	private interface Reader {
		int read(byte[] b, int length) throws IOException;
	}

	private interface Writer {
		void write(byte[] b) throws IOException;
	}

	static {
		Native.register(NStream.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NStreamTypeOf(rhValue);
			}
		}, NStream.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Wrappers made from existing handles carry no callback.
				return new NStream(handle, false, null);
			}
		});
	}

	private static native int NStreamTypeOf(HNObjectByReference rhValue);

	private static native int NStreamCreate(ReadProc read, WriteProc write, HNObjectByReference rhValue);

	/**
	 * Holds the callback for the wrapper's lifetime, because JNA frees a callback's native stub
	 * once its Java object is collected.
	 */
	private final Callback callback;

	private NStream(HNObject handle, boolean claimHandle, Callback callback) {
		super(handle, claimHandle);
		this.callback = callback;
	}

	private static NStream create(ReadProc read, WriteProc write) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamCreate(read, write, rhValue));
		// Each caller passes exactly one non-null callback, and that is the one kept.
		return new NStream(rhValue.getValue(), true, read != null ? read : write);
	}

	private static NStream fromReader(Reader reader) {
		return create(new ReadProc() {
			@Override
			public int invoke(Pointer buffer, NativeSize size, Pointer pRead) {
				try {
					// At most 65536 bytes are read per call; if the native side asks for
					// 1,000,000, this call returns no more than 65536.
					byte[] b = new byte[(int) Math.min(size.longValue(), 65536)];
					// End of stream (-1) becomes 0, so the native side sees zero bytes read.
					int n = Math.max(reader.read(b, b.length), 0);
					buffer.write(0, b, 0, n);
					// The count is written at the width of size_t: 8 bytes as a long, otherwise 4
					// bytes as an int.
					if (NativeSize.SIZE == 8) pRead.setLong(0, n);
					else pRead.setInt(0, n);
					return NResult.OK;
				} catch (IOException e) {
					// An IOException is reported to the native side as E_IO rather than thrown
					// across the native boundary.
					return NResult.E_IO;
				}
			}
		}, null);
	}

	private static NStream fromWriter(Writer writer) {
		return create(null, new WriteProc() {
			@Override
			public int invoke(Pointer buffer, NativeSize size) {
				try {
					writer.write(buffer.getByteArray(0, size.intValue()));
					return NResult.OK;
				} catch (IOException e) {
					return NResult.E_IO;
				}
			}
		});
	}

	public static NStream fromInputStream(InputStream in) throws IOException {
		if (in == null) throw new NullPointerException("in");
		// InputStream.read may return fewer bytes than asked for, and the callback reports the
		// actual count.
		return fromReader((b, length) -> in.read(b, 0, length));
	}

	public static NStream fromOutputStream(OutputStream out) throws IOException {
		if (out == null) throw new NullPointerException("out");
		return fromWriter(out::write);
	}

	public static NStream fromChannel(ReadableByteChannel ch) throws IOException {
		if (ch == null) throw new NullPointerException("ch");
		// The channel reads into the array through a wrapping ByteBuffer and returns -1 at end of
		// stream, which the callback turns into 0.
		return fromReader((b, length) -> ch.read(ByteBuffer.wrap(b, 0, length)));
	}

	public static NStream fromChannel(WritableByteChannel ch) throws IOException {
		if (ch == null) throw new NullPointerException("ch");
		// The loop repeats because one channel write may consume only part of the buffer.
		return fromWriter(b -> {
			ByteBuffer buffer = ByteBuffer.wrap(b);
			while (buffer.hasRemaining()) ch.write(buffer);
		});
	}
}
