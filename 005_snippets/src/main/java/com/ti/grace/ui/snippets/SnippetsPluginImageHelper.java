package com.ti.grace.ui.snippets;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Hands out the image descriptors of the plug-in's icons, one per plug-in relative path.
 */
public class SnippetsPluginImageHelper {

	private static SnippetsPluginImageHelper instance;

	private HashMap<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

	public static synchronized SnippetsPluginImageHelper getInstance() {
		if (instance == null)
			instance = new SnippetsPluginImageHelper();
		return instance;
	}

	/**
	 * @param pluginRelativePath path of the icon in the plug-in, e.g. "icons/obj16/snippets.gif"
	 */
	public synchronized ImageDescriptor getImageDescriptor(String pluginRelativePath) {
		ImageDescriptor descriptor = descriptors.get(pluginRelativePath);
		if (descriptor == null) {
			descriptor = ImageDescriptor.createFromFile(SnippetsPluginImageHelper.class, "/" + pluginRelativePath);
			descriptors.put(pluginRelativePath, descriptor);
		}
		return descriptor;
	}
}
