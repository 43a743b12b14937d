/*
 * Gives an argument the same code and type rules as a config: its code comes from
 * ModelConfig.codeOf and its type from its declaration's signature.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * An argument of a function or of an instance create call.
 */
public class ModelArg extends ModelObject {

	public ModelArg(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	public ModelArg(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
	}

	@Override
	protected void setCode() {
		code = ModelConfig.codeOf(specObj);
	}

	@Override
	protected void setType() {
		// A declaration that is not a signature leaves the type null.
		type = (specObj instanceof Decl.Signature) ? ((Decl.Signature) specObj).getTypeName() : null;
	}
}
