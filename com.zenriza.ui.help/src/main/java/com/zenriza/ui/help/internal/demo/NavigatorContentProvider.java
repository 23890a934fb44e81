/*
 * Adds a help node to sample projects in the resource navigator. For a project with the sample
 * nature, getChildren puts a SampleDocumentationTopic before the usual resource children. The node
 * is named after the first segment of the project description's comment. NavigatorActionProvider
 * reads that name back through getHref to open the page.
 */
package com.zenriza.ui.help.internal.demo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class NavigatorContentProvider extends ResourceExtensionContentProvider {

	/**
	 * Represents a link to a sample presentation help page.
	 */
	public class SampleDocumentationTopic implements IWorkbenchAdapter {

		/**
		 * Holds the sample name, not a full href; IHelpEntries.sampleDoc builds the path from it.
		 */
		private String sampleName;
		IProject parent;

		/**
		 * Constructor.
		 * 
		 * @param parent
		 *            the sample project.
		 * 
		 * @param sampleName
		 *            the sample name
		 */
		SampleDocumentationTopic(IProject parent, String sampleName) {
			this.sampleName = sampleName;
			this.parent = parent;
		}

		@Override
		public Object[] getChildren(Object o) {
			// Null marks the topic as a leaf with nothing beneath it.
			return null;
		}

		@Override
		public ImageDescriptor getImageDescriptor(Object object) {
			return ExtendedImageRegistry.INSTANCE.getImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_HELP_CONTENTS"));
		}

		@Override
		public String getLabel(Object o) {
			return Messages.NavigatorContentProvider_0;
		}

		@Override
		public Object getParent(Object o) {
			return parent;
		}

		/**
		 * Return the Sample href
		 * @return the sample name.
		 */
		public String getHref() {
			return sampleName;
		}
	}

	public NavigatorContentProvider() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionContentProvider
	 * #
	 * getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof IProject) {
			try {
				if (((IProject) element).getDescription().hasNature("com.zenriza.ui.custom.out.nature.sample")) {
					Object[] children = super.getChildren(element);
					// One extra slot at index 0 keeps the topic first, and the resource children
					// are copied after it.
					Object[] newChildren = new Object[children.length + 1];
					// We extract the sample name from the comment.
					String comment = ((IProject) element).getDescription().getComment();
					// Only the text before the first slash is used: the comment "Order Demo/v2"
					// gives "Order Demo", and a comment with no slash is used whole.
					String[] p = comment.split("/");
					newChildren[0] = new SampleDocumentationTopic((IProject) element, p[0]);
					System.arraycopy(children, 0, newChildren, 1, children.length);
					return newChildren;
				}
			} catch (CoreException ex) {
				// If the description cannot be read, the project falls back to its plain resource
				// children.
				ex.printStackTrace();
			}
		}
		return super.getChildren(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.internal.navigator.resources.workbench.ResourceExtensionContentProvider
	 * #
	 * hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IProject) {
			// Every project reports children, even an empty one, so it is always expandable.
			return true;
		}
		return super.hasChildren(element);
	}

}
