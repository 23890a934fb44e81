package com.zenriza.ui.custom.out;

import com.zenriza.ui.custom.out.gmf.MultipleEditorInputProvider;
import com.drarara.xdi.designer.core.MonitorCapability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.notation.View;

/**
 * The EngineVariable contain the variable which hold the value wich are need in
 * all monitoring part :
 * <ul>
 * <li>the currently selected refresh mecanisme</li>
 * <li>the currently selected monitoring root process</li>
 * <li>the currently selected monitoring Session</li>
 * <li>the currently selected monitoring capability</li>
 * <li>the currently selected monitoring action</li>
 * </ul>
 *
 */
public class EngineVariable {

	/**
	 * The constant instance for this object.
	 */
	public static final EngineVariable INSTANCE = new EngineVariable();

	/**
	 * Event names passed to IndyEventManager under ENGINE_LISTENER.
	 */
	public static final String CURRENT_SESSION_CHANGED = "CurrentSessionChanged";
	public static final String ENGINE_LISTENER = "EngineListener";
	public static final String SESSION_CHANGED_EVENT = "SessionChanged";
	public static final String DIAGRAM_CHANGED_EVENT = "DiagramChanged";
	public static final String ROOT_CHANGED_EVENT = "RootChanged";
	public static final String SELECTION_CHANGED_EVENT = "SelectionChanged";
	public static final String CONNECTION_CHANGED_EVENT = "ConnectionChanged";
	public static final String INSTANCE_CHANGED_EVENT = "InstanceChanged";
	public static final String REFRESH_CHANGED_EVENT = "RefreshEvent";

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * SESSION_CHANGED is always sent. CURRENT_SESSION_CHANGED is sent only when the id differs
	 * from the previous one, including a change to or from null. Entering a session makes sure it
	 * has an id map, and maps of earlier sessions are kept.
	 */
	public void setSessionId(String _sessionId) {
		String oldSession = sessionId;
		sessionId = _sessionId;

		if (_sessionId != null) {
			Map<String, String> map = altIdToInstance.get(_sessionId);
			if (map == null) {
				altIdToInstance.put(_sessionId, new HashMap<String, String>());
			}
		}

		IndyEventManager.INSTANCE.handleEvent(ENGINE_LISTENER,
				SESSION_CHANGED_EVENT);
		if ((oldSession == null && sessionId != null)
				|| (oldSession != null && !oldSession.equals(sessionId))) {
			IndyEventManager.INSTANCE.handleEvent(ENGINE_LISTENER,
					CURRENT_SESSION_CHANGED);
		}
	}

	/**
	 * Files that may be replaced without asking the user for confirmation.
	 */
	private List<String> replaceFileWithOutConfirm = new ArrayList<String>();

	/**
	 * The currently selected monitoring root process.
	 */
	private MonitorCapability selectedRootProcess;
	/**
	 * The MonitoringCapability of the currently selected monitoring action.
	 */
	private MonitorCapability selectedAction;
	private IDiagramWorkbenchPart selectedEditor;
	private boolean refreshDiagram;
	private String sessionId;

	public List<String> getReplaceFileWithOutConfirm() {
		return replaceFileWithOutConfirm;
	}
	private String rootStepId;
	/**
	 * Maps each session id to that session's alternate-id to instance map.
	 */
	private Map<String, Map<String, String>> altIdToInstance = new HashMap<String, Map<String, String>>();

	/**
	 * Lookups are scoped to the current session and give null when no session is set.
	 */
	public String getAltIdToInstance(String id) {
		if (getSessionId() != null) {
			Map<String, String> map = altIdToInstance.get(getSessionId());
			if (map != null) {
				return map.get(id);
			}
		}
		return null;
	}

