/*
 * Works out which shared model resources open diagram editors still need when one map or proc
 * diagram editor releases its models. releaseDependancies resolves each other open map or proc
 * diagram editor's model through getDomainModel. It then collects the resources each model
 * transitively cross-references through getDependancies, and hands that combined list to
 * SharingReadOnlyEditingDomainFactory.releaseUnusedResources. A failure for a single editor is
 * logged and skipped, and any other failure is logged as a warning without propagating.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.Util;
import com.drarara.xdi.designer.core.models.LightWeightCrossReferencer;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.log.LogService;

public class SharedResourceDisposer {
	private final static String MAP_DIAGRAM_ID = "com.zenriza.map.diagram.part.MapDiagramEditorID";
	private final static String PROC_DIAGRAM_ID = "com.zenriza.gmf.proc.diagram.non_rcp.part.ProcDiagramEditorID";

	public void releaseDependancies(EditingDomain editingDomain, IEditorInput editorInput) {
		if (editingDomain == null) {
			return;
		}
		try {
			// The closing editor's own model is only checked for existence: if it cannot be
			// resolved, an error is logged and nothing is released. It is never added to
			// requiredResources, so its dependencies are kept only if another open editor also
			// reaches them.
			final Resource resource = getDomainModel(editingDomain, editorInput);
			if (resource == null) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out",
						Messages.bind(Messages.SharedResourceDisposer_0, this.getClass().getName(), editorInput)));
				return;
			}
			final List<Resource> requiredResources = new ArrayList<>();
			try {
				// With no active window or page, one of these calls returns null and the
				// NullPointerException is caught below. releaseUnusedResources then still runs,
				// with an empty list.
				for (final IEditorReference ref : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.getEditorReferences()) {
					try {
						if (!PROC_DIAGRAM_ID.equals(ref.getId()) && !MAP_DIAGRAM_ID.equals(ref.getId())) {
							continue;
						}
						// Passing false means editors that were never restored return null and are
						// skipped rather than being instantiated here.
						final IEditorPart editorPart = ref.getEditor(false);
						// The identity comparison excludes the editor whose input is being
						// released.
						if (editorPart != null && editorPart.getEditorInput() != editorInput
								&& editorPart instanceof IEditingDomainProvider) {
							// A provider whose domain is not transactional throws
							// ClassCastException here, which is caught and logged for this editor
							// only.
							final TransactionalEditingDomain ed = (TransactionalEditingDomain) ((IEditingDomainProvider) editorPart)
									.getEditingDomain();
							if (ed != null) {
								// Each editor gets a fresh handled set, so its graph is walked in
								// full; overlap between editors is removed by the contains check
								// below.
								final List<Resource> deps = getDependancies(
										getDomainModel(ed, ref.getEditorInput()), new HashSet<>());
								for (final Resource r : deps) {
									if (!requiredResources.contains(r)) {
										requiredResources.add(r);
									}
								}
							}
						}
					} catch (final Exception ex) {
						E4InjectorHelper.getService(LogService.class)
								.getLogger(SharedResourceDisposer.class)
								.warn("Failed to gather dependencies from openedEditors", ex);
					}
				}
			} catch (final NullPointerException npe) {
				// no active workbench window or page: nothing to gather
			}

			SharingReadOnlyEditingDomainFactory.getInstance().releaseUnusedResources(requiredResources);

		} catch (final Exception ex) {
			E4InjectorHelper.getService(LogService.class).getLogger(SharedResourceDisposer.class)
					.warn("Failed to release dependencies from openedEditors", ex);
		}
	}

	/**
	 * Maps an editor input to its model resource, looking it up only among resources already in
	 * the domain's resource set (loadOnDemand is false, so nothing is loaded). Returns null for a
	 * missing or unrecognised extension.
	 */
	private Resource getDomainModel(final EditingDomain editingDomain, final IEditorInput editorInput) {
		Resource resource = null;
		if (editorInput instanceof URIEditorInput) {
			URI uri = ((URIEditorInput) editorInput).getURI();
			if (uri.fileExtension() == null) {
				return null;
			}
			if (uri.fileExtension().equals("map_diagram") || uri.fileExtension().equals("proc_diagram")) {
				// For plugin URIs the diagram's base name is used as the cache file id, and the
				// model URI comes from the cache service.
				if (uri.isPlatformPlugin()) {
					// resolve the model through the cache, using the diagram name as file id
					String procId = uri.trimFileExtension().trimFragment().lastSegment();
					try {
						ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
						uri = cacheService.findResourceURIByFileId(procId);
						if (uri != null) {
							resource = editingDomain.getResourceSet().getResource(uri, false);
						}
					} catch (Exception ex) {
						Activator.getDefault().getLog()
								.log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", ex.getMessage(), ex));
					}
				} else {
					/*
					 * The model has the same name as the diagram without the _diagram sub-ext,
					 * three segments above the diagram.
					 */
					final String resourceName = uri.trimFileExtension().trimFragment().lastSegment();
					final String extension = uri.fileExtension().replace("_diagram", "");
					uri = uri.trimFileExtension().trimFragment().trimSegments(3).appendSegment(resourceName)
							.appendFileExtension(extension);
					resource = editingDomain.getResourceSet().getResource(uri, false);
					if (resource == null) {
						if (uri.fragment() != null) {
							resource = editingDomain.getResourceSet().getResource(uri.trimFragment(), false);
						}
					}
				}
			} else if (uri.fileExtension().equals("map") || uri.fileExtension().equals("proc")) {
				resource = editingDomain.getResourceSet().getResource(uri, false);
			}
		} else {
			// fall back to the file adapter of the editor input
			IFile file = (IFile) editorInput.getAdapter(IResource.class);
			if (file == null || file.getFileExtension() == null) {
				return null;
			}
			if (file.getFileExtension().equals("map_diagram") || file.getFileExtension().equals("proc_diagram")) {
				// The same diagram-to-model mapping as the URI branch, applied to the workspace
				// file's converted URI.
				URI uri = Util.convertIFileToEMFURI(file);
				final String resourceName = uri.trimFileExtension().trimFragment().lastSegment();
				final String extension = uri.fileExtension().replace("_diagram", "");
				uri = uri.trimFileExtension().trimFragment().trimSegments(3).appendSegment(resourceName)
						.appendFileExtension(extension);
				resource = editingDomain.getResourceSet().getResource(uri, false);
				if (resource == null) {
					if (uri.fragment() == null) {
						return null;
					}
					resource = editingDomain.getResourceSet().getResource(uri.trimFragment(), false);
				}

			} else if (file.getFileExtension().equals("map") || file.getFileExtension().equals("proc")) {
				// A map or proc file is the model itself, so its URI is looked up directly.
				URI uri = Util.convertIFileToEMFURI(file);
				if (uri != null) {
					resource = editingDomain.getResourceSet().getResource(uri, false);
				}
				if (resource == null) {
					if (uri == null || uri.fragment() == null) {
						return null;
					}
					resource = editingDomain.getResourceSet().getResource(uri.trimFragment(), false);
				}
			}
		}

		return resource;
	}

	/**
	 * Returns the resources holding the keys of the external cross-reference map for the given
	 * EObject or Resource, plus everything reachable from them. handled is shared across the
	 * recursion, so each resource is expanded only once and cycles terminate.
	 */
	private List<Resource> getDependancies(Object object, final HashSet<Resource> handled) {
		List<Resource> resources = new ArrayList<>();
		try {
			Map<EObject, Collection<EStructuralFeature.Setting>> map = null;
			if (object instanceof EObject) {
				map = new LightWeightCrossReferencer(Collections.singleton(object)).findExternalCrossReferences();
			} else {
				map = new LightWeightCrossReferencer((Resource) object).findExternalCrossReferences();
			}

			for (final EObject eObject : map.keySet()) {
				final Resource container = eObject.eResource();
				if (container != null && !resources.contains(container)) {
					resources.add(container);
				}
			}

			// Example: A references B and B references A. The call for A finds [B] and recurses
			// into B, which finds [A]. Expanding A again returns [B] without going deeper, because
			// B is already handled. The result for A is [B, A], which includes the starting
			// resource itself.
			final List<Resource> pending = new ArrayList<>();
			for (final Resource r : resources) {
				if (!handled.add(r)) {
					continue;
				}
				for (final Resource nested : getDependancies(r, handled)) {
					if (!resources.contains(nested) && !pending.contains(nested)) {
						pending.add(nested);
					}
				}
			}
			// Nested results are gathered in pending and appended after the loop, because adding
			// to resources while iterating it would throw ConcurrentModificationException.
			resources.addAll(pending);

			return resources;
		} catch (final Exception ex) {
			// On failure the error is logged and whatever was collected so far is returned; nested
			// entries still in pending are dropped.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out",
					Messages.SharedResourceDisposer_15, ex));
		}
		return resources;
	}

}
