/*
 * Takes an engine session step to its element in the process diagrams. It asks the engine for the
 * step's slash-separated action path and maps each prefix of that path to a compilation id. It
 * then opens the outermost process in the diagram editor and descends through sub-processes and
 * process references, page by page, until it can select the step's own element. findActionById
 * resolves one level of that path inside the current process. getProcessReferenceURI decides which
 * resource a process reference opens. Ids are pushed deepest first and popped outermost first, so
 * the stack order carries the nesting.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.IActionDataExchange;
import com.zenriza.engine.core.common.objects2.IIdDataExchange;
import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.gmf.proc.ActionProcessRef;
import com.zenriza.gmf.proc.SubActionProcess;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.Util;
import com.zenriza.ui.custom.out.gmf.IMultipageDiagramOpener;
import com.zenriza.ui.custom.out.gmf.MultipleEditorInputProvider;
import com.zenriza.ui.engine.EngineGlobal;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class SessionToProcessNavigatorHelper {

	/**
	 * Any null from the engine, the cache lookup or the workbench lookups ends the method in an
	 * exception rather than a quiet return.
	 */
	public void openAction(String sessionId, String stepId) throws Exception {
		IActionDataExchange actionDE = EngineGlobal.getEngine()
				.getActionInfo(sessionId, stepId);
		// For the path "A/B/C", the loop pushes ids for "A/B/C", then "A/B", then "A", so the
		// outermost level ends up on top.
		Stack<String> actionIds = new Stack<String>();
		String currentActionPath = actionDE.getName();
		while (currentActionPath != null) {
			String actionId = EngineGlobal.getEngine().getActionId(
					sessionId, currentActionPath);
			Map<String, IIdDataExchange> altIds = EngineGlobal.getEngine()
					.getActionAltId(sessionId,
							actionId);
			// Only the "compilation" alternative id is used, and a map without that key throws
			// NullPointerException here.
			actionIds.push(altIds.get("compilation").getId());
			if (currentActionPath.contains("/")) {
				currentActionPath = currentActionPath.substring(0,
						currentActionPath.lastIndexOf("/"));
			} else {
				currentActionPath = null;
			}

		}

		// This pop takes the id of the first path segment, which names the process resource to
		// open.
		String mainId = actionIds.pop();

		ICacheService cacheService = E4InjectorHelper
				.getService(ICacheService.class);

		URI actionUri = cacheService.findResourceURIByFileId(mainId);
		// For the id "P1", the fragment becomes "P1?fileID=P1?". The same URI later addresses the
		// ActionProcess inside the editor's resource set.
		actionUri = actionUri.appendFragment(mainId + "?fileID=" + mainId + "?");

		IEditorPart editorPart =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().
				getActivePage().openEditor(
				new URIEditorInput(actionUri),
				"com.zenriza.gmf.proc.diagram.non_rcp.part.ProcDiagramEditorID");
		IEditorInput editorInput = editorPart.getEditorInput();
		// With loadOnDemand set to false, this lookup only finds the object if the opened editor
		// has already loaded the resource; otherwise it returns null and the loop below fails.
		ActionProcess actionProcess = (ActionProcess) editorPart
				.getAdapter(IEditingDomainProvider.class).getEditingDomain()
				.getResourceSet().getEObject(actionUri, false);

		String id = null;
		// The loop stops with one id left on the stack, which is the step itself; every id popped
		// here is an enclosing level.
		while (actionIds.size() > 1) {
			id = actionIds.pop();
			Action action = findActionById(actionProcess, id);
			if (action instanceof SubActionProcess) {
				actionProcess = (ActionProcess) action;
				IMultipageDiagramOpener mdo = E4InjectorHelper
						.getService(IMultipageDiagramOpener.class);
				mdo.openPage(editorInput, EcoreUtil.getURI(actionProcess), null);
				mainId = actionProcess.getId();
			} else if (action instanceof ActionProcessRef) {
				IMultipageDiagramOpener mdo = E4InjectorHelper
						.getService(IMultipageDiagramOpener.class);
				URI refURI = getProcessReferenceURI(((ActionProcessRef) action)
						.getTargetAsProxy());
				mdo.openPage(editorInput, refURI, EcoreUtil.getURI(action));
				MultipleEditorInputProvider multipleEditorInputProvider = editorPart
						.getAdapter(MultipleEditorInputProvider.class);
				DiagramEditPart d = multipleEditorInputProvider
						.getActiveDiagramEditPart();
				// A referenced process lives in another resource, so the new current process is
				// read back from the diagram that openPage made active.
				actionProcess = (ActionProcess) d.resolveSemanticElement();
				mainId = actionProcess.getId();
			} else {
				// An intermediate level that is neither kind of container, including one whose id
				// was not found, ends the navigation without changing the selection.
				return;
			}
		}

		MultipleEditorInputProvider multipleEditorInputProvider = editorPart
				.getAdapter(MultipleEditorInputProvider.class);
		DiagramEditPart d = multipleEditorInputProvider
				.getActiveDiagramEditPart();

		EditPart editPart = d.findEditPart(d,
				findActionById(actionProcess, actionIds.pop()));
		EObject model = ((IGraphicalEditPart) editPart).resolveSemanticElement();
		// When the step is itself a process reference, its target is opened and the whole target
		// diagram is selected in place of the reference node.
		if (model instanceof ActionProcessRef) {
			IMultipageDiagramOpener mdo = E4InjectorHelper
					.getService(IMultipageDiagramOpener.class);
			URI refURI = getProcessReferenceURI(((ActionProcessRef) model)
					.getTargetAsProxy());
			mdo.openPage(editorInput, refURI, EcoreUtil.getURI(model));
			multipleEditorInputProvider = editorPart
					.getAdapter(MultipleEditorInputProvider.class);
			d = multipleEditorInputProvider.getActiveDiagramEditPart();
			editorPart.getEditorSite().getSelectionProvider()
					.setSelection(new StructuredSelection(d));
		} else {
			editorPart.getEditorSite().getSelectionProvider()
					.setSelection(new StructuredSelection(editPart));
		}

	}

	/**
	 * Finds the action matching the specified id in the specified action
	 * process.
	 * 
	 * @param actionProcess The action process.
	 * @param id The action id.
	 * @return The action based on its id, or <code>null</code> if no matching
	 *         action with that id could be found.
	 */
	private Action findActionById(ActionProcess actionProcess, String id) {
		// This scan covers direct children only, and with duplicate ids the first one in list
		// order wins.
		for (Action action : actionProcess.getAction()) {
			if (action.getId().equals(id)) {
				return action;
			}
		}

		return null;
	}

	/**
	 * Returns the URI the editor should open for a process reference: the target's own URI, or a
	 * substitute when the target is a mapping file.
	 */
	private URI getProcessReferenceURI(EObject target) {
		URI uri = EcoreUtil.getURI(target);
		// EcoreUtil.getURI yields null only in some proxy cases; the raw proxy URI stored on the
		// object is the fallback.
		if (uri == null && target.eIsProxy()) {
			uri = ((InternalEObject) target).eProxyURI();
		}

		if ("map".equals(uri.fileExtension())) {
			// Check if a built mapping exists.
			IPath path = new org.eclipse.core.runtime.Path("");

			// Skip the first segment.
			URI trimmedUri = uri.trimFileExtension().trimFragment();
			// Tracing platform:/resource/Proj/dir/X.map#f gives the segments resource, Proj, dir
			// and X, which build Proj/indy.build/dir/X.proc.
			for (int i = 1; i < trimmedUri.segmentCount(); ++i) {
				path = path.append(URI.decode(trimmedUri.segment(i)));

				// Insert the indy.build segment after the project segment.
				if (i == 1) {
					path = path.append("indy.build");
				}
			}

			path = path.addFileExtension("proc");

			URI builtMappingProcessUri = URI.createPlatformResourceURI(
					path.toString(), true);

			// Check that the process map exists.
			IFile file = Util.convertEMFURIToFile(builtMappingProcessUri);
			// A built process file next to the mapping takes priority over every fallback below.
			if (file != null && file.exists()) {
				uri = builtMappingProcessUri;
			} else {
				try{
					if (uri.fragment() == null) {
						return uri;
					}
					String sourceID = CacheHelper.extractEltInfo(uri.fragment(),
							"fileId");
					if (sourceID == null) {
						return uri;
					}
					ICacheService service = PlatformUI
							.getWorkbench().getService(ICacheService.class);
					URI resourceUri = service.findResourceURIByFileId(sourceID);
					ICacheService.SourceState sourceState = service
							.getSourceState(resourceUri);
					// A source whose state is unknown or already built keeps the original mapping
					// URI. Only an unbuilt source switches to the file id with a "-proc" suffix.
					if (sourceState == null || sourceState.isBuilt()) {
						return uri;
					}
					// else compute the URI for the non-built map.
					resourceUri = service
							.findResourceURIByFileId(sourceID + "-proc");
					
					return resourceUri;
				}catch (Exception ex){
					// After any failure in the cache lookups, control falls through and the
					// original URI is returned.
					ex.printStackTrace();
				}
			}
		}

		return uri;
	}
}
