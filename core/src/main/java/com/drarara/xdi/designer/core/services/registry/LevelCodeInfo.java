/*
 * Holds a level code under a key of the declaring file's id and the code, which getLevelCode reads
 * back.
 */
package com.drarara.xdi.designer.core.services.registry;

/**
 * A level code a technology declares.
 */
public class LevelCodeInfo {

	private final RegistryKey key;

	public LevelCodeInfo(String providerFileID, String levelCode) {
		this.key = new RegistryKey(providerFileID, levelCode);
	}

	public RegistryKey getKey() {
		return key;
	}

	public String getLevelCode() {
		return key.getName();
	}
}
