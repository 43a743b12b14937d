/*
 * Parameterless callback that EventManager.fireEvent invokes on each registered listener.
 */
package com.ti.ccstudio.grace.adapters;

public interface IEventListener {
	void onEvent();
}
