/*
 * Wraps the stream of one zip entry and counts the uncompressed bytes the caller reads or skips.
 * After each read it compares the running total with a fixed size limit and, past a grace size,
 * with the entry's compressed size times a ratio. It throws an IOException as soon as either limit
 * is exceeded.
 */
package com.drarara.xdi.security.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * Reads a zip entry and fails once it has given more than {@link ZipSecureFile#MAX_ENTRY_SIZE}
 * bytes, or, past {@link ZipSecureFile#GRACE_ENTRY_SIZE} bytes, more than
 * {@link ZipSecureFile#MAX_EXPANSION_RATIO} times its compressed size.
 */
public class ZipArchiveThresholdInputStream extends FilterInputStream {

	private final ZipArchiveEntry entry;

	/**
	 * Running total over all reads and skips of this stream; it is never reset.
	 */
	private long read;

	public ZipArchiveThresholdInputStream(InputStream in, ZipArchiveEntry entry) {
		super(in);
		this.entry = entry;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// End of stream (-1) adds nothing to the count.
		if (b != -1) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// Only a positive count is added; -1 at end of stream and 0 leave the total unchanged.
		if (n > 0) {
			count(n);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		// Skipped bytes count toward the limits just as read bytes do.
		count(skipped);
		return skipped;
	}

	private void count(long n) throws IOException {
		read += n;
		if (read > ZipSecureFile.MAX_ENTRY_SIZE) {
			throw new IOException("Zip entry " + entry.getName() + " is larger than " + ZipSecureFile.MAX_ENTRY_SIZE
					+ " bytes");
		}
		if (read > ZipSecureFile.GRACE_ENTRY_SIZE) {
			// A zero or unknown (negative) compressed size is raised to 1. Example: with 1000
			// compressed bytes, the limit is 100000, and the first total past 102400 fails.
			long compressed = Math.max(entry.getCompressedSize(), 1);
			if (read > compressed * ZipSecureFile.MAX_EXPANSION_RATIO) {
				throw new IOException("Zip entry " + entry.getName() + " expands more than "
						+ ZipSecureFile.MAX_EXPANSION_RATIO + " times its compressed size: possible zip bomb");
			}
		}
	}
}
