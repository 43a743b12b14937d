/*
 * Category entry that groups snippet items and lets items be added and removed.
 */
package com.ti.grace.ui.snippets.core;

public interface ISnippetCategory extends ISnippetsEntry {

	ISnippetItem[] getSnippetItems();

	void addSnippet(ISnippetItem item);

	void removeSnippet(ISnippetItem item);
	
	boolean isEmpty();
	
}
