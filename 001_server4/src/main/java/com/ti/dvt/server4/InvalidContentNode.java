package com.ti.dvt.server4;

import org.eclipse.swt.graphics.Image;

/**
 * The InvalidContentNode is used when the ROVController encounters
 * missing info between the gv catalog and the dump. When this happens
 * we don't know what the missing portion of the gv catalog looks like,
 * so the node has no children and no properties.
 * 
 * For this node, we instead replace the icon and tool tip text to notify the user
 * that a module is missing at that point of the graph.
 */
public class InvalidContentNode extends ContentNode {
	
	String propertyName;
	String[] path;
	private static Image missingModIcon = Activator
			.getImageDescriptor("icons/views/mod-red.gif").createImage();
	
	/**
	 * Creates a invalid content node with the path of the invalid node.
	 * @param path The full path of the invalid node.
	 */
	public InvalidContentNode(String[] path){
		if(path.length > 0)
			this.propertyName = path[path.length -1];
		this.path = path;
		this.setDisplayName(propertyName);
		this.setIcon(missingModIcon);
		this.setNIcon(missingModIcon);
		this.setToolTip("Missing module '"+propertyName+"'");
		super.setChildren(new ContentNode[0]);
		super.setProperties(new ContentProperty[0]);
	}
	
	public String getKeyName(){
		StringBuffer sbuff = new StringBuffer();
		for(int i = 0; i < path.length; i++){
			String n = path[i];
			if(n != null){
				sbuff.append(n);
				if(i != (path.length-1))
					sbuff.append(".");
			}
		}
		
		return sbuff.toString();
	}
}
