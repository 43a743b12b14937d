package org.eclipse.rtsc.xdctools.model.elements;

/**
 * An instance of a module in the configuration; its create args come from its model node.
 */
public class ModelInstance extends ModelObject implements IModelInstance {

	public ModelInstance(ModelObjectFactory factory, IModelNode node, ModelObject parent, int level) {
		super(factory, node, parent, level);
	}

	/** The instance's name is its id; it shows the node's display name (its script name). */
	@Override
	protected void init(IModelNode node, ModelObject parent) {
		super.init(node, parent);
		if (node.getDisplayName() != null) {
			setDisplayName(node.getDisplayName());
		}
	}

	@Override
	protected void setCode() {
		code = "I";
	}

	@Override
	public String getInstanceName() {
		return getName();
	}

	@Override
	public IModelNode[] getCreateArgs() {
		IModelNode node = getModelNode();
		return (node == null) ? null : node.getCreateArgs();
	}

	@Override
	public int getChildLevel() {
		return LEVEL_INST;
	}
}
