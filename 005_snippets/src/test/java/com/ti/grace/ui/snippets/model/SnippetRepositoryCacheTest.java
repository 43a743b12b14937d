/*
 * Starts an Equinox framework whose configuration and instance areas live in a JUnit temp folder,
 * then installs the test class path's bundle jars, one bundle built to hold the jars without a
 * symbolic name, and the snippets bundle read from the build output folders. After three core
 * bundles are started, CacheCheck is loaded through the snippets bundle and called, so it sees the
 * workspace and state location the framework provides. The framework is shut down in the finally
 * block whether the check passes, fails or throws.
 */
package com.ti.grace.ui.snippets.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The cache needs a workspace and the plug-in's state location, so it runs in an OSGi framework made of the test
 * class path's bundles, with the snippets bundle read from target/classes (and target/test-classes for CacheCheck).
 */
class SnippetRepositoryCacheTest {

    @Test
    void keepsAProjectsRepositoriesAcrossAReloadAndPurgesADeletedProject(@TempDir File tmp) throws Exception {
        // Each run gets fresh configuration and workspace folders under the temp folder;
        // noShutdown keeps the framework running after startup returns, and ignoreApp stops
        // EclipseStarter from launching an application.
        Map<String, String> props = new HashMap<>();
        props.put("osgi.configuration.area", new File(tmp, "config").toURI().toString());
        props.put("osgi.instance.area", new File(tmp, "ws").toURI().toString());
        props.put("osgi.framework.useSystemProperties", "false");
        props.put("osgi.noShutdown", "true");
        props.put("eclipse.ignoreApp", "true");
        EclipseStarter.setInitialProperties(props);
        BundleContext context = EclipseStarter.startup(new String[0], null);
        try {
            Map<String, Bundle> bundles = new HashMap<>();
            List<String> plain = new ArrayList<>();
            StringBuilder plainPackages = new StringBuilder();
            // Surefire sets surefire.test.class.path when it forks the tests; otherwise the JVM
            // class path is used. Folder entries are skipped because only jars are inspected.
            for (String entry : System.getProperty("surefire.test.class.path",
                    System.getProperty("java.class.path")).split(File.pathSeparator)) {
                if (!entry.endsWith(".jar"))
                    continue;
                try (JarFile jar = new JarFile(entry)) {
                    Manifest m = jar.getManifest();
                    String name = m == null ? null : m.getMainAttributes().getValue("Bundle-SymbolicName");
                    // Every package that holds a class is exported once; the indexOf check skips a
                    // package another plain jar already added. For example, org/w3c/dom/Node.class
                    // adds org.w3c.dom;version="0", to the list.
                    if (name == null) { // batik and the XML APIs: one bundle, as the workbench host wraps them
                        plain.add("external:" + entry);
                        jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && n.contains("/"))
                                .map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.')).distinct()
                                .filter(p -> plainPackages.indexOf(p + ";") < 0)
                                .forEach(p -> plainPackages.append(p).append(";version=\"")
                                        .append(p.startsWith("org.w3c.css.sac") ? "1.3.0" : "0").append("\","));
                    } else if (!name.startsWith("org.eclipse.osgi")) {
                        // The reference:file: prefix makes the framework use the jar where it lies
                        // instead of copying it; bundles are kept by symbolic name so they can be
                        // started later.
                        Bundle b = context.installBundle("reference:file:" + entry);
                        bundles.put(b.getSymbolicName(), b);
                    }
                }
            }
            Attributes batik = new Attributes();
            batik.putValue("Bundle-SymbolicName", "org.apache.batik.css");
            batik.putValue("Bundle-Version", "1.19.0");
            // substring drops the trailing comma. At least one plain jar must be on the class
            // path, because with an empty list substring(0, -1) throws.
            batik.putValue("Export-Package", plainPackages.substring(0, plainPackages.length() - 1));
            batik.putValue("Bundle-ClassPath", String.join(",", plain));
            install(context, new File(tmp, "batik"), batik);
            // The manifest is read relative to the working directory, the module root. Its
            // Bundle-ClassPath is replaced so classes come from target/classes, and from
            // target/test-classes, which is where CacheCheck is.
            Attributes own = new Manifest(new FileInputStream("META-INF/MANIFEST.MF")).getMainAttributes();
            own.putValue("Bundle-ClassPath", "external:" + new File("target/classes").getAbsolutePath()
                    + ",external:" + new File("target/test-classes").getAbsolutePath());
            Bundle snippets = install(context, new File(tmp, "snippets"), own);
            // get returns null for a bundle that is not on the class path as a jar, and start then
            // throws NullPointerException.
            for (String name : Arrays.asList("org.apache.felix.scr", "org.eclipse.core.runtime", "org.eclipse.core.resources"))
                bundles.get(name).start();

            // Loading by name through the bundle gives CacheCheck the bundle's copy of
            // SnippetRepositoryCache. The cast works because Callable and List come from the boot
            // loader that both sides share.
            @SuppressWarnings("unchecked")
            Callable<List<Object>> check = (Callable<List<Object>>) snippets
                    .loadClass("com.ti.grace.ui.snippets.model.CacheCheck").getDeclaredConstructor().newInstance();
            // After the reload the kept project still has both files in the order they were
            // registered, and the new project at the deleted one's location gets null.
            assertEquals(Arrays.asList(Arrays.asList(new File("a.snippets.xml"), new File("b.snippets.xml")), null),
                    check.call());
        } finally {
            EclipseStarter.shutdown();
        }
    }

    /**
     * Writes the headers to dir/META-INF/MANIFEST.MF and installs the folder as a bundle.
     * Manifest-Version and Bundle-ManifestVersion are set after putAll, so they overwrite any
     * values copied from headers.
     */
    private static Bundle install(BundleContext context, File dir, Attributes headers) throws Exception {
        Manifest m = new Manifest();
        m.getMainAttributes().putAll(headers);
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        new File(dir, "META-INF").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "META-INF/MANIFEST.MF"))) {
            m.write(out);
        }
        return context.installBundle("reference:file:" + dir);
    }
}
