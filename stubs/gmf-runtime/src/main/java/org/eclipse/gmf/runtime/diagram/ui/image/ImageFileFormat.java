/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.image;

import org.eclipse.swt.SWT;

public enum ImageFileFormat {

	PNG(SWT.IMAGE_PNG);

	private final int swtFormat;

	ImageFileFormat(int swtFormat) {
		this.swtFormat = swtFormat;
	}

	public int getSwtFormat() {
		return swtFormat;
	}
}
