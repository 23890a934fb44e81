/*
 * Picks values from a fixed pool shown in a sorted ListViewer and moves them into entries, which
 * the base class's values table displays. One viewer filter hides pool items already present in
 * that table. The other filter matches labels against the typed wildcard text, and the refresh is
 * delayed by a WorkbenchJob. getResult hands entries back as an EList.
 */
package com.zenriza.ui.custom.out.common.properties;

import com.zenriza.ui.custom.out.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.WorkbenchJob;

public class ListUnboundedControl 
extends AbstractUnboundedControl {

	/**
	 * The candidate pool. It becomes the viewer input in setInput and is never changed here.
	 */
	private Collection<Object> possibleValues;

	private ListViewer viewer;
	private List<Object> entries = new ArrayList<>();
	private boolean hasFilter;
	
	/**
	 * Display.getCurrent() ties the job to the constructing thread's display, so construction must
	 * happen on the UI thread.
	 */
	private WorkbenchJob filterJob = new WorkbenchJob(Display.getCurrent(),Messages.ListUnboundedControl_0) {
		
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			
			viewer.refresh();
			return Status.OK_STATUS;
			
		}

	};
	
	public ListUnboundedControl(ILabelProvider labelProvider, Collection possibleValues, boolean hasFilter) {
		
		super(labelProvider, Messages.ListUnboundedControl_1);
		this.possibleValues = possibleValues;
		// A system job does not show in progress views.
		filterJob.setSystem(true);
		this.hasFilter = hasFilter;
		
	}

	public ListUnboundedControl(ILabelProvider labelProvider, Collection possibleValues) {
		
		this(labelProvider, possibleValues, true);
		
	}

	@Override
	protected void clearValueComposite() {

				
	}
	
	private boolean isResettingFiler = false;
	private String filter = null;
	
	private Text filterText;
	
	@Override
	protected Composite createValueComposite(Composite parent) {

		Composite main = getWidgetFactory().createComposite(parent);
		main.setLayout(new GridLayout());
		
		if(hasFilter) {
			
			filterText = getWidgetFactory().createText(main, "", SWT.BORDER);
			filterText.setToolTipText(Messages.ListUnboundedControl_3);
			filterText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			
			filterText.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {

					ListUnboundedControl.this.filter = ((Text) e.widget).getText();
					// Cancel and reschedule debounce the filter, so fast typing refreshes once,
					// 200 ms after the last keystroke.
					filterJob.cancel();
					filterJob.schedule(200);
					
				}

			});
			
		}
		
		viewer = new ListViewer(getWidgetFactory().createList(main,  SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER ));
		viewer.getControl().setLayoutData(new GridData(
				SWT.FILL, SWT.FILL,
				true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(getLabelProvider());

		viewer.addFilter(new ViewerFilter() {
			
			public boolean select(Viewer viewer, Object parentElement, Object element) {

				// Items are compared with equals against each values-table item's data. This keeps
				// the pool and the chosen entries disjoint as long as the table is refreshed
				// first.
				for (TableItem it : getValuesViewer().getTable().getItems()) {
					if(element != null && element.equals(it.getData())) {
						return false;
					}
				}
				return true;
				
			}
		} );

		viewer.addFilter(new ViewerFilter() {
			
			public boolean select(Viewer viewer, Object parentElement, Object element) {

				if(!hasFilter) {
						return true;
				}
				
				if(filter == null || filter.isEmpty()) {
					return true;
				}
				
				// "*" becomes ".*", and the pattern is wrapped so it matches anywhere in the
				// label. For example, "ab*c" matches like ".*ab.*c.*". Other characters match
				// literally, and matching is case-sensitive.
				String t = ".*" + Pattern.quote(filter).replace("*", "\\E.*\\Q") + ".*";
				
				// matches needs the whole label to match, hence the wrapping ".*".
				return ((ILabelProvider)ListUnboundedControl.this.viewer.getLabelProvider()).getText(element).matches(t);

			}
		} );

		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Adding is possible only while something is selected in the pool.
				getAddButton().setEnabled(!event.getSelection().isEmpty());
				
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				
				handleAddItem(getEditedValueFromValueComposite());
				
			}
		});

		viewer.setComparator(new ViewerComparator() {
		      public int compare(Viewer viewer, Object e1, Object e2) {
		    	  
		    	  // Nulls sort first: compare(null, x) is -1, and two nulls are equal. Other
		    	  // elements are ordered by case-sensitive label text.
		    	  if(e1 == null) {
		    		  return e2 != null ? -1 : 0;
		    	  }
		    	  
		    	  if(e2 == null) {
		    		  return 1;
		    	  }
		    	  
		    	  String s1 = ((ILabelProvider)((ListViewer)viewer).getLabelProvider()).getText(e1);
		    	  String s2 = ((ILabelProvider)((ListViewer)viewer).getLabelProvider()).getText(e2);
		    	  
		    	  return s1.compareTo(s2);
		    	  
		      }

		});
		
		return main;
	}

	@Override
	protected Object getEditedValueFromValueComposite() {
		
		// The selection comes back as a List, which is the shape handleAddItem iterates over.
		return ((IStructuredSelection)viewer.getSelection()).toList();
		
	}
	
	@Override
	protected void configureValuesViewer() {
		
		getValuesViewer().setLabelProvider(getLabelProvider());			
		
	}
	
	@Override
	protected void fillValueComposite(Object valueObject) {
		

		
	}
	
	@Override protected void handleDownItem(Object o) {

		int index = entries.indexOf(o);
		// An item is swapped with its successor. For [a,b,c], moving b down gives [a,c,b]. The
		// last item or an absent one is left as is.
		if(index >= 0 && index < entries.size() - 1) {
			Object old = entries.get(index + 1);
			entries.set(index + 1, o);
			entries.set(index, old);
		}
	}

	@Override
	protected void handleUpItem(Object o) {
		
		int index = entries.indexOf(o);
		// An item at index 0, or one not found (-1), stays put.
		if(index > 0) {
			Object old = entries.get(index - 1);
			entries.set(index - 1, o);
			entries.set(index, old);
		}
	}
	
	@Override
	protected void handleRemoveItem(List l) {
		
		// removeAll drops every equal occurrence. Both viewers are refreshed so the removed items
		// reappear in the pool.
		entries.removeAll(l);
		getValuesViewer().refresh();
		viewer.refresh();

		if(hasFilter) {
			// The first removed item's label goes into the filter text. That schedules the filter
			// job, which narrows the pool to the removed item. The list l must not be empty here.
			filterText.setText(((ILabelProvider)viewer.getLabelProvider()).getText(l.get(0)));
		}
		
	}
	
	@Override

	protected void handleAddItem(Object valueObject) {

		for (Object o : (List<?>)valueObject) {
			int i = entries.indexOf(o);
			// Already present values are skipped. For example, entries [a] plus [a,b] gives [a,b].
			if(i == -1) {
				entries.add(o);
			}
		}

		// The values table is refreshed before the pool, so the hiding filter reads the updated
		// table items.
		getValuesViewer().refresh();
		viewer.refresh();
	}
	
	@Override
	public Object initializeInput(Object data) {

		// The incoming collection is copied, so edits stay off the caller's collection. The
		// working list itself is returned.
		entries = new ArrayList<>((Collection)data);
		return entries;
		
	}
	
	@Override	
	public EList getResult() {
		
		// The result is a new EList built from entries.
		return new BasicEList(entries);
		
	}
	
	@Override
	public void setInput(Object data) {
		
		// The base input is set first, then the pool is shown.
		super.setInput(data);
		viewer.setInput(possibleValues);
		
	}
	
}
