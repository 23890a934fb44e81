package com.torrimex.ui.navigator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class NavigatorActivator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.torrimex.ui.navigator"; //$NON-NLS-1$

	private static NavigatorActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static NavigatorActivator getDefault() {
		return plugin;
	}

	/**
	 * @param path
	 *            path of the image under the plug-in's icons folder
	 * @return the image, made once and kept in the plug-in's image registry
	 */
	public Image getImage(String path) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
			registry.put(path, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
			image = registry.get(path);
		}
		return image;
	}
}
