/*
 * Presents a module tab as a single-column tree built directly from the nodes the server reader
 * delivered, fetched through the synchronized getResult. When an earlier view's layout is applied,
 * the display setting object is shared and each root's expand state is copied down matching
 * subtrees. Greying covers every node and property recursively.
 */
package com.ti.dvt.server4.views;

import com.ti.dvt.gridview.api.ViewDisplaySetting;
import com.ti.dvt.server4.ContentNode;
import com.ti.dvt.server4.ContentProperty;
import com.ti.dvt.server4.ROVController;
import com.ti.dvt.server4.servers.IServerReader;

/**
 * The Tree class represents a TREE tab style view.
 */
public class Tree extends View {
	ViewDisplaySetting setting = null;
	public Tree(String modName, String tabName, String tabType, View prevView, IServerReader reader, ROVController controller)
	{
		super(modName, tabName, tabType, prevView, reader, controller);
	}
	ContentNode[] createNodeTree()
	{
		return getResult();
	}
	
	
	public ViewDisplaySetting getDisplaySettings() {
		if (setting == null)
		{
			setting = new ViewDisplaySetting(
					ViewDisplaySetting.DisplayCharacteristics.VIEW_ALL_SINGLE_COLUMN_MODE );
			String key = modName + "." + tabName;
			
			ContentProperty temp = new ContentProperty(key);
			
			temp.setDisplayName("Property");
			temp.setPropertyName("Property");
			temp.value("Property");
			temp.setWidth(0);
			setting.setProperty(temp);
			
			temp = new ContentProperty(key);
			
			temp.setDisplayName("Value");
			temp.setPropertyName("Value");
			temp.value("Value");
			temp.setWidth(0);
			setting.setValue(temp);
		}
			return setting;	
	}
	public void applyLayout(View source)
	{
		super.applyLayout(source);
		setting = ((Tree)source).setting;
		
		// Roots are paired by index, so expand state is copied only when both root arrays exist
		// and have equal length; with 3 old roots and 4 new ones, nothing is copied.
		if (source.rootNodes == null || rootNodes == null) return;
		if (source.rootNodes.length != rootNodes.length) return;
		
		for (int i = 0; i < rootNodes.length; i++)
			copyExpandedState(source.rootNodes[i], rootNodes[i]);
	}
	void greyOutData()
	{
		recursiveGreyOut();
	}
	
}
