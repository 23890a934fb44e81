/*
 * Records copies of every resource set change event delivered while it is registered so they can
 * be replayed later. Each callback copies the notification list, supplies a new TransactionImpl
 * with the undo/redo option when the event has none, and files the copy both in a per-callback set
 * and in the ordered list all.
 */
package com.zenriza.ui.custom.out.emf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.impl.TransactionImpl;

class AggResourceSetListener implements ResourceSetListener {

    Set<ResourceSetChangeEvent> transactionPrecommitChanges = new HashSet<ResourceSetChangeEvent>();
    /**
     * Copies from the postcommit callback; ProxyMakerTask checks membership here to replay an
     * event as a resource change instead of a precommit.
     */
    Set<ResourceSetChangeEvent> resourceChange = new HashSet<ResourceSetChangeEvent>();
    /**
     * Copies from both callbacks in arrival order, which is the order used for replay.
     */
    List<ResourceSetChangeEvent> all = new ArrayList<>();
    Map<Object, Object> options = null;

    /**
     * Options for transactions built when an incoming event has no transaction; they mark that
     * transaction as an undo/redo transaction.
     */
    AggResourceSetListener() {
        options = new HashMap<>();
        options.put(Transaction.OPTION_IS_UNDO_REDO_TRANSACTION, Boolean.TRUE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public NotificationFilter getFilter() {
        // Accepts every notification, so no change made while registered is left out.
        return NotificationFilter.ANY;
    }

    @Override
    public boolean isAggregatePrecommitListener() {
        // This and the two flags below are false, so the listener gets per-transaction precommit
        // calls as well as postcommit calls.
        return false;
    }

    @Override
    public boolean isPrecommitOnly() {
        return false;
    }

    @Override
    public boolean isPostcommitOnly() {
        return false;
    }

    @Override
    public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
        //create a new event based on the current one but with a fake transaction 
        ResourceSetChangeEvent e = new ResourceSetChangeEvent(
                event.getEditingDomain(),
                event.getTransaction() == null ? new TransactionImpl(
                        event.getEditingDomain(), false,
                        options)
                        : event.getTransaction(), new ArrayList<Notification>(event.getNotifications()));
        // clone the notification list

        //force transaction creation in a non attached state
        transactionPrecommitChanges.add(e);
        all.add(e);
        // Null adds no trigger command to the committing transaction.
        return null;
    }

    @Override
    public void resourceSetChanged(ResourceSetChangeEvent event) {
        //create a new event based on the current one but with a fake transaction 
        ResourceSetChangeEvent e = new ResourceSetChangeEvent(
                event.getEditingDomain(),
                event.getTransaction() == null ? new TransactionImpl(
                        event.getEditingDomain(), false, options)
                        : event.getTransaction(),
                (new ArrayList<Notification>(event.getNotifications())));
        resourceChange.add(e);
        all.add(e);
    }

}
