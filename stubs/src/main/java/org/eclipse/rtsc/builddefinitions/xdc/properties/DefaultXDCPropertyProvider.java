// Stand-in for the default XDC property provider of the RTSC build definitions
// (org.eclipse.rtsc.builddefinitions.xdc.properties): the project's settings (RTSCProjectProperties); the tools
// location is the setting xdcRoot, else the installed XDC tools. Its adapter factory (stubs/plugin.xml) gives one
// for every project.
package org.eclipse.rtsc.builddefinitions.xdc.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class DefaultXDCPropertyProvider extends SettingsXDCPropertyProvider {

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
