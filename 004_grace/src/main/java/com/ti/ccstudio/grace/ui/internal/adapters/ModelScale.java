/*
 * Binds an integer model value to a Scale, which the user can move, or a ProgressBar, which only
 * shows it. A widget selection event calls onValueChanged, which leads to doValueChanged writing
 * the widget's value into the model through IntegerBindings. Model changes come back through
 * doUpdateWidgetFromObjectModel, which sets the widget only when the value differs. The control
 * must be a Scale or ProgressBar, because getWidgetValue casts any other control to ProgressBar.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.databinding.IModelInteger;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.internal.adapters.AbstractValueBindingsAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scale;

/**
 * A scale (editable) or progress bar (read-only) bound to an integer value.
 */
public class ModelScale extends AbstractModelValue<Control, IModelInteger, IUriInteger, ModelScale.IntegerBindings> {

	/** The bindings of an integer value. */
	public static class IntegerBindings extends AbstractValueBindingsAdapter<IModelInteger, IUriInteger> {
		/**
		 * Holds the integer model adapter for one widget; with no adapter bound, reads give 0 and
		 * writes are dropped.
		 */
		public IntegerBindings(IModelContext context, String id) {
			super(context, id);
		}

		long getValue() {
			return modelAdapter == null ? 0 : modelAdapter.getInteger();
		}

		void setValue(long value) {
			// The model is written only when the value differs, so an event that leaves the
			// position unchanged sends no update into the model.
			if (modelAdapter != null && modelAdapter.getInteger() != value) {
				modelAdapter.setInteger(value);
			}
		}
	}

	public ModelScale(Control control, IModelContext context, String guid) {
		super(control, new IntegerBindings(context, guid));
		control.addListener(SWT.Selection, e -> onValueChanged());
	}

	/**
	 * Controls of any other type ignore the range.
	 */
	public void setRange(int minimum, int maximum) {
		if (getControl() instanceof Scale) {
			((Scale) getControl()).setMinimum(minimum);
			((Scale) getControl()).setMaximum(maximum);
		} else if (getControl() instanceof ProgressBar) {
			((ProgressBar) getControl()).setMinimum(minimum);
			((ProgressBar) getControl()).setMaximum(maximum);
		}
	}

	private int getWidgetValue() {
		Control c = getControl();
		return c instanceof Scale ? ((Scale) c).getSelection() : ((ProgressBar) c).getSelection();
	}

	@Override
	protected void doValueChanged() {
		getBindings().setValue(getWidgetValue());
	}

	@Override
	public void doUpdateWidgetFromObjectModel() {
		// The long model value is narrowed to int; the comparison with the widget avoids setting a
		// selection the widget already has.
		int value = (int) getBindings().getValue();
		if (value != getWidgetValue()) {
			if (getControl() instanceof Scale) {
				((Scale) getControl()).setSelection(value);
			} else {
				((ProgressBar) getControl()).setSelection(value);
			}
		}
		// The superclass update runs after the selection is set, and on every call, even when the
		// value was unchanged.
		super.doUpdateWidgetFromObjectModel();
	}
}
