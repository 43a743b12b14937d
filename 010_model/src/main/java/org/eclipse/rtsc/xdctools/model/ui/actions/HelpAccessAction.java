/*
 * Searches the workbench help for the qualified name of the module or instance found from the
 * first target.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Help on the target module or instance: searches the help for its module's qualified name.
 */
public class HelpAccessAction extends AbstractModelObjectAction {

    public static final String ID = "org.eclipse.rtsc.xdctools.model.ui.actions.HelpAccessAction";

    private ModelPreferencesDelegate preferences;

    public HelpAccessAction(ModelPreferencesDelegate preferences) {
        super("Help");
        this.preferences = preferences;
        setId(ID);
    }

    @Override
    public boolean isApplicable(ModelObject mo) {
        return ModelObject.findParentModInst(mo) != null;
    }

    @Override
    public void run() {
        ModelObject[] t = getTargets();
        // Only the first target is used, and nothing happens when findParentModInst finds none for
        // it.
        if (t.length > 0 && isApplicable(t[0])) {
            ModelObject mo = ModelObject.findParentModInst(t[0]);
            // Falls back to the object's id when it has no spec object.
            String name = mo.getSpecObj() != null ? mo.getSpecObj().getQualName() : mo.getId();
            PlatformUI.getWorkbench().getHelpSystem().search(name);
        }
    }

    public void dispose() {
        // Drops the target provider and the preferences so the action holds no references after
        // disposal.
        setTargetProvider(null);
        preferences = null;
    }
}
