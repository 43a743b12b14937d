package com.ti.dvt.server4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in activator: holds the one Settings of the ROV views, restored from
 * and saved to the plug-in's state location.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ti.dvt.server4";

	private static Activator plugin;

	private Settings settings;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		loadSettings(getStateLocation().append("settings.ser").toFile());
	}

	public void stop(BundleContext context) throws Exception {
		saveSettings(getStateLocation().append("settings.ser").toFile());
		plugin = null;
		super.stop(context);
	}

	/**
	 * The shared instance; outside the platform, one made on first use.
	 */
	public static synchronized Activator getDefault() {
		if (plugin == null) {
			plugin = new Activator();
		}
		return plugin;
	}

	public synchronized Settings getSettings() {
		if (settings == null) {
			settings = new Settings();
		}
		return settings;
	}

	/**
	 * Saves the favourites and the node settings to file.
	 */
	public void saveSettings(File file) throws Exception {
		Settings s = getSettings();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			synchronized (s.getCacheOfFavorites()) {
				out.writeObject(s.getCacheOfFavorites());
			}
			synchronized (s.getCacheOfNodeData()) {
				out.writeObject(s.getCacheOfNodeData());
			}
		}
	}

	/**
	 * Restores the settings saved in file, if there is one.
	 */
	@SuppressWarnings("unchecked")
	public void loadSettings(File file) throws Exception {
		if (!file.isFile()) {
			return;
		}
		Settings s = getSettings();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			s.setCacheOfFavorites((Map<String, String[]>) in.readObject());
			s.setCacheOfNodeData((Map<String, ContentNodeSetting>) in.readObject());
		}
	}

	/**
	 * An image descriptor for the image file at the given plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
	}
}
