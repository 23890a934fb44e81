package com.zenriza.ui.custom.out.navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.navigator.extensions.LinkHelperDescriptor;
import org.eclipse.ui.internal.navigator.extensions.LinkHelperManager;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Selects and reveals in the navigator the elements linked to the active editor, merging the
 * results of every matching link helper.
 */
public class LinkCommand extends AbstractHandler {

	/**
	 * Caches one link helper per descriptor, so each is created once for this handler instance.
	 */
	HashMap<LinkHelperDescriptor, ILinkHelper> helpers = new HashMap<LinkHelperDescriptor, ILinkHelper>();
	
	/**
     * <ul>
     *   <li>If <em>aBase</em> is neither null nor empty, a new selection containing
     *           the elements of <em>aBase</em> followed by the elements of
     *           <em>aSelectionToAppend</em> that aren't contained in <em>aBase</em> is 
     *           returned.</li>
     *   <li>If <em>aBase</em> is null or empty and <em>aSelectionToAppend</em> is
     *           not null, <em>aSelectionToAppend</em> is returned.</li>
     *   <li>If <em>aBase</em> is null or empty and <em>aSelectionToAppend</em> is
     *           null an empty selection is returned.</li>
     * </ul>
     * 
     * @param aBase The base selection. Can be null.
     * @param aSelectionToAppend The selection to append to the Base one. Can be null.
     * @return The result of the merge.
     */
    private IStructuredSelection mergeSelection(IStructuredSelection aBase,
        IStructuredSelection aSelectionToAppend) {

        IStructuredSelection result = StructuredSelection.EMPTY;

        if (aBase != null && !aBase.isEmpty()) {
            if (aSelectionToAppend == null || aSelectionToAppend.isEmpty()) {
                result = aBase;
            } else {
                // !aBase.isEmpty() && !aSelectionToAppend.isEmpty()
                List<Object> newItems = new ArrayList<Object>(aBase.toList());
                for (final Object o : aSelectionToAppend.toList()) {
                    // Duplicates are dropped by equals and first-seen order is kept. The check is
                    // linear, so merging is quadratic in the item count.
                    if (!newItems.contains(o)) {
                        newItems.add(o);
                    }
                }
                result = new StructuredSelection(newItems);
            }
        } else {// aBase == null || aBase.isEmpty()
            result = aSelectionToAppend != null ? aSelectionToAppend :  StructuredSelection.EMPTY;
        }

        return result;
    }
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		// Without an active part there is nothing to link.
		if (activePart == null)
			return null;
		INavigatorContentService navigatorContentService = activePart.getAdapter(INavigatorContentService.class);
		CommonViewer viewer = activePart.getAdapter( CommonViewer.class);
		final IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Needs both an active editor and a CommonViewer from the part. Otherwise nothing happens.
		if (editor != null && viewer != null) {
			LinkHelperDescriptor[] desc = LinkHelperManager.getInstance().getLinkHelpersFor(editor.getEditorInput(), navigatorContentService);
			IStructuredSelection selection = StructuredSelection.EMPTY;
			IStructuredSelection	newSelection = StructuredSelection.EMPTY;
    		for (final LinkHelperDescriptor d: desc) {
    			ILinkHelper helper = helpers.get(d);
    			if (helper == null)
    				helpers.put(d, helper = d.createLinkHelper());
    			
    			selection = helper.findSelection(editor.getEditorInput());
    			
    			// Helpers that find nothing leave the merged selection unchanged.
    			if (selection != null && !selection.isEmpty()) {
    				newSelection = this.mergeSelection(newSelection, selection);
    	        }
    		}
    		
    		if (!newSelection.isEmpty()) {
    			HashSet<Object> newExpandedElements = new HashSet<Object>();
    			// Already expanded elements stay expanded alongside the linked ones.
    			newExpandedElements.addAll(newSelection.toList());

    			for (final Object o : viewer.getExpandedElements()) {
    				newExpandedElements.add(o);
    			}
    			
    			if (!newExpandedElements.isEmpty()) {
        			
    				List list = newSelection.toList();
    				
    				// Resources sort by full path string and non-resources sort after them. The
    				// last element is therefore a non-resource if one exists. Otherwise it is the
    				// greatest path, e.g. /p/a/b.map after /p/a.
    				Collections.sort(list, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							if (o1 instanceof IResource) {
								if (o2 instanceof IResource) {
									return ((IResource)o1).getFullPath().toString().compareTo(((IResource)o2).getFullPath().toString());
								}
								return -1;
							}
							// returns 1 if o1 is not an IResource while o2 is
							else if (o2 instanceof IResource) {
								return 1;
							}
							
							return 0;
						}
					});
    				
    				Object lastElement = list.get(list.size()-1);
    				
    				// The element to select is left out of the expanded set. Only its ancestors
    				// open, and setSelection with true reveals it.
    				newExpandedElements.remove(lastElement);
        			viewer.setExpandedElements(newExpandedElements.toArray(new Object[newExpandedElements.size()]));
        			viewer.setSelection(new StructuredSelection(lastElement), true);
    			}
    		}
    		
      	}
				
		return null;
	}

}
