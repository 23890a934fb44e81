package com.zenriza.ui.custom.out.widgets;

import org.eclipse.emf.common.ui.ViewerPane;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A viewer pane without a title bar; all title related functions do nothing.
 */
public abstract class NoTitleViewerPane extends ViewerPane {

	
	/**
	 * Only passes page and part to ViewerPane; the class stays abstract, so subclasses still
	 * create the viewer while title calls are ignored.
	 */
	public NoTitleViewerPane (IWorkbenchPage page, IWorkbenchPart part) {
		
		super (page, part);
	}
	
	/**
	 * Get rid of the title bar.
	 */
	@Override
	protected void createTitleBar () {
		
	}
	
	/**
	 * Do nothing, as there is no title bar anyway.
	 */
	public void setTitle (Object object) {
		
	}
	
	/**
	 * Do nothing, as there is no title bar anyway.
	 */
	@Override
	public void setTitle (String title, Image image) {
		
	}
	
	/**
	 * Do nothing, as there is no title bar anyway.
	 */
	@Override
	public void updateTitles () {
		
	}
}
