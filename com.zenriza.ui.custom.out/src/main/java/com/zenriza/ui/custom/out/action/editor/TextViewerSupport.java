/*
 * Puts Copy and Select All into the given menu manager and installs that menu as the context menu
 * of the viewer's text widget. Each action forwards its text-operation code to the viewer, and
 * both are re-enabled from the viewer's state whenever the menu is about to show.
 */
package com.zenriza.ui.custom.out.action.editor;

import com.zenriza.ui.custom.out.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextViewer;

/**
 * Gives a text viewer a context menu with Copy and Select All.
 */
public class TextViewerSupport {

	private final TextViewer viewer;

	/**
	 * All wiring happens here; the instance only keeps the viewer that the actions act on.
	 */
	public TextViewerSupport(TextViewer viewer, MenuManager menuManager) {
		this.viewer = viewer;
		final Action copy = new OperationAction(Messages.TextViewerSupport_0, ITextOperationTarget.COPY);
		final Action selectAll = new OperationAction(Messages.TextViewerSupport_1, ITextOperationTarget.SELECT_ALL);
		menuManager.add(copy);
		menuManager.add(selectAll);
		// Enablement follows the viewer each time the menu opens.
		menuManager.addMenuListener(manager -> {
			copy.setEnabled(viewer.canDoOperation(ITextOperationTarget.COPY));
			selectAll.setEnabled(viewer.canDoOperation(ITextOperationTarget.SELECT_ALL));
		});
		// The viewer's text widget must already exist, as the menu is created on it.
		viewer.getTextWidget().setMenu(menuManager.createContextMenu(viewer.getTextWidget()));
	}

	/**
	 * Not static, so run can reach the enclosing support's viewer.
	 */
	private class OperationAction extends Action {

		private final int operation;

		OperationAction(String text, int operation) {
			super(text);
			this.operation = operation;
		}

		@Override
		public void run() {
			// The operation is the ITextOperationTarget code given at construction, COPY or
			// SELECT_ALL here.
			viewer.doOperation(operation);
		}
	}
}
