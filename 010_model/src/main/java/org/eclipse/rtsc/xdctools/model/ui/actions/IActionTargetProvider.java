package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * Gives the model objects an action works on (the selection of a tree, page or view).
 */
public interface IActionTargetProvider {

    public ModelObject[] getTargets();
}
