/*
 * Holds the one model binding for a widget's value. bindValue drops any earlier binding, binds the
 * expression in the given context and attaches the listener; unbindValue detaches and disposes it.
 * modelAdapter stays null while nothing is bound.
 */
package com.ti.ccstudio.grace.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriElement;

/**
 * The bindings of a widget that edits a model value of type {@code T}.
 */
public abstract class AbstractValueBindingsAdapter<T extends IBind, V extends IUriElement<T>> extends LabelBindingsAdapter {

	protected T modelAdapter;

	public AbstractValueBindingsAdapter(IModelContext context, String id) {
		super(context, id);
	}

	public void bindValue(V uri, IBindingContext bindingContext, IModelChangedListener listener) {
		// The old adapter is released first so its listener does not outlive it; a null uri leaves
		// the widget unbound.
		unbindValue(listener);
		modelAdapter = uri == null ? null : uri.bind(bindingContext);
		if (modelAdapter != null) {
			modelAdapter.addChangeListener(listener);
		}
	}

	public void unbindValue(IModelChangedListener listener) {
		if (modelAdapter != null) {
			modelAdapter.removeChangeListener(listener);
			modelAdapter.dispose();
			modelAdapter = null;
		}
	}

	/** Also registers the value as "widget.&lt;id&gt;.value". */
	@Override
	public void bindIdentifier(String id, IBindingContext provider, IModelChangedListener listener) {
		super.bindIdentifier(id, provider, listener);
		if (id != null && provider != null) {
			register(provider, id + ".value", modelAdapter);
		}
	}

	@Override
	protected boolean canEnableEdit() {
		// Editing is allowed unless a bound value lies in a context that reports it as not
		// writable, and the parent's checks must pass as well.
		return (modelAdapter == null || context == null || context.isWritable(modelAdapter)) && super.canEnableEdit();
	}
}
