/*
 * Binding to a string value with read and write access.
 */
package com.ti.ccstudio.grace.databinding;

public interface IModelString extends IBind {
	String getString();
	void setString(String value);
}
