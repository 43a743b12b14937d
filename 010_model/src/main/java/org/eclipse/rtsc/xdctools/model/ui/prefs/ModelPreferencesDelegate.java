package org.eclipse.rtsc.xdctools.model.ui.prefs;

import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

/**
 * The model preferences of one configuration editor: the project's XDC properties, the temporary
 * configuration folder (where the executable package is built) and whether it is hidden from the
 * package view, and the package view's switches.
 */
public class ModelPreferencesDelegate {

    private RTSCProjectProperties projectProperties;
    private String tempConfigDirLocation = null;
    private boolean hideTempConfigDirLocation = true;
    private boolean packageView = true;
    private boolean showAllRepos = false;

    public ModelPreferencesDelegate(RTSCProjectProperties projectProperties) {
        this.projectProperties = projectProperties;
    }

    public RTSCProjectProperties getRTSCProjectProperties() {
        return projectProperties;
    }

    public String getTempConfigDirLocation() {
        return tempConfigDirLocation;
    }

    public void setTempConfigDirLocation(String location) {
        tempConfigDirLocation = location;
    }

    public boolean getHideTempConfigDirLocation() {
        return hideTempConfigDirLocation;
    }

    public void setHideTempConfigDirLocation(boolean hide) {
        hideTempConfigDirLocation = hide;
    }

    public boolean isPackageViewEnabled() {
        return packageView;
    }

    public void setPackageView(boolean enabled) {
        packageView = enabled;
    }

    public boolean getShowAllReposPreference() {
        return showAllRepos;
    }

    public void setShowAllReposPreference(boolean showAll) {
        showAllRepos = showAll;
    }
}
