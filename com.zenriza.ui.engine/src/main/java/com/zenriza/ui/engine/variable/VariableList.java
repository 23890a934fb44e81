package com.zenriza.ui.engine.variable;

import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.ui.engine.ClientVariable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * List of variable data model.
 * It could be modified by the VariableViewer.
 *
 */
public class VariableList {
	private final int COUNT = 10;
	
	/**
	 * Initial capacity is 10; the vector grows beyond that as needed.
	 */
	private Vector<IVariable> variables = new Vector<IVariable>(COUNT);
	/**
	 * A set, so registering the same viewer twice notifies it once; notification order is
	 * unspecified.
	 */
	private Set<IVariableListViewer> changeListeners = new HashSet<IVariableListViewer>(); 

	static final String[] OWNERS_ARRAY = {"?", "Nancy", "Larry", "Joe"};
	
	public Vector<IVariable> getVariables() {
		return variables;
	}

	/**
	 * @param variable
	 */
	public void addVariable(IVariable variable) {
		// Appends at the end, then notifies every listener.
		variables.add(variables.size(), variable);
		Iterator<IVariableListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().addVariable(variable);
		}
	}

	/**
	 * synchronise with the server model
	 * @param tmVariables
	 * @param filter variables whose value equals this one are not added
	 */
	public void synchronise(Map<String, ?> tmVariables, String filter)
	{
		if (tmVariables!=null)
		{
			//Check if need to refresh the list variable
			Iterator iter = tmVariables.keySet().iterator();
			int countDiff = 0;
			//Different size ?
			if (this.size()!=tmVariables.size())
				countDiff ++;
			// The first pass only detects a difference and stops at the first one found.
			while(iter.hasNext() && countDiff==0)
			{
				Object key = iter.next();
				Object value = tmVariables.get(key);
				
				IVariable varNew;
				if (value instanceof Map) {
					varNew = new ClientVariable((Map<String, Object>)value);	
				} else {
					varNew = (IVariable)value;
				}
				
				String _value 	= varNew.getValue();
				//Skip variables whose value matches the filter
				if(filter != null && _value != null && _value.equals(filter))
					continue;
				//Search if the new variable (session) exists in the current list
	            int i = findVariable(varNew);
	            //We found it, so check if everything is ok.
	            if(i >= 0)
	            {
	            	IVariable varOld = variables.get(i);
	            	//Check if it has changed
	            	if (hasVariableChanged(varNew,varOld)) countDiff ++;
	            }
	            else
	            	//We haven't found it, so we must refresh the variable list
	            	if(i<0) countDiff++;
			}
			
			// The rebuild is all or nothing: listeners see one clear and then one add for each
			// entry that is kept.
			if (countDiff>0)
			{
				removeAllVariables();
				iter = tmVariables.keySet().iterator();
				while(iter.hasNext())
				{
					Object key = iter.next();
					Object value = tmVariables.get(key);
					IVariable var = null;
					if (value instanceof Map) {
						var = new ClientVariable((Map<String, Object>)value);	
					} else {
						var = (IVariable)value;
					}
					
					String _value 	= var.getValue();
					//Skip variables whose value matches the filter
					if(filter != null && _value != null && _value.equals(filter))
						continue;
					addVariable(var);
				}
			}
		}
		else
			//Empty the variable list
			removeAllVariables();

	}
	
	/**
	 * Has the variable changed ?
	 * @param var1
	 * @param var2
	 * @return true if it has changed
	 */
	public boolean hasVariableChanged (IVariable var1, IVariable var2)
	{
		//Change detection considered using the Value and the Type
		if (var1!=null && var2!=null && var1.getType()!=null && var2.getType()!=null && var2.getType().equals(var1.getType())
		    && var1.getValue()!=null && var2.getValue()!=null && var2.getValue().equals(var1.getValue()))			
		{
			//The type and value are the same...
			return false;
		}
		//Are  the same var
		if (var1 == var2)
			return false;
		return true;
	}	
	
	/**
	 * Search if the new variable (session) exists in the current list
	 * @param var
	 * @return the index of the variable, or -1 if not found
	 */
	public int findVariable(IVariable var)
	{
		// Matches by name and returns the first hit. The argument's name must be non-null or this
		// throws.
		for(int i = 0; i < variables.size(); i++)		
        {
            if(var.getName().equals(variables.get(i).getName())){
               return i;       
            }
        }
		
		return -1;
	}
	
	/**
	 * @return Returns the size.
	 */
	public int size() {
		return variables.size();
	}

	/**
	 * @param variable
	 */
	public void removeVariable(IVariable variable) {
		
		// Removes the first element equal to the argument.
		variables.remove(variable);
		Iterator<IVariableListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().removeVariable(variable);
		}
	}

	/**
	 * Used when a variable is changed
	 * @param variable
	 */
	public void variableChanged(IVariable variable) {
		Iterator<IVariableListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().updateVariable(variable);
		}
	}

	public void removeAllVariables() {
		
		variables.removeAllElements();
		Iterator<IVariableListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().removeAllVariable();
		}
	}

	/**
	 * @param viewer
	 */
	public void removeChangeListener(IVariableListViewer viewer) {
		changeListeners.remove(viewer);
	}

	/**
	 * @param viewer
	 */
	public void addChangeListener(IVariableListViewer viewer) {
		changeListeners.add(viewer);
	}
}
