package org.eclipse.rtsc.xdctools.model.ui.exe;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;

/**
 * Makes the executable package of a configuration script in the temporary configuration folder:
 * package <code>&lt;script name&gt;_cfg</code> (spec, package.xdc and package/package.bld.xml
 * naming the executable and its script). The package is made again when it is missing or marked
 * out of date.
 */
public class ConfiguroExeUpdateJob extends Job implements IExeUpdateJob {

    private IFile cfg;
    private String tempDir;
    private boolean outOfDate = false;

    public ConfiguroExeUpdateJob(IFile cfg, String tempDir) {
        super("Configuring " + cfg.getName());
        this.cfg = cfg;
        this.tempDir = tempDir;
    }

    public Job getJob() {
        return this;
    }

    /** The script's base name, as an identifier, then "_cfg" (app.cfg gives app_cfg). */
    public String getPkgName() {
        String base = cfg.getName().replaceAll("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9_]", "_");
        return (Character.isDigit(base.charAt(0)) ? "_" : "") + base + "_cfg";
    }

    /** The package is made again on the next run (the project's XDC settings changed). */
    public synchronized void markOutOfDate() {
        outOfDate = true;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        File dir = new File(tempDir, getPkgName());
        boolean force;
        synchronized (this) {
            force = outOfDate;
            outOfDate = false;
        }
        try {
            makePackage(dir, getPkgName(), cfg.getName().replaceAll("\\.[^.]*$", ""),
                    cfg.getLocation().toFile(), force);
            return Status.OK_STATUS;
        } catch (IOException e) {
            if (force) {
                markOutOfDate();
            }
            return new Status(IStatus.ERROR, "org.eclipse.rtsc.xdctools.model", e.getMessage(), e);
        }
    }

    /** Writes the package's files unless they are there and up to date. */
    static void makePackage(File dir, String pkgName, String exeName, File cfgFile, boolean force) throws IOException {
        File bld = new File(dir, "package/package.bld.xml");
        if (!force && bld.isFile()) {
            return;
        }
        bld.getParentFile().mkdirs();
        Files.writeString(new File(dir, "package.spec").toPath(), "package " + pkgName + "\n", StandardCharsets.UTF_8);
        Files.writeString(new File(dir, "package.xdc").toPath(), "package " + pkgName + " {\n}\n", StandardCharsets.UTF_8);
        Files.writeString(bld.toPath(), "<package name=\"" + pkgName + "\">\n  <executable name=\"" + exeName
                + "\" cfgScript=\"" + cfgFile.getAbsolutePath().replace("&", "&amp;").replace("\"", "&quot;")
                + "\"/>\n</package>\n", StandardCharsets.UTF_8);
    }
}
