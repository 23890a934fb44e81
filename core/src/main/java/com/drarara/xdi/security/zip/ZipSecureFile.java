package com.drarara.xdi.security.zip;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * A zip file whose entries are read through a {@link ZipArchiveThresholdInputStream}, which
 * refuses an entry whose size or expansion ratio passes the thresholds (zip bombs).
 */
public class ZipSecureFile extends ZipFile {

	/** Largest uncompressed size of an entry: 2 GB. */
	public static final long MAX_ENTRY_SIZE = 0x8000_0000L;

	/** Largest ratio of uncompressed to compressed size of an entry. */
	public static final double MAX_EXPANSION_RATIO = 100d;

	/** Bytes read before the ratio is checked, so that small entries pass. */
	public static final long GRACE_ENTRY_SIZE = 100 * 1024L;

	@SuppressWarnings("deprecation")
	public ZipSecureFile(File file) throws IOException {
		super(file);
	}

	@Override
	public ZipArchiveThresholdInputStream getInputStream(ZipArchiveEntry entry) throws IOException {
		if (entry.getSize() > MAX_ENTRY_SIZE) {
			throw new IOException("Zip entry " + entry.getName() + " is larger than " + MAX_ENTRY_SIZE + " bytes");
		}
		return new ZipArchiveThresholdInputStream(super.getInputStream(entry), entry);
	}
}
