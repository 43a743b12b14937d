// Stand-in for the CDT environment property provider of the xdctools UI plug-in
// (org.eclipse.rtsc.xdctools.ui.properties): applies to a project that has XDC settings
// (.settings/org.eclipse.rtsc.xdctools.prefs) and is not an RTSC package (no package.xdc).
package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.rtsc.builddefinitions.xdc.properties.SettingsXDCPropertyProvider;

public class CDTEnvVarPropertyProvider extends SettingsXDCPropertyProvider {

    public static boolean isApplicable(IProject project) {
        File dir = project.getLocation() == null ? null : project.getLocation().toFile();
        return dir != null && new File(dir, RTSCProjectProperties.SETTINGS).isFile()
                && !new File(dir, "package.xdc").isFile();
    }
}
