package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.Model;

/**
 * This class can be used to temporarily store a value to be changed
 * at the end of the current model validation cycle.  It listens to the
 * current model, and when notified that validation is complete, it
 * removes the model listener and makes a callback to perform the write.
 */
class DelayedWriteValue<V> implements IPropertyChangeListener {

	private IDelayedValueWriter<V> binding;
	private Model model;
	private V value;

	DelayedWriteValue(Model model, IDelayedValueWriter<V> binding) {
		this.model = model;
		this.binding = binding;
		model.addPropertyChangeListener(this);
	}

	/**
	 * property changed callback of the model.  Once the validation
	 * cycle is completed, the "VALIDATE_END" event property will
	 * be sent.
	 *
	 * @see org.eclipse.jface.util.IPropertyChangeListener#
	 * 		propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("VALIDATE_END")) {
			model.removePropertyChangeListener(this);
			model = null;
			try {
				binding.doWriteDelayedValue(value);
			} catch (Exception e) {
				Policy.getLog().log(new Status(IStatus.ERROR, Policy.JFACE,
						"Unable to write delayed value", e));
			}
		}
	}

	/**
	 * Stores the value that should be written to the model once
	 * the validation cycle completes.  If it is called multiple times
	 * during the same cycle, only the last value set is written to
	 * the model.
	 */
	void setValue(V value) {
		this.value = value;
	}

	/**
	 * Returns the last set value, used to detect the case where there
	 * is a get operation prior to the write being finalized.
	 */
	V getValue() {
		return value;
	}

	/**
	 * Called when the binding is disposed.
	 */
	public void dispose() {
		if (model != null)
		{
			model.removePropertyChangeListener(this);
			model = null;
		}
	}
}
