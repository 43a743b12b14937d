package org.eclipse.rtsc.xdctools.model.elements;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A struct declared by a unit: its fields are its children.
 */
public class ModelStructure extends ModelObject {

	public ModelStructure(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	@Override
	protected void setCode() {
		code = "T";
	}

	/** The type of the struct, e.g. "T!p.M:S1! @" for struct S1 of p.M. */
	@Override
	protected void setType() {
		type = (specObj == null || specObj.getParent() == null) ? null
				: "T!" + specObj.getParent().getQualName() + ":" + specObj.getName() + "! @";
	}
}
