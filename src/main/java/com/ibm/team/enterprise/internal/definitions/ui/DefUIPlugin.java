package com.ibm.team.enterprise.internal.definitions.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the system definitions UI plug-in: its images and its log.
 */
public class DefUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.definitions.ui"; //$NON-NLS-1$

	private static DefUIPlugin plugin;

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
	 * Get an image of the plug-in, kept in its image registry.
	 * @param path the path of the image in the plug-in, such as "icons/obj16/dsdef_obj.gif"
	 * @return the image, or null when there is none at that path
	 */
	public static Image getImage(String path) {
		Image image = plugin.getImageRegistry().get(path);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			if (descriptor != null) {
				plugin.getImageRegistry().put(path, descriptor);
				image = plugin.getImageRegistry().get(path);
			}
		}
		return image;
	}

	public static void log(Throwable e) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, e.getLocalizedMessage(), e));
	}

	public static void log(String message) {
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
