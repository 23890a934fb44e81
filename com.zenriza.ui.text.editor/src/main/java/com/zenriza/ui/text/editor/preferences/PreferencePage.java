package com.zenriza.ui.text.editor.preferences;

import com.zenriza.ui.text.editor.Activator;
import com.zenriza.ui.text.editor.Messages;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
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

public class PreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * GRID lays labels and color buttons out in aligned columns. The store must be the
	 * activator's, the one PreferenceInitializer fills, or fields open without defaults and
	 * ColorHelper never sees the edits.
	 */
	public PreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.PreferencePage_0);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		// Each editor saves and restores the key it is given. The order of the addField calls is
		// the row order on the page, and the label messages are numbered 1 to 11 in that order.
		addField(new ColorFieldEditor(PreferenceConstants.P_KEYWORD, Messages.PreferencePage_1,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_STRING, Messages.PreferencePage_2,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_VARIABLE, Messages.PreferencePage_3,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_PARAMETER, Messages.PreferencePage_4,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_SCRIPTING_DELIMITER, Messages.PreferencePage_5,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_BINDING, Messages.PreferencePage_6,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_ENSEMBLIST_SET, Messages.PreferencePage_7,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_XPATH_DELIMITER, Messages.PreferencePage_8,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_XSL_DELIMITER, Messages.PreferencePage_9,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_XML_ATTRIBUTE, Messages.PreferencePage_10,
				getFieldEditorParent()));
		addField(new ColorFieldEditor(PreferenceConstants.P_XML_TAG, Messages.PreferencePage_11,
				getFieldEditorParent()));
	}

	/**
	 * Nothing to set up here, because the store is assigned in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
}
