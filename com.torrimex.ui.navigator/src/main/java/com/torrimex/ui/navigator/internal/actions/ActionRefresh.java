/*
 * Refreshes each selected resource. A resource with a cache reloads that cache, and any other
 * resource is synchronized with true.
 */
package com.torrimex.ui.navigator.internal.actions;

import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.common.resource.IResourceWithCache;

import org.eclipse.jface.action.IAction;

public class ActionRefresh extends AbstractAction {

    @Override
    public void run(IAction action) {
        for (IResource item : selectedItems) {
            // The cache check comes first, so a cached resource is refreshed only through its
            // cache and never also synchronized.
            if (item instanceof IResourceWithCache) {
                IResourceWithCache resourceCache = (IResourceWithCache) item;
                resourceCache.refreshCache();
            } else if (item instanceof IResource) {
                item.synchronize(true);
            }
        }
    }
   
}
