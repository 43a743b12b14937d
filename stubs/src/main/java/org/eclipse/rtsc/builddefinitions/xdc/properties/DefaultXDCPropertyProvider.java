// Stand-in for the default XDC property provider of the RTSC build definitions
// (org.eclipse.rtsc.builddefinitions.xdc.properties): the project's settings (RTSCProjectProperties); the tools
// location is the setting xdcRoot, else the installed XDC tools. Its adapter factory (stubs/plugin.xml) gives one
// for every project.
package org.eclipse.rtsc.builddefinitions.xdc.properties;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.adapter.wrapper.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

public class DefaultXDCPropertyProvider implements IXDCPropertyProvider {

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

    /** Adapts a project to its default provider. */
    public static class AdapterFactory implements IAdapterFactory {

        public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
            if (adaptable instanceof IProject && adapterType == IXDCPropertyProvider.class) {
                DefaultXDCPropertyProvider p = new DefaultXDCPropertyProvider();
                p.init((IProject) adaptable);
                return adapterType.cast(p);
            }
            return null;
        }

        public Class<?>[] getAdapterList() {
            return new Class<?>[] { IXDCPropertyProvider.class };
        }
    }
}
