/*
 * Supplies an empty set of tabs to the package launch configuration dialog.
 */
package com.zenriza.ui.build.launchers.ui.tabgroups;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class PackageTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// With an empty array the dialog shows no configuration tabs, whatever the mode.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab [] {
		};
		setTabs(tabs);
	}

}
