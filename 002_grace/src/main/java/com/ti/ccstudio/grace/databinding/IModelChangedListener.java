package com.ti.ccstudio.grace.databinding;

/**
 * Callbacks that implement this interface receive notification of model
 * updates from the binding they are registered with.
 */
public interface IModelChangedListener {
	void updateWidgetFromObjectModel();
}
