/*
 * Singleton generation exception handler that writes each job execution error to a workbench
 * console through MessageConsoleRunnable.logInConsole.
 */
package com.zenriza.ui.build.internal;

import com.drarara.xdi.designer.core.services.IGenerationService;

import org.eclipse.ui.IWorkbench;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * Logs Generation exceptions in console.
 *
 */
@Component(scope = ServiceScope.SINGLETON, service = IGenerationService.GenerationExceptionHandler.class)
public class ConsoleGenerationExceptionHandler implements IGenerationService.GenerationExceptionHandler{
	@Reference
	IWorkbench workbench;

	/**
	 * The console is cleared before printing, so only the latest error stays visible.
	 */
	public void handleJobExecutionError(Exception e) {
		MessageConsoleRunnable.logInConsole(e);
	}
}
