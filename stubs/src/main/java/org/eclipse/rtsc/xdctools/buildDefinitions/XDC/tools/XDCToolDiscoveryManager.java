// Stand-in for the XDC tools discovery: the installed XDC tools are the products of type id "xdctools".
package org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools;

import com.ti.common.managedbuild.core.Version;

import java.util.List;

import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductType;

public class XDCToolDiscoveryManager {
    public static final RTSCProductType XDC_PRODUCT_TYPE = RTSCProductType.get("xdctools");

    /** The highest installed version, or null when none is installed. */
    public static Version getHighestAvailableToolVersion() {
        List<Version> versions = RTSCProductDiscoveryManager.INSTANCE.getProductVersions(XDC_PRODUCT_TYPE);
        return versions.isEmpty() ? null : versions.get(0);
    }

    public static RTSCProductDescriptor getTool(Version version) {
        return version == null ? null : RTSCProductDiscoveryManager.INSTANCE.getProduct(XDC_PRODUCT_TYPE, version);
    }
}
