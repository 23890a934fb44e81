/*
 * Enables a view action only when the first selected session can be monitored and, when run, opens
 * the session monitoring editor for it. selectionChanged builds the editor input from the
 * session's id and name plus the value of its CORE_ROOT_ID root variable fetched from the engine,
 * and run opens that input. The editorInput field is the only state the two share, so run does
 * nothing until a selection has produced an input.
 */
package com.zenriza.ui.engine.action;

import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.engine.core.common.objects2.SessionDataExchange;
import com.zenriza.ui.engine.ClientVariable;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.session.monitoring.SessionMonitoringEditor;
import com.zenriza.ui.engine.session.monitoring.SessionMonitoringEditorInput;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonitorSessionAction implements IViewActionDelegate {
   
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Set only by selectionChanged; null means the current selection cannot be monitored, which
     * also keeps the action disabled.
     */
    private SessionMonitoringEditorInput editorInput;
	@Override
	public void run(IAction action) {
	       if (editorInput != null) {
	            try {
	                IWorkbenchPage iWorkbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	                iWorkbenchPage.openEditor(editorInput, SessionMonitoringEditor.ID);
	            } catch (Exception ex) {
	                // Failures opening the editor are logged, not rethrown, so the action simply
	                // leaves the workbench as it was.
	                logger.log(Level.WARNING, "An exception occured : ", ex);
	            }
	        }
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that an empty selection, an excluded status, a missing root variable or
		// a failed engine call leaves the action disabled instead of keeping the previous
		// session's input.
		editorInput = null;
        if (!selection.isEmpty()) {
            // Only the first selected element is used, and the cast expects the view to supply
            // SessionDataExchange objects.
            SessionDataExchange sde = (SessionDataExchange) ((IStructuredSelection) selection).getFirstElement();
            // sessions in status 10 or 9 cannot be monitored
            if (sde.getStatus() != 10
                    && sde.getStatus() != 9) {
                try {
                    Map<String, Map<String, Object>> tmGlobalVariables = EngineGlobal.getEngine().getLstRootSessionVariables(sde.getId());
                    String actionRootID = null;
                    if (tmGlobalVariables != null) {
                        // Without a CORE_ROOT_ID entry no input is created and the action stays
                        // disabled.
                        Map<String, Object> rootVariable = tmGlobalVariables.get("CORE_ROOT_ID");
                        if (rootVariable != null) {
                            IVariable var = new ClientVariable(rootVariable);
                            if (var != null) {
                                actionRootID = var.getValue();
                                // The root id is passed as the step id, so the editor opens on the
                                // session's root step.
                                editorInput = new SessionMonitoringEditorInput(sde.getId(), actionRootID, sde.getName());
                                
                            }
                        }
                    }

                } catch (Exception e) {
                    logger.log(Level.WARNING, "An exception occured : ", e);
                }
            }
        }
        action.setEnabled(editorInput != null);
		
	}

	@Override
	public void init(IViewPart view) {
		
	}

}
