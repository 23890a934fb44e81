/*
 * Stand-in for the TCF widget of the same name, which no package registry serves: a small read-only
 * combo whose items carry an image, with only the members this program calls.
 */
package org.eclipse.tcf.te.ui.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Shows the chosen item's text and image; the arrow opens the item list below it. Choosing an item
 * selects it and notifies the selection listeners.
 */
public class ImageCombo extends Composite {

	private final CLabel label;

	private final Button arrow;

	private final Shell popup;

	private final Table table;

	public ImageCombo(Composite parent, int style) {
		super(parent, (style & ~SWT.READ_ONLY) | SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		label = new CLabel(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new org.eclipse.swt.layout.FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION);
		arrow.addListener(SWT.Selection, e -> dropDown(!popup.isVisible()));
		label.addListener(SWT.MouseDown, e -> dropDown(!popup.isVisible()));
		table.addListener(SWT.MouseUp, e -> choose());
		table.addListener(SWT.DefaultSelection, e -> choose());
		popup.addListener(SWT.Deactivate, e -> popup.setVisible(false));
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	private void dropDown(boolean show) {
		if (show && table.getItemCount() > 0) {
			Point size = getSize();
			Point location = toDisplay(0, size.y);
			int height = table.getItemHeight() * Math.min(table.getItemCount(), 10) + 4;
			popup.setBounds(location.x, location.y, Math.max(size.x, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), height);
			popup.setVisible(true);
			table.setFocus();
		} else {
			popup.setVisible(false);
		}
	}

	private void choose() {
		int index = table.getSelectionIndex();
		popup.setVisible(false);
		if (index >= 0) {
			select(index);
			Event event = new Event();
			event.index = index;
			event.item = table.getItem(index);
			notifyListeners(SWT.Selection, event);
		}
	}

	public void add(String text, Image image) {
		checkWidget();
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(text);
		item.setImage(image);
	}

	public TableItem[] getItems() {
		checkWidget();
		return table.getItems();
	}

	public TableItem getItem(int index) {
		checkWidget();
		return table.getItem(index);
	}

	public int getSelectionIndex() {
		checkWidget();
		return table.getSelectionIndex();
	}

	public void select(int index) {
		checkWidget();
		if (index >= 0 && index < table.getItemCount()) {
			table.setSelection(index);
			TableItem item = table.getItem(index);
			setText(item.getText(), item.getImage());
		}
	}

	/**
	 * Shows the text and image in the combo's field without changing the chosen item.
	 */
	public void setText(String text, Image image) {
		checkWidget();
		label.setText(text);
		label.setImage(image);
		layout();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}
}
