// Stand-in for the RTSC configuration server: lists a product's templates from the <application> and
// <configuration> elements of the product.xml in the product's folder; file paths are relative to that folder.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.ProductsFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RTSCServer {

    public List<IRTSCApplicationTemplateInfo> getApplicationTemplates(String xdcLocation, String productLocation) {
        return new ArrayList<IRTSCApplicationTemplateInfo>(templates(productLocation, "application"));
    }

    public List<IRTSCConfigurationTemplateInfo> getConfigurationTemplates(String xdcLocation, String productLocation) {
        return new ArrayList<IRTSCConfigurationTemplateInfo>(templates(productLocation, "configuration"));
    }

    private static List<TemplateInfo> templates(String productLocation, String tag) {
        List<TemplateInfo> templates = new ArrayList<TemplateInfo>();
        Element product = ProductsFolder.read(new File(productLocation, "product.xml"));
        NodeList nodes = product.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            templates.add(new TemplateInfo(productLocation, (Element) nodes.item(i)));
        }
        return templates;
    }

    private static class TemplateInfo implements IRTSCApplicationTemplateInfo {
        private final String location;
        private final Element element;

        TemplateInfo(String location, Element element) {
            this.location = location;
            this.element = element;
        }

        private IPath path(String file) {
            return new Path(new File(location, file).getPath());
        }

        private List<IPath> paths(String tag) {
            List<IPath> paths = new ArrayList<IPath>();
            NodeList nodes = element.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                paths.add(path(((Element) nodes.item(i)).getAttribute("file")));
            }
            return paths;
        }

        public String getTitle() {
            return element.getAttribute("title");
        }

        public String getDescription() {
            return element.getAttribute("description");
        }

        public IPath getConfigurationFilePath() {
            return path(element.getAttribute("file"));
        }

        public List<IPath> getAdditionalConfigurationFilePaths() {
            return paths("additional");
        }

        public List<IPath> getSourceFilePaths() {
            return paths("source");
        }
    }
}
