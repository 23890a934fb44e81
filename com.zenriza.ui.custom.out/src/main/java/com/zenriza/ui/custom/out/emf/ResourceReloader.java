/*
 * Finds the loaded resource a cache source event refers to and either removes it or reloads it
 * from the event's current URI. ProxyMakerTask calls findResource first, which may rename the
 * resource, and passes a non-null result to reloadResource; load failures are handled in
 * handleReloadException.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Messages;
import com.drarara.xdi.designer.core.services.cache.CacheSourceEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

class ResourceReloader {

    private Logger logger = LogManager.getLogger(ResourceReloader.class);

    /**
     * With a previous URI, the resource loaded under it is looked up without loading and renamed
     * to the current URI; otherwise the current URI is looked up. Null means nothing is loaded
     * under that URI.
     */
    public Resource findResource(CacheSourceEvent event, ResourceSet resourceSet) {

        Resource emfResource = null;
        if (event.getPreviousURI() != null) {
            emfResource = resourceSet.getResource(event.getPreviousURI(), false);
            if (emfResource != null) {
                emfResource.setURI(event.getCurrentURI());
            }
        } else {
            emfResource = resourceSet.getResource(event.getCurrentURI(), false);
        }
        return emfResource;
    }

    /**
     * Unloads first in every case. DELETE and DELETE_DUPLICATE also drop the resource from the set
     * and return false; other types reload by URI and return true even if loading failed.
     */
    public boolean reloadResource(CacheSourceEvent event, ResourceSet resourceSet, Resource emfResource) {

        emfResource.unload();

        if (event.getType() == CacheSourceEvent.Event.DELETE_DUPLICATE
                || event.getType() == CacheSourceEvent.Event.DELETE) {
            resourceSet.getResources().remove(emfResource);
            return false;
        } else {

            try {
                resourceSet.getResource(event.getCurrentURI(), true);
            } catch (Exception t) {
                handleReloadException(resourceSet, event.getCurrentURI(), t);
            }
        }

        return true;
    }

    /**
     * Looks the resource up again without loading; a lookup that throws is logged and treated as
     * absent, so only the original load error is reported.
     */
    private void handleReloadException(ResourceSet resourceSet, URI currentURI, Exception t) {

        Resource emfResource = null;
        try {
            emfResource = resourceSet.getResource(currentURI, false);
        } catch (Exception ex) {
            logger.error("unexpected", ex); //$NON-NLS-1$
        }

        String uri = currentURI.toPlatformString(true);
        if (emfResource == null) {

            logger.error(Messages.SharingReadOnlyEditingDomainFactory_17, uri, t);
        } else {
            // When the failed load left a resource under the URI, it is replaced by an empty resource
            // before logging.
            resourceSet.getResources().remove(emfResource);
            resourceSet.createResource(currentURI);
            logger.error(Messages.SharingReadOnlyEditingDomainFactory_19, uri, t);
        }
    }
}
