package com.ti.ccstudio.grace.databinding;

/**
 * A binding to a model value that notifies registered change listeners.
 */
public interface IBind {
	void dispose();
	void addChangeListener(IModelChangedListener changeListener);
	void removeChangeListener(IModelChangedListener changeListener);
	boolean isStale();
}
