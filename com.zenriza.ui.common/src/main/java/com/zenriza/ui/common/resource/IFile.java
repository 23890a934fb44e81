package com.zenriza.ui.common.resource;

import java.io.File;

/**
 * An IFile.
 */
public interface IFile {
	/**
	 * @return File
	 */
	File getSystemFile();

	/**
	 * @return file's extension
	 */
	String getExtension();
}
