/*
 * Input for a delivery editor, built in one of three ways. The first takes a list of runtimes with
 * their connections. The second takes one runtime's credentials and fetches the delivery through
 * the engine registry, indexing it by configuration code. The third takes configuration nodes and
 * always limits the editor to its connection tab. Two inputs are equal when their editor ids
 * match, whatever else they carry.
 */
package com.zenriza.ui.common.editor.input;

import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.engine.log.exchange.DeliveryMapWrapper;
import com.zenriza.engine.log.object.impl.EngineRuntimeHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DeliveryEditorInput implements IEditorInput {

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	private String deliveryName;
	private String deliveryEditorId;
	private List<EngineRuntimeHeader> runtimes;
	/**
	 * Maps a configuration code to its delivery. Only the single-runtime constructor fills it; the
	 * other constructors leave it empty.
	 */
	private Map<String, DeliveryMapWrapper> deliveryWrapper = new HashMap<>();
	/**
	 * The first constructor takes this flag from its caller, the second sets it false and the
	 * third sets it true.
	 */
	private boolean showOnlyConnectionTab;
	private List<ConnectionData> connections;
	private String repoDir;
	private List<ConfigurationNode> configurations;
	private final Logger logger = LogManager.getLogger(this.getClass());

	public DeliveryEditorInput(String name, String id, List<EngineRuntimeHeader> runtimes,
			List<ConnectionData> connections, boolean showOnlyConnectionTab, String repoDir) {
		this.deliveryName = name;
		this.deliveryEditorId = id;
		this.runtimes = runtimes;
		this.showOnlyConnectionTab = showOnlyConnectionTab;
		this.connections = connections;
		this.repoDir = repoDir;
	}

	public DeliveryEditorInput(String deliveryName, String deliveryEditorId, String runtimeId, String runtimeName,
			int port, String host, String user, String password, String repoDir, Boolean isNoSessionAccess) {
		this.deliveryName = deliveryName;
		this.deliveryEditorId = deliveryEditorId;
		this.repoDir = repoDir;
		runtimes = new ArrayList<>();
		// Wraps the single runtime in a one-element list, so getRuntimes behaves the same as with
		// the other constructors.
		runtimes.add(new EngineRuntimeHeader(runtimeId, runtimeName, host, port, user, password, isNoSessionAccess));
		this.showOnlyConnectionTab = false;
		try {
			// Any failure is logged as a warning and leaves the map empty; the input is still
			// built.
			DeliveryMapWrapper deliv = EngineRegistry.getDefault().getDelivery(host, port, user, password,
					deliveryName, repoDir);
			// define delivery in configuration map
			if (deliv.getConfigurationCode() != null) {
				// The same delivery is stored under each space-separated code. For example, "A B"
				// gives keys A and B, while "A  B" also adds an empty-string key.
				for (String conf : deliv.getConfigurationCode().split(" ")) {
					deliveryWrapper.put(conf, deliv);
				}
			} else {
				// Without a configuration code, the delivery is stored under the key "default".
				deliveryWrapper.put("default", deliv);
			}
		} catch (Exception e) {
			logger.warn("unexpected", e);
		}
	}

	public DeliveryEditorInput(String resourceName, String resourceId, List<EngineRuntimeHeader> runtimes,
			List<ConfigurationNode> configurations) {
		this.deliveryName = resourceName;
		this.deliveryEditorId = resourceId;
		this.runtimes = runtimes;
		this.showOnlyConnectionTab = true;
		this.configurations = configurations;
	}

	/**
	 * @return configurations
	 */
	public List<ConfigurationNode> getConfigurations() {
		return configurations;
	}

	/**
	 * @return showOnlyConnectionTab
	 */
	public boolean isShowOnlyConnectionTab() {
		return showOnlyConnectionTab;
	}

	/**
	 * @return runtimes
	 */
	public List<EngineRuntimeHeader> getRuntimes() {
		return runtimes;
	}

	public Map<String, DeliveryMapWrapper> getDeliveryWrapper() {
		return deliveryWrapper;
	}

	public String getDeliveryEditorId() {
		return deliveryEditorId;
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

		return deliveryName;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {

		return deliveryName;
	}

	/**
	 * @return connections
	 */
	public List<ConnectionData> getConnections() {
		return connections;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeliveryEditorInput other = (DeliveryEditorInput) obj;
		// Equality depends on the editor id alone, and that id must be non-null.
		if (!this.getDeliveryEditorId().equals(other.getDeliveryEditorId()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return getDeliveryEditorId().hashCode();
	}

	public String getRepoDir() {
		return repoDir;
	}


}
