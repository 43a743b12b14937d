package org.eclipse.rtsc.xdctools.model.cfgdata;

import java.util.HashMap;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;

import xdc.tools.xgconf.modeldata.IModelListener;

/**
 * The configuration model: the tree of configuration nodes a configuration run gives, its errors,
 * the ids of its nodes and the queries on used modules and active instances.
 */
public interface IConfigModel {

	public IConfigNode getRootNode();

	public IConfigNode[] getTopScopeModules();

	/** Model id → configuration node id. */
	@SuppressWarnings("rawtypes")
	public HashMap getModelIdToNodeIdMap();

	/** Element 0 is an Object[] of the errors (String or Exception). */
	@SuppressWarnings("rawtypes")
	public List getCfgErrors();

	public void addModelListener(IModelListener listener);

	public void removeModelListener(IModelListener listener);

	public void setModelDB(ModelDB modelDB);

	public ModelDB getModelDB();

	/** The node id of a configuration name (e.g. an instance "pkg.Mod#0"), or null. */
	public String getNodeId(String name);

	/** The node of the instance of this name if it is active in the configuration, else null. */
	public IModelNode isInstanceActive(String name);

	/** The node of the module of this name if the configuration uses it, else null. */
	public IModelNode isModuleUsed(String name);

	/** Instances of the modules implementing the interface. */
	public IConfigNode[] listInterfaceInstances(String interfaceName);

	/** Used modules implementing the interface. */
	public IConfigNode[] listImplementedInterface(String interfaceName);
}
