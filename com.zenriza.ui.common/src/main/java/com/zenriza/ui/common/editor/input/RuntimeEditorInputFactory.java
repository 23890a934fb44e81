/*
 * Element factory that rebuilds a RuntimeEditorInput from a saved memento.
 */
package com.zenriza.ui.common.editor.input;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class RuntimeEditorInputFactory implements IElementFactory {

	/**
	 * Uses the class name as the id. RuntimeEditorInput.getFactoryId returns it, which links saved
	 * state back to this factory.
	 */
	public static final String ID = RuntimeEditorInputFactory.class.getName();

	@Override
	public IAdaptable createElement(IMemento memento) {
		return RuntimeEditorInput.create(memento);
	}
}
