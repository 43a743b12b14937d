/*
 * Holds per-session view state: settings for each tree node keyed by full name, favorites mapped
 * from a module name to view names, and the last left and right selections. Node lookups fall back
 * to the display name when a node has no full name, so createCache, retrieveCacheByNode and
 * updateNode all use the same key. Both maps are wrapped with Collections.synchronizedMap, so
 * single calls from different threads don't interleave.
 */
package com.ti.dvt.server4;

import java.util.Collections;
import java.util.Map;

public class Settings {
	//Cache of nodes with full names as keys
	Map<String,ContentNodeSetting> cacheOfNodeData = Collections.synchronizedMap(new LRUCache<String,ContentNodeSetting>(500));
	/**
	 * Favorites keyed by module name, each mapped to the view names stored with it.
	 */
	Map<String,String[]> cacheOfFavorites = Collections.synchronizedMap(new LRUCache<String, String[]>(50));
		
	String[] LHSSelection; 
	String[] RHSSelection; 
	
	public Map<String,ContentNodeSetting> getCacheOfNodeData() {
		return cacheOfNodeData;
	}
	public void setCacheOfNodeData(Map<String,ContentNodeSetting> cacheOfNodeData) {
		this.cacheOfNodeData = cacheOfNodeData;
	}
	public Map<String,String[]> getCacheOfFavorites() {
		return cacheOfFavorites;
	}
	public void setCacheOfFavorites(Map<String,String[]> cacheOfFavorites) {
		this.cacheOfFavorites = cacheOfFavorites;
	}
	public String[] getLHSSelection() {
		return LHSSelection;
	}
	public void setLHSSelection(String[] selection) {
		LHSSelection = selection;
	}
		
	public String[] getRHSSelection() {
		return RHSSelection;
	}
	public void setRHSSelection(String[] selection) {
		RHSSelection = selection;
	}
	
	public String[] findFavorite(String name){
		return cacheOfFavorites.get(name);
	}
	
	public void addToFavorite(String moduleName, String[] viewName){
		cacheOfFavorites.put(moduleName, viewName);
	}
	
	public void removeFavorite(String name){
		cacheOfFavorites.remove(name);
	}
	
	public String[] getAllFavoriteNodes(){
		return cacheOfFavorites.keySet().toArray(new String[0]);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////
	//                           cache handling methods
	////////////////////////////////////////////////////////////////////////////////////////
	//Containers for node-specific settings are stored in cache keyed by full name
	public ContentNodeSetting[] createPropertySettingsArray(int size) {
		// Every slot gets a fresh setting, so callers never see null entries; a size of 0 yields
		// an empty array.
		ContentNodeSetting[] array = new ContentNodeSetting[size];
		for (int i=0; i<size; i++) array[i] = new ContentNodeSetting();
		return array;
	}
	
	public ContentNodeSetting createCache(ContentNode node) {
		String fullName = node.getFullName();
		if (fullName==null||fullName.length()==0) fullName = node.getDisplayName();
		ContentNodeSetting csn = new ContentNodeSetting();
		// Replaces any setting already cached under the same key.
		cacheOfNodeData.put(fullName, csn);
		return csn;
	}
	
	public ContentNodeSetting retrieveCacheByNode(ContentNode node) {
		String fullName = node.getFullName();
		if (fullName==null||fullName.length()==0) fullName = node.getDisplayName();
		ContentNodeSetting csn = cacheOfNodeData.get(fullName);
		// A missing entry is created and cached, so this never returns null, unlike
		// retrieveCacheByKey.
		if (csn==null) csn = createCache(node);
		return csn; 
	}
	
	public ContentNodeSetting retrieveCacheByKey(String key) {
		return cacheOfNodeData.get(key);
	}
	
	public void updateNode(ContentNode node) {
		String fullName = node.getFullName();
		if (fullName==null||fullName.length()==0) fullName = node.getDisplayName();
		ContentNodeSetting csn = cacheOfNodeData.get(fullName);
		// Only nodes already cached are updated; an uncached node is ignored, not added.
		if (csn!=null) {
			csn.setSelectedTab(node.getSelectedTab());
		}
	}
	
	public boolean containsViewinColumnCache(String viewInfo){
		// Copies the values first: toArray on the synchronized view runs under the map's lock, and
		// the loop then reads the copy without holding that lock.
		ContentNodeSetting[] nodeSetting = cacheOfNodeData.values().toArray(new ContentNodeSetting[0]);
		
		for(ContentNodeSetting set : nodeSetting){
			if(set.getView()!=null && set.getView().equals(viewInfo))
				return true;
		}	
		return false;
	}
}
