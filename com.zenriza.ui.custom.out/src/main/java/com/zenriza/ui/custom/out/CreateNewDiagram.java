/*
 * Keeps a static registry of diagram creators keyed by string id: implementations register under
 * an id, and callers later look one up by id to create a diagram resource for a model URI.
 */
package com.zenriza.ui.custom.out;

import java.util.HashMap;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.swt.widgets.Shell;

@Deprecated
abstract class CreateNewDiagram{

	static HashMap<String, CreateNewDiagram>	map	= new HashMap<String, CreateNewDiagram>();

	public static void	registerCreateNewDiagram(String id, CreateNewDiagram d){
		map.put(id, d);
	}
	
	public abstract Resource createNewDiagram( URI modelURI, 
	    Shell shell,
	    boolean openWizard);
	public static CreateNewDiagram getCreateDiagram(String id){
		return map.get(id);
	}

}
