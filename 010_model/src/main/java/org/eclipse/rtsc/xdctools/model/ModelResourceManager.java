package org.eclipse.rtsc.xdctools.model;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's strings and images. Strings come from the bundle
 * {@code org/eclipse/rtsc/xdctools/model/ModelResources.properties}; a key starting with "image."
 * names the path of an image in the plug-in (e.g. "icons/package.gif"), registered in the plug-in's
 * image registry under that key.
 */
public final class ModelResourceManager {

	/** Class name of the content provider of the product views. */
	public static final String PRODUCT_VCP = "org.eclipse.rtsc.xdctools.model.ui.views.CombinedViewContentProvider";

	private static final String BUNDLE = "org.eclipse.rtsc.xdctools.model.ModelResources";

	private static ModelResourceManager instance = null;

	private final AbstractUIPlugin plugin;
	private final ResourceBundle bundle;

	private ModelResourceManager(AbstractUIPlugin plugin) {
		this.plugin = plugin;
		this.bundle = ResourceBundle.getBundle(BUNDLE, java.util.Locale.getDefault(),
				ModelResourceManager.class.getClassLoader());
	}

	/** The manager of this plug-in; the first call sets the plug-in. */
	public static synchronized ModelResourceManager getInstance(AbstractUIPlugin plugin) {
		if (instance == null || (plugin != null && instance.plugin == null)) {
			instance = new ModelResourceManager(plugin);
		}
		return instance;
	}

	private static ModelResourceManager get() {
		return getInstance(null);
	}

	public static ResourceBundle getResourceBundle() {
		return get().bundle;
	}

	/** The string of the key, or the key itself when the bundle has none. */
	public static String getResourceString(String key) {
		try {
			return get().bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String formatMessage(String key, Object arg) {
		return formatMessage(key, new Object[] { arg });
	}

	public static String formatMessage(String key, Object[] args) {
		return MessageFormat.format(getResourceString(key), args);
	}

	/** The image of an image key ("image.package"), or null when the key names no image. */
	public static ImageDescriptor getImageDescriptor(String key) {
		String path = getResourceString(key);
		URL url = ModelResourceManager.class.getClassLoader().getResource(path);
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	/** Puts every image key of the bundle into the registry. */
	public static void registerImages(ImageRegistry registry, String pluginId) {
		Enumeration<String> keys = get().bundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key.startsWith("image.") && registry.getDescriptor(key) == null) {
				ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, getResourceString(key));
				if (d == null) {
					d = getImageDescriptor(key);
				}
				if (d != null) {
					registry.put(key, d);
				}
			}
		}
	}

	/** The image registry of the plug-in. */
	public static ImageRegistry getPluginImageRegistry() {
		AbstractUIPlugin p = get().plugin;
		return p == null ? null : p.getImageRegistry();
	}
}
