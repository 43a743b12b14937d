/*
 * Starts an Equinox framework inside the test JVM with the IDE workbench application. Bundles are
 * installed from the test class path: project modules as folders that link to their target/classes
 * beside a copied manifest, plain jars as they are, and jars without a bundle name merged into one
 * made-up bundle exporting all their packages. A fragment attaches the test classes to the model
 * bundle. EditorScenario is loaded through that bundle and run on its own thread while
 * EclipseStarter.run holds this thread in the workbench. The scenario's step reports come back
 * through a system property keyed by its class name and are compared with the expected list.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Open and page visibility, in the workbench: the IDE application runs in an OSGi framework made of the test class
 * path's bundles (the project's modules from their target/classes or jars); EditorScenario, added to the model
 * bundle by a fragment, does the user's steps in the running workbench and closes it.
 */
class WorkbenchEditorTest {

    @Test
    void openShowsTheRunScriptsModelAndHiddenPagesStayHidden(@TempDir File tmp) throws Exception {
        // Configuration and workspace areas sit in the temporary folder. Ignoring system
        // properties keeps each run independent of the JVM's settings.
        Map<String, String> props = new HashMap<>();
        props.put("osgi.configuration.area", new File(tmp, "config").toURI().toString());
        props.put("osgi.instance.area", new File(tmp, "ws").toURI().toString());
        props.put("osgi.framework.useSystemProperties", "false");
        props.put("eclipse.application", "org.eclipse.ui.ide.workbench");
        props.put("eclipse.product", "org.eclipse.platform.ide");
        // one SWT (and one display) for the framework and the other tests of this JVM
        props.put("osgi.parentClassloader", "app");
        props.put("org.osgi.framework.bootdelegation", "org.eclipse.swt,org.eclipse.swt.*");
        EclipseStarter.setInitialProperties(props);
        // Startup launches the framework but not the application. The application waits for
        // EclipseStarter.run below, after all bundles are installed.
        BundleContext context = EclipseStarter.startup(new String[0], null);
        try {
            Map<String, Bundle> bundles = new HashMap<>();
            List<String> plain = new ArrayList<>();
            StringBuilder exports = new StringBuilder();
            // Surefire's class path is preferred when present, and the JVM class path is used
            // otherwise.
            for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                    .split(File.pathSeparator)) {
                File f = new File(entry);
                String name = null;
                // Only module output folders ending in classes count, and test-classes is left out
                // because the scenario fragment brings those classes in.
                if (f.isDirectory() && f.getPath().endsWith("classes") && !f.getName().equals("test-classes")) {
                    // a module of the project: its target/classes with its META-INF
                    File dir = new File(tmp, f.getAbsoluteFile().getParentFile().getParentFile().getName());
                    new File(dir, "META-INF").mkdirs();
                    for (File e : f.listFiles()) {
                        // Each top-level entry of target/classes is linked, not copied, so the
                        // bundle sees the current build output.
                        Files.createSymbolicLink(new File(dir, e.getName()).toPath(), e.getAbsoluteFile().toPath());
                    }
                    // The module's manifest is read from its META-INF folder beside target.
                    Files.copy(new File(f, "../../META-INF/MANIFEST.MF").toPath(), new File(dir, "META-INF/MANIFEST.MF").toPath());
                    f = dir;
                } else if (f.isFile()) {
                    try (JarFile jar = new JarFile(f)) {
                        Manifest m = jar.getManifest();
                        name = m == null ? null : m.getMainAttributes().getValue("Bundle-SymbolicName");
                        if (name == null) { // batik, the XML APIs (and rhino): one bundle, as the workbench host wraps them
                            plain.add("external:" + entry);
                            jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class") && n.contains("/"))
                                    .map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.')).distinct()
                                    .filter(p -> exports.indexOf(p + ";") < 0)
                                    .forEach(p -> exports.append(p).append(";version=\"")
                                            .append(p.startsWith("org.w3c.css.sac") ? "1.3.0" : "0").append("\","));
                            // Manifest-less jars are not installed on their own. They reach the
                            // framework only through the batik bundle's class path.
                            continue;
                        }
                    }
                    // Framework jars are skipped because the framework is already running as the
                    // system bundle.
                    if (name.startsWith("org.eclipse.osgi")) {
                        continue;
                    }
                } else {
                    // Entries that are neither folders nor files are ignored.
                    continue;
                }
                // A reference install uses the folder or jar in place instead of copying it into
                // the configuration area.
                Bundle b = context.installBundle("reference:file:" + f.getAbsolutePath());
                bundles.put(b.getSymbolicName(), b);
            }
            Attributes batik = new Attributes();
            batik.putValue("Bundle-SymbolicName", "org.apache.batik.css");
            batik.putValue("Bundle-Version", "1.19.0");
            // The trailing comma left by the export loop is cut off. The loop must have found at
            // least one package, or substring fails.
            batik.putValue("Export-Package", exports.substring(0, exports.length() - 1));
            batik.putValue("Bundle-ClassPath", String.join(",", plain));
            install(context, new File(tmp, "batik"), batik);
            Attributes scenario = new Attributes();
            scenario.putValue("Bundle-SymbolicName", "scenario");
            scenario.putValue("Fragment-Host", "org.eclipse.rtsc.xdctools.model");
            // The fragment adds the test classes folder to the model bundle, so EditorScenario is
            // loaded within the framework.
            scenario.putValue("Bundle-ClassPath", "external:" + new File("target/test-classes").getAbsolutePath());
            install(context, new File(tmp, "scenario"), scenario);
            // These core bundles are started before the application runs, and in this order.
            for (String name : List.of("org.eclipse.equinox.common", "org.apache.felix.scr", "org.eclipse.equinox.event",
                    "org.apache.aries.spifly.dynamic.bundle", "org.eclipse.core.runtime", "org.eclipse.equinox.app")) {
                bundles.get(name).start();
            }
            // All installed bundles are resolved at once, the fragment included, before the
            // scenario class is loaded.
            context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
            // The scenario is loaded through the model bundle's class loader, not the test's, so
            // it sees the workbench classes inside the framework.
            Thread steps = new Thread((Runnable) bundles.get("org.eclipse.rtsc.xdctools.model")
                    .loadClass(EditorScenario.class.getName()).getDeclaredConstructor().newInstance());
            steps.start();
            EclipseStarter.run(null);
            // The scenario closes the workbench, which ends run, and join waits until its last
            // report is written.
            steps.join();
        } finally {
            EclipseStarter.shutdown();
        }
        // remove both reads and clears the scenario's list of reports. The expected strings follow
        // the order of its steps.
        assertEquals(List.of("opened: count=7 live=true name=mod pages=[Properties, Source]", "address bar: [pkg.Impl, pkg.Mod]",
                "edited: server count=9 undo 1 undone true errors []",
                "products menus: [pkg.Mod [], ui.dev.Clock [Use Clock], ns.sub.Other [Use Other]] used true undo 1", "error saved: pkg.Mod [count, flag, color, arr, points[\"p\"], "
                        + "points[\"p\"].x, origin.y, runner, owner, mod0, bogus]",
                "hidden Source: pages=[Properties]", "reopened: count=7 live=true pages=[Properties]",
                "registry events: open editors [1, 0, 1]", "settings changed: xdcRoot=xdctools"),
                System.getProperties().remove(EditorScenario.class.getName()));
    }

    /**
     * Writes a manifest from the given headers into dir and installs the folder by reference.
     * Bundle-ManifestVersion 2 is added so the headers are read with OSGi R4 syntax, including
     * fragments.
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
