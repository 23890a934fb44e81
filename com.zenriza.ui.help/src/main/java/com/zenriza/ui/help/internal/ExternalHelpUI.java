package com.zenriza.ui.help.internal;

import com.zenriza.ui.custom.out.Activator;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.help.IContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.AbstractHelpUI;

/**
 * Class that allows externalisation of the Help system.  
 * Its purpose is to open a separate browser for viewing help.
 * 
 * The URL of the help system is read from the Activator Properties file.
 *
 */
public class ExternalHelpUI extends AbstractHelpUI {

	/**
	 * Property name : Help system base URL.
	 */
	private static final String PROP_BASE_HELP_URL = "xdi.designer.help.baseUrl";

	/**
	 * File to open at top-level.
	 */
	private static final String HELP_INDEX = "/index.html";

	/**
	 * Help base URL.
	 */
	private String baseURL = Activator.getDefault().readProperty(PROP_BASE_HELP_URL);

	/**
	 * The trailing slash lets getURL append a relative path directly. When the property is absent,
	 * baseURL stays null.
	 */
	public ExternalHelpUI() {
		if (baseURL != null && !baseURL.endsWith("/")) {
			baseURL = baseURL + "/";
		}
	}

	/** 
	 * Transforms a topic href into its URL.
	 * This is based on a heuristic that assumes that all the HTML documents
	 * pointed to are at the root of the exported help plugin.
	 * 
	 * @param href the help topic href
	 * @return the URL of the help page
	 * @throws MalformedURLException 
	 */
	private URL getURL(String href) throws MalformedURLException {
		// With a null href, only the base URL is opened.
		String s = baseURL;
		if (href != null) {
			if (href.startsWith("com.zenriza.ui.help.redirects")) {
				href = href.replace("com.zenriza.ui.help.redirects", "");
			}
			if (href.startsWith("/")) {
				href = href.substring(1);
			}
			// ".html" goes before the anchor, so "mappings/joins#x" becomes
			// "mappings/joins.html#x".
			if (href.contains("#")) {
				int i = href.indexOf("#");
				href = href.substring(0, i) + ".html" + href.substring(i);
			} else if (!href.endsWith(".html")) {
				href = href + ".html";
			}
			s = s + href;
		}
		return new URL(s);
	}

	/**
	 * Opens a external help file given its href
	 * @param href the help topic href.
	 */
	private void openURL(String href) {
		// Any failure is printed and swallowed, so help requests never throw to callers.
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(getURL(href));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Displays the table of Contents page
	 */
	@Override
	public void displayHelp() {
		// getURL drops the leading slash, and the ".html" suffix is already present, so this opens
		// base + "index.html".
		openURL(HELP_INDEX);
	}

	/**
	 * Displays the help page related to the context.
	 */
	@Override
	public void displayContext(IContext context, int x, int y) {
		// We assume there is only one URL for each context.
		if (context.getRelatedTopics() != null && context.getRelatedTopics().length > 0) {
			// Only the first related topic is opened.
			openURL(context.getRelatedTopics()[0].getHref());
		}
	}

	/**
	 * Displays Help page identified by href
	 */
	public void displayHelpResource(String href) {
		openURL(href);
	}

	@Override
	public boolean isContextHelpDisplayed() {
		// Always reports that no context help is shown inside the workbench.
		return false;
	}

}
