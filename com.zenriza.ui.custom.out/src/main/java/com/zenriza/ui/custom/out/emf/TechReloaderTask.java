/*
 * Reloads the EMF resources of one resource set that match a batch of cache source events. If any
 * reload reports true, it then asks each resource implementing ITechReloadHandler to unload tech
 * for every source id in the batch. All work in processEvents runs while holding the resource
 * set's monitor, so code synchronizing on the same set does not interleave with it.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Messages;
import com.drarara.xdi.designer.core.models.ITechReloadHandler;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Handles TECH source event.
 */
class TechReloaderTask implements SharedResourceListener.Task {
    private ResourceSet resourceSet;

    private ResourceReloader reloader = new ResourceReloader();

    public TechReloaderTask(ResourceSet resourceSet) { this.resourceSet = resourceSet; }

    /**
     * Returns the reloader's result only when the set is non-empty and the matching resource
     * exists and is not the set's first resource. The first resource is never reloaded here, and
     * every other case yields false.
     */
    private boolean doHandleEvent(CacheSourceEvent event) {
        boolean res = false;
        Resource emfResource = reloader.findResource(event, resourceSet);

        if (!resourceSet.getResources().isEmpty() && emfResource != resourceSet.getResources().get(0)) {
            if (emfResource != null) {
                return reloader.reloadResource(event, resourceSet, emfResource);
            }
        } else {
            return false;
        }

        return res;
    }

    @Override
    public String getLabel() { return Messages.SharingReadOnlyEditingDomainFactory_21; }

    @Override
    public void processEvents(List<CacheSourceEvent> localEvents) {
        synchronized (resourceSet) {
            AtomicBoolean refreshTech = new AtomicBoolean(false);
            Set<String> sourceIds = new HashSet<>();

            // Events with a null source id are dropped, and only the first event per id is
            // handled. doHandleEvent sits left of || so it still runs for each kept event after
            // the flag is already true.
            localEvents.stream().filter(
                            event -> event.getSourceId() != null && sourceIds.add(event.getSourceId()))
                    .forEach(event -> refreshTech.set(doHandleEvent(event) || refreshTech.get()));

            if (refreshTech.get()) {
                // The unload receives every collected id, including ids whose own reload returned
                // false.
                resourceSet.getResources().stream().filter(ITechReloadHandler.class::isInstance)
                        .map(r -> (ITechReloadHandler) r).forEach(r -> r.unloadTech(sourceIds));
            }
        }
    }

}
