/*
 * Lets a widget edit one bound model value: the untyped bindValue casts its argument and forwards
 * to the typed one, which registers this widget with the bindings adapter, and dispose unbinds it
 * after the superclass has cleaned up. Label and image are inert here, since a value widget shows
 * its value rather than a label or picture.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.databinding.IBind;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.internal.adapters.AbstractValueBindingsAdapter;

import org.eclipse.swt.widgets.Control;

/**
 * A widget that edits a bound model value.
 */
public abstract class AbstractModelValue<T extends Control, M extends IBind, U extends IUriElement<M>, B extends AbstractValueBindingsAdapter<M, U>>
		extends AbstractModelImage<T, B> {

	protected AbstractModelValue(T control, B bindings) {
		super(control, bindings);
	}

	/** Binds the value; the parser holds it untyped. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void bindValue(IUriElement value, IBindingContext bindingContext) {
		// The cast is unchecked, so an element of the wrong kind is not caught here; version 0 is
		// passed for every untyped call.
		bindValue((U) value, 0, bindingContext);
	}

	public void bindValue(U value, int version, IBindingContext bindingContext) {
		getBindings().bindValue(value, bindingContext, this);
	}

	/**
	 * Returning null and ignoring setLabel mean inherited label bindings have nothing to read or
	 * change on a value widget.
	 */
	@Override
	protected String getLabel() {
		return null;
	}

	@Override
	protected void setLabel(String label) {
	}

	@Override
	protected org.eclipse.swt.graphics.Image getImage() {
		return null;
	}

	@Override
	protected void setImage(org.eclipse.swt.graphics.Image image) {
	}

	@Override
	public void dispose() {
		super.dispose();
		// The value binding is released after super.dispose, so it stays registered until the
		// inherited teardown has run.
		getBindings().unbindValue(this);
	}
}
