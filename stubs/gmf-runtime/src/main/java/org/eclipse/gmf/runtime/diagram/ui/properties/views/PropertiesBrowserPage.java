/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Tabbed properties page of diagram parts.
 */
public class PropertiesBrowserPage extends TabbedPropertySheetPage {

	private final ITabbedPropertySheetPageContributor contributor;

	public PropertiesBrowserPage(ITabbedPropertySheetPageContributor contributor) {
		super(contributor);
		this.contributor = contributor;
	}

	public ITabbedPropertySheetPageContributor getContributor() {
		return contributor;
	}
}
