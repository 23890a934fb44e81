package com.zenriza.ui.engine.preference;

import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.Messages;

import java.net.URL;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class EnginePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Values are kept in the plug-in's preference store from Activator, laid out in GRID style.
	 */
	public EnginePreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.EnginePreferencePage_0);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		// These keys are the names the values are stored under. Renaming a key loses values saved
		// under the old one.
		addField(new BooleanFieldEditor("runtimeRefreshDiagram",
				Messages.EnginePreferencePage_1, getFieldEditorParent()));
		
		addField(new IntegerFieldEditor("quickRefresh", Messages.EnginePreferencePage_2, getFieldEditorParent()));
		addField(new IntegerFieldEditor("normalRefresh", Messages.EnginePreferencePage_3, getFieldEditorParent()));
		addField(new IntegerFieldEditor("textSizeLimit", Messages.EnginePreferencePage_4, getFieldEditorParent()));
		addField(new IntegerFieldEditor("runtimeSOTimeout", Messages.EnginePreferencePage_5, getFieldEditorParent()));
		
		// Directory editor with an extra check box in front. Unchecking it clears the path, so an
		// empty string is what gets stored.
		addField(new DirectoryFieldEditor("com.zenriza.ui.engine.preference.generation.tmpFolder", Messages.EnginePreferencePage_6, getFieldEditorParent()) {
			Button                      changeBt;
			private Button              enableBt;

            @Override
            protected boolean doCheckState() {
                String fileName = getTextControl().getText();
                // Empty is valid because it is the value the unchecked state stores.
                if (fileName.isEmpty())
                    return true;

                try {
                    // This replaces the directory check. The folder need not exist; the text only
                    // has to form a file: URL.
                    new URL("file:"+fileName);
                } catch (Exception ex) {
                    return false;
                }
                return true;
            }
			@Override
			public int getNumberOfControls() {
				// Counts the check box as one more column besides label, text and browse button.
				return super.getNumberOfControls() + 1;
			}
			
			@Override
			protected void createControl(Composite parent) {
				// Two-column wrapper: the check box on the left, the standard controls on the
				// right. The wrapper spans two columns of the page grid.
				Composite main = new Composite(parent, SWT.NONE);
				main.setLayout(new GridLayout(2, false));
				((GridLayout)main.getLayout()).marginWidth = 0;
				((GridLayout)main.getLayout()).marginHeight = 0;
				((GridLayout)main.getLayout()).horizontalSpacing = 1;
				main.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
				
				enableBt = new Button(main, SWT.CHECK);
				enableBt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
				enableBt.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean enabled = ((Button)e.widget).getSelection();
						// Unchecking disables the field and empties it, so applying stores an
						// empty path.
						changeBt.setEnabled(enabled);
						getTextControl().setEnabled(enabled);
						if (!enabled) {
							getTextControl().setText("");
						} 
					}
				});
				
				Composite buttons = new Composite(main, SWT.NONE);
				buttons.setLayout(new GridLayout(getNumberOfControls(), false));
				((GridLayout)buttons.getLayout()).marginWidth = 0;
				((GridLayout)buttons.getLayout()).marginHeight = 0;
				buttons.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
				doFillIntoGrid(buttons, getNumberOfControls());
			}
			
			@Override
			protected boolean checkState() {
				return super.checkState();
			}
			
			@Override
			protected Button getChangeControl(Composite parent) {
				// Keeps the browse button as doFillIntoGrid creates it. doLoad and the check box
				// listener need changeBt already set.
				return changeBt = super.getChangeControl(parent); 
			}
			
			@Override
			protected void doLoad() {
				super.doLoad();
				// State is derived from the stored value: a non-empty path enables the controls
				// and ticks the box, while an empty one does the opposite.
				changeBt.setEnabled(!getTextControl().getText().isEmpty());
				getTextControl().setEnabled(!getTextControl().getText().isEmpty());
				enableBt.setSelection(getTextControl().isEnabled());
			}
			
			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				// Defaults always start unchecked and disabled, whatever text super loaded.
				changeBt.setEnabled(false);
				getTextControl().setEnabled(false);
				enableBt.setSelection(false);
			}
		});
	}

	@Override
	public void init(IWorkbench workbench) {
		
	}
}
