package com.ti.grace.ui.snippets;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the snippets plug-in: its preference store holds the user's snippets and the view settings, its
 * state location the snippet repository cache.
 */
public class SnippetsPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ti.grace.ui.snippets";

	private static SnippetsPlugin plugin;

	public SnippetsPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static SnippetsPlugin getDefault() {
		return plugin;
	}
}
