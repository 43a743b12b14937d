package org.eclipse.rtsc.xdctools.model.elements;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A value of an enum declared by a unit.
 */
public class ModelEnumVal extends ModelObject {

	public ModelEnumVal(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	@Override
	protected void setCode() {
		code = "E";
	}
}
