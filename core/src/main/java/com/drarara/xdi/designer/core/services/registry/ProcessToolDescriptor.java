package com.drarara.xdi.designer.core.services.registry;

import java.util.List;

/**
 * The definition of a process tool (an action type of the processes): its code and the variables
 * it can bind to the actions it is linked to.
 */
public class ProcessToolDescriptor {

	private final RegistryKey key;

	private final List<BindVariableDescriptor> bindableVariables;

	public ProcessToolDescriptor(String providerFileID, String code, List<BindVariableDescriptor> bindableVariables) {
		this.key = new RegistryKey(providerFileID, code);
		this.bindableVariables = List.copyOf(bindableVariables);
	}

	public RegistryKey getKey() {
		return key;
	}

	public String getCode() {
		return key.getName();
	}

	/** Whether the tool's actions may be the source of a bind link. */
	public boolean isBindableAsSource() {
		return !bindableVariables.isEmpty();
	}

	public List<BindVariableDescriptor> getBindableVariable() {
		return bindableVariables;
	}

	/**
	 * A variable a tool binds.
	 */
	public static class BindVariableDescriptor {

		private final String name;

		public BindVariableDescriptor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
