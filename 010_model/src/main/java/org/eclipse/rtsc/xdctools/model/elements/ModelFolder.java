package org.eclipse.rtsc.xdctools.model.elements;

/**
 * A folder grouping model objects in a view.
 */
public class ModelFolder extends ModelObject {

	public ModelFolder(ModelObjectFactory factory, String name) {
		super(factory, name);
		imageKey = "image.folder_closed";
	}

	/** Removes all children. */
	public void clear() {
		removeChildren();
	}
}
