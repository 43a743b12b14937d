package org.eclipse.rtsc.xdctools.model.ui.prefs;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Defaults of the configuration editor's preferences: validation on, at most two open
 * configuration editors.
 */
public class ModelPreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IEclipsePreferences node = DefaultScope.INSTANCE.getNode("org.eclipse.rtsc.xdctools.model");
        node.putBoolean("EnableValidate", true);
        node.putInt("MaxOpenConfigEditors", 2);
    }
}
