/*
 * Outline page that switches a PageBook between a wrapped content outline page and the control of
 * an AbstractSearchBar. Two toolbar actions flip the view and keep their check states opposite.
 * showingContentPage records the mode, so setCurrentOutline can show a newly set page or
 * re-initialise the search bar. init must run before createControl, which unchecks the search
 * action created in init. The page itself offers no selection: the listener methods do nothing and
 * getSelection returns an empty selection.
 */
package com.zenriza.ui.custom.out.search;

import com.zenriza.ui.custom.out.Messages;

import org.eclipse.gmf.runtime.diagram.ui.internal.l10n.DiagramUIPluginImages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class OutlineWithSearchBar extends Page implements IContentOutlinePage {

	/**
	 * PageBook control that shows either the content outline page or the search bar.
	 */
	protected PageBook pageBook;

	/**
	 * The content outline page.
	 */
	protected IContentOutlinePage currentContentOutlinePage;

	private AbstractSearchBar searchBar;
	
	private Control searchBarControl;

	private Action search;

	private Action miniature;

	/**
	 * Starts true, matching the checked overview action, so the outline page is the first mode.
	 */
	private boolean showingContentPage = true;

	public OutlineWithSearchBar(AbstractSearchBar searchBar) {
		this.searchBar = searchBar;
	}
	
	protected AbstractSearchBar getSearchBar() {
	    return this.searchBar;
	}
	
	public Control getSearchBarControl() {
	    return this.searchBarControl;
	}

	@Override
	public Control getControl() {
		return pageBook;
	}
	
	protected boolean isShowingContentPage() {
	    return this.showingContentPage;
	}

	/**
	 * Unlike dispose, leaves the search bar alive so another outline page can be set later.
	 */
	public void disposeCurrentOutlinePage() {
		if (currentContentOutlinePage != null) {
			currentContentOutlinePage.dispose();
			currentContentOutlinePage = null;
		}
	}

	@Override
	public void dispose() {

	    // The search bar goes first, deactivating its navigator extensions and nulling its viewer,
	    // before the wrapped page and the base page are disposed.
	    if (searchBar != null) {
	        searchBar.dispose();
	        searchBar = null;
	    }

		// Dispose the current content outline page
		if (currentContentOutlinePage != null) {
			currentContentOutlinePage.dispose();
			currentContentOutlinePage = null;
		}
	
		super.dispose();
	}

	@Override
	public void init(IPageSite pageSite) {
	    super.init(pageSite);
	    IActionBars bars = pageSite.getActionBars();
	
	    this.miniature = new Action(Messages.OutlineWithSearchBar_0) {
	        @Override
	        public void run() {
	            // Returning to the outline drops the search viewer's input; choosing search again
	            // re-sets it through searchBar.init.
	            pageBook.showPage(currentContentOutlinePage.getControl());
	            showingContentPage = true;
	            miniature.setChecked(true);
	            search.setChecked(false);
	            searchBar.clear();
	        }
	    };
	    miniature.setChecked(true);
	    miniature.setImageDescriptor(DiagramUIPluginImages.DESC_OVERVIEW);
	    bars.getToolBarManager().add(miniature) ;
	
	    search = new Action(Messages.OutlineWithSearchBar_1) {
	        @Override
	        public void run() {
	            pageBook.showPage(searchBarControl);
	            // AbstractSearchBar.init ignores this argument and takes the URI from its own
	            // editor input.
	            searchBar.init(getViewerInput());
	            showingContentPage = false;
	            miniature.setChecked(false);
	            search.setChecked(true);
	        }
	    };
	    search.setChecked(true);
	    search.setImageDescriptor(AbstractSearchBar.DESC_SEARCH);
	    bars.getToolBarManager().add(search) ;
	}

	public abstract Object getViewerInput();

	@Override
	public void createControl(Composite parent) {
		pageBook = new PageBook(parent, SWT.NONE);
		searchBarControl = searchBar.createControl(pageBook);
		// Leaves only the overview action checked after init marked both, matching
		// showingContentPage starting true.
		search.setChecked(false);
	}
	
	/**
	 * Sets the current active page.
	 */
	protected void setCurrentOutline(IContentOutlinePage page) {
		// A null page is ignored; before createControl the page is only stored, without building
		// its control.
		if (page == null)
			return;
	
		currentContentOutlinePage = page;
		if (pageBook == null)
			return;
	
		// Show the page
		Control control = page.getControl();
		// The page's control is built lazily inside the page book when it is absent or disposed.
		if (control == null || control.isDisposed()) {
			page.createControl(pageBook);
			control = page.getControl();
		}
	
		if (showingContentPage) {
		    pageBook.showPage(control);
		    searchBar.clear();
		}
		else {
			pageBook.showPage(searchBarControl);
			searchBar.init(getViewerInput());
		}
	}

	/**
	 * Empty, so the toolbar actions come only from init, through the page site's action bars.
	 */
	@Override
	public void setActionBars(org.eclipse.ui.IActionBars actionBars) {
	}
	
	@Override
	public void setFocus() {
		// In outline mode a current page must have been set, since its control is focused
		// directly.
		if (showingContentPage) {
			currentContentOutlinePage.getControl().setFocus();
		}
		else {
			searchBar.setFocus();
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public ISelection getSelection() {
		return StructuredSelection.EMPTY;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public void setSelection(ISelection selection) {
	}
}
