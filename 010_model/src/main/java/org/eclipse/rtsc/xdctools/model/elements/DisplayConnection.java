package org.eclipse.rtsc.xdctools.model.elements;

/**
 * A node that groups objects in a displayed tree (modules shown at its level count as top-level).
 */
public class DisplayConnection extends ModelObject {

	public DisplayConnection(ModelObjectFactory factory, String name) {
		super(factory, name);
		imageKey = "image.folder_closed";
	}
}
