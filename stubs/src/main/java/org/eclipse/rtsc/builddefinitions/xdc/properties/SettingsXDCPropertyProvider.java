// Part of the stand-in for the XDC property providers of the RTSC build definitions
// (org.eclipse.rtsc.builddefinitions.xdc.properties): a provider over the project's settings (RTSCProjectProperties);
// the tools location is the setting xdcRoot, else the installed XDC tools. The default, CDT and RTSC build providers
// are made of it.
package org.eclipse.rtsc.builddefinitions.xdc.properties;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.adapter.wrapper.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

public class SettingsXDCPropertyProvider implements IXDCPropertyProvider {

    protected RTSCProjectProperties settings = new RTSCProjectProperties(null);

    public void init(IProject project) {
        settings = new RTSCProjectProperties(project == null || project.getLocation() == null ? null
                : project.getLocation().toFile());
    }

    public RTSCProjectProperties getSettings() {
        return settings;
    }

    public Collection<IPath> getXDCPath() {
        ArrayList<IPath> path = new ArrayList<IPath>();
        for (String e : settings.getXdcPath().split(";")) {
            if (e.length() > 0 && !e.endsWith(".config")) {
                path.add(new Path(e));
            }
        }
        return path;
    }

    public IPath getXDCToolLocation() {
        if (settings.getXdcRoot() != null) {
            return new Path(settings.getXdcRoot());
        }
        return XDCToolDiscoveryManager.INSTANCE.getXdcPropertyProviderDelegate().getXDCToolLocation();
    }
}
