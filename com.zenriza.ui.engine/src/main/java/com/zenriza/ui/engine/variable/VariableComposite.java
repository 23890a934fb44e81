/*
 * Builds a composite with a two-column grid containing a table of variables backed by a
 * VariableList. The table viewer gets a VariableContentProvider, which registers itself on the
 * list when the input is set. From then on it mirrors list additions, removals and updates into
 * the table. Columns and the label provider depend on the mode constant, and rows are sorted by
 * name. Double-clicking a row tries to open the variable's action through the session navigator,
 * then shows the variable's source or value in a text dialog.
 */
package com.zenriza.ui.engine.variable;

import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.TextDialogEditor;
import com.zenriza.ui.engine.ClientVariable;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.EngineServerWrapper;
import com.zenriza.ui.engine.Messages;
import com.zenriza.ui.engine.session.SessionToProcessNavigatorHelper;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class VariableComposite extends Composite {
	/**
	 * Mode values for the constructor; each one selects a column layout and whether the label
	 * provider shows full or shortened names.
	 */
	public final static int VAR_ACTION = 0;
	public final static int VAR_GLOBAL = 1;
	public final static int VAR_NUMERIC = 2;

	public enum PopupContent {
		SOURCE,
		VALUE
	}

    public VariableComposite(final Composite parent, int style,VariableList list, int mode,final PopupContent contentType)
    {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        GridData gridData = new GridData();
		this.setLayoutData(gridData);

		Table tbl = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		tbl.addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Point pt = new Point(event.x, event.y);
				// getItem returns null when the double-click lands outside any row, so nothing
				// opens.
				final TableItem item = tbl.getItem(pt);
				if (item == null)
				return;
				String tmp = null;
				// SOURCE prefers the source text and falls back to the value; VALUE does the
				// reverse, so the dialog shows whichever of the two is non-null first.
				if(contentType == PopupContent.SOURCE) {
					tmp = (((IVariable) item.getData()).getSource() != null ? ((IVariable) item.getData()).getSource() : ((IVariable) item.getData()).getValue());
				}
				else if(contentType == PopupContent.VALUE) {
					tmp = (((IVariable) item.getData()).getValue() != null ? ((IVariable) item.getData()).getValue() : ((IVariable) item.getData()).getSource());
				}

				// The row data is cast to ClientVariable here, so the list must hold
				// ClientVariable instances for the double-click to reach the dialog.
				openActionInEditor((ClientVariable) item.getData());

				TextDialogEditor tde = new TextDialogEditor(parent.getShell(),Messages.VariableComposite_0, ((IVariable) item.getData()).getName(), tmp, false);
				tde.open();
			}

			 // Resolves the variable's action name to an action id for the current session and
			 // opens that action. A missing engine, action name or id skips silently, and any
			 // exception is only printed, so the dialog still opens afterwards.
			 private void openActionInEditor(final ClientVariable variable) {
					EngineServerWrapper engine = EngineGlobal.getEngine();
					if (engine != null) {
						try {
							String sessionId = EngineVariable.INSTANCE.getSessionId();
							String currentActionPath = variable.getActionName();
							if (currentActionPath != null) {
								String actionId = engine.getActionId(sessionId, currentActionPath);
								if (actionId != null) {
									SessionToProcessNavigatorHelper helper = new SessionToProcessNavigatorHelper();
									helper.openAction(sessionId, actionId);
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
			 }
		});


        tbl.setHeaderVisible(true);
        //Gridding
		gridData = new GridData();
		gridData.heightHint = 100;
		// Spanning both grid columns and grabbing spare space lets the table fill the composite;
		// heightHint 100 sets its preferred height.
		gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
		tbl.setLayoutData(gridData);
        tbl.setLinesVisible(true);

        TableViewer viewer = new TableViewer(tbl);
        viewer.setContentProvider(new VariableContentProvider(list,viewer));
        // Column setup and label provider indices must agree: column 0 shows the name, 1 the value
        // and 2 the type; an unknown mode adds no columns and no label provider.
        switch(mode) {
        case VariableComposite.VAR_ACTION:
        	configureVariableTableMode1(tbl);
        	viewer.setLabelProvider(new VariableLabelProviderMode1(false));
    		break;
        case VariableComposite.VAR_GLOBAL:
        	configureVariableTableMode2(tbl);
        	viewer.setLabelProvider(new VariableLabelProviderMode1(true));
    		break;
        case VariableComposite.VAR_NUMERIC:
        	configureVariableTableMode3(tbl);
        	viewer.setLabelProvider(new VariableLabelProviderMode1(false));
    		break;
        default:
    		break;
        }

        viewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object o1, Object o2) {
		         IVariable var1 = (IVariable)o1;
		         IVariable var2 = (IVariable)o2;
		         // Names are compared lexicographically; if either variable or either name is
		         // null, the pair counts as equal.
		         if (var1 != null && var1.getName() != null && var2 != null && var2.getName() != null)
		        	 return var1.getName().compareTo(var2.getName());
		         return 0;
		     }
        });

        // Setting the input calls the content provider's inputChanged, which subscribes it to the
        // list; getElements then supplies the current variables.
        viewer.setInput(list);
    }

    /**
     * Global mode uses two 250-pixel columns, filled with full names and values, so the type text
     * from the label provider has no column.
     */
    private void configureVariableTableMode2(Table tbl)
    {
        TableColumn statColumn3 = new TableColumn(tbl, SWT.NONE);
        statColumn3.setText(Messages.VariableComposite_1);
        statColumn3.setWidth(250);

        TableColumn statColumn2 = new TableColumn(tbl, SWT.NONE);
        statColumn2.setText(Messages.VariableComposite_2);
        statColumn2.setWidth(250);
    }

    /**
     * Numeric mode uses a 175-pixel name column and a narrow right-aligned value column so grouped
     * numbers line up.
     */
    private void configureVariableTableMode3(Table tbl)
    {
        TableColumn statColumn3 = new TableColumn(tbl, SWT.NONE);
        statColumn3.setText(Messages.VariableComposite_3);
        statColumn3.setWidth(175);

        TableColumn statColumn2 = new TableColumn(tbl, SWT.NONE);
        statColumn2.setText(Messages.VariableComposite_4);
        statColumn2.setWidth(75);
        statColumn2.setAlignment(SWT.RIGHT);
    }

    public static void configureVariableTableMode1(Table tbl)
    {
        TableColumn statColumn = new TableColumn(tbl, SWT.NONE);
        statColumn.setText(Messages.VariableComposite_5);
        statColumn.setWidth(250);

        TableColumn statColumn2 = new TableColumn(tbl, SWT.NONE);
        statColumn2.setText(Messages.VariableComposite_6);
        statColumn2.setWidth(250);

        TableColumn statColumn1 = new TableColumn(tbl, SWT.NONE);
        statColumn1.setText(Messages.VariableComposite_7);
        statColumn1.setWidth(75);
    }
}
