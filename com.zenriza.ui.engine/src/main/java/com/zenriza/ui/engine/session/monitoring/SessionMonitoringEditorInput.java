/*
 * Carries the session id, the starting step id and the process name from the monitor action to the
 * monitoring editor. It adapts only to its own class, is not persistable, and shows its name as
 * the process name followed by the session id in parentheses, for example Order(42) for process
 * Order and session 42.
 */
package com.zenriza.ui.engine.session.monitoring;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SessionMonitoringEditorInput implements IEditorInput {


    private String       sessionId;
    private String       processName;
    private String stepId;

    /**
     * Argument order is session id, step id, process name, which differs from the field order.
     */
    public SessionMonitoringEditorInput(String sessionId, String stepId, String processName) {
        this.sessionId = sessionId;
        this.processName = processName;
        this.stepId = stepId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == SessionMonitoringEditorInput.class) {
            return (T) this;
        }
        return null;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return processName + '(' + sessionId + ')';
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getName();
    }

    public String getSessionId() {
        return this.sessionId;
    }
    
    public String getProcessName() {
        return this.processName;
    }
    
    public String getStepId() {
		return stepId;
	}

}
