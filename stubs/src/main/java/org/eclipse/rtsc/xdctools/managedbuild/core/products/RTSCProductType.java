// Stand-in for the RTSC product discovery's product type: one instance per type id.
package org.eclipse.rtsc.xdctools.managedbuild.core.products;

import java.util.HashMap;
import java.util.Map;

public class RTSCProductType {
    private static final Map<String, RTSCProductType> TYPES = new HashMap<String, RTSCProductType>();

    private final String id;
    private String name;

    private RTSCProductType(String id) {
        this.id = id;
        this.name = id;
    }

    public static synchronized RTSCProductType get(String id) {
        return TYPES.computeIfAbsent(id, RTSCProductType::new);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
}
