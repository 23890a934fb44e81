/*
 * Builds a sortable, multi-column SWT tree of engine sessions inside a parent composite and wraps
 * it in a SessionTableViewer. The viewer is fed by a SessionList that a subclass supplies. Each of
 * the fourteen column headers installs a new SessionSorter keyed by its fixed number, 1 to 14 in
 * creation order. The shared fields sessionSorter and sens remember the last key and direction, so
 * a repeat click flips the order. Selecting a row publishes that session's id through
 * EngineVariable.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.engine.Messages;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Session tabular representation
 */
public abstract class SessionTree {
	/**
	 * Each header click replaces this viewer's sorter with a fresh SessionSorter; getViewer hands
	 * the same instance to callers.
	 */
	private SessionTableViewer tableViewer;

	/**
	 * Holds the sort key of the header clicked last, from 1 to 14 in the order the columns are
	 * created. It starts at 1 to match the initial sorter.
	 */
	private int sessionSorter;
	/**
	 * Holds the direction multiplier, which is only ever 1 or -1. It resets to 1 when a different
	 * header is clicked and is negated when the same header is clicked again.
	 */
	private int sens;

	/**
	 * Called twice during construction, once for the content provider and once for setInput. It
	 * runs before any subclass constructor body, so an implementation must not depend on state
	 * that body sets.
	 */
	abstract SessionList getSessionList();

