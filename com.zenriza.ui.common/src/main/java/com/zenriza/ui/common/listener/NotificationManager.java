package com.zenriza.ui.common.listener;

import com.zenriza.engine.log.ListenerList;
import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.common.resource.ITorrimexRuntime;
import com.zenriza.ui.common.utils.ISingletonProvider;
import com.torrimex.ui.tools.ImplementationLoader;

import java.util.Collection;
import java.util.List;

/**
 * permit to management different events
 */
public class NotificationManager {
	/**
	 * Resolved once when the class is initialised; the instance is obtained from this provider,
	 * not constructed here.
	 */
	private static final ISingletonProvider PROVIDER = (ISingletonProvider) ImplementationLoader.newInstance(NotificationManager.class);

	/**
	 * Returns the singleton of 'NotificationManager'.
	 */
	public static NotificationManager getInstance() {
		// Nothing is cached in this class; whether repeated calls give the same instance is up to
		// the provider.
		return PROVIDER.getInstanceInternal();
	}

	/**
	 * Besides holding the listeners, this object is the lock for every add, remove and notify
	 * method, so a slow listener blocks registration on other threads.
	 */
	ListenerList<NavigatorListener> navigatorListener = new ListenerList<NavigatorListener>();

	/**
	 * add a schedule named triggerName in a navFolder
	 * @param navFolder
	 * @param triggerName
	 */
	public IResource notifyScheduleCreationListeners(IResource navFolder, String triggerName) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				// Each listener receives the folder returned by the previous one, so listener
				// order matters and a null from one listener is passed on to the next.
				navFolder = listener.addSchedule(navFolder, triggerName);
			}
			// With no listeners registered, the argument comes back unchanged.
			return navFolder;
		}
	}
	/**
	 * add a criteria named criteriaName
	 * @param criteriaName
	 */
	public void notifyCriteriaCreationListeners(String criteriaName) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.addCriteria(criteriaName);
			}
		}
	}
	/**
	 * update a schedule named triggerName in a navFolder
	 * @param navFolder
	 * @param triggerName
	 * @param newTriggerName
	 */
	public IResource notifyScheduleUpdateListeners(IResource navFolder, String triggerName, String newTriggerName) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.updateScheduleName(navFolder, triggerName, newTriggerName);
			}
			// Listeners here return nothing, so the folder is returned exactly as passed in.
			return navFolder;
		}
	}
	/**
	 * refresh image and name for a resource
	 * @param resource
	 */
	public void refreshItem(IResource resource) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.refreshItem(resource);
			}
		}
	}

	/**
	 * Add the listener that react on navigator events.
	 * @param listener the listener.
	 */
	public void addNavigatorListener(NavigatorListener listener) {
		synchronized (navigatorListener) {
			navigatorListener.add(listener);
		}
	}

	/**
	 * Remove the listener that react on navigator events.
	 * @param listener the listener.
	 */
	public void removeNavigatorListener(NavigatorListener listener) {
		synchronized (navigatorListener) {
			navigatorListener.remove(listener);
		}
	}

	/**
	 * Refresh the builder status in EE Repository.
	 * @param builder the builder.
	 */
	public void updateRepositoryBuilderStatus(IResource builder) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.updateRepositoryBuilderStatus(builder);
			}
		}
	}
	/**
	 * Refresh the project status in EE Repository.
	 * @param project the project.
	 */
	public void updateRepositoryProjectStatus(IResource project) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.updateRepositoryProjectStatus(project);
			}
		}
	}
	/**
	 * Refresh EE Repository environments
	 * @param openNode
	 */
	public void notifyEERepositoryRefreshListeners(boolean openNode) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.refreshEERepository(openNode);
			}
		}
	}

	/**
	 * Refresh runtimes environments
	 * @param runtimes runtimes environments
	 */
	public void notifyRuntimesRefreshListeners(List<ITorrimexRuntime> runtimes) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.refreshRuntimes(runtimes);
			}
		}
	}
	/**
	 * Refresh runtimes environments
	 */
	public void notifyRuntimesRefreshListeners() {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.refreshRuntimes();
			}
		}
	}

	/**
	 * Refresh IRuntimes items on deliveries changes
	 * @param toRefresh UUID of the runtimes to refresh
	 */
	public void notifyRefreshRuntimeDeliveries(final Collection<String> toRefresh) {
		synchronized (navigatorListener) {
			for (NavigatorListener listener : navigatorListener.getList()) {
				listener.refreshRuntimeDeliveries(toRefresh);
			}
		}
	}

}
