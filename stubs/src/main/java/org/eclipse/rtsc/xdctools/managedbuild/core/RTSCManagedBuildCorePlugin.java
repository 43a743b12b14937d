// Stand-in for the RTSC managed-build plug-in: it has a configuration server when the products folder
// (ProductsFolder, system property "rtsc.products.dir") names a folder.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import org.eclipse.rtsc.xdctools.managedbuild.core.products.ProductsFolder;

public class RTSCManagedBuildCorePlugin {
    private static final RTSCManagedBuildCorePlugin DEFAULT = new RTSCManagedBuildCorePlugin();

    public static RTSCManagedBuildCorePlugin getDefault() {
        return DEFAULT;
    }

    public RTSCServer getRTSCServer() {
        return ProductsFolder.folder() != null ? new RTSCServer() : null;
    }
}
