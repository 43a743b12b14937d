/*
 * Derives the package name of a configuration script's project from the project's location
 * relative to the package root in its XDC settings. A project outside that root, or at the root
 * itself, ends the job with an error status.
 */
package org.eclipse.rtsc.xdctools.model.ui.exe;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCBuildPropertyProvider;

/**
 * Finds the executable package of a configuration script in an RTSC package project: the
 * project's own package (named by its folder below the package root).
 */
public class RTSCBuildExeUpdateJob extends Job implements IExeUpdateJob {

    private IFile cfg;
    private RTSCBuildPropertyProvider properties;
    /**
     * Null until run succeeds.
     */
    private String pkgName;

    public RTSCBuildExeUpdateJob(IFile cfg, RTSCBuildPropertyProvider properties) {
        super("Configuring " + cfg.getName());
        this.cfg = cfg;
        this.properties = properties;
    }

    public Job getJob() {
        return this;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        File root = properties.getXDCEnvMak().getPkgRoot();
        File pkgDir = cfg.getProject().getLocation().toFile();
        // With root /ws/pkgs and project /ws/pkgs/ti/app this is ti/app, which becomes ti.app
        // below.
        String rel = root.toPath().relativize(pkgDir.toPath()).toString();
        // An empty path means the project is the root itself; a leading .. means it lies outside
        // the root.
        if (rel.length() == 0 || rel.startsWith("..")) {
            return new Status(IStatus.ERROR, "org.eclipse.rtsc.xdctools.model",
                    cfg.getProject().getName() + " is not below its package root " + root);
        }
        pkgName = rel.replace(File.separatorChar, '.');
        return Status.OK_STATUS;
    }
}
