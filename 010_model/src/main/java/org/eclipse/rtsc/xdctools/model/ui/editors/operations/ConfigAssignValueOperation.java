package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.ScriptPacket;
import org.eclipse.rtsc.xdctools.model.parser.UserInput;

/**
 * Writes a new property value into the script: <code>Mod.prop = value;</code> replaces the
 * property's assignment or is added after the object's statements. The script runs again
 * once the change has reached all of the model's listeners (it is not parsed in between).
 */
public class ConfigAssignValueOperation extends ConfigOperation {

    public ConfigAssignValueOperation(String label, int state, ConfigMemento cm) {
        super(label, state, cm);
    }

    /** Runs the assignment of the memento's "currentvalue" event as an undoable operation. */
    public static void AddAssignValueOperation(String label, int state, ConfigMemento cm)
            throws ExecutionException {
        ConfigAssignValueOperation op = new ConfigAssignValueOperation(label, state, cm);
        cm.getEditor().getOperationHistory().execute(op, null, null);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        if (state == IDLE && updatedScript.isEmpty()) {
            ModelObject mo = (ModelObject) cm.getEvent().getSource();
            ConfigScriptFile csf = cm.getEditor().getConfigScriptFile();
            UserInput input = new UserInput(csf);
            input.parse(mo);
            String owner = ScriptText.ownerExpression(csf, ModelObject.findParentModInst(mo));
            ScriptText.assign(csf.getLines(), owner + "." + ScriptPacket.getPropName(mo), input.getText());
            if (csf.getLines().equals(cm.getPriorScript())) {
                // the script holds this value already (another object of the same property): no edit
                return Status.CANCEL_STATUS;
            }
        }
        return super.execute(monitor, info);
    }
}
