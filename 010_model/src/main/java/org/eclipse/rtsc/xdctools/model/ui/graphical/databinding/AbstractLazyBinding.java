package org.eclipse.rtsc.xdctools.model.ui.graphical.databinding;

import com.ti.ccstudio.grace.databinding.IBind;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.AbstractModelListener;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;

/**
 * This class is a base class for implementing all binding classes
 * that include an lazy initialization of that binding.  The delegate
 * is chosen on first use and is rebound whenever it can no longer
 * bind to the current model object.
 */
abstract class AbstractLazyBinding<T extends ILazyDelegate>
		extends AbstractModelListener implements IBind {

	private T delegate = null;
	private ModelObject boundTo = null;

	protected AbstractLazyBinding(ModelContext context, String guid)
	{
		super(context, guid);
	}

	protected T getDelegate(ModelObject modelObject)
	{
		// a new object (the run's typed one after the script's) is bound again: a generic
		// delegate chosen for an untyped script entry would bind it too, with the wrong value
		if (delegate == null || modelObject != boundTo || ! delegate.canBindTo(modelObject, this)) {
			delegate = bind(modelObject);
			boundTo = modelObject;
		}
		return delegate;
	}

	public boolean canBindTo(ModelObject modelObject)
	{
		return getDelegate(modelObject).canBindTo(modelObject, this);
	}

	/**
	 * This method is called if the delegate is null, or if
	 * canBindTo() returns false.
	 */
	protected abstract T bind(ModelObject modelObject);

	/**
	 * While the model is validating, the current value of the model
	 * object is not reliable, so any value read in that state is
	 * considered stale.
	 */
	@Override
	public boolean isStale() {
		return context.getModel().isValidating();
	}
}
