package org.eclipse.rtsc.xdctools.model.ui.prefs;

/**
 * Gives the model preferences of an editor or view.
 */
public interface IModelPreferencesProvider {

    public ModelPreferencesDelegate getModelPreferences();
}
