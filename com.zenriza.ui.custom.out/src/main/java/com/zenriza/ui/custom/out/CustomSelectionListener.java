/*
 * Tracks the workbench selection and records the model element behind it, calling the subclass's
 * handleSelectionChanged when that element or the selected object changes. selectionChanged first
 * asks checkIsConcerned whether the event applies, then maps tree items, diagram edit parts,
 * files, resources and adaptables to an EObject, holding both the raw object and the element only
 * through weak references. The listener also registers for part events on the active page and
 * drops its state when the part that supplied the last selection closes. setActive switches
 * handling off and on, replaying the current selection of a service given through setService.
 */
package com.zenriza.ui.custom.out;

import com.zenriza.ui.custom.out.gmf.MultipleEditorInputProvider;
import com.drarara.xdi.designer.core.models.IExpressionEditorCompliant;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryRegistryImpl;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.NoteEditPart;
import org.eclipse.gmf.runtime.diagram.ui.geoshapes.internal.editparts.GeoShapeEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public abstract class CustomSelectionListener implements ISelectionListener, IPartListener {
    /**
     * Held weakly, so getEObject can return null once the element is no longer referenced
     * elsewhere, and also before any selection.
     */
    protected WeakReference<EObject> eObject;

    private WeakReference<Object> obj;

    /**
     * Part that sent the last handled selection, compared by identity in partClosed.
     */
    private IWorkbenchPart part;

    /**
     * When false, selected workspace files leave the recorded element unchanged.
     */
    private boolean listenFile = true;
    private boolean active = true;
    private ISelectionService service;

    public CustomSelectionListener() {
        // Needs an active workbench window and page at construction; only part events of that page
        // reach partClosed.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partActivated(IWorkbenchPart part) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partClosed(IWorkbenchPart part) {
        if (this.part == part) {
            // Drops the part, the recorded objects and the selection service together.
            this.releaseResources();
        }
        releasSpecializedResources(part);
    }

    /**
     * Runs for every closed part, whether or not it supplied the last selection, so
     * implementations check the part themselves.
     */
    protected abstract void releasSpecializedResources(IWorkbenchPart part);

    private void releaseResources() {
        if (part != null) {
            Object sService = part.getSite().getService(ISelectionService.class);
            if (this.service == sService) {
                this.service = null;
            }
        }
        this.part = null;
        this.eObject = null;
        this.obj = null;
        this.service = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partDeactivated(IWorkbenchPart part) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void partOpened(IWorkbenchPart part) {
    }

    public void setActive(boolean active) {
        this.active = active;
        IWorkbench wb = PlatformUI.getWorkbench();
        // Only with a service set, replays the active part and the service's current selection so
        // a reactivated listener catches up; when deactivating, the replay returns at once because
        // isActive is false.
        if (service != null) {
            this.selectionChanged(wb.getActiveWorkbenchWindow().getPartService().getActivePart(), service.getSelection());
        }
    }

    public EObject getEObject() {
        return eObject != null ? eObject.get() : null;
    }

    public Object getObject() {
        return obj != null ? obj.get() : null;
    }

    public void setListenFile(boolean b) {
        this.listenFile = b;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Query to know a specified selection changed event is concerned by the listener
     * 
     * @param part the part that changed
     * @param selection the new selection
     * @return true if listener is concerned by an event for the specified part and selection
     */
    protected boolean checkIsConcerned(IWorkbenchPart part, ISelection selection) {
        // Only editors that provide several diagram inputs are filtered, and every other part is
        // concerned; such an editor with no active diagram is never concerned.
        if (part instanceof MultipleEditorInputProvider) {
            DiagramEditPart dEp = ((MultipleEditorInputProvider) part).getActiveDiagramEditPart();
            if (dEp == null) {
                return false;
            }

            if (selection instanceof IStructuredSelection) {
                Iterator iterator = ((IStructuredSelection) selection).toList().iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    // An edit part under a different root than the active diagram's rejects the
                    // whole selection.
                    if (o instanceof IGraphicalEditPart && ((IGraphicalEditPart) o).getRoot() != dEp.getRoot()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
     *      org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (isActive()) {

            if (!checkIsConcerned(part, selection)) {
                return;
            }

            // Captured before this event changes eObject and obj, so the check at the end can
            // compare old and new.
            final EObject precEobject = getEObject();

            this.part = part;
            final Object oldObj = obj == null ? null : obj.get();
            Iterator it;
            // A tree selection of one item takes this branch; a larger tree selection is still
            // structured and falls to the next branch.
            if (selection instanceof TreeSelection && ((TreeSelection) selection).size() == 1) {
                it = ((TreeSelection) selection).iterator();
                while (it.hasNext()) {
                    obj = new WeakReference<Object>(it.next());
                    if (obj.get() instanceof EObject) {
                        eObject = new WeakReference<EObject>((EObject) obj.get());
                    } else if (obj.get() instanceof IFile) {
                        // Files whose extension has a registered resource factory clear the
                        // recorded element; other files leave it as it was.
                        if (listenFile) {
                            Map map = ResourceFactoryRegistryImpl.INSTANCE.getExtensionToFactoryMap();
                            if (((IFile) obj.get()).getFileExtension() != null && map != null
                                    && map.containsKey(((IFile) obj.get()).getFileExtension())) {
                                Util.convertIFileToEMFURI((IFile) obj.get());
                                eObject = null;
                            }
                        }
                    } else if (obj.get() instanceof PlatformObject) {
                        // PlatformObject is checked before the generic IAdaptable case, and both
                        // ask for an EObject adapter, which may be null.
                        eObject = new WeakReference<EObject>(((PlatformObject) obj.get()).getAdapter(EObject.class));
                    } else if (obj.get() instanceof org.eclipse.emf.ecore.resource.Resource) {
                        // Follows the same path as the resource item provider: first root, then
                        // its first child. An empty resource or childless root records no element.
                        Resource res = (org.eclipse.emf.ecore.resource.Resource) obj.get();
                        if (!res.getContents().isEmpty() && !res.getContents().get(0).eContents().isEmpty()) {
                            eObject = new WeakReference<EObject>(res.getContents().get(0).eContents().get(0));
                        } else {
                            eObject = null;
                        }
                    } else if (obj.get() instanceof IAdaptable) {
                        eObject = new WeakReference<EObject>(((IAdaptable) obj.get()).getAdapter(EObject.class));
                    }
                }
            } else if (selection instanceof IStructuredSelection) {
                it = ((IStructuredSelection) selection).iterator();
                while (it.hasNext()) {
                    // Each item replaces obj and most replace eObject, so with several selected
                    // items the last one decides what is recorded; an inactive edit part or a
                    // non-adaptable item changes only obj.
                    obj = new WeakReference<Object>(it.next());
                    if (obj.get() instanceof IGraphicalEditPart) {

                        final IGraphicalEditPart gep = (IGraphicalEditPart) obj.get();
                        if (gep != null && gep.isActive()) {
                            try {
                                // Notes and geometric shapes record their notation view; other
                                // edit parts record the element of their view model, or null when
                                // the model is not a View.
                                if (obj.get() instanceof NoteEditPart || obj.get() instanceof GeoShapeEditPart) {
                                    eObject = new WeakReference(((IGraphicalEditPart) obj.get()).getPrimaryView());
                                } else {
                                    Object m = ((IGraphicalEditPart) obj.get()).getModel();
                                    EObject ref = null;
                                    if (m instanceof View) {
                                        ref = ((View) m).getElement();
                                    }
                                    eObject = new WeakReference(ref);
                                }
                            } catch (Exception ex) {
                                Activator.getDefault().getLog()
                                        .log(new Status(Status.ERROR, "com.zenriza.ui.custom.out",
                                                Messages.bind(Messages.CustomSelectionListener_0, gep.getClass()), ex));
                                // A failure here is logged with the edit part's class and clears
                                // the recorded element.
                                eObject = null;
                            }

                            // prefer the expression whose container is the selected element
                            EObject expression = (EObject) Platform.getAdapterManager().getAdapter(gep, IExpressionEditorCompliant.class);
                            // After a failed lookup eObject is null, so no swap happens.
                            if (expression != null && eObject != null && eObject.get() == expression.eContainer()) {
                                eObject = new WeakReference<EObject>(expression);
                            }
                        }
                    } else if (obj.get() instanceof IAdaptable) {
                        eObject = new WeakReference<EObject>(((IAdaptable) obj.get()).getAdapter(EObject.class));
                    }
                }
            } else {
                // Selections that are not structured clear the recorded element and so never reach
                // the handler.
                eObject = null;
            }

            final EObject eo = eObject == null ? null : eObject.get();
            // The handler runs only for a non-null element that differs from the previous one, or
            // for the same element reached through a different selected object. Example: clicking
            // another edit part of the same element still fires, while a repeated event for the
            // same part does not.
            if (eo != null && (eo != precEobject || oldObj != obj.get())) {
                handleSelectionChanged();
            }
        }
    }

    public IWorkbenchPart getPart() {
        return part;
    }

    /**
     * Called at the end of selectionChanged, when getEObject and getObject already return the new
     * selection.
     */
    public abstract void handleSelectionChanged();

    /**
     * Read only by setActive, to replay that service's selection.
     */
    public void setService(ISelectionService service) {
        this.service = service;
    }
}
