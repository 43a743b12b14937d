package org.eclipse.rtsc.xdctools.model.elements;

import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * A node of one of the model's trees (configuration nodes, script nodes, model objects): its name,
 * id, spec, value, type and classification, and its sub-nodes.
 */
public interface IModelNode {

	public String getName();

	public String getDisplayName();

	/** Full id of the node, e.g. "pkg.Mod" or "pkg.Mod.count". */
	public String getId();

	public Node getSpecObj();

	public Pkg getSpecPkg();

	public IModelNode getParent();

	public Object getValue();

	public String getDisplayValue();

	public String getTypeName();

	public String getTypeCategory();

	public boolean isModule();

	public boolean isProxy();

	public boolean isInstance();

	public boolean isPackage();

	public boolean isConfig();

	public boolean isRoot();

	public boolean hasTopScope();

	public IModelNode[] getProperties();

	public IModelNode[] getElements();

	public IModelNode[] getCreateArgs();

	public IConfigModel getConfigModel();

	public void dispose();
}
