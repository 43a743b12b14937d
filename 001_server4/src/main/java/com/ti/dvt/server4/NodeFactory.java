/*
 * Builds the ContentNode, ContentTab and ContentProperty objects shown in the module tree and
 * property grid, giving each node an icon and foreground color by its kind. The icons are created
 * once when the class loads and are shared by every node made here. A property gets a red
 * background and a tooltip whenever tooltip text is given, and a drop-down shows a summary value
 * of its items. The two sort helpers order arrays in place by display name, ignoring case.
 */
package com.ti.dvt.server4;

import com.ti.dvt.ui.internal.ComboCellEditor;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class NodeFactory {

	/**
	 * Shared across all nodes built here, so one image handle backs every node of a kind.
	 */
	private static Image pkgIcon = Activator.getImageDescriptor("icons/views/package.gif").createImage();
	private static Image pkgsIcon = Activator.getImageDescriptor("icons/views/packages.gif").createImage();
	private static Image modIcon=Activator.getImageDescriptor("icons/views/mod-blue.gif").createImage();
	
	public static RGB folderColor = new RGB(128,64,0);
	public static RGB unitColor = new RGB(0,127,102);
	public static RGB red = new RGB(255,0,0);

	public static ContentNode createModule(String name,String fullName) {
		ContentNode contentNode = new ContentNode();
		contentNode.setDisplayName(name);
		contentNode.setFullName(fullName);
		contentNode.setIcon(modIcon);
		contentNode.setNIcon(modIcon);
		contentNode.setForegroundColor(unitColor);
		contentNode.setChildren(new ContentNode[0]);
		return contentNode;
	}
	
	public static ContentTab createTab(String name, String viewType) {
		ContentTab tab = new ContentTab();
		tab.setDisplayName(name);
		tab.setViewType(viewType);
		return tab;
	}
	
	/**
	 * pkg true gives the multi-package icon with the folder color; false gives the single-package
	 * icon with the unit color.
	 */
	public static ContentNode createPackage(String name, String fullName, boolean pkg) {
		ContentNode contentNode = new ContentNode();
		contentNode.setDisplayName(name);
		contentNode.setFullName(fullName);
		if (pkg) {
			contentNode.setIcon(pkgsIcon);
			contentNode.setNIcon(pkgsIcon);
			contentNode.setForegroundColor(folderColor);
		}
		else {
			contentNode.setIcon(pkgIcon);
			contentNode.setNIcon(pkgIcon);
			contentNode.setForegroundColor(unitColor);		
		}		
		return contentNode;	
	}
	
	public static ContentNode createNode(String name) {
		ContentNode contentNode = new ContentNode();
		contentNode.setDisplayName(name);
		contentNode.setPropertyName(name);
		return contentNode;
	}
	
	public static ContentProperty createProperty(String name, String displayName, String value, String tooltip){
		ContentProperty prop = new ContentProperty(name);
		prop.setDisplayName(displayName);
		prop.setPropertyName(displayName);
		prop.setType(String.class);
		// Line breaks are stripped from the value. The tooltip must not be null, since equals is
		// called on it, and any non-empty text turns the cell red.
		prop.setValue(value.replaceAll("\n", ""));
		if(!tooltip.equals("")){
			prop.setBackgroundColor(red);
			prop.setToolTip(tooltip);
		}
		return prop;
	}
	
	public static ContentProperty createDropDown(String name, String displayName, String[] items, String tooltip) {
		String value = "";
		ContentProperty prop = createProperty(name, displayName, value, tooltip);
		prop.setEditorType(ComboCellEditor.class);
		// The cell shows a summary: empty for no items, the item itself when there is one, and
		// "..." for two or more, e.g. {"a","b"} shows "...".
		if (items.length == 0) {
			prop.setValue("");
		} else if (items.length == 1) {
			prop.setValue(items[0]);
		} else {
			prop.setValue("...");
		}
		prop.setItems(items);
		return prop;
	}
	
	public class PropertyCompare implements Comparator<ContentProperty> {
		public int compare(ContentProperty arg0, ContentProperty arg1) {
			return arg0.getDisplayName().compareToIgnoreCase(arg1.getDisplayName());
		}
	}
	
	public class NodeCompare implements Comparator<ContentNode> {
		public int compare(ContentNode arg0, ContentNode arg1) {
			return arg0.getDisplayName().compareToIgnoreCase(arg1.getDisplayName());
		}
	}
	
	public static ContentProperty[] sortProperties(ContentProperty[] props){
		// PropertyCompare is an inner, non-static class, so an enclosing NodeFactory instance is
		// needed to create it. The array is sorted in place and the same reference is returned.
		NodeFactory nodeFactory = new NodeFactory();
		PropertyCompare pCompare = nodeFactory.new PropertyCompare();
		Arrays.sort(props,pCompare);
		return props;
	}
	
	public static ContentNode[] sortNodes(ContentNode[] nodes) {
		NodeFactory nodeFactory = new NodeFactory();
		NodeCompare nCompare = nodeFactory.new NodeCompare();
		Arrays.sort(nodes,nCompare);
		return nodes;
	}
}
