package com.zenriza.ui.custom.out.incubation;

import com.zenriza.ui.custom.out.Activator;

/**
 * Reads incubation switches from bundle context properties of this plug-in.
 */
public final class IncubationOption {


	/**
	 * Bundle context property read by {@link #useNoModelName()}.
	 */
	public static final String NO_DEFAULT_MODEL_NAME = "com.zenriza.incubation.noModelName";
	/** Property key for hiding the "not built" decorator. */
	public static final String UI_HIDE_NOT_BUILT_DECORATOR = "com.zenriza.incubation.ui.hideBuildDecorator";
	
	/**
	 * Team property key.
	 */
	public static final String TORRIMEX_TEAM = "com.torrimex.team";


	/**
	 * @return true when the property is unset, otherwise its boolean value
	 */
	public static boolean useNoModelName() {
		final String val = Activator.getDefault().getBundle().getBundleContext().getProperty(NO_DEFAULT_MODEL_NAME);
		// An unset property means the option is on. A set value counts only when it reads "true",
		// ignoring case.
		if (val == null) {
			return true;
		}
		try {
			return Boolean.valueOf(val);
		} catch (Exception ex) {
			return false;
		}
	}
}
