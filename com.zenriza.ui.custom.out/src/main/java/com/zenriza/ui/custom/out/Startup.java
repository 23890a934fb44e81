package com.zenriza.ui.custom.out;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class Startup implements IStartup {
	
	/**
	 * The workbench calls this after it has started, on a non-UI thread.
	 */
	@Override
	public void earlyStartup() {
		// Notify the plug-in that the workbench has started
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> Activator.getDefault().handleWorkbenchStarted());
	}
}
