// Stand-in for the RTSC product discovery: the installed products are the sub-folders of the products folder
// (ProductsFolder), each product.xml naming its type id, type name and version.
package org.eclipse.rtsc.xdctools.managedbuild.core.products;

import com.ti.common.managedbuild.core.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class RTSCProductDiscoveryManager {
    public static final RTSCProductDiscoveryManager INSTANCE = new RTSCProductDiscoveryManager();

    private List<RTSCProductDescriptor> products() {
        List<RTSCProductDescriptor> products = new ArrayList<RTSCProductDescriptor>();
        for (Map.Entry<File, Element> e : ProductsFolder.products().entrySet()) {
            Element product = e.getValue();
            RTSCProductType type = RTSCProductType.get(product.getAttribute("type"));
            type.setName(product.getAttribute("name"));
            Version version = new Version(product.getAttribute("version"));
            products.add(new RTSCProductDescriptor(new RTSCProductDefinition(type, version), e.getKey().getPath()));
        }
        return products;
    }

    public Set<RTSCProductType> getProductTypes() {
        Set<RTSCProductType> types = new LinkedHashSet<RTSCProductType>();
        for (RTSCProductDescriptor product : products()) {
            types.add(product.getDefinition().getType());
        }
        return types;
    }

    /** The installed versions of a product type, highest first. */
    public List<Version> getProductVersions(RTSCProductType type) {
        List<Version> versions = new ArrayList<Version>();
        for (RTSCProductDescriptor product : products()) {
            if (product.getDefinition().getType() == type) {
                versions.add(product.getDefinition().getVersion());
            }
        }
        Collections.sort(versions, Collections.reverseOrder());
        return versions;
    }

    public RTSCProductDescriptor getProduct(RTSCProductType type, Version version) {
        for (RTSCProductDescriptor product : products()) {
            if (product.getDefinition().getType() == type && product.getDefinition().getVersion().equals(version)) {
                return product;
            }
        }
        return null;
    }
}
