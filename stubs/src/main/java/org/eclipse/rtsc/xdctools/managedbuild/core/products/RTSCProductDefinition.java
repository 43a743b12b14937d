// Stand-in for the RTSC product discovery's product definition: the type and version of an installed product.
package org.eclipse.rtsc.xdctools.managedbuild.core.products;

import com.ti.common.managedbuild.core.Version;

public class RTSCProductDefinition {
    private final RTSCProductType type;
    private final Version version;

    RTSCProductDefinition(RTSCProductType type, Version version) {
        this.type = type;
        this.version = version;
    }

    public RTSCProductType getType() {
        return type;
    }

    public Version getVersion() {
        return version;
    }
}
