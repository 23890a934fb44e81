/*
 * Item provider adapter that keeps a shared containment listener on the container of each adapted
 * object and uses it to detach itself from children removed from that container. setTarget
 * installs the listener once per container, the listener unsets this adapter from removed
 * children, and releaseListener drops it once no child of the container still carries this
 * adapter.
 */
package com.zenriza.ui.custom.out.emf;

import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

/**
 * This class adds a listener on the container of its target to intercept the removal of
 * contained children and unset them as targets of this adapter.
 */
public class CustomItemProviderAdapter extends ItemProviderAdapter {

    public CustomItemProviderAdapter(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    /**
     * The adapter for catch the elements removed from the parent
     */
    private Adapter deleteListener = new AdapterImpl() {
        // Only changes to containment references of EObjects are handled; attribute and plain
        // reference changes are ignored.
        public void notifyChanged(final Notification msg) {
            if (!(msg.getNotifier() instanceof EObject))
                return;
            if (!(msg.getFeature() instanceof EReference))
                return;
            if (!((EReference) msg.getFeature()).isContainment())
                return;

            // REMOVE carries the single removed child as old value and REMOVE_MANY a collection;
            // either way the notifier container is then checked for release, after the removed
            // children have left its contents.
            if (msg.getEventType() == Notification.REMOVE) {
                if (msg.getOldValue() instanceof EObject) {
                    CustomItemProviderAdapter.this.unsetTarget((Notifier) msg.getOldValue());
                }
                releaseListener((EObject) msg.getNotifier());
            } else if (msg.getEventType() == Notification.REMOVE_MANY) {
                if (msg.getOldValue() instanceof Collection<?>) {
                    for (Object o : (Collection<?>) msg.getOldValue()) {
                        if (o instanceof EObject) {
                            CustomItemProviderAdapter.this.unsetTarget((Notifier) o);
                        }
                    }
                }
                releaseListener((EObject) msg.getNotifier());
            }
        }
    };

    @Override
    public void setTarget(Notifier target) {
        // Objects without a container get no listener; the contains check keeps one copy of the
        // listener per container when several children are adapted.
        if (target instanceof EObject && ((EObject) target).eContainer() instanceof EObject) {
            if (!((EObject) target).eContainer().eAdapters().contains(deleteListener))
                ((EObject) target).eContainer().eAdapters().add(deleteListener);
        }
        super.setTarget(target);
    }

    @Override
    public void unsetTarget(Notifier target) {
        super.unsetTarget(target);
        if (target instanceof EObject && ((EObject) target).eContainer() != null)
            releaseListener(((EObject) target).eContainer());
    }

    /**
     * Returns at the first child still carrying this adapter; a container with no such child,
     * including an empty one, loses the listener.
     */
    private void releaseListener(EObject container) {
        for (EObject child : container.eContents()) {
            if (child.eAdapters().contains(this))
                return;
        }
        container.eAdapters().remove(deleteListener);
    }

}
