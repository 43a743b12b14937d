/*
 * Adds a use of each module in the change event's new value to the script's lines, skipping null
 * entries and modules the script already uses, then parses the edited script once before the
 * superclass's execute runs.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;

/**
 * Uses modules: adds <code>var Mod = xdc.useModule('pkg.Mod');</code> for each module of the
 * event's new value (a ModelObject[]) that the script does not use yet.
 */
public class ConfigImportModOperation extends ConfigOperation {

    public ConfigImportModOperation(String label, int state, ConfigMemento cm) {
        super(label, state, cm);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // The script is edited only when the state is IDLE and no updated script is held; on any
        // other call only the superclass's execute runs.
        if (state == IDLE && updatedScript.isEmpty()) {
            ConfigScriptFile csf = cm.getEditor().getConfigScriptFile();
            for (ModelObject mo : (ModelObject[]) cm.getEvent().getNewValue()) {
                if (mo != null) {
                    ScriptText.useModuleVar(csf.getLines(), ScriptText.idOf(mo));
                }
            }
            csf.parseConfigFile(false);
        }
        return super.execute(monitor, info);
    }
}
