package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A native stream over a Java stream or channel.
 */
public final class NStream extends NObject {

	private NStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public static NStream fromInputStream(InputStream in) throws IOException {
		throw new UnsupportedOperationException("Streams are not available yet");
	}

	public static NStream fromOutputStream(OutputStream out) throws IOException {
		throw new UnsupportedOperationException("Streams are not available yet");
	}

	public static NStream fromChannel(ReadableByteChannel ch) throws IOException {
		throw new UnsupportedOperationException("Streams are not available yet");
	}

	public static NStream fromChannel(WritableByteChannel ch) throws IOException {
		throw new UnsupportedOperationException("Streams are not available yet");
	}
}
