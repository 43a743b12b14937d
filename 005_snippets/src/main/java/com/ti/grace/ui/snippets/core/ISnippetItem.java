/*
 * Snippet entry that belongs to a category and has variables and text content.
 */
package com.ti.grace.ui.snippets.core;

public interface ISnippetItem extends ISnippetsEntry {

	ISnippetCategory getCategory();
	ISnippetVariable[] getVariables();
	void setVisible(boolean visible);
	String getContentString();

}
