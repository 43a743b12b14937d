package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * Told of the model objects dropped on a tree viewer.
 */
public interface IModelObjectTreeViewerDropListener {

    public void notifyDrop(ModelObject[] droppedObjects);
}
