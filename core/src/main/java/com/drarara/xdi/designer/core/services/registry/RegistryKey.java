/*
 * Identifies an item by its declaring file id and name, either of which may be null.
 */
package com.drarara.xdi.designer.core.services.registry;

import java.util.Objects;

import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryKey;

/**
 * A key made of the declaring file's id and the item's name in that file.
 */
public class RegistryKey implements IRegistryKey {

	private final String providerFileID;

	private final String name;

	public RegistryKey(String providerFileID, String name) {
		this.providerFileID = providerFileID;
		this.name = name;
	}

	@Override
	public String getProviderFileID() {
		return providerFileID;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// The class must match exactly, so a RuntimeEngineKey never equals a plain RegistryKey;
		// fields of subclasses, such as a UDF's prefix, are not compared.
		return o != null && o.getClass() == getClass() && Objects.equals(providerFileID, ((RegistryKey) o).providerFileID)
				&& Objects.equals(name, ((RegistryKey) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), providerFileID, name);
	}

	/**
	 * "fileId/name".
	 */
	@Override
	public String toString() {
		// A null part prints as null.
		return providerFileID + "/" + name;
	}
}
