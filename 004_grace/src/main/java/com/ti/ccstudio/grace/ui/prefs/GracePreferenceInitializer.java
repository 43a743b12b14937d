/*
 * Supplies default values for the plugin preference store: developer tools start off and the
 * snippets view starts on. The workbench calls initializeDefaultPreferences before these keys are
 * read.
 */
package com.ti.ccstudio.grace.ui.prefs;

import com.ti.ccstudio.grace.ui.GraceUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class GracePreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Constructor for GracePreferenceInitializer
	 */
	public GracePreferenceInitializer() {
		super();
	}

	/*
	 * @see org.eclipse.core.runtime.preferences.
	 * AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = GraceUIPlugin.getDefault()
				.getPreferenceStore();
		// A default applies only while the user has stored no value of their own.
		store.setDefault(GracePreferenceConstants.P_ENABLEDEVTOOLS, false);
		store.setDefault(GracePreferenceConstants.P_SHOWSNIPPETSVIEW, true);
	}

}
