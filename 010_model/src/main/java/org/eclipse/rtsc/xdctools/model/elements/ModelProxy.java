package org.eclipse.rtsc.xdctools.model.elements;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A proxy of a module: a reference to a module that implements an interface.
 */
public class ModelProxy extends ModelUnit {

	public ModelProxy(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	public ModelProxy(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
	}

	@Override
	protected void setCode() {
		code = "o";
	}

	/** The type is the interface as module type ("pkg.IFace:Module"). */
	@Override
	protected void setType() {
		type = (specObj instanceof Decl.Signature) ? ((Decl.Signature) specObj).getTypeName() : null;
	}

	@Override
	public boolean isProxy() {
		return true;
	}
}
