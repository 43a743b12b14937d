package com.ti.grace.ui.snippets;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

import com.ti.grace.ui.snippets.prefs.GraceSnippetsPreferenceInitializer;

/** The plug-in outside OSGi: its preference store is a file in a test folder. */
public class TestPlugin extends SnippetsPlugin {
    private final PreferenceStore store;

    public TestPlugin(File dir) {
        store = new PreferenceStore(new File(dir, "snippets.prefs").getPath());
        new GraceSnippetsPreferenceInitializer().initializeDefaultPreferences();
    }

    public IPreferenceStore getPreferenceStore() {
        return store;
    }
}
