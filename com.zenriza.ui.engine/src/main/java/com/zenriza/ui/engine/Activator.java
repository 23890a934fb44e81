package com.zenriza.ui.engine;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the runtime monitoring plug-in: shared instance, preference store, log, the
 * runtime event dispatcher and the plug-in images.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.zenriza.ui.engine"; //$NON-NLS-1$

	private static Activator plugin;

	private final EventDispatcher dispatcher = new EventDispatcher();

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

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public EventDispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * Loads the image at this bundle-relative path once and keeps it in the image registry, which
	 * disposes it with the display. A path that names no file gives the missing-image image.
	 */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			registry.put(path, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
			image = registry.get(path);
		}
		return image;
	}
}
