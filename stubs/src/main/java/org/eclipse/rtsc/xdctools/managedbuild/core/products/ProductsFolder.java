// Stand-in for the installed products (RTSC product discovery): reads the products folder named by the system
// property "rtsc.products.dir"; each sub-folder holding a product.xml is one installed product.
package org.eclipse.rtsc.xdctools.managedbuild.core.products;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class ProductsFolder {
    public static final String PROPERTY = "rtsc.products.dir";

    /** The products folder, or null when the property names no folder. */
    public static File folder() {
        String dir = System.getProperty(PROPERTY);
        return dir != null && new File(dir).isDirectory() ? new File(dir) : null;
    }

    /** Each product's folder and the root element of its product.xml, in folder-name order. */
    public static Map<File, Element> products() {
        Map<File, Element> products = new TreeMap<File, Element>();
        File folder = folder();
        File[] dirs = folder == null ? null : folder.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File file = new File(dir, "product.xml");
                if (file.isFile()) {
                    products.put(dir, read(file));
                }
            }
        }
        return products;
    }

    public static Element read(File file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file + ": " + e, e);
        }
    }
}
