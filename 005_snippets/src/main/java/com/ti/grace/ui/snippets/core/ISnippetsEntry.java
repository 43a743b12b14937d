/*
 * Labelled, identified and comparable entry that snippet categories and items both extend.
 */
package com.ti.grace.ui.snippets.core;

public interface ISnippetsEntry extends Comparable<ISnippetsEntry> {

	String getLabel();
	String getId();
	String getDescription();
	boolean isVisble();
	
}
