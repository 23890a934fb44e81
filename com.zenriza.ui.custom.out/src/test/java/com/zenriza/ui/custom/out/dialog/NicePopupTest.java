/*
 * Opens a non-blocking NicePopup over a real SWT shell and checks that a mouse press on the
 * parent, outside the popup, closes it with CANCEL.
 */
package com.zenriza.ui.custom.out.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The non-blocking popup (needs a display, e.g. Xvfb).
 */
class NicePopupTest {

	@Test
	void aNonBlockingPopupOpensAndAClickOutsideItClosesIt() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		parent.setBounds(0, 0, 600, 400);
		parent.open();
		try {
			NicePopup popup = new NicePopup(parent, "title", null, false);
			popup.open();
			// The popup then covers (300,200) to (500,350), so the click at (20,20) of the parent
			// falls outside it.
			popup.getShell().setBounds(300, 200, 200, 150);
			// This drains pending events so the popup is fully shown before the click is sent.
			while (display.readAndDispatch()) {
			}
			// (20, 20) of the parent lies outside the popup, (20, 20) of the popup inside it
			Event click = new Event();
			click.x = 20;
			click.y = 20;
			click.button = 1;
			parent.notifyListeners(SWT.MouseDown, click);
			// No dispatch loop runs between the click and these checks, so closing happens
			// synchronously in the MouseDown listener.
			assertNull(popup.getShell());
			assertEquals(Window.CANCEL, popup.getReturnCode());
		} finally {
			parent.dispose();
		}
	}
}
