package org.eclipse.rtsc.xdctools.model.cfgdata;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;

/**
 * A node of the configuration tree that the configuration server returns.
 */
public interface IConfigNode extends IModelNode {

	@Override
	public String getId();

	@Override
	public IConfigNode getParent();

	public void addChild(IConfigNode child);

	@Override
	public IConfigNode[] getElements();

	@Override
	public boolean hasTopScope();

	@Override
	public IConfigModel getConfigModel();

	@Override
	public void dispose();
}
