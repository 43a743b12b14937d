package org.eclipse.rtsc.xdctools.model.elements;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A module or an interface: its configs, proxies, structs, enums and functions are its children.
 */
public class ModelUnit extends ModelObject {

	public ModelUnit(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	public ModelUnit(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
	}

	@Override
	protected void setCode() {
		code = "U";
	}

	/** The type is the unit's qualified name. */
	@Override
	protected void setType() {
		type = (specObj == null) ? null : specObj.getQualName();
	}

	@Override
	public int getChildLevel() {
		return LEVEL_UNIT;
	}
}
