package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import java.util.ArrayList;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;

/**
 * What an edit of the configuration starts from: the editor, the change event, the id of the
 * object changed and the script's lines before the edit (undo writes them back).
 */
public class ConfigMemento {

    private ICfgSessionEditor editor;

    private PropertyChangeEvent event;

    private ArrayList<String> priorScript = new ArrayList<String>();

    /** The composite operation open for this edit, if any: new operations join it. */
    CompositeConfigOperation ccop = null;

    /** Id of the model object changed (null when the event's source is no model object). */
    String moId = null;

    public ConfigMemento(ICfgSessionEditor editor, PropertyChangeEvent event) {
        this.editor = editor;
        this.event = event;
        if (event != null && event.getSource() instanceof ModelObject) {
            moId = ScriptText.idOf((ModelObject) event.getSource());
        }
        if (editor.getConfigScriptFile() != null) {
            priorScript.addAll(editor.getConfigScriptFile().getLines());
        }
    }

    public ICfgSessionEditor getEditor() {
        return editor;
    }

    public PropertyChangeEvent getEvent() {
        return event;
    }

    /** The script's lines when the memento was made. */
    public ArrayList<String> getPriorScript() {
        return priorScript;
    }

    public void clean() {
        event = null;
    }
}
