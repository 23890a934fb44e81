/*
 * One connection's label, transaction value, parameters and owning configuration name, plus
 * per-runtime test results. Each result is a status and an error message, both keyed by runtime
 * name in two separate maps. A second constructor builds a placeholder whose empty label stands
 * for testing every connection.
 */
package com.zenriza.ui.common.editor.input;

import com.zenriza.ui.common.utils.IBaseLabelProviderViewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ConnectionData implements IBaseLabelProviderViewer, Comparable<ConnectionData> {
	private String connectionLabel;
	private Integer transaction;
	private Map<String, Integer> statut;
	private Map<String, String> errorMsg;
	private Map<String, String> parameter;
	private String configurationName;
	public static final int TEST_OK = 1;
	public static final int TEST_ERROR = 0;
	public static final String TEST_ALL_CONNECTION = "";

	public ConnectionData(String connectionLabel, Integer transaction, Map<String, String> parameter,
			String configurationName) {
		this.connectionLabel = connectionLabel;
		this.transaction = transaction;
		this.statut = new HashMap<String, Integer>();
		this.errorMsg = new HashMap<String, String>();
		this.parameter = parameter;
		this.configurationName = configurationName;
	}

	public void addRuntimeError(String runtimeName, String message) {
		// Replaces any earlier message stored for the same runtime.
		this.errorMsg.put(runtimeName, message);
	}

	public String getRuntimeErrorMsg(String runtimeName) {
		return this.errorMsg.get(runtimeName);
	}

	/**
	 * Only the label and transaction are set. The status, error and parameter maps stay null, so
	 * the per-runtime methods must not be called on this instance.
	 */
	public ConnectionData(boolean forTestAllCtx) {
		this.connectionLabel = TEST_ALL_CONNECTION;
		this.transaction = 0;
		this.statut = null;
	}

	/**
	 * @return connectionLabel
	 */
	public String getConnectionLabel() {
		return connectionLabel;
	}

	/**
	 * @return transaction
	 */
	public Integer getTransaction() {
		return transaction;
	}

	public Integer getRuntimeStatut(String runtimeName) {
		// Returns null when no status has been recorded for that runtime.
		return this.statut.get(runtimeName);
	}

	public void addRuntimeStatut(String runtimeName, Integer statut) {
		this.statut.put(runtimeName, statut);
	}

	/**
	 * @return parameter
	 */
	public Map<String, String> getParameter() {
		return parameter;
	}

	public Map<String, Integer> getStatut() {
		return statut;
	}

	@Override
	public String getText() {
		return connectionLabel;
	}

	@Override
	public Image getImage() {
		return null;
	}

	public String getConfigurationName() {
		return configurationName;
	}

	@Override
	public int compareTo(ConnectionData o) {
		// Orders by label, so the placeholder's empty label sorts before every non-empty label.
		return connectionLabel.compareTo(o.connectionLabel);
	}
}
