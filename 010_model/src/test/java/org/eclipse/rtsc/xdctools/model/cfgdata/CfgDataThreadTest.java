/*
 * Runs configuration scripts through the job that the session editor's job factory creates, then
 * checks the job's status and its configuration model or error. Before each test, a proxy IProduct
 * whose getId gives the IDE product id is written into InternalPlatform by reflection. After each
 * test, the job's server is stopped and the product is cleared. run writes project settings that
 * point at the test repository, builds a model over it, and wires a proxy ICfgSessionEditor. It
 * then schedules the job and joins it, so each test reads a finished job.
 */
package org.eclipse.rtsc.xdctools.model.cfgdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ConfigFile;
import org.eclipse.rtsc.xdctools.model.elements.ExecutableFile;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.CoreCfgSessionEditorImp;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's job runs a script of a project over the test repository on the configuration server. The job reads
 * the running product's id: the IDE product (org.eclipse.platform.ide) is given to the platform for the test.
 */
class CfgDataThreadTest {

    /**
     * JUnit makes a new empty folder for each test, which serves as the project folder holding
     * .settings.
     */
    @TempDir
    Path project;
    private Model model;
    private CfgDataThread job;

    /**
     * Writes the private product field of the InternalPlatform singleton. Passing null clears it
     * again.
     */
    private static void setProduct(IProduct product) throws Exception {
        Field f = InternalPlatform.class.getDeclaredField("product");
        f.setAccessible(true);
        f.set(InternalPlatform.getDefault(), product);
    }

    @BeforeEach
    void ideProduct() throws Exception {
        // The handler answers getId with the IDE product id. Every other IProduct method returns
        // null.
        setProduct((IProduct) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProduct.class },
                (p, m, a) -> m.getName().equals("getId") ? "org.eclipse.platform.ide" : null));
    }

    @AfterEach
    void stop() throws Exception {
        // The server is stopped only when the job has one. The product is reset either way, so the
        // next test starts clean.
        if (job.getServer() != null) {
            job.getServer().stop();
        }
        setProduct(null);
    }

    /** Runs the script lines of app.cfg (executable app of package pkg) as the editor's job factory makes the job. */
    private CfgDataThread run(List<String> lines) throws Exception {
        // The repository root is two levels above package.spec: /repo/pkg/package.spec gives the
        // folder /repo.
        File repo = new File(getClass().getResource("/repo/pkg/package.spec").toURI()).getParentFile().getParentFile();
        File cfg = new File(getClass().getResource("/cfg/app.cfg").toURI());
        Files.createDirectories(project.resolve(".settings"));
        // The settings hold two lines: xdcPath is the repository and xdcRoot is the temporary
        // project folder. The .settings folder is created first, on the line above.
        Files.writeString(project.resolve(RTSCProjectProperties.SETTINGS), "xdcPath=" + repo + "\nxdcRoot=" + project);
        // The model reads specs from the same repository the settings point at.
        model = new Model(new ModelDB(repo.getPath()));
        CoreCfgSessionEditorImp session = new CoreCfgSessionEditorImp(null, model.getModelObjectFactory());
        // The configuration file is app.cfg, in the package folder pkg, for the executable named
        // app.
        session.setConfigFile(new ConfigFile(cfg, new File(repo, "pkg"), new ExecutableFile("app", cfg)));
        RTSCProjectProperties props = new RTSCProjectProperties(project.toFile());
        // Only getModel, getConfigFile and getRTSCProjectProperties answer. Every other editor
        // method returns null.
        ICfgSessionEditor ed = (ICfgSessionEditor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICfgSessionEditor.class }, (p, m, a) -> switch (m.getName()) {
                case "getModel" -> model;
                case "getConfigFile" -> session.getConfigFile();
                case "getRTSCProjectProperties" -> props;
                default -> null;
                });
        // The created job is kept in the field so that stop can reach its server. schedule
        // followed by join blocks until the job is done.
        job = session.getJobFactory().create(lines, new JobChangeAdapter(), ed, false);
        job.schedule();
        job.join();
        return job;
    }

    @Test
    void scriptGivesConfigurationModel() throws Exception {
        File cfg = new File(getClass().getResource("/cfg/app.cfg").toURI());
        CfgDataThread t = run(Files.readAllLines(cfg.toPath()));
        // Status 0 means the script ran; the error test expects 1.
        assertEquals(0, t.getCommandStatus());
        ConfigModel cm = (ConfigModel) t.getConfigModel();
        // The factory gets the configuration model before createRoot builds the tree from its root
        // node at LEVEL_ALL, so model.get can resolve the dotted names below.
        model.getModelObjectFactory().setConfigModel(cm);
        model.setRoot(model.getModelObjectFactory().createRoot(cm.getRootNode(), ModelObject.LEVEL_ALL));
        // values of the script, then defaults of the specs
        String[][] expected = { { "pkg.Mod.count", "7" }, { "pkg.Mod.color", "GREEN" }, { "pkg.Mod.points.p.x", "4" },
                { "pkg.Mod.Instance#0.label", "first" }, { "pkg.Mod.name", "mod" }, { "pkg.Mod.origin.x", "0" },
                { "pkg.Impl.rate", "100" } };
        for (String[] e : expected) {
            // The id is the failure message, so a failed check names its property.
            assertEquals(e[1], model.get(e[0]).getDisplayValue(), e[0]);
        }
        // Instance 0 of pkg.Mod is shown by its name mod0.
        assertEquals("mod0", model.get("pkg.Mod.Instance#0").getDisplayName());
    }

    @Test
    void scriptErrorGivesErrorModelWithItsLine() throws Exception {
        CfgDataThread t = run(List.of("var Mod = xdc.useModule('pkg.Mod');", "Mod.cont = 1;"));
        assertEquals(1, t.getCommandStatus());
        // The first entry of getCfgErrors is an array of messages, and exactly one message is
        // expected in it.
        Object[] errors = (Object[]) t.getConfigModel().getCfgErrors().get(0);
        assertEquals(1, errors.length);
        assertTrue(((String) errors[0]).contains("app.cfg\", line 2: pkg.Mod: no config named 'cont'"), (String) errors[0]);
    }
}
