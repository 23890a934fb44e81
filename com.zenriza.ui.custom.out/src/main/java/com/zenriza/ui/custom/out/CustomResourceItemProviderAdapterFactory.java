/*
 * Gives resources in an EMF tree an item provider that shows, under a resource, only the first
 * child of its first root object instead of the resource's top-level contents. Notifications with
 * event type -9999 become a label-only viewer refresh of their notifier, and all other
 * notifications get the standard handling.
 */
package com.zenriza.ui.custom.out;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.emf.edit.provider.resource.ResourceItemProvider;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;

/**
 * This adapter factory creates the adapters for {@link ResourceItemProvider}.
 * 
 */
public class CustomResourceItemProviderAdapterFactory extends ResourceItemProviderAdapterFactory {
    public Adapter createResourceAdapter() {
        return new ResourceItemProvider(this) {
            @Override
            public Collection<?> getChildren(Object object) {
                // A resource with no roots, or whose first root has no children, keeps the
                // standard children from the call at the end.
                if (((Resource) object).getContents().size() > 0) {
                    List<EObject> contents = ((Resource) object).getContents().get(0).eContents();
                    Collection<Object> result = new ArrayList<Object>(1);
                    if (!contents.isEmpty()) {
                        Object o = contents.get(0);
                        // A controlled child, one stored in a resource other than its container's,
                        // gives an empty list rather than the standard children.
                        if (!AdapterFactoryEditingDomain.isControlled(o)) {
                            result.add(o);
                        }
                        return result;
                    }
                }
                return super.getChildren(object);
            }

            @Override
            public void notifyChanged(Notification notification) {
                // custom event type: refresh the notifier's label only
                if (notification.getEventType() == -9999) {
                    // The false and true flags ask viewers to update the label without refreshing
                    // content.
                    fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
                } else {
                    super.notifyChanged(notification);
                }
            }

        };
    }
}
