/*
 * Applies a batch of cache source events to every shared editing domain. A first pass finds, per
 * domain, proxies whose resource URI equals the previous URI of a MOVE, REPLACE, RESTORE or
 * OVERRIDE event and repoints them at the current URI. A second pass reloads or removes affected
 * resources in domains whose source ID differs from the event's, then rebuilds external
 * cross-references and collects UI refresh tasks. Locks are taken on the shared resource set, the
 * domain list and each domain in turn; the refresh tasks run afterwards on the display thread.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.emf.SharedResourceListener.Task;
import com.zenriza.ui.custom.out.emf.SharingReadOnlyEditingDomainFactory.CustomTransactionalEditingDomain;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.EcoreUtil.ProxyCrossReferencer;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.swt.widgets.Display;

class ProxyMakerTask implements Task {

    private ResourceReloader reloader = new ResourceReloader();

    /**
     * Only MOVE, REPLACE, RESTORE and OVERRIDE events are considered, and an event gets an entry
     * only if some proxy matches it. The proxy map is computed once and filtered per event.
     */
    private void prehandleEvent(
            List<CacheSourceEvent> events,
            ResourceSet resourceSet,
            Map<CacheSourceEvent, Map<EObject, Collection<EStructuralFeature.Setting>>> uriChangeProxies) {
        Map<EObject, Collection<Setting>> proxies = ProxyCrossReferencer.find(resourceSet);

        for (CacheSourceEvent event : events) {
            if (event.getType() == CacheSourceEvent.Event.MOVE
                    || event.getType() == CacheSourceEvent.Event.REPLACE
                    || event.getType() == CacheSourceEvent.Event.RESTORE
                    || event.getType() == CacheSourceEvent.Event.OVERRIDE) {
                Map<EObject, Collection<Setting>> eventProxies = new HashMap<EObject, Collection<Setting>>(proxies.size());

                for (Entry<EObject, Collection<Setting>> o : proxies.entrySet()) {
                    // Example: a proxy with URI old.proc#//x matches an event whose previous URI
                    // is old.proc.
                    if (((InternalEObject) o.getKey()).eProxyURI().trimFragment().equals(event.getPreviousURI())) {
                        eventProxies.put(o.getKey(), o.getValue());
                    }
                }
                if (!eventProxies.isEmpty()) {
                    uriChangeProxies.put(event, eventProxies);
                }
            }
        }

    }

    private boolean doesEventConcernsEditingDomain(
            CacheSourceEvent event,
            CustomTransactionalEditingDomain editingDomain) {

        if (editingDomain.getID() != null) {
            // The source ID is the part of the domain ID after the first underscore, e.g. ro_src1
            // gives src1; with no underscore indexOf gives -1 and the whole ID is compared. A null
            // ID never matches.
            String sourceID = editingDomain.getID().substring(editingDomain.getID().indexOf("_") + 1); //$NON-NLS-1$
            return sourceID.equals(event.getSourceId());
        } else {
            return false;
        }
    }

    private void refreshResource(
            CacheSourceEvent event,
            CustomTransactionalEditingDomain editingDomain) {

        // An event whose source ID matches this domain is skipped; other domains reload.
        if (doesEventConcernsEditingDomain(event, editingDomain)) {
            return;
        }

        Resource emfResource = reloader.findResource(event, editingDomain.getResourceSet());

        // Null means the domain has nothing loaded under the event's URI, so there is nothing to
        // reload.
        if (emfResource != null) {
            reloader.reloadResource(event, editingDomain.getResourceSet(), emfResource);
        }
    }

    @Override
    public String getLabel() {
        return Messages.SharingReadOnlyEditingDomainFactory_21;
    }

    /**
     * An existing proxy keeps its own fragment, while a resolved object uses the fragment of its
     * current URI; e.g. old.proc#//x with base new.proc becomes new.proc#//x.
     */
    private void makeProxy(InternalEObject o, URI baseURI) {
        if (o.eIsProxy()) {
            o.eSetProxyURI(baseURI.appendFragment(o.eProxyURI().fragment()));
        } else {
            o.eSetProxyURI(baseURI.appendFragment(EcoreUtil.getURI(o).fragment()));
        }
    }

    private void turnToProxies(Map<CacheSourceEvent, Map<EObject, Collection<Setting>>> uriChangeProxies) {

        // Turn back to a proxy the resolved object in the domain targeting resources that have changed of uri
        for (Entry<CacheSourceEvent, Map<EObject, Collection<Setting>>> ev : uriChangeProxies.entrySet()) {
            for (EObject proxy : ev.getValue().keySet()) {
                for (Setting s : ev.getValue().get(proxy)) {
                    // Values are read with get(false) so stored proxies are returned without
                    // resolving; in many-valued settings only the element identical to the proxy
                    // key is changed.
                    if (s.getEStructuralFeature().isMany()) {

                        ((Collection<?>) s.get(false))
                                .stream()
                                .filter(InternalEObject.class::isInstance)
                                .filter(o -> o == proxy)
                                .forEach(o -> makeProxy((InternalEObject) o, ev.getKey().getCurrentURI()));

                    } else {
                        makeProxy((InternalEObject) s.get(false), ev.getKey().getCurrentURI());
                    }
                }
            }
        }

    }

    @Override
    public void processEvents(List<CacheSourceEvent> localEvents) {

        // Filled while the locks are held and run only after they are released.
        Collection<Runnable> uiRefreshOperations = new ArrayList<>();

        ResourceSet sharedResourceSet = SharingReadOnlyEditingDomainFactory.getSharedResourceSet();

        synchronized (sharedResourceSet) {

            synchronized (SharingReadOnlyEditingDomainFactory.domains) {

                for (CustomTransactionalEditingDomain d : SharingReadOnlyEditingDomainFactory.domains) {

                    Map<CacheSourceEvent, Map<EObject, Collection<Setting>>> uriChangeProxies =
                            new HashMap<CacheSourceEvent, Map<EObject, Collection<Setting>>>();

                    synchronized (d) {

                        // Find the resolved object in the domain targeting resources that have changed of uri (rename, move)
                        prehandleEvent(localEvents, d.getResourceSet(), uriChangeProxies);
                    }
                    turnToProxies(uriChangeProxies);

                }

                // Starts only after every domain has had its proxies repointed in the first pass.
                for (CustomTransactionalEditingDomain d : SharingReadOnlyEditingDomainFactory.domains) {

                    synchronized (d) {
                        for (CacheSourceEvent event : localEvents) {
                            refreshResource(event, d);
                        }

                        // Reset lightweight cross reference resolution
                        uiRefreshOperations.add(resolveProxies(d));
                    }
                }

            }
        }

        // Queued on the SWT display thread; null tasks, which come from domains with nothing
        // loaded, are skipped.
        Display.getDefault().asyncExec(
                () -> {
                    uiRefreshOperations.stream().filter(r -> r != null).forEach(r -> r.run());
                });
    }

    /**
     * Rebuilds the external cross-reference map while only a recording listener is attached,
     * restores the usual listeners, replays the recorded events to them and returns a task that
     * refreshes the affected resources. Returns null when the resource set is empty.
     */
    private Runnable resolveProxies(CustomTransactionalEditingDomain domain) {

        if (domain.getResourceSet().getResources().isEmpty()) {
            //nothing loaded in this domain
            return null;
        }

        // Copied before removal so the loop does not walk the list it changes, and so the same
        // listeners can be re-added afterwards.
        List<ResourceSetListener> rsAdapters = new ArrayList<>(domain.getResourceSetListener());
        for (
                ResourceSetListener l : rsAdapters) {
            domain.removeResourceSetListener(l);
        }

        AggResourceSetListener aggLIstener = new AggResourceSetListener();
        domain.addResourceSetListener(aggLIstener);

        // With resolve() true the scan can resolve proxies; notifications this causes reach only
        // the recording listener.
        CustomLightWeightCrossReferencer crossReferencer = new CustomLightWeightCrossReferencer(domain.getResourceSet());

        //get the new map of external cross ref and find all impacted resources because we will
        //bypass resource set notifications;
        Map<EObject, Collection<Setting>> map = crossReferencer.findExternalCrossReferences();

        domain.removeResourceSetListener(aggLIstener);

        for (ResourceSetListener l : rsAdapters) {
            domain.addResourceSetListener(l);
        }

        // Collects the resources of notifiers in the recorded events plus the resources of objects
        // holding external cross-references; eResource can be null here, and such entries are
        // filtered in the refresh task.
        Set<Resource> resourceToCheck = new HashSet<>();
        //all resources impacted by the change

        resourceToCheck.addAll(
                aggLIstener.all.stream()
                        .flatMap(e -> ((List<org.eclipse.emf.common.notify.Notification>) e.getNotifications()).stream())
                        .filter(n -> n.getNotifier() instanceof EObject)
                        .map(n -> ((EObject) n.getNotifier()).eResource())
                        .toList());
        resourceToCheck.addAll(
                map.entrySet().stream()
                        .flatMap(e -> e.getValue().stream())
                        .map(s -> s.getEObject().eResource())
                        .toList());

        //fire the resource set listener normally to notify other listeners
        for (ResourceSetChangeEvent n : aggLIstener.all) {

            // Replayed in recorded order: postcommit copies as resource changes, the rest as
            // precommit events.
            if (
                aggLIstener.resourceChange.contains(n)) {
                domain.broadcastResourceChange(n);
            } else {
                domain.broadcastPrecommit(n);
            }
        }

        // For each resource whose first root has children, the task sends an unbatched
        // notification of event type -8888 with a new Object as new value to that root's first
        // child.
        return () -> {

            //force UI refresh for all the resources concerned by the external ref change
            resourceToCheck.stream()
                    .filter(r -> r != null && !r.getContents().isEmpty()
                            && !r.getContents().get(0).eContents().isEmpty())
                    .map(r -> (EObject) r.getContents().get(0).eContents().get(0))
                    .forEach(
                            root -> domain.broadcastUnbatched(new ENotificationImpl((InternalEObject) root, -8888, null, null,
                                    new Object()))
                    );
        };
    }

}
