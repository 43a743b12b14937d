/*
 * A literal is its own binding: bind returns the same object, it never changes, so listener calls
 * do nothing, and it is never stale.
 */
package com.ti.ccstudio.grace.internal.databinding;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriElement;

public abstract class AbstractLiteralBinding<T extends IBind> implements IUriElement<T>, IBind {
    @Override
    public void addChangeListener(IModelChangedListener changeListener) {
    }

    @Override
    public void removeChangeListener(IModelChangedListener changeListener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T bind(IBindingContext context) {
        return (T)this;
    }

    @Override
    public String toString() {
        return toOperandText();
    }

	@Override
	public String getGuid() {
		// A null guid lets operators such as comparisons fall back to the other operand's guid.
		return null;
	}
}
