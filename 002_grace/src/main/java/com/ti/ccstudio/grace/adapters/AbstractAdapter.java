/*
 * Base for adapters that bind a URI element through a binding context, register themselves as the
 * binding's change listener, refresh once at construction, and remove the listener and dispose the
 * binding in dispose.
 */
package com.ti.ccstudio.grace.adapters;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriElement;

public abstract class AbstractAdapter<T extends IBind> 
	implements IModelChangedListener 
{
	protected T adapter;
				
	public AbstractAdapter(
		IBindingContext bindingContext, 
		IUriElement<T> uri
	) {
		if (uri != null) {
			adapter = uri.bind(bindingContext);
			if (adapter != null) {
				adapter.addChangeListener(this);
			}
		}
		// Runs even when uri or the bound adapter is null, and runs before any subclass
		// constructor body, so subclass overrides must cope with a null adapter and unset fields.
		updateWidgetFromObjectModel();
	}
	
	public void dispose() {
		if (adapter != null) {
			adapter.removeChangeListener(this);
			adapter.dispose();
			adapter = null;
		}
	}
}
