/*
 * Tree viewer for the session list, built on a given SWT tree.
 */
package com.zenriza.ui.engine.session;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

public class SessionTableViewer extends TreeViewer
{
	public SessionTableViewer(Tree table)
	{
		super(table);
	}

}
