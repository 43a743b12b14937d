package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.Node;
import com.ti.dvt.gridview.api.Tab;

import java.util.List;

public class ContentNode extends Node
{
	ContentNode[] children = null;
	Tab[] tabs = null;
	ContentProperty[] properties = null;
	String execName = null;
	
	Settings settings;
	
	String fullName = "";
	
	public ContentNode(){
		settings = Activator.getDefault().getSettings();
	}
	
	public ContentNode findChild(List<String> path){
		if(path.size() == 0)
			return null;
		String name = path.get(0);		
		if(this.getDisplayName().equals(name) ||
				this.getPropertyName() == ROVController.execNode){
			/* 
			 * Last element of the path matched this node
			 */
			if(path.size() == 1)
				return this;
			for(ContentNode n : children){
				ContentNode node = n.findChild(path.subList(1, path.size()));
				if(node != null)
					return node;
			}
			return null;
		}
		else{
			return null;
		}
	}
	
	public ContentNode[] getChildren()
	{
		return children;
	}

	public void setChildren(ContentNode[] children)
	{
		this.children = children;
	}

	public Tab[] getTabs()
	{
		return tabs;
	}

	public void setTabs(Tab[] tabs)
	{
		this.tabs = tabs;
	}

	public ContentProperty[] getProperties()
	{
		return properties;
	}

	public void setProperties(ContentProperty[] properties)
	{
		this.properties = properties;
	}

	public String getFullName()
	{
		return fullName == "" ? displayName : fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}
	
	// add override func
	public int getSelectedTab() {
		// check to see if any cache exist in local time, if so return that
		ContentNodeSetting data = settings
				.retrieveCacheByNode(this);
		if (data != null
				&& data.getSelectedTab().intValue() != -1
				&& data.getSelectedTab().intValue() != super.getSelectedTab()) {
			super.setSelectedTab(data.getSelectedTab());
			return data.getSelectedTab();
		}
		else
			// otherwise return value from backend
			return super.getSelectedTab();
	}

	public void setSelectedTab(int selectedTab) {
		super.setSelectedTab(selectedTab);
		// always save to local
		ContentNodeSetting data = settings.retrieveCacheByNode(this);
		data.setSelectedTab(selectedTab);

	}

	// add override func
	public Boolean getExpandAll() {
		// check to see if any cache exist in local time, if so return that
		ContentNodeSetting data = settings
				.retrieveCacheByNode(this);
		if (data != null
				&& data.getExpandedFlagSet()
				&& data.getExpandedFlagSet()
				&& data.getExpanded() != super.getExpandAll())
			return data.getExpanded();
		else
			// otherwise return value from backend
			return super.getExpandAll();
	}

	public void setExpandAll(Boolean expanall) {
		super.setExpandAll(expanall);
		// always save to local
		ContentNodeSetting data = settings.retrieveCacheByNode(this);
		data.setExpandedFlagSet(true);
		data.setExpanded(expanall);
		
	}
}
