/*
 * Builds a tab folder with three tabs, in this order: errors, warnings and variables. Each tab is
 * a VariableComposite over one engine-global list. The first two use VALUE popup content and the
 * variables tab uses SOURCE. The parent is kept only so setFocus can hand focus to it.
 */
package com.zenriza.ui.engine.view;

import com.zenriza.ui.custom.out.INoPropertySheetProvider;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.Messages;
import com.zenriza.ui.engine.variable.VariableComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SessionDetail extends ViewPart implements INoPropertySheetProvider {
	Composite parent;
	
	public void createPartControl(Composite parent) {
		
		this.setTitleToolTip(this.getTitle());
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.zenriza.ui.help.redirects/designer/session-details-view" ); //$NON-NLS-1$
		
		this.parent = parent;

		TabFolder tabFolder = new TabFolder(parent, 2116);
		// A span of 2 and fill-and-grab in both directions only take effect if parent uses a
		// GridLayout, since other layouts ignore GridData.
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		tabFolder.setLayoutData(gridData);
		
		Composite vi;
		// Each composite is created with tabFolder as parent because TabItem.setControl accepts
		// only a control whose parent is the tab's own folder.
		vi = new VariableComposite(tabFolder, SWT.NONE, EngineGlobal.getGlobalErrorList(), 1,VariableComposite.PopupContent.VALUE);
		TabItem tab = new TabItem(tabFolder, SWT.NONE);
		tab.setImage(Activator.getImage("icons/Error_16x16.png"));
		tab.setText(Messages.SessionDetail_2);
		tab.setControl(vi);
		
 		vi = new VariableComposite(tabFolder, SWT.NONE, EngineGlobal.getGlobalWarningList(), 1,VariableComposite.PopupContent.VALUE);
		tab = new TabItem(tabFolder, SWT.NONE);
		tab.setImage(Activator.getImage("icons/Warning_16x16.png"));
		tab.setText(Messages.SessionDetail_4);
		tab.setControl(vi);
		
		vi = new VariableComposite(tabFolder, SWT.NONE, EngineGlobal.getGlobalVarList(), 1,VariableComposite.PopupContent.SOURCE);
		tab = new TabItem(tabFolder, SWT.NONE);
		tab.setImage(Activator.getImage("icons/Variables16x16.png"));
		tab.setText(Messages.SessionDetail_6);
		tab.setControl(vi);



	}


	public void setFocus() {
		// Focus goes to the parent composite, not to the contents of the selected tab.
		parent.setFocus();
	}
}
