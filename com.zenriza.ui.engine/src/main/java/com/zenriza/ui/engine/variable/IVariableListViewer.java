package com.zenriza.ui.engine.variable;

import com.zenriza.engine.core.common.objects2.IVariable;

/**
 * Interface used to skeed a viewer listening Variable events of interest
 * 
 */
public interface IVariableListViewer {
	/**
	 * VariableList calls these after it has already changed its own vector, so implementations
	 * only have to update their view.
	 */
	public void addVariable(IVariable variable);
	public void removeVariable(IVariable variable);
	public void updateVariable(IVariable variable);
	/**
	 * Called after the list has been emptied.
	 */
	public void removeAllVariable();
}
