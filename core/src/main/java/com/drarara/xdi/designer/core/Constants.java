package com.drarara.xdi.designer.core;

/**
 * Names of the designer's workspace folders, and shared helpers.
 */
public final class Constants {

	/** Folder of a project where built models go. */
	public static final String indyWorkBuildDirectoryName = "indy.build";

	/** Folder next to the models where their diagrams go. */
	public static final String indyWorkDiagramDirectoryName = "indy.diagram";

	/** Sub-folder of the diagram folder for mapping diagrams. */
	public static final String indyMapDiagramDirectory = "map";

	/** Sub-folder of the diagram folder for process diagrams. */
	public static final String indyProcDiagramDirectory = "proc";

	/** Folder holding the processes built from mappings. */
	public static final String indyMapDirectory = "map";

	private Constants() {
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
