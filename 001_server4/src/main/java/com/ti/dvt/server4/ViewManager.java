/*
 * Creates and caches one view per module and tab, keyed as the module name, a space, then the
 * tab's display name. getView returns the cached view, or it builds a Tree, TreeTable or Table
 * according to the tab's view type and passes along the view from before the last halt. onHalt
 * keeps views that have root nodes in layoutMap. It then moves the current views aside, so the
 * next getView calls build fresh ones.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.IPropertySupport;
import com.ti.dvt.server4.servers.IServerReader;
import com.ti.dvt.server4.views.Table;
import com.ti.dvt.server4.views.Tree;
import com.ti.dvt.server4.views.TreeTable;
import com.ti.dvt.server4.views.View;

import java.util.HashMap;

public class ViewManager {
	public HashMap<String, View> tabMap = new HashMap<String, View>();
	public HashMap<String, View> prevTabMap = new HashMap<String, View>();

	private ROVController controller;

	private IServerReader reader;
	public HashMap<String, View> layoutMap= new HashMap<String, View>();
	public HashMap<String, Boolean> firstTime = new HashMap<String, Boolean>();
	
	public ViewManager(ROVController controller, IServerReader reader){
		this.controller=controller;
		this.reader=reader;
	}
	
	public IPropertySupport getView(ContentNode currentNode, ContentTab selectedTab) {
		String moduleName=currentNode.getFullName();

		// A node without a full name uses its display name, matching the keys Settings uses.
		if (moduleName==null || moduleName.length()==0) {
			moduleName = currentNode.getDisplayName();
		}
		String name = moduleName+ " " +selectedTab.getDisplayName();
		
		View view = tabMap.get(name);
		if (view!=null) return view;
		
		// The view from the previous halt, possibly null, is handed to the new view's constructor.
		view = prevTabMap.get(name);

		if (selectedTab.getViewType().equals("xdc.rov.ViewInfo.RAW")) {
			view = new Tree(moduleName, selectedTab.getDisplayName(), selectedTab.getViewType(), view,this.reader,this.controller);
		} else if (selectedTab.getViewType().equals("xdc.rov.ViewInfo.INSTANCE_DATA")) {
			view = new TreeTable(moduleName, selectedTab.getDisplayName(), selectedTab.getViewType(), view,this.reader,this.controller);
		} else if (selectedTab.getViewType().equals("xdc.rov.ViewInfo.MODULE_DATA")) {
			view = new Table(moduleName, selectedTab.getDisplayName(), selectedTab.getViewType(), view,this.reader,this.controller);
		} else {
			// Unknown view types fall through to Table.
			if (selectedTab.getViewType().equals("xdc.rov.ViewInfo.TREE_TABLE")) {
				view = new TreeTable(moduleName, selectedTab.getDisplayName(), selectedTab.getViewType(), view,this.reader,this.controller);
			} else if (selectedTab.getViewType().equals("xdc.rov.ViewInfo.TREE")) {
				
				view = new Tree(moduleName, selectedTab.getDisplayName(), selectedTab.getViewType(), view,this.reader,this.controller);
			} else {		
			view = new Table(moduleName, selectedTab.getDisplayName(), selectedTab.getViewType(), view,this.reader,this.controller);
			}
			}
			tabMap.put(name, view );
			
			return view;
	}

	
	public void onHalt(){
		storeLayout();
		// prevTabMap is replaced wholesale, so views not rebuilt since the halt before last are
		// dropped from it.
		prevTabMap=tabMap;
		tabMap= new HashMap<String, View>();
		
	}
	
	private void storeLayout() {
		
		for(String key :tabMap.keySet()){
		
			View v=tabMap.get(key);
			if(v.rootNodes!=null && v.rootNodes.length !=0){
				layoutMap.put(key,tabMap.get(key));
			}
			
			
		}
	}

	public void setFirstTime(String key) {
		firstTime.put(key, true);
	}

	public Boolean getFirstTime(String key) {
		// Only the key's presence matters; setFirstTime always stores true.
		if(firstTime.containsKey(key)) return true;
		return false;
	}

	/**
	 * Uses the same key format as getView, e.g. module "ti.sysbios.knl.Task" and tab "Basic" give
	 * "ti.sysbios.knl.Task Basic".
	 */
	public View getLayout(String selectedNode, String  tabName) {
		String name = selectedNode + " " +tabName;
		return layoutMap.get(name);		
		
	}

	
}
