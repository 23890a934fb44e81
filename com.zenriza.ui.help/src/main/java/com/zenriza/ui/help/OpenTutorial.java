package com.zenriza.ui.help;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Opens the tutorial list help page.
 * This action is to be invoked from Welcome page.
 */
public class OpenTutorial implements IIntroAction {

	/**
	 * Goes through the workbench help system, so whichever help UI is installed shows the
	 * tutorials entry.
	 */
	@Override
	public void run(IIntroSite site, Properties params) {
		// Call the redirect page in the help plugin.
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(IHelpEntries.TUTORIALS);
	}
}
