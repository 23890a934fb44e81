package com.zenriza.ui.custom.out;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * Tabbed properties page of the designer's model editors; its sections report errors on the
 * status line of the page's site.
 */
public class PropertiesBrowserPage extends org.eclipse.gmf.runtime.diagram.ui.properties.views.PropertiesBrowserPage {

	public PropertiesBrowserPage(ITabbedPropertySheetPageContributor contributor) {
		super(contributor);
	}

	public IStatusLineManager getStatusLineManager() {
		return getSite().getActionBars().getStatusLineManager();
	}
}
