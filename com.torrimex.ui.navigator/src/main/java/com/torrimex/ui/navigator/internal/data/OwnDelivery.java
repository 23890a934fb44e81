/*
 * A navigator node for one delivery stored under a runtime's repositories node. Its grandparent is
 * the OwnRuntime that supplies host, port and credentials for every engine call. Schedules are
 * cached on that runtime by delivery name. processDeliverySchedules turns them into
 * ScheduleDelivery children, optionally fetching them again from the engine first. synchronize,
 * synchronizeSchedule and refreshCache then pass those children to the inherited synchronize.
 * remove deletes the delivery on the engine and only then detaches the node.
 */
package com.torrimex.ui.navigator.internal.data;

import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.constante.Constante;
import com.zenriza.ui.common.editor.input.DeliveryEditorInput;
import com.zenriza.ui.common.resource.IResource;
import com.zenriza.ui.common.resource.IResourceWithCache;
import com.torrimex.app.authorization.Action;
import com.torrimex.app.authorization.AuthManager;
import com.torrimex.ui.navigator.NavigatorActivator;
import com.torrimex.ui.navigator.data.IDeliveries;
import com.torrimex.ui.navigator.data.IPotentialResource;
import com.torrimex.ui.navigator.message.Messages;

import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OwnDelivery extends ResourceWithChildren implements IDeliveries, IResourceWithCache {
	private String logLevel;

	private final static Logger LOGGER = Logger.getLogger(OwnDelivery.class.getName());

	/**
	 * The parent must be an OwnRuntimeRepositories, or the cast below throws. The node registers
	 * itself in the parent's children under its resource id.
	 */
	public OwnDelivery(String name, IResource parent, String resourceId, String logLevel) {
		super(name, parent, resourceId);
		this.logLevel = logLevel;
		((OwnRuntimeRepositories) parent).getChildren().put(resourceId, this);
	}

	/**
	 * Assumes the tree shape runtime, then repositories node, then delivery.
	 */
	public OwnRuntime getRuntime() {
		return (OwnRuntime) getParent().getParent();
	}

	/**
	 * Returns null when the parent is not a repositories node.
	 */
	public String getRepoDir() {
		if (getParent() instanceof OwnRuntimeRepositories) {
			return ((OwnRuntimeRepositories) getParent()).getDirName();
		}
		return null;
	}

	class ScheduleInfo {
		String jobName;
		String scheduleName;
		String triggerName;
		String deliveryName;
	}

	/**
	 * Fetch the delivery scheduled tasks
	 */
	private List<Map<String, Object>> getDeliverySchedules(final boolean refresh) {
		// A refresh first clears the runtime's cached schedules for this delivery name, then
		// refills them from the engine. The flag passed to addSchedule is the negation of the
		// engine's isRuntimes17_3_0 result.
		if (refresh) {
			((OwnRuntime) getParent().getParent()).clearDeliverySchedules(name);
			try {
				final AnalyticsEngineWrapper engine = EngineRegistry.getDefault().getEngine(getRuntime().getHost(), getRuntime().getPort(), getRuntime().getUser(), getRuntime().getPassword());
				final List<Map<String, Object>> lstSchedules = engine.getLstSchedules(name);

				lstSchedules.forEach(schedule -> {
					getRuntime().addSchedule(name, schedule, !EngineRegistry.getDefault().isRuntimes17_3_0(engine));
				});
			} catch (Exception e) {
				// On failure the error is only logged. The cache keeps whatever was added before
				// the exception, possibly nothing.
				LOGGER.log(Level.WARNING, e.toString(), e);
			}
		}
		// Without a refresh, the runtime's cached list is returned and the engine is not
		// contacted.
		return ((OwnRuntime) getParent().getParent()).getSchedules(name);
	}

	public String getLogLevel() {
		return logLevel;
	}

	@Override
	public Image getImage() {
		return NavigatorActivator.getDefault().getImage("ExecDelivery16x16.png"); //$NON-NLS-1$
	}

	@Override
	public boolean openEditor(IWorkbenchPage activePage, String actionId) {
		boolean result = false;
		try {
			// The editor input carries the runtime's connection details, session log id and this
			// delivery's repository directory.
			activePage.openEditor(new DeliveryEditorInput(getName(), getResourceId(), getRuntime().getRuntime().getSessionLogUUID(), getRuntime().getName(), getRuntime().getPort(), getRuntime().getHost(),
					getRuntime().getUser(), getRuntime().getPassword(), getRepoDir(), getRuntime().isNoSessionAccess()), Constante.DELIVERY_FORM_EDITOR);
		} catch (PartInitException e) {
			LOGGER.log(Level.SEVERE, e.toString(), e);
			result = false;
		}
		return result;
	}

	@Override
	public void remove() {
		try {
			final String host = getRuntime().getHost();
			final int port = getRuntime().getPort();
			final String user = getRuntime().getUser();
			final String password = getRuntime().getPassword();
			// The engine identifies the delivery by its name plus the name of its repositories
			// node.
			EngineRegistry.getDefault().deleteDelivery(host, port, user, password, getName(), getParent().getName());
			((OwnRuntimeRepositories) getParent()).removeChild(this);
		} catch (Exception e) {
			// Any failure is logged and shown in a dialog. The node leaves the tree only after
			// deleteDelivery returns without throwing.
			LOGGER.log(Level.SEVERE, e.toString(), e);
			// For a ServerException, the dialog shows the message of the wrapped detail rather
			// than the outer exception text.
			if (e instanceof ServerException) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.get().TorrimexResourceNavigator_4, ((ServerException) e).detail.getMessage());
			} else {
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.get().TorrimexResourceNavigator_4, e.toString());
			}
		}
	}

	/**
	 * Load and process the schedule of the delivery. Add 'schedule' in the nav tree
	 * 
	 * @param refresh
	 *            whether the schedules are fetched again from the runtime
	 */
	public Collection<IPotentialResource> processDeliverySchedules(boolean refresh) {

		final Collection<IPotentialResource> resources = new ArrayList<IPotentialResource>();

		// Schedules are listed only for authorized users and only under the default repositories
		// node. Otherwise the collection comes back empty.
		final boolean syncSchedule = AuthManager.isAuthorized(Action.RUNTIME_DELIVERY_SCHEDULE_ACCESS);

		// Boolean.TRUE.equals treats a null isDefault as false.
		if (syncSchedule && getParent() != null && Boolean.TRUE.equals(((OwnRuntimeRepositories) getParent()).isDefault())) {
			List<Map<String, Object>> schedules = getDeliverySchedules(refresh);
			schedules.forEach(schedule -> {
				// For example, delivery id d1 with triggerName nightly gives d1/nightly. A missing
				// triggerName gives d1/null.
				final String resourceId = getResourceId() + "/" + schedule.get("triggerName");
				resources.add(new ScheduleDelivery(this, schedule, resourceId));
			});
		}
		return resources;
	}

	/**
	 * Synchronize the delivery schedules
	 */
	@Override
	public void synchronize(boolean deeply) {
		// Uses the cached schedules, so no engine call is made here.
		final Collection<IPotentialResource> resources = processDeliverySchedules(false);
		synchronize(resources, deeply);

	}

	/**
	 * Force new fetch of the schedule linked to this delivery
	 * 
	 * @return the schedule resource with the given id, or null if none
	 */
	public IResource synchronizeSchedule(String id) {
		// Fetches schedules again and synchronizes deeply. It then returns the first child whose
		// resource id equals the given id.
		final Collection<IPotentialResource> resources = processDeliverySchedules(true);
		synchronize(resources, true);
		for (final IResource schedule : getResources()) {
			if (schedule.getResourceId().equals(id)) {
				return schedule;
			}
		}

		return null;
	}

	@Override
	public void refreshCache() {
		// Same refetch and deep synchronize as synchronizeSchedule, without the lookup.
		final Collection<IPotentialResource> resources = processDeliverySchedules(true);
		synchronize(resources, true);
	}

}
