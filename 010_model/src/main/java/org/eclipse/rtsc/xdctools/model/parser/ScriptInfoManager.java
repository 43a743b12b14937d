/*
 * Collects script info for a model node from a fixed list of providers and combines it into one
 * list that also answers as a single IScriptInfo. Providers are queried in order, GraceScriptInfo
 * first and then SpecScriptInfoProvider, so without a sorter their results keep that order.
 * refresh forwards to each provider in the same order.
 */
package org.eclipse.rtsc.xdctools.model.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.parser.extensions.GraceScriptInfo;
import org.eclipse.rtsc.xdctools.model.parser.extensions.SpecScriptInfoProvider;

public class ScriptInfoManager {

	
	
	/**
	 * The combined info is persistent only if every entry is (an empty list counts as persistent),
	 * mapped if any entry is, and takes its mapped id and property from the first mapped entry.
	 * Asking for either when no entry is mapped throws IllegalArgumentException.
	 */
	static public class ScriptInfoList extends ArrayList<IScriptInfo> implements IScriptInfo {
		@Override
		public boolean isPersistent() {
			for (IScriptInfo t : this)
				if (!t.isPersistent())
					return false;
			return true;
		}
		
		@Override
		public boolean isMapped() {
			for (IScriptInfo t : this)
				if (t.isMapped())
					return true;
			return false;
		}
		
		@Override
		public String getMappedId() {
			for (IScriptInfo t : this)
				if (t.isMapped())
					return t.getMappedId();
			throw new IllegalArgumentException();
		}
		
		@Override
		public String getMappedProperty() {
			for (IScriptInfo t : this)
				if (t.isMapped())
					return t.getMappedProperty();
			throw new IllegalArgumentException();
		}
	}
	
	private final Model model;
	private ArrayList<IScriptInfoProvider> providers = new ArrayList<IScriptInfoProvider>();
	
	public ScriptInfoManager(Model model) {
		this.model = model;
		providers.add(new GraceScriptInfo(this));
		providers.add(new SpecScriptInfoProvider());
	}
	
	public Model getModel() {
		return model;
	}
	
	public IModelNode lookup(String id) {
		return model.get(id);
	}
	
	public ScriptInfoList getScriptInfo(IModelNode node, Comparator<IScriptInfo> sorter) {
		ScriptInfoList result = new ScriptInfoList();
		for (IScriptInfoProvider p : providers)
			for (IScriptInfo t : p.getAllScriptInfos(node))
				result.add(t);
		// The fresh list is sorted in place; a null sorter keeps the provider order.
		if (sorter != null)
			Collections.sort(result, sorter);
		return result;
	}
	
	public ScriptInfoList getScriptInfo(IModelNode node) {
		return getScriptInfo(node, null);
	}
	
	public void refresh() {
		for (IScriptInfoProvider p : providers)
			p.refresh();
	}
}
