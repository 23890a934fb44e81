package com.torrimex.ui.tools;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form helpers shared by the editors.
 */
public class Utils {

	/**
	 * @return an expanded section with a title bar, made by the toolkit in the parent
	 */
	public static Section createSection(FormToolkit toolkit, Composite parent, String title) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
		section.setText(title);
		return section;
	}
}
