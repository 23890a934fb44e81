/*
 * Answers workbench enablement expressions by inspecting live workbench state rather than the
 * receiver, except for the editingDomain property, which inspects the receiver EObject. test
 * dispatches on the property name. isProc and isMap require the Project Explorer to be the active
 * part with exactly one selected file of that extension. containsBuildableProc walks the selected
 * resources with ProcessContainedResourceVisitor. isEditorDirty reports the active editor's dirty
 * flag. Missing windows, pages or views, exceptions and unknown properties all yield false.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Backs enablement expressions that test properties in the com.zenriza.ui.custom.out namespace.
 */
public class PropertyTester2 extends PropertyTester {

	/**
	 * Namespace of our properties used in handlers
	 */
	public static final String NAMESPACE_GMF = "com.zenriza.ui.custom.out"; //$NON-NLS-1$

	/**
	 * Property for a single selected proc file
	 */
	public static final String PROPERTY_PROC = "isProc"; //$NON-NLS-1$

	/**
	 * Property for a single selected map file
	 */
	public static final String PROPERTY_MAP = "isMap"; //$NON-NLS-1$

	/**
	 * Property for current dirtyness
	 */
	public static final String PROPERTY_DIRTY = "isEditorDirty"; //$NON-NLS-1$

	public static final String PROPERTY_BUILDABLE_PROC = "containsBuildableProc"; //$NON-NLS-1$


	/**
	 * Counts proc and map files under the visited resources. containsProcess() is true only once
	 * at least two of them have been counted, that is, when count > 1.
	 */
	public static class ProcessContainedResourceVisitor implements IResourceVisitor {
		private boolean containsProcess = false;
		private int count = 0;
		@Override
		public boolean visit(IResource resource) throws CoreException {
			// After two matches, every further resource returns false, so no more children are
			// descended into and the walk ends quickly.
			if( containsProcess && count > 1)
				return false;
			// Closed projects are not descended into.
			if( resource.getType() == IResource.PROJECT ) {
				if( ! resource.getProject().isOpen() ) {
					return false;
				}
			}
			// The indy.build and indy.diagram folders are skipped along with everything beneath
			// them.
			if ( resource.getType() == IResource.FOLDER) {
				if ("indy.build".equals(resource.getName())) { //$NON-NLS-1$
					return false;
				} else if ("indy.diagram".equals(resource.getName())) { //$NON-NLS-1$
					return false; // The diagram folder shall not be visited
				}
			}
			if( resource.getType() == IResource.FILE ) {
				if("proc".equals(resource.getFileExtension()) ) { //$NON-NLS-1$
					// A proc file whose grandparent folder is named indy.build is visited but not
					// counted. For example, a/indy.build/gen/x.proc has four path segments and its
					// grandparent is indy.build, so it adds nothing to the count.
					if( resource.getProjectRelativePath().segmentCount() > 2 ) {
						if ( resource.getProjectRelativePath().segmentCount() > 2 && "indy.build".equals(resource.getParent().getParent().getName()) ) { //$NON-NLS-1$
							return true;
						}
					}
					containsProcess = true;
					this.count++;
				}else if ("map".equals(resource.getFileExtension()) ) { //$NON-NLS-1$
					containsProcess = true;
					this.count++;
				}
			}
			return true;
		}
		public boolean containsProcess() {
			if( containsProcess && count > 1){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * One visitor is shared across all selected resources, so the count accumulates. A proc in one
	 * selected folder and a map in another together reach two and give true. A selection that is
	 * not structured fails the cast and ends in false.
	 */
	private boolean checkProjectExplorerSelectedOnlyBuildableProc(){
		try{
			if( PlatformUI.getWorkbench().getActiveWorkbenchWindow()==null 
					|| PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()==null )
				return false;

			IViewPart view = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
			if( view == null )
				return false;

			ISelection s = view.getSite().getSelectionProvider().getSelection();
			if( s.isEmpty() )
				return false;
			
			ProcessContainedResourceVisitor visitor = new ProcessContainedResourceVisitor(); 
			for(Object o : ((IStructuredSelection)s).toList()){
				if( o instanceof IResource ){
					((IResource)o).accept(visitor);
					if(visitor.containsProcess()){
						return true;
					}
				}
			}

			return false;
		}catch(Exception e){
			return false;
		}
	}

	private boolean checkFileExtension(String extension) {
		try {
			if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null
					|| PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage() == null) {
				return false;
			}
			IViewPart view = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$

			if (view == null) {
				return false;
			}

			// The Project Explorer must be the active part, not merely open, so the property turns
			// false as soon as focus moves elsewhere.
			if (PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().getActivePart() != view) {
				return false;
			}
			ISelection s = view.getSite().getSelectionProvider().getSelection();
			if (s.isEmpty()) {
				return false;
			}

			Object o = ((IStructuredSelection) s).getFirstElement();
			// Two or more selected elements give false even if every one of them is a matching
			// file.
			if (((IStructuredSelection) s).size() > 1) {
				return false;
			}
			if (o instanceof IFile) {
				// A file without an extension has a null extension. The resulting exception is
				// caught by the handler below and returns false.
				return ((IFile) o).getFileExtension().equals(extension);
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static final String EDITING_DOMAIN_PROPERTY = "editingDomain"; //$NON-NLS-1$

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (PROPERTY_PROC.equals(property)) {
			// activated condition on view procs if select only one file proc
			return checkFileExtension("proc"); //$NON-NLS-1$
		}else if(PROPERTY_MAP.equals(property)){
			return checkFileExtension("map"); //$NON-NLS-1$
		}else if(PROPERTY_BUILDABLE_PROC.equals(property)){
			return checkProjectExplorerSelectedOnlyBuildableProc();
		}else if (PROPERTY_DIRTY.equals(property)) {
			// If there is no window, page or active editor, this branch falls through to the final
			// false.
			if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
					&& PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage() != null
					&& PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().getActiveEditor() != null) {
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getActiveEditor().isDirty();
			}
		} else if (EDITING_DOMAIN_PROPERTY.equals(property)
				&& receiver instanceof EObject) {
			EObject eObject = (EObject) receiver;
			String expectedID = (String) expectedValue;
			// Without an expected ID, or when the EObject has no transactional editing domain or
			// that domain has no ID, the result is false.
			if (expectedID != null) {
				TransactionalEditingDomain domain = TransactionUtil
						.getEditingDomain(eObject);
				if (domain != null && domain.getID() != null) {
					// The expected value is a regular expression matched against the whole domain
					// ID, for example "com\\.zenriza\\..*".
					return domain.getID().matches(expectedID);
				}
			}
		}
		return false;
	}
}
