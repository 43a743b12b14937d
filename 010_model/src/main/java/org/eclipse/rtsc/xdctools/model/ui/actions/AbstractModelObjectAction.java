package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * An action on the model objects its target provider gives; it applies when there are targets
 * and it applies to each of them.
 */
public abstract class AbstractModelObjectAction extends Action {

    private IActionTargetProvider targetProvider;

    protected AbstractModelObjectAction(String text) {
        super(text);
    }

    public void setTargetProvider(IActionTargetProvider targetProvider) {
        this.targetProvider = targetProvider;
    }

    /** The targets (none without a provider); null entries are left out. */
    public ModelObject[] getTargets() {
        ModelObject[] t = targetProvider == null ? null : targetProvider.getTargets();
        if (t == null) {
            return new ModelObject[0];
        }
        return java.util.Arrays.stream(t).filter(mo -> mo != null).toArray(ModelObject[]::new);
    }

    /** Also sets the text again, as it names the targets (a menu item kept for other targets shows it). */
    public boolean isApplicable() {
        setText(getText());
        ModelObject[] targets = getTargets();
        for (ModelObject mo : targets) {
            if (!isApplicable(mo)) {
                return false;
            }
        }
        return targets.length > 0;
    }

    public abstract boolean isApplicable(ModelObject mo);
}
