/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.internal.l10n;

import org.eclipse.jface.resource.ImageDescriptor;

public final class DiagramUIPluginImages {

	public static final ImageDescriptor DESC_OVERVIEW = ImageDescriptor.createFromFile(DiagramUIPluginImages.class,
			"icons/overview.png"); //$NON-NLS-1$

	private DiagramUIPluginImages() {
	}
}
