package com.ti.grace.ui.snippets;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable strings of the snippets plug-in (SnippetsMessages.properties).
 */
public class SnippetsMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ti.grace.ui.snippets.SnippetsMessages"; //$NON-NLS-1$

	public static String Insert___;

	static {
		NLS.initializeMessages(BUNDLE_NAME, SnippetsMessages.class);
	}
}
