// Stand-in for the XDC tools discovery of the RTSC adapter plug-in (org.eclipse.rtsc.xdctools.adapter.wrapper):
// the workspace-wide XDC tools location is the folder of the highest installed product of type "xdctools" (the
// products folder of the managed-build stand-in, system property rtsc.products.dir).
package org.eclipse.rtsc.xdctools.adapter.wrapper;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;

public class XDCToolDiscoveryManager {
    public static final XDCToolDiscoveryManager INSTANCE = new XDCToolDiscoveryManager();

    /** The workspace's XDC tools settings. */
    public static class XdcPropertyProviderDelegate {
        /** The folder of the highest installed XDC tools, or null when none is installed. */
        public IPath getXDCToolLocation() {
            RTSCProductDescriptor tool = org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager
                    .getTool(org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager
                            .getHighestAvailableToolVersion());
            return tool == null ? null : new Path(tool.getLocation());
        }
    }

    private final XdcPropertyProviderDelegate delegate = new XdcPropertyProviderDelegate();

    public XdcPropertyProviderDelegate getXdcPropertyProviderDelegate() {
        return delegate;
    }
}
