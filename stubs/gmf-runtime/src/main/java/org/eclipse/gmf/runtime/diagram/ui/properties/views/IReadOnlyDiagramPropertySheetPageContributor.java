/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * Contributor of a properties page whose sections must not edit.
 */
public interface IReadOnlyDiagramPropertySheetPageContributor extends ITabbedPropertySheetPageContributor {
}
