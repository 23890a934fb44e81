package com.zenriza.ui.sql.editors.configuration;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colours of the SQL editor: one shared colour an RGB, so tokens can be told apart by their
 * colour. The colours hold no system resource and are never disposed.
 */
public class ColorHelper {

	public static final RGB KEYWORD = new RGB(128, 0, 128);

	public static final RGB STRING = new RGB(255, 0, 0);

	public static final RGB COMMENT = new RGB(63, 127, 95);

	private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();

	public static synchronized Color getColor(RGB rgb) {
		Color color = COLORS.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			COLORS.put(rgb, color);
		}
		return color;
	}
}
