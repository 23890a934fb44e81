/*
 * Input for a runtime editor holding host, port, runtime id, name and credentials. saveState
 * writes these into a memento, and RuntimeEditorInputFactory rebuilds them through the memento
 * constructor. getEngine connects lazily. Its first call runs a user-visible job, blocks until
 * that job ends, then caches the result for every later call. Two inputs are equal when they share
 * a non-null runtime id.
 */
package com.zenriza.ui.common.editor.input;

import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class RuntimeEditorInput implements IEditorInput, IPersistableElement {

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	private String host;
	private int port;
	private String runtimeId;
	private String runtimeName;
	private String user;
	private String password;

	public RuntimeEditorInput(IMemento memento) {
		loadState(memento);
	}

	/**
	 * Package-private, so the factory in this package can reach it.
	 */
	static RuntimeEditorInput create(IMemento memento) {
		return new RuntimeEditorInput(memento);
	}

	public RuntimeEditorInput(String host, int port, String runtimeId, String runtimeName, String user,
			String password) {
		this.host = host;
		this.port = port;
		this.runtimeId = runtimeId;
		this.runtimeName = runtimeName;
		this.user = user;
		this.password = password;
	}

	@Override
	public void saveState(IMemento memento) {
		memento.putString("host", host);
		memento.putInteger("port", port);
		memento.putString("runtimeId", runtimeId);
		memento.putString("runtimeName", runtimeName);
		memento.putString("user", user);
		memento.putString("password", password);
		// The bundle and class entries are written alongside the fields, but loadState does not
		// read them back.
		memento.putString("bundle", "com.zenriza.ui.runtime.editor"); //$NON-NLS-1$ //$NON-NLS-2$
		memento.putString("class", "com.zenriza.ui.tools.editor.input.RuntimeEditorInput");
	}

	private void loadState(IMemento memento) {
		host = memento.getString("host");
		// The memento must hold "port"; a missing key gives a null Integer, and unboxing it into
		// the int field throws.
		port = memento.getInteger("port");
		runtimeId = memento.getString("runtimeId");
		runtimeName = memento.getString("runtimeName");
		user = memento.getString("user");
		password = memento.getString("password");

	}

	@Override
	public String getFactoryId() {
		return RuntimeEditorInputFactory.ID;
	}

	/**
	 * Becomes true once a connection attempt ends, whether it succeeded or failed.
	 */
	private volatile boolean engineInit = false;
	private volatile AnalyticsEngineWrapper engine = null;
	/**
	 * Set on the first call and never cleared, so at most one connection job is ever started.
	 */
	private Job currentJob = null;

	/**
	 * Synchronized so concurrent callers cannot start two jobs. If the first attempt fails, engine
	 * stays null and every later call returns null without trying again.
	 */
	public synchronized AnalyticsEngineWrapper getEngine() {
		if (!engineInit && currentJob == null) {

			currentJob = new Job("Connecting to " + host + ":" + port) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.setTaskName("Connecting to " + host + ":" + port);
					// -1 is IProgressMonitor.UNKNOWN, which shows progress with no known amount of
					// work.
					monitor.beginTask("Connecting", -1);
					try {
						engine = EngineRegistry.getDefault().getEngine(host, port, user, password);
					} catch (Exception e) {
						engineInit = true;
						return new Status(IStatus.ERROR, "com.zenriza.ui.common",
								"Connecting to " + host + ":" + port + " failed", e);
					}

					engineInit = true;
					return Status.OK_STATUS;
				}

			};
			// Marks the job as user-initiated so the workbench shows its progress to the user.
			currentJob.setUser(true);
			currentJob.schedule();
			try {
				currentJob.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag. In that case the method may return before the job
				// finishes, with engine still null.
				Thread.currentThread().interrupt();
			}
		}
		return engine;
	}

	/**
	 * @return host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return runtimeId
	 */
	public String getRuntimeId() {
		return runtimeId;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return runtimeName;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RuntimeEditorInput other = (RuntimeEditorInput) obj;
		// Both ids must be non-null. Two distinct inputs with null ids are never equal.
		if (other.runtimeId != null && this.runtimeId != null && this.runtimeId.equals(other.runtimeId))
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Null ids hash to 0, which stays consistent with equals.
		return runtimeId == null ? 0 : runtimeId.hashCode();
	}

}
