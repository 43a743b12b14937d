/*
 * Points the ProductsFolder.PROPERTY system property at a products folder, either the /products
 * test resource or an empty temp folder, and asks LegacyRTSCProjectTemplateProvider for templates.
 * clear() removes the property after each test, so noServerGivesNull runs with none set. files()
 * renders a template's file list relative to a product folder, so whole templates can be compared
 * as strings.
 */
package org.eclipse.rtsc.project.templates.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.ProjectTemplate;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCManagedBuildCoreConstants;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.ProductsFolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyRTSCProjectTemplateProviderTest {

    @AfterEach
    void clear() {
        // Without this, a folder set by one test would still be set in the next, and
        // noServerGivesNull would not see the unset case.
        System.clearProperty(ProductsFolder.PROPERTY);
    }

    private static Set<ProjectTemplate> templates(Path products) {
        System.setProperty(ProductsFolder.PROPERTY, products.toString());
        return new LegacyRTSCProjectTemplateProvider().getTemplates(new ProjectAttributes());
    }

    private static String files(ProjectTemplate t, Path product) {
        StringBuilder sb = new StringBuilder();
        for (FileData f : t.getFiles()) {
            // Paths are relative to the product folder, config scripts get a trailing *, and
            // entries are separated by spaces in getFiles order. For example, a config script at
            // ipc_1_25/hello/common.cfg gives hello/common.cfg*.
            sb.append(product.relativize(Paths.get(f.getPath().toOSString()))).append(f.isConfigScript() ? "*" : "").append(' ');
        }
        return sb.toString().trim();
    }

    /** IPC's two templates; XDC tools and DSP/BIOS (skipped by type) and SYS/BIOS (own template group) give none. */
    @Test
    void templatesOfProductsWithoutOwnGroup() throws Exception {
        // The resource must be a real folder on disk, which a file: URI gives; it cannot sit
        // inside a jar.
        Path products = Paths.get(getClass().getResource("/products").toURI());
        Path ipc = products.resolve("ipc_1_25");
        Map<String, ProjectTemplate> byId = new TreeMap<String, ProjectTemplate>();
        for (ProjectTemplate t : templates(products)) {
            byId.put(t.getId(), t);
        }
        // Only IPC's IPCHello and IPCBasic are returned; the other products yield no templates.
        assertEquals(Set.of("IPCHello", "IPCBasic"), byId.keySet());

        ProjectTemplate app = byId.get("IPCHello");
        assertEquals("Hello", app.getName());
        assertEquals("Hello example", app.getDescription());
        assertEquals(RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_APPLICATION, app.getOutputType());
        assertEquals(Set.of("IPC"), app.getGroups());
        // The order follows getFiles, so moving a file within the template changes this string.
        assertEquals("hello/hello.cfg hello/common.cfg* hello/notes.txt hello/main.c", files(app, ipc));

        ProjectTemplate cfg = byId.get("IPCBasic");
        assertEquals("Basic", cfg.getName());
        assertEquals(RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_CONFIGURATION, cfg.getOutputType());
        assertEquals(Set.of("IPC"), cfg.getGroups());
        assertEquals("basic/basic.cfg", files(cfg, ipc));
    }

    @Test
    void noServerGivesNull() {
        // With the property cleared by clear(), the provider returns null instead of an empty set.
        assertNull(new LegacyRTSCProjectTemplateProvider().getTemplates(new ProjectAttributes()));
    }

    @Test
    void noXdcToolsGivesNull(@TempDir Path empty) {
        // An empty products folder also gives null, the same result as having no property set.
        assertNull(templates(empty));
    }
}
