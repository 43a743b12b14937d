// Stand-in for the project-template framework's plug-in (com.ti.common.project.core): template groups are the
// <templateGroup> elements of the products' product.xml files (ProductsFolder); their attributes are the properties.
package com.ti.common.project.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.managedbuild.core.products.ProductsFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonProjectCorePlugin {
    private static final CommonProjectCorePlugin DEFAULT = new CommonProjectCorePlugin();

    public static CommonProjectCorePlugin getDefault() {
        return DEFAULT;
    }

    /** The ids of the template groups whose property key has the value. */
    public List<String> findProjectTemplateGroupsWithProperty(String key, String value) {
        List<String> groups = new ArrayList<String>();
        for (Element product : ProductsFolder.products().values()) {
            NodeList nodes = product.getElementsByTagName("templateGroup");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element group = (Element) nodes.item(i);
                if (value.equals(group.getAttribute(key))) {
                    groups.add(group.getAttribute("id"));
                }
            }
        }
        return groups;
    }
}
