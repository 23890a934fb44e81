/*
 * A named configuration shown as a tree node whose children are its connections. The constructor
 * sorts those connections by label and records how many there are to test. Nodes order among
 * themselves by name.
 */
package com.zenriza.ui.common.editor.input;

import com.zenriza.ui.common.utils.IBaseLabelProviderViewer;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ConfigurationNode implements IBaseLabelProviderViewer, Comparable<ConfigurationNode> {
	private String confName;
	private List<ConnectionData> connections;
	private int nbConnectionsToTest;

	public ConfigurationNode(String confName, List<ConnectionData> connections) {
		this.confName = confName;
		this.connections = connections;
		// Sorts the caller's list in place, so the caller sees the new label order too.
		Collections.sort(connections);
		// The counter starts at zero, so this equals the list size at construction; later changes
		// to the list are not counted.
		nbConnectionsToTest = nbConnectionsToTest + connections.size();
	}

	/**
	 * @return nbConnectionsToTest
	 */
	public int getNbConnectionsToTest() {
		return nbConnectionsToTest;
	}

	/**
	 * @return connections
	 */
	public List<ConnectionData> getConnections() {
		return connections;
	}

	/**
	 * Returns the same list as getConnections, exposed as the node's children for the viewer.
	 */
	public List<ConnectionData> getChildren() {
		return connections;
	}

	@Override
	public String getText() {
		return confName;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public int compareTo(ConfigurationNode arg0) {
		return confName.compareTo(arg0.confName);
	}


}
