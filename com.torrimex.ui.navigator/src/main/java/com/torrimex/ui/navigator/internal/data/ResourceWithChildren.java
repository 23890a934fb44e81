package com.torrimex.ui.navigator.internal.data;

import com.zenriza.ui.common.listener.NotificationManager;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.data.IPotentialResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A navigator node keeping its children by resource id, in the order they were found.
 */
public abstract class ResourceWithChildren implements IResource {

	protected String name;

	private final IResource parent;

	private final String resourceId;

	private final Map<String, IResource> children = new LinkedHashMap<String, IResource>();

	public ResourceWithChildren(String name, IResource parent, String resourceId) {
		this.name = name;
		this.parent = parent;
		this.resourceId = resourceId;
	}

	/**
	 * @return the image of the node in the navigator
	 */
	public abstract Image getImage();

	public Map<String, IResource> getChildren() {
		return children;
	}

	/**
	 * Drops the child and shows the node again.
	 */
	public void removeChild(IResource child) {
		children.remove(child.getResourceId());
		child.dispose();
		NotificationManager.getInstance().refreshItem(this);
	}

	/**
	 * Makes the children those found: keeps the children still found, creates the new ones and
	 * drops the others, then shows the node again.
	 * 
	 * @param deeply
	 *            whether the children are synchronized in turn
	 */
	public void synchronize(Collection<IPotentialResource> resources, boolean deeply) {
		Set<String> found = new HashSet<String>();
		for (IPotentialResource resource : resources) {
			found.add(resource.getId());
			if (!children.containsKey(resource.getId())) {
				children.put(resource.getId(), resource.createResource());
			}
		}
		for (IResource child : new ArrayList<IResource>(children.values())) {
			if (!found.contains(child.getResourceId())) {
				removeChild(child);
			} else if (deeply) {
				child.synchronize(true);
			}
		}
		NotificationManager.getInstance().refreshItem(this);
	}

	@Override
	public Collection<IResource> getResources() {
		return new ArrayList<IResource>(children.values());
	}

	@Override
	public IResource getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameWithoutExtension() {
		return name;
	}

	@Override
	public void setName(String _name) {
		this.name = _name;
	}

	@Override
	public void dispose() {
		for (IResource child : children.values()) {
			child.dispose();
		}
		children.clear();
	}

	@Override
	public String getResourceId() {
		return resourceId;
	}

	@Override
	public boolean rename(String newName) {
		return false;
	}

	@Override
	public boolean move(String destinationResourcePath) {
		return false;
	}

	@Override
	public boolean openEditor(IWorkbenchPage page, String editorId) {
		return false;
	}
}
