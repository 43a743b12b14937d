/*
 * Builds an executable package for app.cfg in a temporary .config folder with
 * ConfiguroExeUpdateJob.makePackage. It then reads that folder as a package repository. The
 * package is wrapped as a ModelPackage, whose executable list must hold exactly one executable,
 * named app and tied to the script. The spec directory map must name the package by its folder.
 */
package org.eclipse.rtsc.xdctools.model.ui.exe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ExecutableFile;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xdc.services.spec.Pkg;

/** Open: the executable package of a script, made in the temporary folder, is found on the package path. */
class ConfiguroExeUpdateJobTest {

    @Test
    void executablePackageIsFoundWithItsExecutable(@TempDir Path tmp) throws Exception {
        // app.cfg is never written. Only its path goes into the package.
        File config = tmp.resolve(".config").toFile();
        File cfg = tmp.resolve("app.cfg").toFile();
        // The package folder app_cfg is created inside .config, with app as the executable name.
        ConfiguroExeUpdateJob.makePackage(new File(config, "app_cfg"), "app_cfg", "app", cfg, false);

        // Using .config as the repository root is what makes app_cfg findable by name.
        ModelDB db = new ModelDB(config.getPath());
        Pkg pkg = db.findPkg("app_cfg");
        Model model = new Model(db);
        // Level 1 makes only the package object itself. There is no parent.
        ModelPackage mp = (ModelPackage) model.getModelObjectFactory().createModelObject(pkg, pkg, (ModelObject) null, 1);
        List<ExecutableFile> exes = mp.getExecutableList(true);
        assertEquals(1, exes.size());
        assertEquals("app", exes.get(0).getExeName());
        assertEquals(cfg.getAbsolutePath(), exes.get(0).getCfgFile().getAbsolutePath());
        // the session finds the package's name by its folder
        assertEquals("app_cfg", db.getSpecDirectoryMap().get(new File(pkg.getBaseDir()).getPath()));
    }
}