	/**
	 * Ignored when no session is set, so values stored before a session starts are lost.
	 */
	public void putAltIdToInstance(String altId, String instance) {
		String session = getSessionId();
		if (session != null) {
			Map<String, String> map = altIdToInstance.get(session);
			if (map == null) {
				map = new HashMap<String, String>();
				altIdToInstance.put(session, map);
			}
			map.put(altId, instance);
		}
	}

	/**
	 * A multi-page editor yields its active page's edit part. Returns null when no editor is
	 * selected or the part is not graphical.
	 */
	public GraphicalEditPart getSelectedDiagram() {
		if (getSelectedEditor() instanceof IDiagramWorkbenchPart) {
			IDiagramWorkbenchPart editor = getSelectedEditor();
			Object obj = null;
			if (editor instanceof MultipleEditorInputProvider) {
				obj = ((MultipleEditorInputProvider) editor)
						.getActiveDiagramEditPart();
			} else {
				obj = editor.getDiagramEditPart();
			}
			if (obj instanceof GraphicalEditPart) {
				return (GraphicalEditPart) obj;
			}
		}
		return null;
	}

	/**
	 * @return refreshDiagram
	 */
	public boolean isRefreshDiagram() {
		return refreshDiagram;
	}

	public MonitorCapability getSelectedRootProcess() {
		return selectedRootProcess;
	}

	public void setRefreshDiagram(boolean refreshDiagram) {
		this.refreshDiagram = refreshDiagram;
	}

	/**
	 * Return the active monitoring editor, or null if it is no monitoring
	 * editor selected
	 *
	 * @return the selectedEditor
	 */
	public IDiagramWorkbenchPart getSelectedEditor() {
		return selectedEditor;
	}

	public void setSelectedEditor(IDiagramWorkbenchPart selectedEditor) {
		this.selectedEditor = selectedEditor;
	}

	public MonitorCapability getSelectedAction() {
		return selectedAction;
	}

	public void setSelectedAction(
			MonitorCapability selectedAction) {
		this.selectedAction = selectedAction;
	}

	/**
	 *
	 *
	 * @param selectedRootProcess
	 * @return true if a new non-null root process was set
	 */
	public boolean setSelectedRootProcess(Object selectedRootProcess) {

		if (selectedRootProcess == null) {
			this.selectedRootProcess = null;
			return false;
		} else if (selectedRootProcess instanceof MonitorCapability) {
			if (!selectedRootProcess.equals(this.selectedRootProcess)) {
				this.selectedRootProcess = (MonitorCapability) selectedRootProcess;
			} else {
				return false;
			}
		} else {
			MonitorCapability mon = Platform
					.getAdapterManager().getAdapter(selectedRootProcess,
							MonitorCapability.class);

			if (mon == null || mon.equals(this.selectedRootProcess)) {
				return false;
			} else {
				this.selectedRootProcess = mon;
			}
		}

		return true;
	}

	/**
	 * Update the monitoring capability refering the selected action
	 */
	public void setselectedAction(
			MonitorCapability selectedAction) {
		this.selectedAction = selectedAction;
	}

	/**
	 *
	 * This function return the MonitoringCapability refering the current
	 * activated process defined on the
	 * selectedEditor.
	 *
	 * @return the MonitoringCapability refering the active process
	 * @see #getSelectedEditor()
	 * @see #getSelectedAction()
	 */
	public MonitorCapability getSelectedActiveProcess() {
		// Assumes the active edit part's model is a View. Any exception, including a failed cast,
		// is printed and yields null.
		if (getSelectedEditor() instanceof MultipleEditorInputProvider) {
			try {
				EObject obj = ((View) ((MultipleEditorInputProvider) getSelectedEditor())
						.getActiveDiagramEditPart().getModel()).getElement();
				if (obj == null) {
					return null;
				}

				return Platform.getAdapterManager().getAdapter(obj,
						MonitorCapability.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}

		} else {
			return null;
		}
	}

	public String getRootStepId() {
		return rootStepId;
	}

	public void setRootStepId(String rootStepId) {
		this.rootStepId = rootStepId;
	}
}
