/*
 * Rewrites the event's old map key to its new key in each script line, for both quote styles, then
 * parses the edited script once before handing on to the superclass's execute.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.ScriptPacket;

/**
 * Renames a map entry in the script: every <code>map["old"]</code> (or <code>map['old']</code>)
 * becomes <code>map["new"]</code>, the event's old and new names.
 */
public class ConfigRenameMapElementOperation extends ConfigOperation {

    public ConfigRenameMapElementOperation(String label, int state, ConfigMemento cm) {
        super(label, state, cm);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // The lines are edited only in the IDLE state with no updated script held.
        if (state == IDLE && updatedScript.isEmpty()) {
            ModelObject entry = (ModelObject) cm.getEvent().getSource();
            String oldName = String.valueOf(cm.getEvent().getOldValue());
            String newName = String.valueOf(cm.getEvent().getNewValue());
            // The map is named by the property name of the entry's parent alone, with no owner
            // expression before it.
            String map = ScriptPacket.getPropName(entry.getParent());
            ConfigScriptFile csf = cm.getEditor().getConfigScriptFile();
            List<String> lines = csf.getLines();
            for (int i = 0; i < lines.size(); i++) {
                String l = lines.get(i);
                for (String q : new String[] { "\"", "'" }) {
                    // Matches the exact bracket text: with map m, old key a and new key b, both
                    // m['a'] and m["a"] become m["b"], while m[ 'a' ] with spaces is left as it
                    // is.
                    l = l.replace(map + "[" + q + oldName + q + "]", map + "[\"" + newName + "\"]");
                }
                lines.set(i, l);
            }
            csf.parseConfigFile(false);
        }
        return super.execute(monitor, info);
    }
}
