package com.ti.ccstudio.grace.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Grace bundle: it holds the Grace preferences.  Outside the
 * workbench no instance exists and {@link #getDefault()} returns null.
 */
public class GraceUIPlugin extends AbstractUIPlugin {

	/** The bundle's symbolic name. */
	public static final String PLUGIN_ID = "com.ti.ccstudio.grace.ui";

	private static GraceUIPlugin plugin;

	public GraceUIPlugin() {
		plugin = this;
	}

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

	/** @return the running plug-in, or null outside the workbench */
	public static GraceUIPlugin getDefault() {
		return plugin;
	}
}
