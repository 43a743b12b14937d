// Stand-in for the RTSC product discovery's descriptor of one installed product: its definition and its folder.
package org.eclipse.rtsc.xdctools.managedbuild.core.products;

public class RTSCProductDescriptor {
    private final RTSCProductDefinition definition;
    private final String location;

    RTSCProductDescriptor(RTSCProductDefinition definition, String location) {
        this.definition = definition;
        this.location = location;
    }

    public RTSCProductDefinition getDefinition() {
        return definition;
    }

    public String getLocation() {
        return location;
    }
}
