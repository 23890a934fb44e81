/*
 * Provides the default RGB for each colour preference, used by PreferenceInitializer, and turns a
 * stored preference into an SWT Color through the JFace colour registry.
 */
package com.zenriza.ui.text.editor.views.parsing;

import com.zenriza.ui.text.editor.Activator;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorHelper {

	public static RGB XSL_DELIMITER = new RGB(255, 145, 71);

	public static RGB XML_TAG = new RGB(0, 128, 128);

	public static RGB XML_ATTRIBUTE = new RGB(128, 0, 128);

	public static RGB XML_VALUE = new RGB(130, 200, 128);

	public static RGB XPATH_DELIMITER = new RGB(255, 145, 71);

	public static RGB XPATH_VARIABLE = new RGB(0, 0, 255);

	public static RGB XPATH_STRING = new RGB(255, 0, 0);

	public static RGB SCRIPTING_DELIMITER = new RGB(255, 145, 71);

	public static RGB BINDING = new RGB(128, 0, 128);

	public static RGB MD_VARIABLE = new RGB(128, 0, 128);

	public static RGB PARAMETER = new RGB(128, 0, 128);

	public static RGB KEYWORD = new RGB(128, 0, 128);

	public static RGB ENSEMBLIST_SET = new RGB(0, 0, 255);

	public static Color getColor(String name) {
		RGB rgb = PreferenceConverter
				.getColor(Activator.getDefault().getPreferenceStore(), name);
		// Colours are keyed by rgb.toString(), so preferences with the same RGB, such as those set
		// to 128,0,128 by default, share one Color; the registry owns it, and callers should not
		// dispose it.
		Color c = JFaceResources.getColorRegistry().get(rgb.toString());
		if (c == null) {
			JFaceResources.getColorRegistry().put(rgb.toString(), rgb);
			c = JFaceResources.getColorRegistry().get(rgb.toString());

		}
		return c;
	}
}
