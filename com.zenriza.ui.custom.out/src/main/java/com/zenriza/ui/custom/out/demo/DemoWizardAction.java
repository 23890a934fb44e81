/*
 * Runs an import-demo wizard from an intro page link. The link's parameters give the demo path,
 * plugin id and default project, and the wizard is shown in a dialog on the intro site's shell.
 */
package com.zenriza.ui.custom.out.demo;

import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class DemoWizardAction implements IIntroAction {

	/**
	 * Parameter keys read from the intro action's properties.
	 */
	public final static String P_PLUGIN= "demo.pluginId";
	public final static String P_DEMO_PATH= "demo.path";
	public final static String P_DEMO_PROJECT= "demo.defaultProject";

	public DemoWizardAction() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.intro.config.IIntroAction#run(org.eclipse.ui.intro.IIntroSite, java.util.Properties)
	 */
	public void run(IIntroSite site, Properties params) {
		// A missing key makes getProperty return null, and that null is passed straight on to the
		// wizard or to getBundle.
		ImportDemoWizard wiz= new ImportDemoWizard(params.getProperty(P_DEMO_PATH), Platform.getBundle(params.getProperty(P_PLUGIN)), params.getProperty(P_DEMO_PROJECT));
		WizardDialog dialog= new WizardDialog(site.getShell(), wiz);
		// WizardDialog is a JFace Dialog, which blocks on open, so run returns only after the
		// wizard closes.
		dialog.open();
	}
}
