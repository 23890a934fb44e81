/*
 * Plug-in activator that, once started, serves as the shared instance and supplies default values
 * for the process diagram's Appearance preference keys. start records the instance and registers
 * the defaults, and stop clears it, so getInstance returns null before start and after stop. The
 * defaults are registered through setDefault, so any value the user has stored still takes
 * precedence over them.
 */
package com.zenriza.gmf.proc.diagram.non_rcp.part;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the process plug-in: holds the process diagram preferences (Appearance.*).
 */
public class ProcDiagramEditorPlugin extends AbstractUIPlugin {

	public static final String ID = "com.zenriza.gmf.process.diagram.non_rcp";

	public static final String APPEARANCE_BACKGROUND_COLOR = "Appearance.backGroundColor";

	public static final String APPEARANCE_ACTION_COLOR = "Appearance.actionColor";

	public static final String APPEARANCE_ACTION_SELECTED_COLOR = "Appearance.actionSelectedColor";

	public static final String APPEARANCE_ACTION_TOOLS_COLOR = "Appearance.actionToolsColor";

	public static final String APPEARANCE_ACTION_TOOLS_ALPHA = "Appearance.actionToolsAlpha";

	private static ProcDiagramEditorPlugin instance;

	public ProcDiagramEditorPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published before the defaults are set, so code reached during start can
		// already find the plug-in.
		instance = this;
		IPreferenceStore store = getPreferenceStore();
		PreferenceConverter.setDefault(store, APPEARANCE_BACKGROUND_COLOR, new RGB(255, 255, 255));
		PreferenceConverter.setDefault(store, APPEARANCE_ACTION_COLOR, new RGB(220, 232, 246));
		PreferenceConverter.setDefault(store, APPEARANCE_ACTION_SELECTED_COLOR, new RGB(255, 214, 130));
		PreferenceConverter.setDefault(store, APPEARANCE_ACTION_TOOLS_COLOR, new RGB(180, 180, 180));
		// The alpha is stored as a plain integer, while the colour keys hold RGB values converted
		// to strings by PreferenceConverter.
		store.setDefault(APPEARANCE_ACTION_TOOLS_ALPHA, 128);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The instance is cleared before super.stop, so callers asking during shutdown get null
		// rather than a stopping plug-in.
		instance = null;
		super.stop(context);
	}

	public static ProcDiagramEditorPlugin getInstance() {
		return instance;
	}
}
