/*
 * Query surface for one widget: type, visibility, enablement, text, selection, image, label,
 * checked state, link and problem decorations. Only text, selection and checked state can be set.
 */
package com.ti.ccstudio.grace.adapters;

public interface IGraphicalWidget {
	String getType();
	boolean getIsVisible();
	boolean getIsEnabled();
	String getToolTipText();
	String getText();
	void setText(String text);
	int getSelection();
	void setSelection(int selection);
	String [] getSelectionItems();
	String getImage();
	String getLabel();
	boolean getCheckedState();
	void setCheckedState(boolean checked);
	String getLink();
	boolean getHasErrors();
	boolean getHasWarnings();
	String getDecoratorHoverText();
	void getBinding(String propertyName);
}
