package com.drarara.xdi.designer.core.models;

import java.util.Collection;

/**
 * A model element that reports the errors found on it.
 */
public interface ErrorDetectionCapability {

	/** The current errors; empty when there is none. */
	Collection<ErrorCode> getErrorsCode();
}
