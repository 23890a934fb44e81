/*
 * Tracks which transactional editing domain holds the edit lock on each resource, keyed by domain
 * id, with URIs stored without fragments. aquireLock asks canLock, moves the lock away from any
 * current holder through releaseLock, records it and notifies listeners. canLock refuses when
 * another domain has the resource loaded and modified. It also refuses a non-overridden resource
 * of the environment plugin, as reported by the cache service. Because a new holder first releases
 * the old one, each URI sits in at most one domain's set when locks go through aquireLock.
 */
package com.zenriza.ui.custom.out.emf.internal;

import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.emf.IResourceLocker;
import com.zenriza.ui.custom.out.emf.TorrimexURIHelper;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class ResourceLockerImpl implements IResourceLocker {
    /**
     * Maps editing domain id to the fragment-free URIs it has locked. Sets are created on first
     * lock and may be left empty after releases.
     */
    private HashMap<String, Collection<org.eclipse.emf.common.util.URI>> lockMap = new HashMap<>();

    /**
     * Called synchronously in registration order on each acquire and each actual release.
     */
    private List<IResourceLockerListener> listeners = new ArrayList<>();

    @Override
    public void aquireLock(org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainID)
            throws AlreadyLockedException, Exception {
        Assert.isNotNull(resourceURI);
        Assert.isNotNull(editingDomainID);

        // A repeated acquire by the same domain also throws, because canLock returns false for the
        // current holder.
        if (!canLock(resourceURI, editingDomainID)) {
            throw new AlreadyLockedException(findLockOwner(resourceURI),
                    resourceURI);
        } else {
            // With no current owner findLockOwner yields null and releaseLock returns at once.
            // Otherwise the previous owner's release event is fired before the acquire event.
            releaseLock(resourceURI, findLockOwner(resourceURI));
        }

        Collection<org.eclipse.emf.common.util.URI> uris = lockMap
                .get(editingDomainID);
        if (uris == null) {
            lockMap.put(editingDomainID,
                    uris = new HashSet<org.eclipse.emf.common.util.URI>());
        }
        // Only the fragment-free URI is stored, so a.map#x and a.map lock the same entry.
        uris.add(resourceURI.trimFragment());

        fireLockAcquired(resourceURI.trimFragment(), editingDomainID);

    }

    // Finds the editing domain locking the resource denoted by the URI
    // provided and returns
    // its id. If not found, returns null
    private String findLockOwner(org.eclipse.emf.common.util.URI resourceURI) {
        // Scans in HashMap order and returns the first match; with the uniqueness kept by
        // aquireLock there is at most one.
        org.eclipse.emf.common.util.URI u = resourceURI.trimFragment();
        for (String id : lockMap.keySet()) {
            Collection<org.eclipse.emf.common.util.URI> l = lockMap.get(id);
            if (l != null) {
                if (l.contains(u)) {
                    return id;
                }
            }
        }

        return null;
    }

    @Override
    public boolean canLock(org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainID) {
        Assert.isNotNull(resourceURI);
        Assert.isNotNull(editingDomainID);

        org.eclipse.emf.common.util.URI u = resourceURI.trimFragment();

        // The helper only marks the URI as one that TorrimexURIHelper can resolve. If construction
        // fails, the environment check at the end is skipped.
        TorrimexURIHelper helper = null;
        try {
            // The null semantic reference is only stored by the constructor, which resolves
            // everything from the URI.
            helper = new TorrimexURIHelper(u, null);
        } catch (Exception e) {
            // Not supported
        }

        // Check if the resource is locked
        for (String id : lockMap.keySet()) {
            Collection<org.eclipse.emf.common.util.URI> l = lockMap.get(id);
            if (l != null) {
                if (l.contains(u)) {
                    if (editingDomainID.equals(id)) {
                        // Already locked by the caller, so return false
                        return false;
                    }

                    // Locked by another editing domain
                    TransactionalEditingDomain domain = TransactionalEditingDomain.Registry.INSTANCE
                            .getEditingDomain(id);
                    if (domain == null) {
                        // Should not occur since it would mean that a lock is
                        // still held even when the editing domain
                        // does not exist

                        throw new RuntimeException(
                                Messages.bind(
                                    Messages.ResourceLockerImpl_0,
                                        resourceURI.toPlatformString(true), id)

                        );
                    }
                    // Only a resource already loaded in the owner's set is checked; false avoids
                    // loading it. A null result lets the loop continue and can end in true.
                    Resource resource = domain.getResourceSet().getResource(u,
                            false);
                    if (resource != null) {
                        if (resource.isModified()) {
                            // Not able to lock since it is modified by another
                            // editing domain
                            return false;
                        } else if (u.isPlatformPlugin()) {
                            if (u.segment(1).equals(
                                    "com.zenriza.environment")) { //$NON-NLS-1$

                                // If it is a Plugin Resource and it belongs to
                                // the INDY environment and not overridden,
                                // returns false
                                ICacheService s = E4InjectorHelper
                                        .getService(ICacheService.class);
                                // With no cache service, an uninitialised one or no source state
                                // for the URI, the environment rule does not apply.
                                if (s != null && s.isInit()) {
                                    ICacheService.SourceState st = s.getSourceState(u);
                                    if (st != null && !st.isOverridde()) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Applies whenever the helper could be built, even when no domain holds a lock, so a
        // non-overridden environment resource cannot be locked by anyone.
        if (helper != null && u.isPlatformPlugin()) {
            if (u.segment(1).equals("com.zenriza.environment")) { //$NON-NLS-1$

                // If it is a Plugin Resource and it belongs to the INDY
                // environment and not overridden, returns false
                ICacheService s = E4InjectorHelper.getService(ICacheService.class);
                if (s != null && s.isInit()) {
                    ICacheService.SourceState st = s.getSourceState(u);
                    if (st != null && !st.isOverridde()) {
                        return false;
                    }
                }
            }

        }

        // Reached when nobody holds the lock, or when another domain holds it but has the resource
        // unloaded or unmodified and the environment rule did not refuse.
        return true;
    }

    @Override
    public boolean hasLock(org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainID) {
        Assert.isNotNull(resourceURI);
        // A null domain id finds no entry here, since aquireLock never stores one, so the result
        // is false.
        if (lockMap.get(editingDomainID) != null) {
            org.eclipse.emf.common.util.URI u = resourceURI.trimFragment();
            return lockMap.get(editingDomainID).contains(u);
        }

        return false;

    }

    @Override
    public void releaseLock(org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainID) {

        // A null owner is the normal no-op when aquireLock finds no previous holder.
        if (editingDomainID == null) {
            return;
        }

        Assert.isNotNull(resourceURI);
        if (lockMap.get(editingDomainID) != null) {
            org.eclipse.emf.common.util.URI u = resourceURI.trimFragment();
            boolean b = lockMap.get(editingDomainID).remove(u);
            // Listeners hear only of removals that actually happened, so releasing an unlocked URI
            // is silent.
            if (b) {
                fireLockReleased(u, editingDomainID);
            }
        }
    }

    @Override
    public void addListener(IResourceLockerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(IResourceLockerListener listener) {
        listeners.remove(listener);
    }

    private void fireLockReleased(org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainID) {
        for (IResourceLockerListener l : listeners) {
            l.handleLockReleased(resourceURI, editingDomainID);
        }
    }

    private void fireLockAcquired(org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainID) {
        for (IResourceLockerListener l : listeners) {
            l.handleLockAcquired(resourceURI, editingDomainID);
        }
    }

    @Override
    public void releaseEditingDomain(String editingDomainID) {
        // Drops all of the domain's locks at once without firing release events.
        lockMap.remove(editingDomainID);
    }

    @Override
    public boolean isLockedByAnotherEditingDomain(
            org.eclipse.emf.common.util.URI resourceURI,
            String editingDomainId) {
        // True when another domain owns the lock. It is also true for a non-overridden environment
        // plugin resource even when the caller or no one owns it.
        String ownerId = findLockOwner(resourceURI);
        if (ownerId != null && !editingDomainId.equals(ownerId)) {
            return true;
        } else {
            // Check if resource is an overriden resource
            org.eclipse.emf.common.util.URI u = resourceURI.trimFragment();
            TorrimexURIHelper helper = null;
            try {
                // Any helper or cache failure is swallowed by the catch below and results in
                // false.
                helper = new TorrimexURIHelper(u, null);
                if (helper != null && u.isPlatformPlugin()) {
                    if (u.segment(1).equals("com.zenriza.environment")) { //$NON-NLS-1$

                        // If it is a Plugin Resource and it belongs to the INDY
                        // environment and not overridden, returns true
                        ICacheService s = E4InjectorHelper
                                .getService(ICacheService.class);
                        if (s != null && s.isInit()) {
                            ICacheService.SourceState st = s.getSourceState(u);
                            if (st != null) {
                                if (!st.isOverridde()) {
                                    return true;
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }

        }

        return false;
    }

    @Override
    public String getLockOwnerEditingDomainId(
            org.eclipse.emf.common.util.URI resourceURI) {
        // Null when no domain holds the URI.
        return findLockOwner(resourceURI);
    }

}
