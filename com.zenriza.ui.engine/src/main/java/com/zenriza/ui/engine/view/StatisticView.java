/*
 * Fills the view with a single VariableComposite over the engine's shared statistics list, using
 * SOURCE popup content, and keeps the parent so setFocus can pass focus to it.
 */
package com.zenriza.ui.engine.view;

import com.zenriza.ui.custom.out.INoPropertySheetProvider;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.variable.VariableComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class StatisticView extends ViewPart implements INoPropertySheetProvider {
	Composite parent;
	
	public void createPartControl(Composite parent) {
		
		this.setTitleToolTip(this.getTitle());
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.zenriza.ui.help.redirects/designer/statistics-view" ); //$NON-NLS-1$
		
		this.parent = parent;
		// The composite is not stored, so the view reaches it only through the parent.
		new VariableComposite(parent, SWT.NONE, EngineGlobal.statistiqueList, 2,VariableComposite.PopupContent.SOURCE);
	}


	public void setFocus() {
		this.parent.setFocus();
	}

}
