package org.eclipse.rtsc.project.templates.legacy.example;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.util.Set;

import org.eclipse.rtsc.project.templates.legacy.LegacyRTSCProjectTemplateProvider;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.ProductsFolder;

/**
 * Does the template framework's part (that host is not rebuilt): lists the legacy templates of the installed
 * products in the products folder given as the argument.
 */
public class TemplatesExample {
    public static void main(String[] args) {
        System.setProperty(ProductsFolder.PROPERTY, args[0]);
        Set<ProjectTemplate> templates = new LegacyRTSCProjectTemplateProvider().getTemplates(new ProjectAttributes());
        if (templates == null) {
            System.out.println("no templates: no configuration server or no XDC tools");
            return;
        }
        for (ProjectTemplate t : templates) {
            System.out.println(t.getId() + " | " + t.getName() + " | " + t.getOutputType() + " | " + t.getGroups());
            for (ProjectTemplate.FileData file : t.getFiles()) {
                System.out.println("    " + file);
            }
        }
    }
}
