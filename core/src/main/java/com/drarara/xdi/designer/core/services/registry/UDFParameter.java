/*
 * Holds a parameter's name and description as ModelRegistryReader reads them from a metadata node;
 * either may be null.
 */
package com.drarara.xdi.designer.core.services.registry;

/**
 * A parameter of a {@link UDF}.
 */
public class UDFParameter {

	private final String name;

	private final String description;

	public UDFParameter(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
