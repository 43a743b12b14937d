/*
 * Read-only access to a page's widgets, found by name, by type and name, or by name and instance
 * number, plus the page's name, title and state flags.
 */
package com.ti.ccstudio.grace.adapters;

public interface IGraphicalPage {
	IGraphicalWidget findWidget(String name);
	IGraphicalWidget findWidget(String type, String name);
	IGraphicalWidget findWidget(String name, int instanceNumber);
	IGraphicalWidget [] getWidgets();
	String getName();
	String getTitle();
	boolean getIsVisible();
	boolean getIsEnabled();
}
