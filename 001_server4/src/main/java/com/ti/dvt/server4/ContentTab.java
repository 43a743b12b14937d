/*
 * Tab that also carries a view-type string, empty until set.
 */
package com.ti.dvt.server4;

import com.ti.dvt.gridview.api.Tab;

public class ContentTab extends Tab
{
	String type = "";
	
	public void setViewType(String type)
	{
		this.type = type;
	}
	
	public String getViewType()
	{
		return type;
	}
}
