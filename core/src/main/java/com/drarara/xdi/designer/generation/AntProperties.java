package com.drarara.xdi.designer.generation;

/**
 * Names of the properties the generation build file reads or sets.
 */
public enum AntProperties {

	/** Folder where delivery.procToDeliv writes the delivery (input). */
	DELIVERY_BUILD_OUTPUT_FOLDER("delivery.outputFolder"),
	/** Delivery file written by delivery.procToDeliv (result). */
	DELIVERY_FILE("delivery.file"),
	/** Folder of the documentation written by documentation.procToHtml (result). */
	DOCUMENTATION_OUTPUT_FOLDER("documentation.outputFolder"),
	/** Package file name, e.g. "app.pck". */
	PACKAGE_OUTPUT_NAME("com.zenriza.launchers.configurations.packageOutputName"),
	/** Package configuration name, e.g. "app". */
	PACKAGE_OUTPUT_CONF_NAME("com.zenriza.launchers.configurations.packageOutputConfName"),
	/** Folder where the package is written. */
	PACKAGE_OUTPUT_FOLDER("com.zenriza.launchers.configurations.packageOutputFolder"),
	/** Processes of a package: "fileSystemPath|workspacePath;" for each. */
	PACKAGE_PROCESS_PATHS("package.multiProc.paths"),
	/** "true" to put the documentation of the processes in the package. */
	PACKAGE_GENERATE_DOCUMENTATION("package.multiProc.generateDocumentation"),
	/** "true" to put the model sources in the package. */
	PACKAGE_INCLUDE_SOURCES("package.includeSources"),
	/** Identifier of the package, written in its deliveries. */
	PACKAGE_ID("package.multiProc.packageId");

	private final String propertyName;

	AntProperties(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
