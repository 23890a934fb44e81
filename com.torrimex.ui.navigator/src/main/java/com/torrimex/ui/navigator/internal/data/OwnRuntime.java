package com.torrimex.ui.navigator.internal.data;

import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.resource.IRuntime;
import com.zenriza.ui.common.resource.ITorrimexRuntime;
import com.torrimex.app.authorization.Action;
import com.torrimex.ui.navigator.NavigatorFacade;
import com.torrimex.ui.navigator.RuntimeSynchronizer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A runtime of the navigator, whose children are its delivery repositories. It keeps the schedules
 * of its deliveries, by delivery name, as last read from the engine.
 */
public class OwnRuntime extends ResourceWithChildren implements IRuntime {

	private final ITorrimexRuntime runtime;

	private final RuntimeSynchronizer synchronizer;

	/** 0 never synchronized, 2 waiting for synchronization, 1 connected, -1 failed */
	private volatile int status;

	private volatile String version;

	private volatile Exception connectionException;

	private final Map<String, List<Map<String, Object>>> schedules = new HashMap<String, List<Map<String, Object>>>();

	public OwnRuntime(ITorrimexRuntime runtime, RuntimeSynchronizer synchronizer) {
		super(runtime.getName(), null, runtime.getUUID());
		this.runtime = runtime;
		this.synchronizer = synchronizer;
	}

	@Override
	public ITorrimexRuntime getRuntime() {
		return runtime;
	}

	public String getHost() {
		return runtime.getHost();
	}

	public int getPort() {
		return runtime.getPort();
	}

	public String getUser() {
		return runtime.getUser();
	}

	public String getPassword() {
		return runtime.getPassword();
	}

	public String getLogLevel() {
		return runtime.getLogLevel();
	}

	public Boolean isNoSessionAccess() {
		return runtime.isNoSessionAccess();
	}

	@Override
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setConnectionException(Exception connectionException) {
		this.connectionException = connectionException;
	}

	@Override
	public String getFullName() {
		return getName() + " - " + getHost() + ":" + getPort() + (version != null ? " (" + version + ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages()
				.getImage(status == -1 ? ISharedImages.IMG_OBJS_ERROR_TSK : ISharedImages.IMG_OBJ_ELEMENT);
	}

	/**
	 * Asks the runtime synchronizer to read the runtime again.
	 */
	@Override
	public void synchronize(boolean recursion) {
		synchronizer.refresh(this);
	}

	/**
	 * Reads again the schedules of all the deliveries of the runtime, when the user may see them.
	 */
	public void cacheSchedules(AnalyticsEngineWrapper engine) throws RemoteException {
		if (!NavigatorFacade.isAuthorized(Action.RUNTIME_DELIVERY_SCHEDULE_ACCESS)) {
			return;
		}
		List<Map<String, Object>> lstSchedules = engine.getLstSchedules(null);
		boolean sharedTriggers = !EngineRegistry.getDefault().isRuntimes17_3_0(engine);
		synchronized (schedules) {
			schedules.clear();
			for (Map<String, Object> schedule : lstSchedules) {
				addSchedule((String) schedule.get("deliveryName"), schedule, sharedTriggers); //$NON-NLS-1$
			}
		}
	}

	public void clearDeliverySchedules(String deliveryName) {
		synchronized (schedules) {
			schedules.remove(deliveryName);
		}
	}

	/**
	 * @param sharedTriggers
	 *            whether the engine lists one trigger under several schedules, so that a
	 *            trigger already kept is not added again
	 */
	public void addSchedule(String deliveryName, Map<String, Object> schedule, boolean sharedTriggers) {
		synchronized (schedules) {
			List<Map<String, Object>> deliverySchedules = schedules.computeIfAbsent(deliveryName, k -> new ArrayList<Map<String, Object>>());
			if (sharedTriggers && deliverySchedules.stream().anyMatch(s -> s.get("triggerName").equals(schedule.get("triggerName")))) { //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			deliverySchedules.add(schedule);
		}
	}

	/**
	 * @return the schedules kept for the delivery, none when they were never read
	 */
	public List<Map<String, Object>> getSchedules(String deliveryName) {
		synchronized (schedules) {
			return new ArrayList<Map<String, Object>>(schedules.getOrDefault(deliveryName, new ArrayList<Map<String, Object>>()));
		}
	}
}
