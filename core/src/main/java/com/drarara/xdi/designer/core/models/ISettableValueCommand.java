package com.drarara.xdi.designer.core.models;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A command that sets a value given after its creation. Executing it may replace the edited
 * object and feature by others (the replacement); undo returns to the initial object.
 */
public interface ISettableValueCommand {

	void setFeatureNewValue(Object value);

	/** Run after the command is undone. */
	void setUndo(Runnable undo);

	/** Run after the command is redone. */
	void setRedo(Runnable redo);

	/** The object edited before the command. */
	EObject getInitialTarget();

	/** The object holding the value after the command. */
	EObject getReplacementFeatureTarget();

	/** The feature holding the value after the command. */
	EStructuralFeature getReplacementFeature();
}
