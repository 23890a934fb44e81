package com.zenriza.gmf.proc;

import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;

/**
 * An action running a process tool, named by its code.
 * @model
 */
public interface ActionCode extends Action {

	String getTool();

	void setTool(String value);

	/**
	 * @return the registered definition of the tool, or <code>null</code> when none is known
	 * @model kind="operation"
	 */
	ProcessToolDescriptor getActionDefinition();
}
