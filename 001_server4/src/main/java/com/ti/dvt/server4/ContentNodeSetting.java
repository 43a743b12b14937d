/*
 * Serializable record of display state for one view: expansion, selected tab, and per-property
 * column width, alignment, visibility and display format. ContentProperty looks one up in Settings
 * by view name and ContentNode by node. Property entries are keyed by property name and created
 * lazily by the setters; getters on an unknown name return false, 0 or null, which callers read as
 * nothing cached. Boolean values are paired with a flag recording whether they were ever set, so a
 * stored false can be told from no value.
 */
package com.ti.dvt.server4;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ContentNodeSetting implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Class used to cache part or all information that is save in ContentNode class
	 * the information is used by the rendering process to draw the property table
	 */

	public boolean expandedFlagSet = false;
	public boolean expanded = false;

	private String view = null;
	/**
	 * -1 means no tab chosen; ContentNode ignores a cached -1 and uses the backend value.
	 */
	private int selectedTab = -1;
	private LinkedHashMap<String, PropContSetting> propertyInfo = new LinkedHashMap<String, PropContSetting>(
			50, 1.0f, false); // initial capacity 50, load factor 1.0,
								// insertion order is kept

	public void setExpandedFlagSet(boolean expandedFlagSet) {
		this.expandedFlagSet = expandedFlagSet;
	}

	public boolean getExpandedFlagSet() {
		return this.expandedFlagSet;
	}

	public void setExpanded(boolean expanded) {
		// Setting a value also marks it as set, so getExpanded and ContentNode.getExpandAll will
		// use it.
		this.expandedFlagSet = true;
		this.expanded = expanded;
	}

	public boolean getExpanded() {
		// Without the flag the stored field is ignored and false returned.
		if (this.expandedFlagSet)
			return this.expanded;
		else
			return false;
	}

	/**
	 * class used to hold cached info for a single property, use in conjuction
	 * with ContentNodeSetting class
	 */
	public static class PropContSetting implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 0 means no width cached: ContentProperty.getWidth falls back to the property's own width
		 * when it reads 0.
		 */
		public Integer columnWidths = 0;
		public Integer alignment = 0;

		/**
		 * While false, getInivisible returns false whatever inivisible holds.
		 */
		public boolean inivisibleFlagSet = false;
		public boolean inivisible = false;
		public Object displayFormat = null;

		public Integer getColumnWidths() {
			return this.columnWidths;
		}

		public void setColumnWidths(Integer columnWidths) {
			this.columnWidths = columnWidths;
		}

		public Integer getAlignment() {
			return alignment;
		}

		public void setAlignment(Integer alignment) {
			this.alignment = alignment;
		}
		
		public boolean isInivisibleFlagSet() {
			return this.inivisibleFlagSet;
		}

		public void setInivisibleFlagSet(boolean inivisibleFlagSet) {
			this.inivisibleFlagSet = inivisibleFlagSet;
		}

		public boolean isInivisible() {
			return this.inivisible;
		}

		public void setInivisible(boolean inivisible) {
			this.inivisible = inivisible;
		}

		public Object getDisplayFormat() {
			return this.displayFormat;
		}

		public void setDisplayFormat(Object displayFormat) {
			this.displayFormat = displayFormat;
		}
	}

	public ContentNodeSetting()
	{
	}
	public void setView(String view) {
			this.view = view;
	}
	
	public String getView() {
		return this.view;
	}

	public LinkedHashMap<String, PropContSetting> getPropertyInfo() {
		return propertyInfo;
	}

	public void setPropertyInfo(
			LinkedHashMap<String, PropContSetting> propertyInfo) {
		this.propertyInfo = propertyInfo;
	}
	
	public void setSelectedTab(int selectedTab) {
			this.selectedTab = selectedTab;
	}
	
	public Integer getSelectedTab() {
		return this.selectedTab;
	}

	// getter/setter for individual properties
	
	public void setInivisibleFlagSet(String propertyName, boolean flag) {
		// Clearing the flag on an existing entry keeps the stored visibility but makes
		// getInivisible report false until set again.
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		// Create object if not exist
		if (pcs == null) {
			pcs = new PropContSetting();
			this.propertyInfo.put(propertyName, pcs);
		}
		pcs.inivisibleFlagSet = flag;
	}
	
	public boolean getInivisibleFlagSet(String propertyName) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		if(pcs != null)
			return pcs.inivisibleFlagSet;
		else
			return false;
	}

	public void setInivisible(String propertyName, boolean invisible) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		// Create object if not exist
		if (pcs == null) {
			pcs = new PropContSetting();
			this.propertyInfo.put(propertyName, pcs);
		}
		pcs.inivisibleFlagSet = true;
		pcs.inivisible = invisible;
	}
	
	public boolean getInivisible(String propertyName) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		if(pcs != null && pcs.inivisibleFlagSet)
			return pcs.inivisible;
		else
			return false;
	}

	public void setColumnWidth(String propertyName, Integer columnWidth) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		// Create object if not exist
		if (pcs == null) {
			pcs = new PropContSetting();
			this.propertyInfo.put(propertyName, pcs);
		}
		pcs.columnWidths = columnWidth;
	}
	
	public Integer getColumnWidth(String propertyName) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		// An unknown property yields 0, the value callers read as nothing cached.
		if(pcs != null)
			return pcs.columnWidths;
		else
			return 0;
	}

	public void setAlignment(String propertyName, Integer align) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		// Create object if not exist
		if (pcs == null) {
			pcs = new PropContSetting();
			this.propertyInfo.put(propertyName, pcs);
		}
		pcs.alignment = align;
	}
	
	public Integer getAlignment(String propertyName) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		if(pcs != null)
			return pcs.alignment;
		else
			return 0;
	}

	public void setDisplayFormat(String propertyName, Object df) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		// Create object if not exist
		if (pcs == null) {
			pcs = new PropContSetting();
			this.propertyInfo.put(propertyName, pcs);
		}
		pcs.displayFormat = df;
	}
	
	public Object getDisplayFormat(String propertyName) {
		PropContSetting pcs = this.propertyInfo.get(propertyName);
		if(pcs != null)
			return pcs.displayFormat;
		else
			return null;
	}
}
