/*
 * Lets a workbench part expose the metadata models it uses and its mode, and supplies Context, a
 * part listener that tracks the active part adapting to this interface. When a different such part
 * is activated, Context moves its resource-set adapter from the old part's editing domain to the
 * new one and notifies its listener. On release it also saves the listener's tree expansion state
 * for that part, so getExpandedTreePath can return it when the part is current again.
 */
package com.zenriza.ui.custom.out;

import java.util.Collection;
import java.util.WeakHashMap;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public interface IMetaDataModelProvider {
	public Collection<URI> getUsedMetadataModels();
	public Mode getMode();
	public static enum Mode {
		MD, MAPPING, PROCESS
	}
	
	/**
	 * Context's constructor takes its own nested IContextListener, which also supplies expansion
	 * state, not this type.
	 */
	public static interface IContextListener {
		public void handleResourcesChanged();
	}
	
	/**
	 * The class Context listens for part bound to metamodeler content. Means it listens 
	 * to {@link IMetaDataModelProvider} implemented by active parts. It informs the context
	 * listener if resources referenced from the active one changed.  
	 *
	 */
	public static class Context implements IPartListener{
		private Adapter resourceSetAdapter = new AdapterImpl(){
			@Override
			public void notifyChanged(Notification msg) {
				// Fires only for notifications on the resource set's resources feature, that is,
				// resources being added to or removed from it.
				if (msg.getFeatureID(ResourceSet.class) == ResourceSet.RESOURCE_SET__RESOURCES)
					fireResourcesChanged();
			}
		};
		private IMetaDataModelProvider currentModelProvider;
		private IWorkbenchPart currentActivePart;
		private IContextListener currentContextListener;
		/**
		 * Weak keys let a part's saved expansion state be dropped once the part is no longer
		 * otherwise reachable; partClosed also removes it explicitly.
		 */
		private WeakHashMap<IWorkbenchPart, TreePath[]> expansionBackupMap = new WeakHashMap<IWorkbenchPart, TreePath[]>(); 
		
		public Context(IContextListener theListener){
			this.currentContextListener = theListener;
		}
		
		@Override
		public void partActivated(IWorkbenchPart thePart) {
			IMetaDataModelProvider p = thePart.getAdapter(IMetaDataModelProvider.class);
			// Activating a part that does not adapt to this interface, or reactivating the current
			// part, leaves the tracked part unchanged.
			if(p != null && thePart != currentActivePart){
				releaseCurrentActivePart();
				setCurrentActivePart(thePart);
				fireResourcesChanged();
			}
		}

		/**
		 * The part becomes current only if it provides a non-null editing domain. Otherwise
		 * currentActivePart stays null after the preceding release, but the listener is still
		 * notified.
		 */
		private void setCurrentActivePart(IWorkbenchPart thePart) {
			IEditingDomainProvider p = thePart.getAdapter(IEditingDomainProvider.class);
			if(p != null){
				EditingDomain ed = p.getEditingDomain();
				if(ed != null){
					ed.getResourceSet().eAdapters().add(resourceSetAdapter);
					// also listen to the first child of the root element of the second resource
					if(ed.getResourceSet().getResources().size() > 1)
						ed.getResourceSet().getResources().get(1).getContents().get(0).eContents().get(0).eAdapters().add(resourceSetAdapter);

					
					
					currentActivePart = thePart;
					currentModelProvider = thePart.getAdapter(IMetaDataModelProvider.class);
				}
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
			
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			this.expansionBackupMap.remove(part);
			if(currentActivePart == part){
				releaseCurrentActivePart();
				fireResourcesChanged();
			}
		}

		/**
		 * Must remove exactly the adapters that setCurrentActivePart added, walking the same path
		 * in the second resource. The listener's expansion state is saved under the part before
		 * the fields are cleared.
		 */
		private void releaseCurrentActivePart() {
			if(currentActivePart != null){
				IEditingDomainProvider p = currentActivePart.getAdapter(IEditingDomainProvider.class);
				EditingDomain ed = p.getEditingDomain();
				ed.getResourceSet().eAdapters().remove(resourceSetAdapter);
				ResourceSet rs = ed.getResourceSet();
				// remove the explicit adapter added in setCurrentActivePart
				if(rs.getResources().size() > 1)
					rs.getResources().get(1).getContents().get(0).eContents().get(0).eAdapters().remove(resourceSetAdapter);

				if(currentContextListener != null)
					expansionBackupMap.put(currentActivePart, currentContextListener.getExpansionState());
				currentActivePart = null;
				currentModelProvider = null;
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			
		}
		
		final void fireResourcesChanged(){
			if(currentContextListener != null)
				currentContextListener.handleResourcesChanged();
		}
		
		public IMetaDataModelProvider getMetaDataModelProvider(){
			return currentModelProvider;
		}
		
		public TreePath[] getExpandedTreePath() {
			return expansionBackupMap.get(currentActivePart);
		}
		
		/**
		 * Only drops the listener; after this no notifications are sent and releases save no
		 * expansion state.
		 */
		public void dispose(){
			currentContextListener = null;
		}
		
		public static interface IContextListener {
			public void handleResourcesChanged();
			public TreePath[] getExpansionState();
		}
	}
}
