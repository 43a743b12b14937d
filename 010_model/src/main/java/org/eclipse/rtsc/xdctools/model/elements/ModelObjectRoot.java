package org.eclipse.rtsc.xdctools.model.elements;

import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;

/**
 * The root of a tree of model objects, with the owner (editor) of the tree.
 */
public class ModelObjectRoot extends ModelObject {

	private IModelObjectTreeOwner owner = null;

	public ModelObjectRoot(ModelObjectFactory factory, String name) {
		super(factory, name);
	}

	/** A root whose children are built from the sub-nodes of a model node. */
	public ModelObjectRoot(ModelObjectFactory factory, IModelNode node, int level) {
		super(factory, node, null, level);
	}

	public IModelObjectTreeOwner getOwner() {
		return owner;
	}

	public void setOwner(IModelObjectTreeOwner owner) {
		this.owner = owner;
	}

	/**
	 * The root holds the configuration's top modules as their package does, so that a module
	 * directly under it is at the top (see isAtTop, findParentModInst).
	 */
	@Override
	public boolean isPackage() {
		return true;
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public int getChildLevel() {
		return LEVEL_ROOT;
	}
}
