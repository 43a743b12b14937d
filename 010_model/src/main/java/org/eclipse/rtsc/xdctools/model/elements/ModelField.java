package org.eclipse.rtsc.xdctools.model.elements;

import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A field of a struct, or a generated field of a value (such as the "length" of a vector), whose
 * code comes from its declaration or else from its data.
 */
public class ModelField extends ModelObject {

	public ModelField(ModelObjectFactory factory, Pkg pkg, Node node, ModelObject parent, int level) {
		super(factory, pkg, node, parent, level);
	}

	public ModelField(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
	}

	/** A generated field of this name holding this data. */
	public ModelField(ModelObjectFactory factory, Pkg pkg, String name, ConfigData cfgData,
			ModelObject parent, int level) {
		super(factory, pkg, null, cfgData, parent, level);
		this.specPkg = pkg;
		this.cfgData = cfgData;
		init(name, null, parent);
		typeAttrs.setConfigData(cfgData);
	}

	@Override
	protected void setCode() {
		if (specObj instanceof Decl.Signature) {
			code = ModelConfig.codeOf(specObj);
			return;
		}
		Object data = (cfgData == null) ? null : cfgData.getData();
		code = (data instanceof Number) ? "n" : (data instanceof Boolean) ? "b" : (data instanceof String) ? "s" : "x";
	}

	@Override
	protected void setType() {
		type = (specObj instanceof Decl.Signature) ? ((Decl.Signature) specObj).getTypeName() : null;
	}
}
