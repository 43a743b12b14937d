/*
 * Named display format with a readable description.
 */
package com.ti.ccstudio.grace.databinding;

public interface IDataFormat {
	String getName();
	String getDescription();
}
