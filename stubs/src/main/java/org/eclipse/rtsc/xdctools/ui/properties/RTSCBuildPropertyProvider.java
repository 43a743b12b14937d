// Stand-in for the RTSC build property provider of the xdctools UI plug-in (org.eclipse.rtsc.xdctools.ui.properties):
// applies to an RTSC package project (package.xdc in the project folder, "package a.b ..."); its package root is the
// folder the package's name starts in; the project is built when package/package.bld.xml exists.
package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.rtsc.builddefinitions.xdc.properties.SettingsXDCPropertyProvider;

public class RTSCBuildPropertyProvider extends SettingsXDCPropertyProvider {

    private File projectDir;

    /** The package's build environment: where its package root is. */
    public class XDCEnvMak {
        public File getPkgRoot() {
            File root = projectDir;
            String name = packageName(projectDir);
            for (int i = name == null ? 0 : name.split("\\.").length; i > 0 && root != null; i--) {
                root = root.getParentFile();
            }
            return root;
        }
    }

    @Override
    public void init(IProject project) {
        super.init(project);
        projectDir = project.getLocation().toFile();
    }

    public XDCEnvMak getXDCEnvMak() {
        return new XDCEnvMak();
    }

    static String packageName(File dir) {
        try {
            Matcher m = Pattern.compile("\\bpackage\\s+([\\w.]+)").matcher(Files.readString(new File(dir, "package.xdc").toPath()));
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isApplicable(IProject project) {
        return project.getLocation() != null && packageName(project.getLocation().toFile()) != null;
    }

    public static boolean isProjectBuilt(IProject project) {
        return new File(project.getLocation().toFile(), "package/package.bld.xml").isFile();
    }
}
