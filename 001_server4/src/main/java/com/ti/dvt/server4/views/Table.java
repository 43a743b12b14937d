/*
 * Presents a module tab as a flat, multi-column table whose rows are the root nodes delivered by
 * the server reader. createNodeTree hands back the received result unchanged. After each read, the
 * base view calls greyOutData when the target is running or paused, then dataDifference, which
 * colours cells whose values differ from the same row and column of the previous view. Display
 * settings are built once per instance and passed on to a later view through applyLayout.
 */
package com.ti.dvt.server4.views;

import com.ti.dvt.gridview.api.Property;
import com.ti.dvt.gridview.api.ViewDisplaySetting;
import com.ti.dvt.server4.ContentNode;
import com.ti.dvt.server4.ContentProperty;
import com.ti.dvt.server4.ROVController;
import com.ti.dvt.server4.servers.IServerReader;

public class Table extends View {
	/**
	 * Built lazily by getDisplaySettings; applyLayout may replace it with the source view's
	 * object, so successive views can share one instance.
	 */
	ViewDisplaySetting setting = null;
	public Table(String modName, String tabName, String tabType, View prevView, IServerReader reader, ROVController controller)
	{
		super(modName, tabName, tabType, prevView, reader, controller);
	}
	ContentNode[] createNodeTree()
	{
		return result;
	}
	
	void dataDifference()
	{
		ContentNode[] otherNodes;
		ContentNode node, otherNode;
		Object myVal, otherVal;
		Property[] props, otherProps;
		
		// With no previous view there is nothing to compare against, so no cell is marked.
		if (prevView == null) return;
				
		otherNodes = prevView.rootNodes;
		if (otherNodes == null || otherNodes.length != rootNodes.length)
		{
			// If this is a new tree, mark everything changed.
			int i, j;
			
			for (i = 0; i < rootNodes.length; i++)
			{
				props = (Property[])null;
				try
				{
					props = getNodeProperties(rootNodes[i]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				for (j = 0; props != null && j < props.length; j++)
					setPropertyChanged(props[j]);
			}
			return;
		}
		
		// Rows and properties are matched purely by index: property j of row i is compared with
		// property j of the previous view's row i.
		for (int i = 0; i < rootNodes.length; i++)
		{
			node = rootNodes[i];
			otherNode = otherNodes[i];
			props = (Property[])null;
			otherProps = (Property[])null;
			try
			{
				props = getNodeProperties(node);
				otherProps = prevView.getNodeProperties(otherNode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			for (int j = 0; props != null && j < props.length; j++)
			{
				myVal = null;
				otherVal = null;
				try
				{
					myVal = getPropertyValue(node, props[j]);
					otherVal = prevView.getPropertyValue(otherNode, otherProps[j]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (!myVal.equals(otherVal))
					setPropertyChanged(props[j]);
			}
		}
	}
	void greyOutData()
	{
		int i, j;
		ContentNode[] nodes = rootNodes;
		ContentProperty[] props;
		// Only the properties of root rows are greyed; the row nodes' own background and any
		// children are left alone, unlike recursiveGreyOut.
		for (i = 0; i < nodes.length; i++)
		{
			props = nodes[i].getProperties();
			for (j = 0; props != null && j < props.length; j++)
				props[j].setBackgroundColor(grey);
		}
	}	
	
	public ViewDisplaySetting getDisplaySettings() {
		if (setting == null)
		{
			setting = new ViewDisplaySetting(
					ViewDisplaySetting.DisplayCharacteristics.VIEW_ALL_MULTI_COLUMN_MODE );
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
			
			// The Property column stays in the setting but is made invisible.
			setting.getProperty().setInvisibile(true);
		}
			return setting;
	}
	public void applyLayout(View source)
	{
		super.applyLayout(source);
		// The cast requires source to be a Table; any other View type throws ClassCastException.
		setting = ((Table)source).setting;
	}
	
}
