// Stand-in for the project properties helper of the xdctools UI plug-in (org.eclipse.rtsc.xdctools.ui.properties):
// a provider's values as the project properties hold them (strings; the package path joined by ';').
package org.eclipse.rtsc.xdctools.ui.properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.rtsc.builddefinitions.xdc.properties.SettingsXDCPropertyProvider;
import org.eclipse.rtsc.builddefinitions.xdc.properties.IXDCPropertyProvider;

public class CCSProjectProperties {

    public static String getPlatform(IXDCPropertyProvider p) {
        return p instanceof SettingsXDCPropertyProvider ? ((SettingsXDCPropertyProvider) p).getSettings().getPlatform() : null;
    }

    public static String getTarget(IXDCPropertyProvider p) {
        return p instanceof SettingsXDCPropertyProvider ? ((SettingsXDCPropertyProvider) p).getSettings().getTarget() : null;
    }

    public static String getXdcPath(IXDCPropertyProvider p) {
        StringBuilder sb = new StringBuilder();
        for (IPath e : p.getXDCPath()) {
            sb.append(sb.length() > 0 ? ";" : "").append(e.toOSString());
        }
        return sb.toString();
    }

    public static String getXdcToolsLocation(IXDCPropertyProvider p) {
        IPath l = p == null ? null : p.getXDCToolLocation();
        return l == null ? null : l.toOSString();
    }
}
