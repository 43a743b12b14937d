/*
 * Binding to a double value with read and write access.
 */
package com.ti.ccstudio.grace.databinding;

public interface IModelFloat extends IBind {
	double getFloat();
	void setFloat(double value);
}
