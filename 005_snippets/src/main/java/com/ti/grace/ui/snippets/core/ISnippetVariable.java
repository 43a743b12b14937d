/*
 * Named placeholder inside a snippet that has a default value.
 */
package com.ti.grace.ui.snippets.core;

public interface ISnippetVariable {

	String getName();

	String getDefaultValue();
	
}
