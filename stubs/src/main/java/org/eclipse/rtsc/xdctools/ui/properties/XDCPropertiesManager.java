// Stand-in for the XDC properties manager of the xdctools UI plug-in (org.eclipse.rtsc.xdctools.ui.properties):
// keeps one RTSCProjectProperties per project as a session property of the project.
package org.eclipse.rtsc.xdctools.ui.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class XDCPropertiesManager {

    private static final QualifiedName KEY = new QualifiedName(null, RTSCProjectProperties.class.getCanonicalName());

    private RTSCProjectProperties properties;

    /** Reads the project's properties again (a null project: nothing to read). */
    public void init(IProject project) throws CoreException {
        if (project == null || project.getLocation() == null) {
            properties = new RTSCProjectProperties(null);
            return;
        }
        properties = (RTSCProjectProperties) project.getSessionProperty(KEY);
        if (properties == null) {
            properties = new RTSCProjectProperties(project.getLocation().toFile());
            project.setSessionProperty(KEY, properties);
        } else {
            properties.initializeXDCProperties();
        }
    }

    public RTSCProjectProperties getRTSCProjectProperties() {
        return properties;
    }
}
