package com.drarara.xdi.designer.core.models;

/**
 * Adapter type asked of a selection for the expression object the expression view edits.
 */
public interface IExpressionEditorCompliant {
}
