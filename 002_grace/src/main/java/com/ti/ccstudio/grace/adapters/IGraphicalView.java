/*
 * Named view that exposes its pages by count, by page name and as an array.
 */
package com.ti.ccstudio.grace.adapters;

public interface IGraphicalView {
	String getName();
	String getTitle();
	int getPageCount();
	IGraphicalPage findPage(String pageName);
	IGraphicalPage [] getPages();
}
