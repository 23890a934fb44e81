/*
 * Turns the data of a drop on a GMF diagram into the list of model elements being dropped. The
 * subclass decodes the transfer data through getJavaObject, and only a structured selection yields
 * elements; any other result gives an empty list. Each selected item is mapped to an EObject: map
 * and proc files with a source id in the cache service become unresolved proxies, other files are
 * loaded into the editing domain's resource set and replaced by their root element, and adaptables
 * are asked for an EObject adapter. Items that end up as anything else are left out.
 */
package com.zenriza.ui.custom.out;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.EMFResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramDropTargetListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.PlatformUI;

/**
 * An abstract implementation of a DiagramDropTargetListener. It implements the getObjectsBeingDropped method
 */
public abstract class DropTargetListener extends DiagramDropTargetListener {
    /**
     * Its resource set loads dropped files that do not become proxies.
     */
    private TransactionalEditingDomain editingDomain;

    /**
     * Instantiates a new drop target listener.
     * 
     * @param viewer the viewer
     * @param xfer the transfer
     * @param editingDomain the editing domain
     */
    public DropTargetListener(EditPartViewer viewer, Transfer xfer, TransactionalEditingDomain editingDomain) {
        super(viewer, xfer);
        this.editingDomain = editingDomain;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.gmf.runtime.diagram.ui.parts.DiagramDropTargetListener #getObjectsBeingDropped()
     */
    @Override
    protected List getObjectsBeingDropped() {
        // Type of data in the drop event being handled, passed to the subclass for decoding.
        final TransferData data = getCurrentEvent().currentDataType;

        Set<URI> proxyFiles = new HashSet<URI>();

        List result = new ArrayList();

        Object transferedObject = getJavaObject(data);
        if (transferedObject instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) transferedObject;

            for (Iterator it = selection.iterator(); it.hasNext();) {
                Object nextSelectedObject = it.next();
                if (nextSelectedObject instanceof IFile) {
                    // Converted for every file, since both the cache lookup and the loading path
                    // use it.
                    URI uri = Util.convertIFileToEMFURI((IFile) nextSelectedObject);
                    // Looked up for each file; without the cache service, or without a source id
                    // for the file, the file is loaded in full below.
                    ICacheService s = PlatformUI.getWorkbench().getService(ICacheService.class);
                    if (s != null) {
                        String id = s.getSourceId(uri);

                        if (id != null) {
                            // For id "abc" and file "Orders.map", this gives
                            // "abc?fileId=abc$name=Orders", and the map branch below then appends
                            // "$type=map?". The name stays URI-encoded here, while the name
                            // attribute set below is decoded.
                            String fragment = id + "?fileId=" + id + "$name=" + uri.trimFragment().trimFileExtension().lastSegment();
                            URI proxyUri = uri.trimFragment();
                            // A map file becomes an unresolved proxy of class Map from the
                            // registered map package, named after the file's decoded base name, so
                            // its contents are not loaded here.
                            if ("map".equals(uri.fileExtension())) {
                                fragment = fragment + "$type=map?";
                                proxyUri = proxyUri.appendFragment(fragment);
                                try {

                                    // getEPackage gives null for an unregistered namespace, so the
                                    // chained call then throws and the catch logs it.
                                    EClassifier c = EPackage.Registry.INSTANCE.getEPackage("http://www.zenriza.com/v2/map").getEClassifier("Map");
                                    nextSelectedObject = EPackage.Registry.INSTANCE.getEFactory("http://www.zenriza.com/v2/map").create((EClass) c);
                                    ((InternalEObject) nextSelectedObject).eSetProxyURI(proxyUri);

                                    EStructuralFeature f = ((EClass) c).getEStructuralFeature("name");

                                    ((InternalEObject) nextSelectedObject).eSet(f, URI.decode(uri.trimFragment().trimFileExtension().lastSegment()));
                                } catch (Exception ex) {
                                    // If the package lookup throws, the item stays an IFile and its
                                    // resource is loaded below. If a later step throws, the partly
                                    // built proxy is still added.
                                    Activator.getDefault().getLog()
                                            .log(new Status(Status.ERROR, "com.zenriza.ui.custom.out", Messages.DropTargetListener_10, ex));
                                }
                            } else if ("proc".equals(uri.fileExtension())) {
                                // Same as the map case, with the proc package's ActionProcess
                                // class and its own log message.
                                fragment = fragment + "$type=proc?";
                                proxyUri = proxyUri.appendFragment(fragment);

                                try {
                                    EClassifier c = EPackage.Registry.INSTANCE.getEPackage(
                                            "http://www.example.org/proc").getEClassifier("ActionProcess");
                                    nextSelectedObject = EPackage.Registry.INSTANCE.getEFactory(
                                            "http://www.example.org/proc").create((EClass) c);
                                    ((InternalEObject) nextSelectedObject).eSetProxyURI(proxyUri);

                                    EStructuralFeature f = ((EClass) c).getEStructuralFeature("name");

                                    ((InternalEObject) nextSelectedObject).eSet(f, URI.decode(uri.trimFragment().trimFileExtension().lastSegment()));
                                } catch (Exception ex) {
                                    Activator.getDefault().getLog()
                                            .log(new Status(Status.ERROR, "com.zenriza.ui.custom.out", Messages.DropTargetListener_17, ex));
                                }
                            } else {
                                // Other extensions keep the item an IFile, so it is loaded in full
                                // below.
                                fragment = fragment + "?";
                                proxyUri = proxyUri.appendFragment(fragment);
                            }
                        }

                    }
                    // Reached by files without a cache service or source id, files of other
                    // extensions, and failed package lookups.
                    if (nextSelectedObject instanceof IFile) {
                        try {
                            // Passing true loads the resource if the resource set does not hold it
                            // yet; a load failure surfaces as a runtime exception.
                            org.eclipse.emf.ecore.resource.Resource r = editingDomain.getResourceSet().getResource(uri, true);
                            nextSelectedObject = EMFResourceUtil.getRootElement(r);
                        } catch (RuntimeException ex) {
                            // not a model file: it is left out of the result
                        }
                    }

                } else if (nextSelectedObject instanceof IAdaptable) {
                    // The adapter may be null, and then the check below skips the item.
                    IAdaptable adaptable = (IAdaptable) nextSelectedObject;
                    nextSelectedObject = adaptable.getAdapter(EObject.class);
                }

                // Only EObjects are kept, in selection order and with duplicates retained.
                if (nextSelectedObject instanceof EObject) {
                    EObject modelElement = (EObject) nextSelectedObject;
                    result.add(modelElement);
                }
            }
            return result;
        }

        return result;
    }

    /**
     * Gets the java object.
     * 
     * @param data the data
     * @return the java object
     */
    protected abstract Object getJavaObject(TransferData data);
}
