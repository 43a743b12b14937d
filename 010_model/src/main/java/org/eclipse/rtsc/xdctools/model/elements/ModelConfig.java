package org.eclipse.rtsc.xdctools.model.elements;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A config of a module or an instance param (also a function of a unit, code "F"): its code and
 * type are those of its declaration.
 */
public class ModelConfig extends ModelObject {

	public ModelConfig(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	public ModelConfig(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
	}

	@Override
	protected void setCode() {
		code = codeOf(specObj);
	}

	@Override
	protected void setType() {
		type = (specObj instanceof Decl.Signature) ? ((Decl.Signature) specObj).getTypeName() : null;
	}

	/** The type code of a declaration: "F" for a function, its type's code for a typed one. */
	static String codeOf(Node spec) {
		if (spec instanceof Decl.Fxn) {
			return "F";
		}
		if (spec instanceof Decl.Signature) {
			return ((Decl.Signature) spec).getTypeCode();
		}
		return "x";
	}
}
