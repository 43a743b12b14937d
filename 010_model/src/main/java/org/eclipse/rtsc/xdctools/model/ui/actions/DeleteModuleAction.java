/*
 * Removes each target module from the configuration by running one DeleteConfigOperation per
 * target through the editor's operation history, so each removal can be undone on its own. It
 * applies only to modules the script already uses.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigMemento;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.DeleteConfigOperation;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

/**
 * Removes the target modules from the configuration: their statements leave the script (an
 * undoable {@link DeleteConfigOperation} each); applies to modules the script uses.
 */
public class DeleteModuleAction extends AbstractModelObjectAction {

    public static final String ID = "org.eclipse.rtsc.xdctools.model.ui.actions.DeleteModuleAction";

    protected ProgramConfigurationEditor editor;

    public DeleteModuleAction(ProgramConfigurationEditor editor) {
        super("Stop Using Module");
        this.editor = editor;
        setId(ID);
    }

    /** Names the target module ("Stop Using &lt;Mod&gt;"). */
    @Override
    public String getText() {
        ModelObject[] t = getTargets();
        // One target shows its name, e.g. "Stop Using Mod"; zero or several targets show the
        // plural label.
        return t.length == 1 ? "Stop Using " + t[0].getName() : "Stop Using Modules";
    }

    @Override
    public boolean isApplicable(ModelObject mo) {
        return mo.isModule() && UseModuleAction.isUsed(editor, mo);
    }

    @Override
    public void run() {
        for (ModelObject mo : getTargets()) {
            // The memento is built from a MODULES change whose old value is the module and whose
            // new value is null.
            ConfigMemento memento = new ConfigMemento(editor, new PropertyChangeEvent(mo, "MODULES", mo, null));
            try {
                editor.getOperationHistory().execute(
                        new DeleteConfigOperation("Delete " + mo.getId(), 0, memento), null, null);
            } catch (ExecutionException e) {
                // A failed operation is logged, and the loop goes on with the remaining targets.
                XDCLogger.LogException(e);
            }
        }
    }
}
