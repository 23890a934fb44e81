/*
 * Stand-in for the runtime engine's client API: a stream that travels to the engine with its bytes.
 */
package com.zenriza.engine.core.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class SerialInputStream extends InputStream implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] data;

	private transient ByteArrayInputStream in;

	public SerialInputStream(byte[] data) {
		this.data = data;
	}

	private ByteArrayInputStream in() {
		if (in == null) {
			in = new ByteArrayInputStream(data);
		}
		return in;
	}

	@Override
	public int read() throws IOException {
		return in().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in().read(b, off, len);
	}
}
