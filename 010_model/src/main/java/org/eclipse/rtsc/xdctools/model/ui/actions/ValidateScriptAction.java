package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;

/**
 * Validates the configuration: the script is parsed again and run on the configuration server;
 * its problems become markers, annotations and icons in the trees.
 */
public class ValidateScriptAction extends Action {

    protected ProgramConfigurationEditor editor;

    public ValidateScriptAction(ProgramConfigurationEditor editor) {
        super("Validate");
        setToolTipText("Validate the configuration");
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.refreshConfigModel(true, false, editor);
    }

    public void dispose() {
        editor = null;
    }
}
