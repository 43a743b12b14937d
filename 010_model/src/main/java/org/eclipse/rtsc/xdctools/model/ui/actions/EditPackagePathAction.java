/*
 * Lets the user edit the xdcPath entry of the project's settings file in an input dialog, writes
 * the file back and then re-initializes the project's XDC properties. Other keys in the file are
 * loaded and written back with it.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits the project's package path (its XDC settings, repositories separated by ';'); the
 * project's XDC properties are read again, so the editors and views follow.
 */
public class EditPackagePathAction extends Action {

    static final String SETTINGS = ".settings/org.eclipse.rtsc.xdctools.prefs";

    private Shell shell;
    private IProject project;

    public EditPackagePathAction(Shell shell, IProject project) {
        super("Edit Package Path...");
        this.shell = shell;
        this.project = project;
        // run builds the settings path from the project location, so without one the action stays
        // disabled.
        setEnabled(project != null && project.getLocation() != null);
    }

    @Override
    public void run() {
        File settings = new File(project.getLocation().toFile(), SETTINGS);
        Properties p = new Properties();
        try {
            // A missing file leaves the properties empty, and the dialog starts blank.
            if (settings.isFile()) {
                try (InputStream in = new FileInputStream(settings)) {
                    p.load(in);
                }
            }
            InputDialog d = new InputDialog(shell, "Package Path", "Repositories of " + project.getName()
                    + " (separated by ';'):", p.getProperty("xdcPath", ""), null);
            if (d.open() != Window.OK) {
                return;
            }
            p.setProperty("xdcPath", d.getValue().trim());
            // Creates the settings folder when the project has none yet.
            settings.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(settings)) {
                p.store(out, null);
            }
            // The properties are read again only after a successful write.
            new XDCPropertiesManager().init(project);
        } catch (IOException | org.eclipse.core.runtime.CoreException e) {
            // Read, write or re-init failures are logged and shown in an error dialog; cancelling
            // the dialog writes nothing.
            XDCLogger.LogException(e);
            MessageDialog.openError(shell, "Package Path", e.getMessage());
        }
    }
}
