/*
 * Input for an editor of one schedule trigger within a delivery resource. It carries that
 * delivery's connection details, repository directory, log level and a mutable flag for an unsaved
 * schedule. Its identity is an id formed from the delivery's resource id and the trigger name.
 * That id alone drives equals and hashCode, so opening the same trigger again matches the existing
 * input. It returns no persistable element, so it is not restored after a restart.
 */
package com.zenriza.ui.common.editor.input;

import com.zenriza.ui.common.resource.IResource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ScheduleEditorInput implements IEditorInput {

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	private String host;
	private IResource delivery;
	private int port;
	private String triggerName;
	private String scheduleEditorId;
	private String scheduleName;
	private boolean isNew;
	private IResource schedule;
	private String user;
	private String password;
	private String repoDir;
	private String logLevel;


	/**
	 * @return triggerName
	 */
	public String getTriggerName() {
		return triggerName;
	}

	public String getRepoDir() {
		return repoDir;
	}

	public ScheduleEditorInput(String triggerName,IResource schedule,IResource delivery, String host, int port, String user,
			String password, boolean isNew, String repoDir,String logLevel) {
		this.triggerName = triggerName;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.delivery = delivery;
		this.schedule = schedule;
		this.isNew = isNew;
		this.repoDir = repoDir;
		// With delivery resource id "D1" and trigger "nightly", the id becomes "D1/nightly". The
		// delivery must be non-null here.
		this.scheduleEditorId =  delivery.getResourceId()+"/"+triggerName;
		this.logLevel = logLevel;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScheduleEditorInput other = (ScheduleEditorInput) obj;
		// Equality uses the id only, so two inputs for the same delivery and trigger are equal
		// even if they carry different hosts or schedules.
		if (!this.scheduleEditorId.equals(other.scheduleEditorId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return scheduleEditorId.hashCode();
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
	 * @return delivery
	 */
	public IResource getDelivery() {
		return delivery;
	}

	/**
	 * @return schedule
	 */
	public IResource getSchedule() {
		return schedule;
	}




	/**
	 * @param scheduleEditorId
	 *            scheduleEditorId to set
	 */
	public void setScheduleEditorId(String scheduleEditorId) {
		// The id feeds hashCode, so change it only before the input is stored in a hash-based
		// collection.
		this.scheduleEditorId = scheduleEditorId;
	}



	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// Falls back to the trigger name when scheduleName is null.
		return scheduleName != null ? scheduleName :triggerName;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {

		return getTriggerName();
	}

	/**
	 * @return scheduleEditorId
	 */
	public String getScheduleEditorId() {
		return scheduleEditorId;
	}

	/**
	 * @return isNew
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * @param isNew isNew to set
	 */
	public void setNew(boolean isNew) {
		// Lets a caller flip the flag once the schedule is no longer new; the id stays the same.
		this.isNew = isNew;
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return password;
	}


	/**
	 * @return user
	 */
	public String getUser() {
		return user;
	}


	/**
	 * @return logLevel
	 */
	public String getLogLevel() {
		return logLevel;
	}
}
