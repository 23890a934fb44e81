/*
 * Contributes a workbench window toolbar control: a composite holding a single read-only combo box
 * with no items, which is returned to the workbench as the contributed control.
 */
package com.zenriza.ui.engine.toolBar;

import org.eclipse.draw2d.GridData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ToolBar extends WorkbenchWindowControlContribution {

	private Composite comp;

	protected Control createControl(Composite parent) {
		comp = new Composite(parent, SWT.NULL) {
			@Override
			public void dispose() {
				super.dispose();
			}
		};
		// Sets a one-column grid on the parent the workbench supplies; FillLayout then stretches
		// the combo over the whole composite.
		parent.setLayout(new GridLayout(1,false));
		comp.setLayout(new FillLayout());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		Combo cb = new Combo(comp, SWT.READ_ONLY);
		cb.computeSize(300,20 );
		
		return comp;
	}
}
