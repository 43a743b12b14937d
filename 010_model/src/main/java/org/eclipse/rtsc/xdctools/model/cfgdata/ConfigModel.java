package org.eclipse.rtsc.xdctools.model.cfgdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;

import xdc.tools.xgconf.modeldata.IModelListener;
import xdc.tools.xgconf.modeldata.ModelEvent;

/**
 * The configuration model a configuration run gives: the tree of configuration nodes (packages,
 * their modules, the modules' instances and configs), the errors of the run, the map of model ids
 * to node ids, and the listeners told of properties the configuration changes.
 */
public class ConfigModel implements IConfigModel {

	private IConfigNode rootNode = null;
	private Object[] cfgErrors = new Object[0];
	private ModelDB modelDB = null;
	@SuppressWarnings("rawtypes")
	private final HashMap modelIdToNodeId = new HashMap();
	private final List<IModelListener> listeners = new ArrayList<IModelListener>();

	public ConfigModel() {
	}

	@Override
	public IConfigNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(IConfigNode rootNode) {
		this.rootNode = rootNode;
	}

	/** Every node of the tree, depth first. */
	private List<IConfigNode> allNodes() {
		List<IConfigNode> list = new ArrayList<IConfigNode>();
		if (rootNode != null) {
			collect(rootNode, list);
		}
		return list;
	}

	private static void collect(IConfigNode node, List<IConfigNode> list) {
		list.add(node);
		IConfigNode[] children = node.getElements();
		if (children != null) {
			for (IConfigNode child : children) {
				collect(child, list);
			}
		}
	}

	/** The modules shown at the top of the tree. */
	@Override
	public IConfigNode[] getTopScopeModules() {
		List<IConfigNode> list = new ArrayList<IConfigNode>();
		for (IConfigNode n : allNodes()) {
			if (n.isModule() && n.hasTopScope()) {
				list.add(n);
			}
		}
		return list.toArray(new IConfigNode[list.size()]);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public HashMap getModelIdToNodeIdMap() {
		return modelIdToNodeId;
	}

	/** A list whose only element is the array of errors (String or Exception). */
	@SuppressWarnings("rawtypes")
	@Override
	public List getCfgErrors() {
		List<Object> list = new ArrayList<Object>();
		list.add(cfgErrors);
		return list;
	}

	public void setCfgErrors(Object[] errors) {
		this.cfgErrors = (errors == null) ? new Object[0] : errors;
	}

	@Override
	public synchronized void addModelListener(IModelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized void removeModelListener(IModelListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the property of this model path ("Mod/x") changed. */
	public void firePropertyChange(String path) {
		IModelListener[] ls;
		synchronized (this) {
			ls = listeners.toArray(new IModelListener[listeners.size()]);
		}
		for (IModelListener l : ls) {
			l.propertyChange(new ModelEvent(path));
		}
	}

	@Override
	public void setModelDB(ModelDB modelDB) {
		this.modelDB = modelDB;
	}

	@Override
	public ModelDB getModelDB() {
		return modelDB;
	}

	@Override
	public String getNodeId(String name) {
		Object id = modelIdToNodeId.get(name);
		return (id == null) ? null : id.toString();
	}

	/** A name "pkg.Mod:Instance" stands for "pkg.Mod". */
	private static String unitName(String name) {
		int colon = name.indexOf(':');
		return (colon < 0) ? name : name.substring(0, colon);
	}

	@Override
	public IModelNode isInstanceActive(String name) {
		if (name == null) {
			return null;
		}
		for (IConfigNode n : allNodes()) {
			if (n.isInstance() && (name.equals(n.getId()) || name.equals(getNodeId(n.getId())))) {
				return n;
			}
		}
		return null;
	}

	@Override
	public IModelNode isModuleUsed(String name) {
		if (name == null) {
			return null;
		}
		String unit = unitName(name);
		for (IConfigNode n : allNodes()) {
			if (n.isModule() && unit.equals(n.getId())) {
				return n;
			}
		}
		return null;
	}

	private boolean implementsInterface(IConfigNode module, String interfaceName) {
		return modelDB != null && modelDB.implementsInterface(module.getId(), unitName(interfaceName));
	}

	@Override
	public IConfigNode[] listInterfaceInstances(String interfaceName) {
		List<IConfigNode> list = new ArrayList<IConfigNode>();
		for (IConfigNode n : allNodes()) {
			if (n.isModule() && implementsInterface(n, interfaceName)) {
				for (IConfigNode inst : n.getElements()) {
					if (inst.isInstance()) {
						list.add(inst);
					}
				}
			}
		}
		return list.toArray(new IConfigNode[list.size()]);
	}

	@Override
	public IConfigNode[] listImplementedInterface(String interfaceName) {
		List<IConfigNode> list = new ArrayList<IConfigNode>();
		for (IConfigNode n : allNodes()) {
			if (n.isModule() && implementsInterface(n, interfaceName)) {
				list.add(n);
			}
		}
		return list.toArray(new IConfigNode[list.size()]);
	}
}
