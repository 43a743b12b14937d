package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;

/**
 * Owner of a model object tree (an editor, or a listener standing in for one): told of changes
 * in the tree, and asked for the tree's root, its editor session and to use modules.
 */
public interface IModelObjectTreeOwner extends IModelObjectChangeListener {

    public ModelObjectRoot getModelObjectRoot();

    public ICfgSessionEditor getSessionEditor();

    /**
     * Adds modules to the configuration.
     *
     * @param element  the qualified names of the modules (a String[])
     * @return true if the modules were taken
     */
    public boolean useModules(Object element);
}
