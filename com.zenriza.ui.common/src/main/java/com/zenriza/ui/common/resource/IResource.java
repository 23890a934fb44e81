package com.zenriza.ui.common.resource;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchPage;

/**
 * An IResource.
 */
public interface IResource extends ISimpleResource{

	/**
	 * return all child of a resource
	 */
	Collection<IResource> getResources();

	/**
	 * return the parent of a resource
	 */
	IResource getParent();
	
	/**
	 * return the resource name
	 */
	String getName();
	
	/**
	 * return the resource name without extension
	 */
	String getNameWithoutExtension();

	/**
	 * Set the resource name
	 */
	void setName(String _name);

	/**
	 * force to be disposed
	 */
	void dispose();
	
	/**
	 * Get the unique id of the resource
	 * @return the unique id.
	 */
	String getResourceId();

	/**
	 * Synchronize the corresponding nodes from the tree.
	 * @param recursion true to synchronize recursively all tree descendants. 
	 */
	void synchronize(boolean recursion);
	
	/**
	 * The boolean result is the only outcome this contract reports, so callers have to check it.
	 */
	boolean rename(String newName);
	/**
	 * The destination is given as a path string, not as an IResource.
	 */
	boolean move(String destinationResourcePath);

	/**
	 * Generic method to open an editor from the navigator when double-click on a resource
	 * @param page the <code>IWorkbenchPage</code> where to open the editor
	 * @param editorId the identifier to open
	 * @return if the opening of the editor is done with success
	 */
	boolean openEditor(IWorkbenchPage page, String editorId);
}
