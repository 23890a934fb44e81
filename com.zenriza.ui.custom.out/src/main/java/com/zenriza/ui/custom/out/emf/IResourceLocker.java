package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Messages;

import org.eclipse.emf.common.util.URI;

/**
 * Contract for locks on resources keyed by URI, each lock held by one editing domain named by a
 * string ID. Listeners are told when locks are acquired and released.
 */
public interface IResourceLocker {

    /**
     * Return the ID of the owner of the lock on the URI resource, <code>null</code> if the resource
     * isn't locked
     */
    public String getLockOwnerEditingDomainId(URI uri);

    /**
     * Aqcuire a lock on the URI resource for an editing domain
     *
     * @param resourceUri
     * @param editingDomainID
     * @throws AlreadyLockedException
     */
    public void aquireLock(URI resourceUri, String editingDomainID) throws AlreadyLockedException, Exception;

    /**
     * Indicate if an EditingDomain can lock a resource. this is the case when the resource isn't
     * already locked by another EditingDomain
     *
     * @param resourceUri
     * @param editingDomainID
     * @return
     */
    public boolean canLock(URI resourceUri, String editingDomainID);

    /**
     * Indicate if an editing domain has a lock on an URI resource
     *
     * @return
     */
    public boolean hasLock(URI resourceUri, String editingDomainID);

    /**
     * Indicate is a resource is locked by another editing domain
     *
     * @return
     */
    public boolean isLockedByAnotherEditingDomain(URI resourceUri, String editingDomainID);

    /**
     * Releaes the lock for an editing domain on an URI resource
     *
     * @param resourceUri
     * @param editingDomainID
     */
    public void releaseLock(URI resourceUri, String editingDomainID);

    /**
     * Release all the locks owned by an edting Domain.
     *
     * @param editingDomainID
     */

    public void releaseEditingDomain(String editingDomainID);

    /**
     * Add a listener interested by update on lock
     *
     * @param listener
     */
    public void addListener(IResourceLockerListener listener);

    /**
     * Remove a listener previously added
     *
     * @param listener
     */
    public void removeListener(IResourceLockerListener listener);

    /**
     * The listener interface for receiving IResourceLocker events, registered with the
     * IResourceLocker by using the addListener method.
     */
    public interface IResourceLockerListener {

        /**
         * Called when a lock has been acquired on a resource by an editing domain
         *
         * @param resourceUri
         * @param editingDomainID
         */
        public void handleLockAcquired(URI resourceUri, String editingDomainID);

        /**
         * Counterpart of handleLockAcquired: called when an editing domain's lock on a resource is
         * released.
         */
        public void handleLockReleased(URI resourceUri, String editingDomainID);

    }

    /**
     * Exception throwned when an EditingDomain is trying to lock a resource that is already locked
     * by another EditingDomain
     */
    public static class AlreadyLockedException extends Exception {

        /**
         * The domain ID and URI are kept beside the formatted message so handlers can read them
         * without parsing text.
         */
        private String editingDomainID;

        private URI resourceURI;

        public AlreadyLockedException(String editingDomainID, URI resourceURI) {
            // resourceURI must not be null; the message renders it as a platform path.
            super(Messages.bind(
                    Messages.IResourceLocker_0,
                    resourceURI.toPlatformString(true), editingDomainID));
            this.editingDomainID = editingDomainID;
            this.resourceURI = resourceURI;
        }

        public String getEditingDomainID() {
            return editingDomainID;
        }

        public URI getResourceURI() {
            return resourceURI;
        }

    }

}
