// Stand-in for the XDC tools' GUI application launcher (org.eclipse.rtsc.xdctools.sg). The applications (e.g. the
// package path checker "xdc.tools.path.sg") belong to the XDC tools installation and are not run; the stand-in
// reports what the application would check: the tools folder and each folder of the package path, and whether it
// exists.
package org.eclipse.rtsc.xdctools.sg;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class WorkBenchDelegate {

    public static void launchSgApp(String app, IPath xdcToolLocation, Collection<IPath> xdcPath) {
        StringBuilder sb = new StringBuilder();
        sb.append("XDC tools: ").append(folder(xdcToolLocation)).append("\n\nPackage path:\n");
        if (xdcPath != null) {
            for (IPath p : xdcPath) {
                sb.append("  ").append(folder(p)).append('\n');
            }
        }
        if (xdcToolLocation != null) {
            sb.append("  ").append(folder(xdcToolLocation.append("packages"))).append('\n');
        }
        Display display = Display.getCurrent();
        if (display == null) {
            System.out.println(app + "\n" + sb);
        } else {
            MessageDialog.openInformation(display.getActiveShell(), app, sb.toString());
        }
    }

    private static String folder(IPath p) {
        if (p == null) {
            return "(none)";
        }
        return p.toOSString() + (p.toFile().isDirectory() ? "" : "  (missing)");
    }
}
