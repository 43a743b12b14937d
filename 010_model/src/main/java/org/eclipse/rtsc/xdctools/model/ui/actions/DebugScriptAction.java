/*
 * A validate-script action relabeled Debug that, when run, asks the editor to refresh its
 * configuration model with both flags true and itself as the last argument.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.rtsc.xdctools.model.cfgdata.CfgDataThread;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;

/**
 * Runs the configuration script under the configuration server's debugger (developer tools).
 */
public class DebugScriptAction extends ValidateScriptAction {

    public DebugScriptAction(ProgramConfigurationEditor editor) {
        super(editor);
        setText("Debug");
        setToolTipText("Debug the configuration script");
        // Enabled from CfgDataThread.canDebug() at construction.
        setEnabled(CfgDataThread.canDebug());
    }

    @Override
    public void run() {
        editor.refreshConfigModel(true, true, editor);
    }
}
