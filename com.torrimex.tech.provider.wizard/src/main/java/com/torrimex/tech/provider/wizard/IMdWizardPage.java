package com.torrimex.tech.provider.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Interface that extends IWizardPage to add access to the IBeanLinker linked to the page
 * 
 */
public interface IMdWizardPage extends IWizardPage {
	/**
	 * Gives the wizard access to the linker that ties this page's bean to its MdNode.
	 */
	public IBeanLinker getBeanLinker();
}
