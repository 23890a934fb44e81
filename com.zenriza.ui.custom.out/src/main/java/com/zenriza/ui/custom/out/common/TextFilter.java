/*
 * Turns a Text widget into a pattern filter box for a StructuredViewer. hook installs listeners
 * that show a gray placeholder and turn typed text into a regex. notifyTextChanged stores that
 * pattern in the registered Filter's filterText and schedules a UI job that refreshes the viewer.
 * Subclasses of Filter read filterText to decide which elements pass.
 */
package com.zenriza.ui.custom.out.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.layout.GridData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class TextFilter  {

	public static final String BASE_TEXT = "<filter>";
	
	private Text text;
	private StructuredViewer viewer;
	private Filter filter;
	private boolean expandAllOnfilter;
	
	public abstract class Filter extends ViewerFilter {
		protected String filterText;
	}
	
	/**
	 * Refreshes in the UI thread, then expands every node of a tree viewer only while a non-empty
	 * pattern is active and expandAllOnfilter is set.
	 */
	private Job refreshJob = new UIJob(Display.getDefault(), com.zenriza.ui.custom.out.Messages.TextFilter_1) {
		
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			viewer.refresh();
            if(isFiltering() && expandAllOnfilter && viewer instanceof TreeViewer)
                ((TreeViewer)viewer).expandAll();
            
			return Status.OK_STATUS;
		}
	};

	public TextFilter() {
		this(true);
	}

	public TextFilter(boolean expandAllOnfilter) {
		this.expandAllOnfilter = expandAllOnfilter; 
	}

	public Text create(TabbedPropertySheetWidgetFactory factory, Composite parent) {
		Text text = factory.createText(parent, BASE_TEXT);
		text.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		hook(text);
		return text;
	}

	public void hook(final Text text) {
		
		this.text = text;
		text.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// Empty text or the placeholder, in any case, clears the filter by passing null.
				if (TextFilter.this.text.getText().isEmpty() || BASE_TEXT.equalsIgnoreCase(TextFilter.this.text.getText())) {
					TextFilter.this.text.setForeground(TextFilter.this.text.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					notifyTextChanged(null);
				} else {
					TextFilter.this.text.setForeground(null);
					// A star becomes a regex wildcard, so "ab*c" is passed on as "ab.*c".
					notifyTextChanged(TextFilter.this.text.getText().replace("*", ".*")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});

		text.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// Setting the placeholder here fires the modify listener, which sees BASE_TEXT and
				// clears the filter.
				if (TextFilter.this.text.getText().isEmpty()) {
					TextFilter.this.text.setText(BASE_TEXT);
					TextFilter.this.text.setForeground(TextFilter.this.text.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Clearing the placeholder on focus fires the modify listener with empty text,
				// which also passes null.
				if (BASE_TEXT.equals(TextFilter.this.text.getText()))
					TextFilter.this.text.setText(""); //$NON-NLS-1$
			}
		});

	}

	/**
	 * Must run before the text is edited, because notifyTextChanged reads filter without a null
	 * check.
	 */
	public void registerFilter(StructuredViewer viewer, Filter filter) {
		this.filter = filter;
		viewer.addFilter(filter);
		this.viewer = viewer;
	}

	public void notifyTextChanged(String newText) {
		String text = newText;
		if (text != null) {
			// Text not starting with "/" matches anywhere: "ab.*c" becomes ".*ab.*c.*", while "/x"
			// becomes "/x.*".
			if (!text.startsWith("/")) { //$NON-NLS-1$
				text = ".*" + text; //$NON-NLS-1$
			}
			text = text + ".*"; //$NON-NLS-1$
		}
		// Skips the refresh when the pattern is unchanged; a change from a pattern to null still
		// refreshes.
		if (text == null && filter.filterText == null) {
			return;
		}
		if (text != null && text.equals(filter.filterText)) {
			return;
		}
		filter.filterText = text;
		// filterText is set before scheduling, so the job sees the newest pattern when it runs 300
		// ms later.
		refreshJob.schedule(300);
	}

	public boolean isFiltering() {
		if(filter == null || filter.filterText == null || filter.filterText.isEmpty())
			return false;
		return true;
	}

	
}
