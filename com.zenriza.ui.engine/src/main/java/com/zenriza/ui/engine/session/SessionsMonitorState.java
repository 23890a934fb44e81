package com.zenriza.ui.engine.session;

import com.zenriza.ui.engine.Activator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton holding the session monitor filters. Filters are persisted to the plugin preference
 * store, and every update fires a property change.
 */
public class SessionsMonitorState {
	public final static String PROP_FILTER = "session.filter";
	public final static String PROP_STATUS = "session.status";
	public final static String PROP_SESSION_NUMBER = "session.number";
	public final static String PROP_LOCAL_SESSION = "session.local";
	
	public final static String PROP_CURRENT_RUNTIME = "session.currentRuntime";
	
	/**
	 * Event notifying that the {@link #durationTooLong} attribute has changed.
	 * <p>
	 * <u>Old value:</u> <code>Boolean</code><br>
	 * <u>New value:</u> <code>Boolean</code></p>
	 * <p><code>newValue == !oldValue</code>
	 */
	public final static String PROP_FREQUENCY_UNFIT = "session.refresh.frequency.unfit"; //$NON-NLS-1$

	private String filter;
	private List<Integer> status = null;
	private int nbSessions = 0;
	private boolean isLocal, currentRuntime;
	
	/**
	 * Whether the current refresh duration is unfit, i.e. is longer than the refresh frequency.
	 */
	private boolean durationTooLong = false;
	
	private PropertyChangeSupport listeners =
			new PropertyChangeSupport(this);

	/**
	 * Created eagerly when the class loads, so the Activator must already be started by then.
	 */
	private static final SessionsMonitorState INSTANCE =
			new SessionsMonitorState();
	
	public static SessionsMonitorState getInstance() {
		return INSTANCE;
	}
	
	private SessionsMonitorState() {
		super();
		filter = Activator.getDefault().getPreferenceStore().
				getString("engineFilterName");
		isLocal = Activator.getDefault().getPreferenceStore().
				getBoolean("engineFilterMySessions");
		nbSessions = Activator.getDefault().getPreferenceStore().
				getInt("engineNbSessions");
		currentRuntime = Activator.getDefault().getPreferenceStore().
				getBoolean("currentEngine");
		
		// The preference holds a single integer. An empty or non-numeric value leaves status null,
		// because the parse error is swallowed.
		String status = Activator.getDefault().getPreferenceStore().
				getString("engineFilterStatus");
		if (status != null) {
			try {
				this.status = Arrays.asList(Integer.valueOf(status));
			} catch (Exception e) {}
		}
	}

	public void addListener(PropertyChangeListener listener) {
		this.listeners.addPropertyChangeListener(listener);
	}
	
	public void removeListener(PropertyChangeListener listener) {
		this.listeners.removePropertyChangeListener(listener);
	}
	
	public String getFilter() {
		return filter;
	}
	
	/**
	 * Sets the current filter and stores it in the preferences.
	 * 
	 * @param filter New filter to apply to sessions.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
		Activator.getDefault().getPreferenceStore().
				setValue("engineFilterName", filter);
		// The old value is null, so PropertyChangeSupport fires even when the filter did not
		// change.
		this.listeners.firePropertyChange(PROP_FILTER, null, filter);
	}
	
	public List<Integer> getStatus() {
		return status;
	}
	
	/**
	 * Sets the current filter on status and stores its first value in the preferences.
	 * 
	 * @param status New filter to apply to sessions.
	 */
	public void setStatus(List<Integer> status) {
		this.status = status;
		// Only the first status is persisted, so after a restart the list has at most one element.
		Activator.getDefault().getPreferenceStore().
				setValue("engineFilterStatus", status == null || status.isEmpty() ? "" : "" + status.get(0));
		this.listeners.firePropertyChange(PROP_STATUS, null, status);
	}
	
	public int getNbSessions() {
		return nbSessions;
	}
	
	public void setNbSessions(int nbSessions) {
		this.nbSessions = nbSessions;
		Activator.getDefault().getPreferenceStore().
				setValue("engineNbSessions", nbSessions + "");
		this.listeners.firePropertyChange(PROP_SESSION_NUMBER, null, nbSessions);
	}
	
	public boolean onlyLocal() {
		return this.isLocal;
	}
	
	public void setSessionLocal(boolean isLocal) {
		this.isLocal = isLocal;
		Activator.getDefault().getPreferenceStore().
		setValue("engineFilterMySessions", isLocal);
		this.listeners.firePropertyChange(PROP_LOCAL_SESSION, null, isLocal);
	}
	
	/**
	 * Sets whether the refresh duration is longer than the refresh frequency.
	 * <p>
	 * If the new value is different from the previous value, a
	 * {@link #PROP_FREQUENCY_UNFIT frequencyUnfit} event is fired.
	 * </p>
	 * 
	 * @param durationTooLong
	 *          The new value.
	 */
	public void setSessionTimeTooLong(boolean durationTooLong) {
		if (this.durationTooLong != durationTooLong) {
			this.durationTooLong = durationTooLong;
			
			// The old value is the negation because this line runs only on an actual change.
			this.listeners.firePropertyChange(PROP_FREQUENCY_UNFIT, !durationTooLong, durationTooLong);
			
		}
	}
	
	public boolean isCurrentRuntime() {
		return currentRuntime;
	}
	
	public void setCurrentRuntime(boolean currentRuntime) {
		this.currentRuntime = currentRuntime;
		
		// Always fires, since the two values always differ. This value is not written to the
		// preferences.
		this.listeners.firePropertyChange(PROP_CURRENT_RUNTIME, !currentRuntime, currentRuntime);
	}
	
}
