/*
 * Preference page pairing a field editor that switches statistics monitoring on with a two-column
 * table of statistic names and whether each is enabled. init builds the row list from the
 * IStatisticsProvider statistics, stored user-defined names and the stored sum list, and
 * setVisible gives that list to the table once. Toolbar buttons add or remove user-defined rows, a
 * click in the second column toggles a row, and only user rows have editable names.
 * writeStatisticsPreferences turns the rows back into two comma-separated preference values on
 * Apply and OK.
 */
package com.zenriza.ui.engine.preference;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.custom.out.common.properties.AbstractUnboundedControl;
import com.zenriza.ui.custom.out.services.IStatisticsProvider;
import com.zenriza.ui.engine.Messages;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StatisticsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Texts shown in the enabled column, filled in init from UTF-8 byte sequences.
	 */
	private String CHECK;
	private String UNCHECK;

	/**
	 * One table row: name is the statistic code, enabled means it is written to the sum list, and
	 * user marks a user-defined row, which alone can be renamed or deleted.
	 */
	class ModelItem {
		String name;
		boolean enabled;
		boolean user;

		public ModelItem(IStatisticsProvider.StatisticDefinition def, boolean enabled) {
			this.name = def.getCode();
			this.enabled = enabled;
			this.user = false;
		}

		public ModelItem(String name, boolean enabled, boolean isUserDefined) {
			this.name = name;
			this.enabled = enabled;
			this.user = isUserDefined;
		}
	}

	/**
	 * Mutable row list shared by the table, the add and delete buttons and
	 * writeStatisticsPreferences; doComputeContent replaces it with a new list.
	 */
	private List<ModelItem> content;
	private TableViewer viewer;

	public StatisticsPreferencePage() {
		super();
		// init later replaces this store with the engine plug-in's store, which then serves both
		// the field editor and the statistic lists.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.MonitorPreferencePage_0);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(com.zenriza.ui.engine.Activator.getDefault().getPreferenceStore());
		try {
			// UTF-8 is a charset every Java platform must support, so neither catch branch is
			// expected to run.
			UNCHECK = new String(new byte[] { (byte) 0xe2, (byte) 0x98, (byte) 0x90 }, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			CHECK = new String(new byte[] { (byte) 0xe2, (byte) 0x98, (byte) 0x91 }, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Rows are built here, before createContents creates the viewer; setVisible supplies them
		// as input.
		doComputeContent(false);
	}

	/**
	 * Rows are keyed by name, so a user name equal to a provider code replaces that built-in row
	 * with a user row. Example: provider codes A and B, user list "X, Y", sum list "A,X,Z" give A
	 * enabled, B off, X enabled, Y off, and Z is ignored. With restoreDefault every provider
	 * statistic is enabled and stored user names are dropped.
	 */
	private void doComputeContent(boolean restoreDefault) {
		IStatisticsProvider statProvider = E4InjectorHelper.getService(IStatisticsProvider.class);
		Map<String, ModelItem> items = new HashMap<>();
		statProvider.getStatistics()
				.forEach((d) -> items.put(d.getCode(), new ModelItem(d, restoreDefault)));
		if (!restoreDefault) {
			String user = getPreferenceStore().getString(MonitorPreferenceConstants.P_USER_STATISTICS);
			if (user != null && !user.isEmpty()) {
				Arrays.stream(user.split(",")) //$NON-NLS-1$
						.map((s) -> s.trim())
						.forEach((s) -> items.put(s, new ModelItem(s, false, true)));
			}

			String sums = getPreferenceStore().getString(MonitorPreferenceConstants.P_SUM_STATISTICS);
			Arrays.stream(sums.split(",")) //$NON-NLS-1$
					.map((s) -> s.trim())
					.forEach((s) -> {
						ModelItem it = items.get(s);
						// skip empty or unknown statistic names
						if (it != null) {
							it.enabled = true;
						}
					});
		}
		
		// HashMap order is unspecified; the viewer's comparator orders the rows by name.
		content = new ArrayList<>(items.values());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Setting input only once keeps unsaved edits when the page is hidden and shown again;
			// performDefaults sets the input itself.
			if (viewer.getInput() == null) {
				viewer.setInput(content);
			}
		}
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(MonitorPreferenceConstants.P_MONITOR_STATISTIC, Messages.MonitorPreferencePage_1, getFieldEditorParent())); 
	}

	@Override
	protected Control createContents(Composite parent) {
		// The toolbar and table are added to the composite that already holds the field editor.
		Composite main = (Composite) super.createContents(parent);

		ToolBar tb = new ToolBar(main, SWT.HORIZONTAL);
		tb.setLayoutData(new GridData());

		ToolItem add = new ToolItem(tb, SWT.PUSH);
		add.setToolTipText(Messages.StatisticsPreferencePage_tooltip_add);
		add.setImage(AbstractUnboundedControl.addIcon);

		ToolItem del = new ToolItem(tb, SWT.PUSH);
		del.setToolTipText(Messages.StatisticsPreferencePage_tooltip_remove);
		del.setImage(AbstractUnboundedControl.delIcon);
		// Delete stays disabled until the selection listener sees a user-defined row selected.
		del.setEnabled(false);

		TableViewer v = new TableViewer(main, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		v.setContentProvider(new ArrayContentProvider());
		v.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		v.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				String s1 = ((ModelItem) e1).name;
				String s2 = ((ModelItem) e2).name;
				// Rows are ordered by comparing their names, not the row objects.
				return super.compare(viewer, s1, s2);
			}
		});
		v.getTable().setHeaderVisible(true);
		v.getTable().setLinesVisible(true);

		TableViewerColumn col = new TableViewerColumn(v, SWT.LEFT);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ModelItem) element).name;
			}

			@Override
			public Color getForeground(Object element) {
				// Built-in rows use the qualifier color, which marks them as not editable.
				if (!((ModelItem) element).user) {
					return JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
				}
				return super.getForeground(element);
			}
		});
		col.getColumn().setText(Messages.StatisticsPreferencePage_stat_column_name);

		col.setEditingSupport(new EditingSupport(v) {

			// Created lazily on the first edit and then reused for every row.
			TextCellEditor editor = null;

			private void createCellEditor() {
				editor = new TextCellEditor(v.getTable());
				// Blank names are rejected, as is any character that cannot be part of a Java
				// identifier, so "cpu_1" passes and "cpu 1" or "a-b" fails.
				editor.setValidator((value) -> {
					String s = (String) value;
					if (s.trim().isEmpty()) {
						return Messages.StatisticsPreferencePage_stat_column_name_no_value;
					}
					for (char c : s.toCharArray()) {
						if (!Character.isJavaIdentifierPart(c)) {
							return Messages.StatisticsPreferencePage_stat_column_name_invalid_value;
						}
					}
					return null;
				});
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				if(editor==null){
					createCellEditor();
				}
				return editor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return ((ModelItem) element).user;
			}

			@Override
			protected Object getValue(Object element) {
				return ((ModelItem) element).name;
			}

			@Override
			protected void setValue(Object element, Object value) {
				((ModelItem) element).name = (String) value;
				// Refreshes the row so the new name is drawn and the sort order is applied again.
				getViewer().update(element, null);
			}
		});

		// This column has no editing support; tableMouseDown toggles it instead.
		col = new TableViewerColumn(v, SWT.CENTER);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (((ModelItem) element).enabled) {
					return CHECK;
				}
				return UNCHECK;
			}
		});
		col.getColumn().setText(Messages.StatisticsPreferencePage_stat_column_enabled);
		col.getColumn().setWidth(100);

		TableLayout l = new TableLayout(true);
		v.getTable().setLayout(l);
		// Equal weights split the table width evenly between the two columns.
		l.addColumnData(new ColumnWeightData(50, true));
		l.addColumnData(new ColumnWeightData(50, true));

		v.getTable().addListener(SWT.MouseDown, (event) -> tableMouseDown(event, v));

		v.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getStructuredSelection().isEmpty()) {
					del.setEnabled(false);
				} else {
					// Only the first selected row decides whether Delete is enabled.
					del.setEnabled(((ModelItem) event.getStructuredSelection().getFirstElement()).user);
				}
			}
		});

		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New rows start enabled and user-defined, then are selected and scrolled into
				// view so they can be renamed.
				ModelItem it = new ModelItem(Messages.StatisticsPreferencePage_new_statistic_default_name, true, true);
				content.add(it);
				viewer.refresh();
				viewer.setSelection(new StructuredSelection(it), true);

			}
		});

		del.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object o=viewer.getStructuredSelection().getFirstElement();
				// Only user rows can be removed here, because the button is enabled only when one
				// is selected.
				content.remove(o);
				viewer.refresh();
			}
		});

		// The listeners above read this field, which is set before any button or click event can
		// arrive.
		viewer = v;
		return main;
	}

	/**
	 * Finds the row under the click and flips its enabled flag when the click lies inside that
	 * row's second cell. The table is created with FULL_SELECTION, so getItem at the point
	 * normally finds the row; the other branch scans rows from the hit row or the top index by
	 * vertical position.
	 */
	private void tableMouseDown(Event event, TableViewer viewer) {
		Table table = viewer.getTable();

		Point pt = new Point(event.x, event.y);
		// Adding the grid line width makes clicks on the line below a row or beside a cell count
		// for that row or cell.
		int lineWidth = table.getLinesVisible() ? table.getGridLineWidth() : 0;

		TableItem item = table.getItem(pt);
		if ((table.getStyle() & SWT.FULL_SELECTION) == 0) {
			int start = item != null ? table.indexOf(item) : table.getTopIndex();
			int end = table.getItemCount();
			Rectangle clientRect = table.getClientArea();
			// Iterate over visible items to find the one that was
			// clicked
			for (int i = start; i < end; i++) {
				TableItem nextItem = table.getItem(i);
				Rectangle rect = nextItem.getBounds(0);
				if (pt.y >= rect.y && pt.y < rect.y + rect.height + lineWidth) {
					item = nextItem;
					break;
				}
				// Rows lower than the visible client area cannot have been clicked, so the scan
				// stops.
				if (rect.y > clientRect.y + clientRect.height) {
					// No visible item matches the click location
					return;
				}
			}
			if (item == null) {
				// No item matches the click location
				return;
			}
		} else {
			if (item == null) {
				// No item matches the click location
				return;
			}
		}

		TableColumn newColumn = null;
		// Column 1 is the enabled column; clicks on the name column fall through and leave the row
		// unchanged.
		Rectangle rect = item.getBounds(1);
		rect.width += lineWidth;
		rect.height += lineWidth;

		if (rect.contains(pt)) {
			newColumn = table.getColumn(1);
		}

		if (newColumn != null) {
			ModelItem it = (ModelItem) item.getData();
			it.enabled=!it.enabled;
			viewer.refresh(it, true);
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Rebuilds the rows with every provider statistic enabled and no user rows; nothing is
		// stored until Apply or OK.
		doComputeContent(true);
		viewer.setInput(content);
	}

	@Override
	protected void performApply() {
		super.performApply();
		writeStatisticsPreferences();
	}

	/**
	 * Rows are written in list order, not table order. Example: A enabled built-in, X enabled user
	 * and Y disabled user give the sum list "A,X" and the user list "X,Y". The sum list is always
	 * written, even when empty, while an empty user list resets that key to its default.
	 */
	private void writeStatisticsPreferences() {
		StringBuffer sumStats = new StringBuffer();
		StringBuffer userStats = new StringBuffer();
		content.forEach(
				(i) -> {
					if (i.enabled) {
						if (sumStats.length() > 0) {
							sumStats.append(","); //$NON-NLS-1$
						}
						sumStats.append(i.name);
					}
					if (i.user) {
						if (userStats.length() > 0) {
							userStats.append(","); //$NON-NLS-1$
						}
						userStats.append(i.name);
					}
				});

		getPreferenceStore().setValue(MonitorPreferenceConstants.P_SUM_STATISTICS, sumStats.toString());
		if (userStats.length() > 0) {
			getPreferenceStore().setValue(MonitorPreferenceConstants.P_USER_STATISTICS, userStats.toString());
		} else {
			getPreferenceStore().setToDefault(MonitorPreferenceConstants.P_USER_STATISTICS);
		}

	}

	@Override
	public boolean performOk() {
		// The row lists are written first, and then the superclass stores the field editor value.
		writeStatisticsPreferences();
		return super.performOk();
	}

}
