/*
 * Builds a grid-layout preference page whose field editors read and write the plug-in's shared
 * preference store, the same store DeliveryPreferenceInitializer fills with defaults. Each editor
 * key must match the initializer's key for its default to show. When the workbench sets up the
 * page, init also fills in the two log file names if they are blank.
 */
package com.zenriza.ui.build.preference;

import com.zenriza.ui.build.Activator;
import com.zenriza.ui.build.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * class in charge to create the preference page for the build managment
 * 
 */

public class DeliveryPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public DeliveryPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.DeliveryPreferencePage_0);
	}

	@Override
	public void createFieldEditors() {

		// The one-column radio group saves the chosen value as a string, with the fifth choice
		// stored as 0; the initializer's default of 2 selects the second choice.
		addField(new RadioGroupFieldEditor(
				"outputLevel", //$NON-NLS-1$
				Messages.DeliveryPreferencePage_2, 1,
				new String[][] {
						{ Messages.DeliveryPreferencePage_3,
								Integer.toString(1) },
						{ Messages.DeliveryPreferencePage_4,
								Integer.toString(2) },
						{ Messages.DeliveryPreferencePage_5,
								Integer.toString(3) },
						{ Messages.DeliveryPreferencePage_6,
								Integer.toString(4) },
						{
								Messages.DeliveryPreferencePage_7,
								Integer.toString(0) } },
				getFieldEditorParent()));

		addField(new BooleanFieldEditor("scriptError", //$NON-NLS-1$
				Messages.DeliveryPreferencePage_8, getFieldEditorParent()));

		addField(new BooleanFieldEditor("variableError", //$NON-NLS-1$
				Messages.DeliveryPreferencePage_9, getFieldEditorParent()));

		addField(new StringFieldEditor("defaultScriptin", //$NON-NLS-1$
				Messages.DeliveryPreferencePage_10, getFieldEditorParent()));
		
		addField(new BooleanFieldEditor("package.generation.includeSources", //$NON-NLS-1$
						Messages.DeliveryPreferencePage_11, getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
		// getString returns an empty string when neither a value nor a default exists, so a file
		// name is written only then; setValue stores it as an actual value, not a default.
		if (getPreferenceStore().getString("logFileName").length() == 0) { //$NON-NLS-1$
			getPreferenceStore().setValue("logFileName", //$NON-NLS-1$
					"genLog.txt"); //$NON-NLS-1$
		}
		if (getPreferenceStore().getString("errorFileName").length() == 0) { //$NON-NLS-1$
			getPreferenceStore().setValue("errorFileName", //$NON-NLS-1$
					"genError.txt"); //$NON-NLS-1$
		}
	}

}