	/**
	 * Constructor initializes a session table
	 */
	public SessionTree(Composite parent, int style) {
		Tree tblSession = new Tree(parent, style);
		// session table
		tblSession.setHeaderVisible(true);
		// GridData takes effect only when the parent uses a GridLayout, where it makes the tree
		// fill and grab space in both directions.
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		tblSession.setLayoutData(gridData);
		tblSession.setLinesVisible(true);

		tblSession.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selection events without an item are ignored. Any row whose data is not an
				// ISessionDataExchange would throw ClassCastException at the cast below.
				if (e.item == null) {
					return;
				}
				ISessionDataExchange session = (ISessionDataExchange) e.item
						.getData();
				EngineVariable.INSTANCE.setSessionId(session.getId());
			}
		});

		tableViewer = new SessionTableViewer(tblSession);
		// The content provider is given the viewer itself as well as the session list, so the
		// viewer must exist before this call.
		tableViewer.setContentProvider(new SessionContentProvider(
				getSessionList(), tableViewer));
		tableViewer.setLabelProvider(new SessionLabelProvider());

		sessionSorter = 1;
		sens = 1;
		// The initial state matches a click on column 1 with direction 1, so a first click on that
		// header flips it to -1.
		tableViewer.setSorter(new SessionSorter(1, sens));

		// table columns; clicking the sorted column again reverses the order
		TreeColumn column1 = new TreeColumn(tblSession, SWT.NONE);
		column1.setWidth(150);
		column1.setText(Messages.SessionTree_0);
		column1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Trace: starting at key 1 with sens 1, clicking column 1 gives -1, clicking it
				// again gives 1, and clicking column 2 then gives key 2 with sens 1.
				if (sessionSorter == 1) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						1, sens));
				sessionSorter = 1;
			}
		});

		TreeColumn column2 = new TreeColumn(tblSession, SWT.NONE);
		column2.setWidth(150);
		column2.setText(Messages.SessionTree_1);
		column2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 2, toggled the same way as column 1.
				if (sessionSorter == 2) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						2, sens));
				sessionSorter = 2;
			}
		});

		TreeColumn column3 = new TreeColumn(tblSession, SWT.NONE);
		column3.setWidth(110);
		column3.setText(Messages.SessionTree_2);
		column3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 3.
				if (sessionSorter == 3) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						3, sens));
				sessionSorter = 3;
			}
		});

		TreeColumn column4 = new TreeColumn(tblSession, SWT.NONE);
		column4.setWidth(85);
		column4.setText(Messages.SessionTree_3);
		column4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 4.
				if (sessionSorter == 4) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						4, sens));
				sessionSorter = 4;
			}
		});

		TreeColumn column5 = new TreeColumn(tblSession, SWT.NONE);
		column5.setWidth(100);
		column5.setText(Messages.SessionTree_4);
		column5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 5.
				if (sessionSorter == 5) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						5, sens));
				sessionSorter = 5;
			}
		});

		TreeColumn column6 = new TreeColumn(tblSession, SWT.NONE);
		column6.setWidth(250);
		column6.setText(Messages.SessionTree_5);
		column6.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 6.
				if (sessionSorter == 6) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						6, sens));
				sessionSorter = 6;
			}
		});

		TreeColumn column7 = new TreeColumn(tblSession, SWT.NONE);
		column7.setWidth(100);
		column7.setText(Messages.SessionTree_6);
		column7.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 7.
				if (sessionSorter == 7) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						7, sens));
				sessionSorter = 7;
			}
		});

		// The column7 variable is reassigned for the eighth column; the seventh column keeps the
		// listener already attached to it.
		column7 = new TreeColumn(tblSession, SWT.NONE);
		column7.setWidth(100);
		column7.setText(Messages.SessionTree_7);
		column7.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 8.
				if (sessionSorter == 8) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						8, sens));
				sessionSorter = 8;
			}
		});

		TreeColumn column9 = new TreeColumn(tblSession, SWT.NONE);
		column9.setWidth(80);
		column9.setText(Messages.SessionTree_8);
		column9.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 9.
				if (sessionSorter == 9) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						9, sens));
				sessionSorter = 9;
			}
		});

		TreeColumn column10 = new TreeColumn(tblSession, SWT.NONE);
		column10.setWidth(80);
		column10.setText(Messages.SessionTree_9);
		column10.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 10.
				if (sessionSorter == 10) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						10, sens));
				sessionSorter = 10;
			}
		});
		
		TreeColumn columnRuntime = new TreeColumn(tblSession, SWT.NONE);
		columnRuntime.setWidth(100);
		columnRuntime.setText(Messages.SessionTree_10);
		columnRuntime.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 11.
				if (sessionSorter == 11) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						11, sens));
				sessionSorter = 11;
			}
		});

		TreeColumn columnGuestHost = new TreeColumn(tblSession, SWT.NONE);
		columnGuestHost.setWidth(100);
		columnGuestHost.setText(Messages.SessionTree_11);
		columnGuestHost.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 12.
				if (sessionSorter == 12) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						12, sens));
				sessionSorter = 12;
			}
		});

		TreeColumn columnExecutionMode = new TreeColumn(tblSession, SWT.NONE);
		columnExecutionMode.setWidth(100);
		columnExecutionMode.setText(Messages.SessionTree_12);
		columnExecutionMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 13.
				if (sessionSorter == 13) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						13, sens));
				sessionSorter = 13;
			}
		});

		TreeColumn columnLaunchUser = new TreeColumn(tblSession, SWT.NONE);
		columnLaunchUser.setWidth(100);
		columnLaunchUser.setText(Messages.SessionTree_13);
		columnLaunchUser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sort key 14, the last key.
				if (sessionSorter == 14) {
					sens = sens * -1;
				} else {
					sens = 1;
				}
				tableViewer.setSorter(new SessionSorter(
						14, sens));
				sessionSorter = 14;
			}
		});

		// Dragging a column changes only its display position; its listener keeps its fixed key,
		// so sorting follows the column and not where it sits.
		for (TreeColumn tc : tblSession.getColumns()) {
			tc.setMoveable(true);
		}

		// The input is set after the sorter and every column exist, so the first fill is already
		// sorted by key 1.
		tableViewer.setInput(getSessionList());
	}

	/**
	 * The SessionTableViewer is returned under its TreeViewer type.
	 */
	public TreeViewer getViewer() {
		return this.tableViewer;
	}
}
