/*
 * A lightweight popup window with its own title bar, a content area that subclasses fill, and an
 * OK/Cancel bar at the bottom. All widgets come from one tabbed-property widget factory, so they
 * share its look. A blocking popup waits in open until closed. A non-blocking one installs a
 * display-wide mouse filter in open that cancels and closes the popup on any click outside its
 * bounds. close removes that filter again. Dragging the title label moves the shell, and Escape on
 * it disposes the shell.
 */
package com.zenriza.ui.custom.out.dialog;

import com.zenriza.ui.custom.out.Messages;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class NicePopup extends Window {

	private String							title;

	private Image							icon;

	/**
	 * Set to the OK button by createOkButton, so it is null until the contents are built.
	 */
	protected Widget						applyToolItem;

	protected TabbedPropertySheetWidgetFactory	widgetFactory;

	private String							okLabel;

	private String							cancelLabel;

	/**
	 * Shared icons loaded once per class; each is null if its URL or image could not be loaded, so
	 * users must allow for null.
	 */
	public static Image						deleteImage;

	/**
	 * Besides blocking open, this flag decides whether open and close add and remove the
	 * outside-click filter.
	 */
	private boolean							blocking	= false;

	public static Image					okImage;

	static {
		// Any failure, such as a missing plugin, is swallowed so that class loading never fails
		// because of an icon.
		try {
			URL url = new URL ("platform:/plugin/org.eclipse.ui.workbench.texteditor/icons/full/elcl16/delete_template.png"); //$NON-NLS-1$
			deleteImage = ImageDescriptor.createFromURL (url)
					.createImage ();
		} catch (Exception e) {
			deleteImage = null;
		}

		try {

			URL url = new URL ("platform:/plugin/com.zenriza.gmf.map.edit/icons/full/obj16x16/MappingTableCheck16x16.png"); //$NON-NLS-1$
			okImage = ImageDescriptor.createFromURL (url)
					.createImage ();
		} catch (Exception e) {
			okImage = null;
		}

	}

	public NicePopup(Shell parentShell, String title, Image titleIcon, boolean isBlocking) {
		super (parentShell);
		this.title = title;
		this.icon = titleIcon;
		this.widgetFactory = new TabbedPropertySheetWidgetFactory ();
		// A resizable tool-style shell; the title bar is drawn by createTitleBar.
		setShellStyle (SWT.RESIZE | SWT.TOOL);
		blocking = isBlocking;
		setBlockOnOpen (isBlocking);
	}

	public NicePopup(Shell parentShell, String title, Image titleIcon, boolean isBlocking, String okLabel,
			String cancelLabel) {
		// Null labels are allowed and fall back to the default texts when the buttons are created.
		this (parentShell, title, titleIcon, isBlocking);
		this.okLabel = okLabel;
		this.cancelLabel = cancelLabel;
	}

	/**
	 * @return the widgetFactory
	 */
	final protected TabbedPropertySheetWidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	@Override
	protected void configureShell(Shell newShell) {
		// All margins are zeroed so the custom title bar runs flush to the shell edges.
		newShell.setLayout (new GridLayout ());
		// Forces children to paint the shell background instead of their own.
		newShell.setBackgroundMode (SWT.INHERIT_FORCE);
		newShell.setBackground (newShell.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));

		((GridLayout) newShell.getLayout()).marginBottom = 0;
		((GridLayout) newShell.getLayout()).marginHeight = 0;
		((GridLayout) newShell.getLayout()).marginLeft = 0;
		((GridLayout) newShell.getLayout()).marginRight = 0;
		((GridLayout) newShell.getLayout()).marginTop = 0;
		((GridLayout) newShell.getLayout()).marginWidth = 0;
	}

	protected final Control createContents(Composite parent) {
		// GridLayout stacks children in creation order, so the title bar comes first, then the
		// main area, with the button bar created inside main below the dialog area.
		createTitleBar (parent, title, icon);

		// Create main composite
		final Composite main = widgetFactory.createComposite (parent);
		main.setLayout (new GridLayout ());
		main.setLayoutData (new GridData (GridData.FILL_BOTH));
		((GridLayout) main.getLayout()).horizontalSpacing = 0;
		((GridLayout) main.getLayout()).verticalSpacing = 0;
		((GridLayout) main.getLayout()).marginHeight = 0;
		((GridLayout) main.getLayout()).marginWidth = 0;

		// Subclass hook that fills the content area before the buttons are added.
		createDialogArea (main);

		// Bottom bar with Ok- & Cancel Button
		final Composite bar = widgetFactory.createComposite (main, SWT.NONE);
		bar.setLayout (new GridLayout (2, false));
		((GridLayout) bar.getLayout()).horizontalSpacing = 0;
		((GridLayout) bar.getLayout()).verticalSpacing = 0;
		((GridLayout) bar.getLayout()).marginHeight = 0;
		((GridLayout) bar.getLayout()).marginWidth = 0;
		((GridLayout) bar.getLayout()).marginBottom = 5;
		// The two-column bar is pushed to the trailing edge, so OK and Cancel sit bottom right.
		bar.setLayoutData (new GridData (GridData.END, GridData.CENTER, false, false));
		createOkButton (bar);
		createCancelButton (bar);
		// Returns main, not parent, as the contents control.
		return main;
	}

	private void createOkButton(Composite parent) {
		// Uses the given OK label if one was set, else the default message.
		final Button b = widgetFactory.createButton (parent, okLabel == null ? Messages.NicePopup_2
				: okLabel, SWT.PUSH);
		b.setLayoutData (new GridData (GridData.END, GridData.CENTER, false, false));
		b.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Return code is set before close so that open returns OK for a blocking popup.
				setReturnCode (Window.OK);
				close();
			}
		});
		// Kept so subclasses can reach the OK button through getApplyButton.
		applyToolItem = b;
	}

	protected void createCancelButton(Composite parent) {
		// Same pattern as the OK button, ending with return code CANCEL.
		final Button b = widgetFactory.createButton (parent, cancelLabel == null ? Messages.NicePopup_3
				: cancelLabel, SWT.PUSH);
		b.setLayoutData (new GridData (GridData.END, GridData.CENTER, false, false));
		b.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setReturnCode (Window.CANCEL);
				close();
			}
		});

	}

	/**
	 * Default content is an empty composite; subclasses override this to add their controls.
	 */
	protected Composite createDialogArea(Composite parent) {
		return widgetFactory.createComposite (parent, SWT.NONE);
	}

	/**
	 * @return the apply button of this popup
	 */
	protected Widget getApplyButton() {
		return applyToolItem;
	}

	protected void createTitleBar(Composite parent, final String title, Image titleIcon) {
		final Composite c = widgetFactory.createComposite (parent, SWT.NONE);
		GridData gd = new GridData (SWT.FILL, SWT.FILL, true, false);

		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		c.setLayoutData (gd);
		c.setLayout (new GridLayout (3, false));

		((GridLayout) c.getLayout()).marginBottom = 0;
		((GridLayout) c.getLayout()).marginHeight = 0;
		((GridLayout) c.getLayout()).marginLeft = 0;
		((GridLayout) c.getLayout()).marginRight = 0;
		((GridLayout) c.getLayout()).marginTop = 0;
		((GridLayout) c.getLayout()).marginWidth = 0;
		c.setBackground(getShell().getDisplay().getSystemColor (SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		
		
		// An empty label whose only job is to hold the title icon in the first column.
		Label l= widgetFactory.createLabel(c, ""); //$NON-NLS-1$
		l.setBackground(getShell().getDisplay().getSystemColor (SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		l.setImage(titleIcon);
		l.setLayoutData (new GridData (SWT.BEGINNING, SWT.FILL, false, false));

		// The title label takes the free width, and only it gets the key and mouse listeners, so
		// dragging works only on the title text.
		l = widgetFactory.createLabel(c, title);
		l.setBackground(getShell().getDisplay().getSystemColor (SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		l.setLayoutData (new GridData (SWT.FILL, SWT.FILL, true, false));

		// Escape closes the popup, dragging the title moves it
		Listener shellListener = new Listener() {
			// Offset of the mouse press inside the label, kept between events.
			int	startX, startY;

			public void handleEvent(Event e) {
				if (e.type == SWT.KeyDown && e.character == SWT.ESC) {
					getShell().dispose();
				}
				if (e.type == SWT.MouseDown && e.button == 1) {
					startX = e.x;
					startY = e.y;
				}
				// While button 1 is held, the shell's top left is placed at the mouse's display
				// point minus the press offset: with a press at (10, 5) and the mouse at display
				// (300, 200), the shell moves to (290, 195).
				if (e.type == SWT.MouseMove) {
					if ((e.stateMask & SWT.BUTTON1) != 0) {
						Point p = getShell().toDisplay(e.x, e.y);
						p.x -= startX;
						p.y -= startY;
						getShell().setLocation (p);
					}
				}
			}
		};
		l.addListener (SWT.KeyDown, shellListener);
		l.addListener (SWT.MouseDown, shellListener);
		l.addListener (SWT.MouseMove, shellListener);
	}

	@Override
	public int open() {
		// Display.getCurrent is non-null only on the UI thread, so a non-blocking popup must be
		// opened there.
		if (!blocking) {
			Display.getCurrent().addFilter (SWT.MouseDown, clickListener);
		}
		return super.open();
	}

	@Override
	public boolean close() {
		if (!blocking) {
			// Removes the filter added in open; without this, clicks would keep reaching a closed
			// popup.
			getShell().getDisplay().removeFilter (SWT.MouseDown, clickListener);
		}
		return super.close();
	}

	/**
	 * This listener will handle the clicks on the display, in case
	 * the popup shell is made 'non-blocking'.
	 * The listener closes the popup if the click falls
	 * outside the bounds of the popup.
	 */
	private Listener	clickListener	= new Listener() {

											// Converts the click from the clicked control's
											// coordinates to display coordinates and compares it
											// with the shell bounds. A click inside the popup,
											// including on its children, leaves it open, while a
											// click anywhere else cancels and closes it.
											public void handleEvent(Event event) {
												Rectangle r = getShell().getBounds();
												if (!r.contains (((Control) event.widget).toDisplay (event.x,
														event.y))) {
													setReturnCode (Window.CANCEL);
													close();
												}
											}
										};

}
