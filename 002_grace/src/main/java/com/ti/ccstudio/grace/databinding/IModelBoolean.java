/*
 * Boolean binding with read and write access; listeners are managed through IBind.
 */
package com.ti.ccstudio.grace.databinding;

public interface IModelBoolean extends IBind {
	boolean getBoolean();
	void setBoolean(boolean value);
}
