/*
 * Binding to an integer value held as a long, with read and write access.
 */
package com.ti.ccstudio.grace.databinding;

public interface IModelInteger extends IBind {
	long getInteger();
	void setInteger(long value);
}
