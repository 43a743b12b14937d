/*
 * Registers default values in the snippets plug-in preference store, so the Snippets palette
 * starts with drawers collapsing automatically and entries laid out in columns until other values
 * are stored.
 */
package com.ti.grace.ui.snippets.prefs;

import com.ti.grace.ui.snippets.SnippetsPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class GraceSnippetsPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Initialize default preference values.
	 */
	public void initializeDefaultPreferences() {
		// setDefault only supplies the value returned when nothing is stored under the key, so
		// settings saved through SnippetsViewerPreferences take precedence.
		IPreferenceStore store = SnippetsPlugin.getDefault().getPreferenceStore();
		store.setDefault(GraceSnippetsPreferenceConstants.P_AUTO_COLLAPSE_SETTING, PaletteViewerPreferences.COLLAPSE_ALWAYS);
		store.setDefault(GraceSnippetsPreferenceConstants.P_LAYOUT_SETTING, PaletteViewerPreferences.LAYOUT_COLUMNS);
	}
	
}
