package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;

/**
 * Adds the target modules to the configuration (<code>xdc.useModule</code>); applies to modules
 * the script does not use yet.
 */
public class UseModuleAction extends AbstractModelObjectAction {

    public static final String ID = "org.eclipse.rtsc.xdctools.model.ui.actions.UseModuleAction";

    protected ProgramConfigurationEditor editor;

    public UseModuleAction(ProgramConfigurationEditor editor) {
        super("Use Module");
        this.editor = editor;
        setId(ID);
    }

    /** Whether the script uses the module (has its node under the module's qualified name). */
    static boolean isUsed(ProgramConfigurationEditor editor, ModelObject mo) {
        ConfigScriptFile csf = editor.getConfigScriptFile();
        return csf != null && csf.getNode(csf.getNodeId(mo.getQualName())) != null;
    }

    /** Names the target module ("Use &lt;Mod&gt;"). */
    @Override
    public String getText() {
        ModelObject[] t = getTargets();
        return t.length == 1 ? "Use " + t[0].getName() : "Use Modules";
    }

    @Override
    public boolean isApplicable(ModelObject mo) {
        return mo.isModule() && editor.getConfigScriptFile() != null && !isUsed(editor, mo);
    }

    @Override
    public void run() {
        ModelObject[] t = getTargets();
        String[] names = new String[t.length];
        for (int i = 0; i < t.length; i++) {
            names[i] = t[i].getQualName();
        }
        editor.useModules(names);
    }
}
